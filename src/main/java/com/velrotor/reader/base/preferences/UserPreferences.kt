package com.velrotor.reader.base.preferences
