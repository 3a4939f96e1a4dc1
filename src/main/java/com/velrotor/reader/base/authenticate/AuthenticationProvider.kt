package com.velrotor.reader.base.authenticate

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * How the app logs its users in with the authentication service; a flavor may bring its own.
 */
abstract class AuthenticationProvider {

    /** Names a provider. */
    open class ProviderName

    /** Query parameters the next call adds to its URL (`&key=value`), set by [AuthenticateManager]. */
    var extraParams: String = ""

    /**
     * Lets callers tell providers apart. ProviderName is open and empty, so a provider may return
     * an instance of its own subclass, and callers can check for that.
     */
    abstract fun providerName(): ProviderName

    /** The screen where a subscription is bought, or null when the provider has none. */
    abstract fun getBuyFragment(): Fragment?

    abstract suspend fun authenticate(authenticateApi: AuthenticateApi, customer: String?, catalog: Int?, email: String?,
                                      password: String?, subscriptionsNumber: String?, voucher: String?,
                                      alternativeInput: String?): AuthenticateResponseKt?

    abstract suspend fun validateUser(authenticateApi: AuthenticateApi, email: String?, password: String?,
                                      subscriptionNumber: String?, voucher: String?, alternativeInput: String?): ValidateUserResponse?

    abstract fun onLogout(activity: Activity)
}
