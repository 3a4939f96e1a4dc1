package com.velrotor.reader.mvvm.core
