/*
 * Checks saved credentials before a nav drawer item opens its screen. validateUser starts in the
 * activity's lifecycleScope once it is at least created; success calls the item's startActivity,
 * and any exception is logged and reported. In every case the activity's spinner is then switched
 * off on the main thread.
 */
package com.velrotor.reader.layout

import android.widget.Toast
import androidx.lifecycle.lifecycleScope

import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.ValidationSource
import com.velrotor.reader.base.utils.Logging

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NavDrawerValidateUserTask {
    companion object {
        /**
         * Gives Java callers an overload without validateSource; a null source sends null to the
         * manager.
         */
        @JvmOverloads
        fun validateUser(
                authenticateManager: AuthenticateManager,
                activity: BaseActivity,
                navDrawerItem: NavDrawerItemLayout,
                validateSource: ValidationSource? = null) {
            activity.lifecycleScope.launchWhenCreated {
                try {
                    authenticateManager.validateUserWithSavedCredentials(validateSource?.source)
                    navDrawerItem.startActivity()
                } catch (e: Exception) {
                    Logging.error(this, "Validate user failed on navDrawer click", e)
                    handleValidateUserError(e, activity, navDrawerItem)
                } finally {
                    withContext(Dispatchers.Main) {
                        activity.setSpinnerState(false)
                    }
                }
            }
        }

        private suspend fun handleValidateUserError(e: Exception, activity: BaseActivity, navDrawerItem: NavDrawerItemLayout) {
            withContext(Dispatchers.Main) {
                // An AuthenticationException with a non-empty message becomes a long toast, while
                // a null or empty message sends the item to handleValidationNoAccess instead.
                if (e is AuthenticationException) {
                    if (e.message?.isNotEmpty() == true) {
                        Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                    } else {
                        navDrawerItem.handleValidationNoAccess()
                    }
                } else {
                    Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
