package com.velrotor.reader.mvvm.core.viewmodel

/**
 * Shows a view model's dialogs on its screen.
 */
interface DialogHelper {

    /** The user may not open this: says why and offers the login. */
    fun showAuthenticationRequired(message: String?)
}
