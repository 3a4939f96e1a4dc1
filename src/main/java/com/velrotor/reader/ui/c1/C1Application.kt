/*
 * Registers the device with C1Tools at startup and, in registerAuthProvider, installs a
 * C1AuthenticationProvider into authenticateManager.
 */
package com.velrotor.reader.ui.c1

import androidx.annotation.Keep
import com.velrotor.reader.Application

@Keep
open class C1Application : Application() {
    override fun onCreate() {
        super.onCreate()
        // the device's C1 tracking id, which the login keeps (C1AuthenticationProvider.createServiceSession)
        C1Tools().registerDeviceForService()
    }

    override fun registerAuthProvider() {
        authenticateManager.setAuthProvider(C1AuthenticationProvider())
    }

    fun stopSpinner() {

    }

    val KEY_GIGYA_UID = "gigya_uid"
}
