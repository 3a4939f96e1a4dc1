package com.velrotor.reader.ui.c1

import androidx.annotation.Keep
import com.velrotor.reader.Application

@Keep
class C1Application : Application() {
    override fun onCreate() {
        super.onCreate()

    }

    override fun registerAuthProvider() {
        authenticateManager.setAuthProvider(C1AuthenticationProvider())
    }

    fun stopSpinne() {

    }

    val KEY_GIGYA_UID = "gigya_uid"
}
