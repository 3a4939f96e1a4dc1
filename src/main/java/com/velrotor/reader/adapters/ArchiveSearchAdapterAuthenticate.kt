/*
 * Authenticates the customer for a catalog with saved credentials on an IO coroutine. On success
 * it opens the chosen provisional item at the given page on the main thread. When an
 * AuthenticationException occurs, it starts the login screen instead and passes the item, page,
 * search results and error message. Failures from authentication and from opening share one
 * variable, so an AuthenticationException thrown by open also leads to login. The spinner is
 * cleared on every path except a successful open.
 */
package com.velrotor.reader.adapters

import android.content.Intent
import com.velrotor.reader.ArchiveSearchActivity
import com.velrotor.reader.activityhelper.Keys
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArchiveSearchAdapterAuthenticate {

    companion object {
        fun authenticateOrOpenLogin(
            activity: ArchiveSearchActivity,
            customer: String,
            catalogNumber: Int,
            provisional: ProvisionalItem,
            page: Int,
            searchResultSet: SearchResultSet
        ) {
            // GlobalScope is not tied to the activity lifecycle, so this work continues even if
            // the activity finishes first.
            GlobalScope.launch(Dispatchers.IO) {
                var errorLogin: Exception? = null

                try {
                    activity.authenticateManager.authenticateWithSavedCredentials(customer, catalogNumber)
                } catch (e: Exception) {
                    errorLogin = e
                }

                if (errorLogin == null) {
                    try {
                        withContext(Dispatchers.Main) { activity.open(provisional, null, page, searchResultSet) }
                        // Returning here skips the spinner reset at the end of the coroutine.
                        return@launch
                    } catch (e: Exception) {
                        errorLogin = e
                    }
                }

                // Any other exception type is dropped silently and only the spinner is cleared.
                if (errorLogin is AuthenticationException) {
                    val intent = Intent(activity, LoginBuyActivity::class.java).apply {
                        putExtra("loginbuy.provisional_key", provisional)
                        putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", page)
                        putExtra(Keys.SEARCH_RESULT_SET, searchResultSet)
                        putExtra("error_login_key", errorLogin.message)
                    }
                    // This is called from the IO thread; 9001 is the request code the activity
                    // will receive back in its result callback.
                    activity.startActivityForResult(intent, 9001)
                }

                withContext(Dispatchers.Main) {
                    activity.setSpinnerState(false)
                }
            }
        }
    }
}
