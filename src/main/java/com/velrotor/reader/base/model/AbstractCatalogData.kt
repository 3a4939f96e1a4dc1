package com.velrotor.reader.base.model

const val CURRENT_INTERNAL_XML_VERSION = 1
