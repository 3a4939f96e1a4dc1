/*
 * Runs one login per call in viewModelScope, so the work stops with the model and its LiveData are
 * set on the main thread. Success sets loggedIn to true, and failures become a message in refusal.
 * An AuthenticationException gives its own text, or the user_no_access string when it has none. An
 * IOException gives the network_error string, and any other exception gives its message, or
 * network_error when that is null.
 */
package com.velrotor.reader.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import java.io.IOException
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Tries the credentials of a login tab with the authentication service: [loggedIn] when they work, else [refusal]
 * says why.
 */
class StandardLoginFragmentViewModel @Inject constructor(
    private val authenticateManager: AuthenticateManager,
    private val appResources: AppResources,
    private val userPreferences: UserPreferences
) : BaseViewModel<Any>() {

    val loggedIn = MutableLiveData<Boolean>()
    val refusal = MutableLiveData<String>()

    fun login(provisional: ProvisionalKt.ProvisionalItem?, saveCredentials: () -> Unit) {
        viewModelScope.launch {
            try {
                authenticateManager.login(provisional, saveCredentials)
                loggedIn.value = true
            } catch (e: AuthenticationException) {
                refusal.value = if (e.message.isNullOrEmpty()) appResources.getString(R.string.user_no_access) else e.message
            } catch (e: IOException) {
                refusal.value = appResources.getString(R.string.network_error)
            } catch (e: Exception) {
                refusal.value = e.message ?: appResources.getString(R.string.network_error)
            }
        }
    }
}
