/*
 * Checks the user's saved credentials before opening the RSS item behind a card click, running the
 * check in the activity's lifecycle scope. If the check succeeds, the listener opens the item. If
 * it fails, the error is logged and is either shown as a toast or passed to the listener's
 * no-access handling. The spinner is switched off whichever way it ends.
 */
package com.velrotor.reader.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.ValidationSource
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenRssCardValidateUser {

    companion object {

        fun validateUserRssCard(
            authenticateManager: AuthenticateManager,
            click: View.OnClickListener,
            activity: BaseActivity
        ) {

            // The click must be an RssClickListener, or this cast throws before anything is
            // launched.
            val clickListener = click as RssCardHelper<RssCardViewHolder>.RssClickListener

            // The block waits until the activity is at least CREATED and is suspended while the
            // activity is below that state.
            activity.lifecycleScope.launchWhenCreated {
                try {
                    authenticateManager.validateUserWithSavedCredentials(ValidationSource.Rss.source)
                    clickListener.openRssItem()
                } catch (e: Exception) {
                    Logging.error(this, "Validate user failed on rssCardHelper click", e)
                    showErrorToast(e, activity, clickListener)
                } finally {
                    // This runs after success, failure or cancellation, so the spinner is never
                    // left on.
                    setSpinnerCoroutine(activity)
                }
            }
        }

        private suspend fun showErrorToast(
            error: Exception,
            activity: BaseActivity,
            newClick: RssCardHelper<RssCardViewHolder>.RssClickListener
        ) {
            // Toasts and listener callbacks are switched to the main thread.
            withContext(Dispatchers.Main) {
                if (error is AuthenticationException) {
                    // An AuthenticationException with a null or empty message goes to no-access
                    // handling instead of showing a blank toast; a non-empty message is shown as
                    // it is.
                    if ((error.message?.length ?: 0) > 0) {
                        Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                    } else {
                        newClick.handleValidationNoAccess()
                    }
                } else {
                    Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
                }
            }
        }

        private suspend fun setSpinnerCoroutine(activity: BaseActivity) {
            withContext(Dispatchers.Main) {
                activity.setSpinnerState(false)
            }
        }
    }
}
