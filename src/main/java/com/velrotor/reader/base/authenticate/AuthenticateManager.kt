package com.velrotor.reader.base.authenticate

import android.app.Activity
import androidx.fragment.app.Fragment
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.login.StandardAuthenticationProvider

/**
 * The paywall: asks the authentication service, with the user's saved credentials, whether an issue may be opened
 * or the user is known. Every refusal is an [AuthenticationException]; a network failure is thrown as it is.
 */
class AuthenticateManager(
    private val authenticateApi: AuthenticateApi,
    private val kioskRepository: KioskRepository,
    private val navigator: Navigator,
    private val userPreferences: UserPreferences,
    private val appResources: AppResources
) {
    /**
     * Used until setAuthProvider replaces it. extraParams is state on this provider and is
     * overwritten before each call.
     */
    private var authProvider: AuthenticationProvider = StandardAuthenticationProvider()

    fun setAuthProvider(provider: AuthenticationProvider) {
        authProvider = provider
    }

    suspend fun authenticateWithSavedCredentials(customer: String, catalog: Int, extraParams: String = "",
                                                 retryAuthIfFailed: Boolean = false) {
        // Without saved credentials this counts as a refusal with an empty message, and no request
        // is made.
        if (!User.hasCredentials()) throw AuthenticationException("")
        authProvider.extraParams = extraParams
        val response = authProvider.authenticate(authenticateApi, customer, catalog, User.getUsername(), User.getPassword(),
            User.getSubscriptionNumber(), User.getVoucher(), User.getAlternativeInput())
        // A null response is a refusal too, and its message is then null.
        if (response?.access != true) throw AuthenticationException(response?.message)
    }

    /** @param source where the check comes from, as query parameters (see [ValidationSource]) */
    suspend fun validateUserWithSavedCredentials(source: String?) {
        if (!User.hasCredentials()) throw AuthenticationException("")
        // A null source sends no extra parameters.
        authProvider.extraParams = source ?: ""
        val response = authProvider.validateUser(authenticateApi, User.getUsername(), User.getPassword(),
            User.getSubscriptionNumber(), User.getVoucher(), User.getAlternativeInput())
        if (response?.valid != true) throw AuthenticationException(response?.message)
    }

    /**
     * Saves the credentials the user gave, then asks the service whether they open the issue (or, without one, whether
     * the user is known); a refusal forgets them again.
     */
    suspend fun login(provisional: ProvisionalKt.ProvisionalItem?, saveCredentials: () -> Unit) {
        // Starts from an empty user so that only the credentials just given are checked.
        User.clear()
        saveCredentials()
        try {
            if (provisional != null) {
                authenticateWithSavedCredentials(provisional.customer, provisional.catalog)
            } else {
                validateUserWithSavedCredentials(null)
            }
        } catch (e: Exception) {
            // A refused or failed check leaves no credentials saved, and the cause is rethrown
            // unchanged.
            User.clear()
            throw e
        }
    }

    /** The provider's screen where a subscription is bought, or null. */
    fun getBuyFragment(): Fragment? = authProvider.getBuyFragment()

    /** Logs the user out through the provider, which ends its session and forgets the saved credentials. */
    fun logout(activity: Activity) = authProvider.onLogout(activity)
}
