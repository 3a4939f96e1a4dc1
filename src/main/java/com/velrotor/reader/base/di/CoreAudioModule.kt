package com.velrotor.reader.base.di

const val SECRET_KEY_WORD = "SECRET"
