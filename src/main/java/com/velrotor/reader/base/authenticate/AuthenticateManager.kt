package com.velrotor.reader.base.authenticate
