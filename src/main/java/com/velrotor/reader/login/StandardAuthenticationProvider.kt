/*
 * Builds the authenticate and validate-user URLs from string-resource templates and passes them to
 * AuthenticateApi. [CUSTOMER], [CATALOG], [EMAIL], [PASSWORD], [SUBSCRIPTION_NUMBER] and [VOUCHER]
 * are filled with URI-encoded values. A missing value becomes an empty string, so the template
 * keeps the parameter name with nothing after it. The filled template goes through
 * URLHelper.enrichUrl, and then composeExtra's alternative input and extraParams are appended.
 * Alternative input "a b" gives "&alternative_input=a%20b"; null or empty adds nothing. Subclasses
 * may override composeExtra to add their own parameters.
 */
package com.velrotor.reader.login

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.Fragment
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateResponseKt
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.User

/**
 * Logs in with e-mail and password, a subscription number or a voucher, against the URLs of the app's resources.
 */
open class StandardAuthenticationProvider : AuthenticationProvider() {

    object StandardAuthenticate : ProviderName()

    override fun providerName(): ProviderName = StandardAuthenticate

    override fun getBuyFragment(): Fragment? = null

    /** The query parameters that follow the credentials (`&key=value`). */
    open fun composeExtra(alternativeInput: String?): String =
        if (alternativeInput.isNullOrEmpty()) "" else "&alternative_input=" + Uri.encode(alternativeInput)

    /**
     * Customer and catalog are filled first, then the shared url helper fills the credential keys.
     * A null catalog becomes an empty value.
     */
    override suspend fun authenticate(authenticateApi: AuthenticateApi, customer: String?, catalog: Int?, email: String?,
                                      password: String?, subscriptionsNumber: String?, voucher: String?,
                                      alternativeInput: String?): AuthenticateResponseKt? =
        authenticateApi.authenticate(url(Replace.`in`(R.string.url_authenticate)
            .replaceOptional("CUSTOMER", Uri.encode(customer ?: ""))
            .replaceOptional("CATALOG", catalog?.toString() ?: ""), email, password, subscriptionsNumber, voucher, alternativeInput))

    /**
     * Fills the same credential keys as authenticate, without customer or catalog.
     */
    override suspend fun validateUser(authenticateApi: AuthenticateApi, email: String?, password: String?,
                                      subscriptionNumber: String?, voucher: String?, alternativeInput: String?): ValidateUserResponse? =
        authenticateApi.validateUser(url(Replace.`in`(R.string.url_validate_user), email, password, subscriptionNumber, voucher, alternativeInput))

    override fun onLogout(activity: Activity) {
        // Logging out empties the whole user preferences file; the activity is not used.
        User.clear()
    }

    /**
     * replaceOptional is used throughout, so a template lacking a key is left as it is.
     * extraParams is appended last, after enrichUrl has run, so enrichUrl never sees it or the
     * alternative input.
     */
    private fun url(template: Replace, email: String?, password: String?, subscriptionNumber: String?, voucher: String?,
                    alternativeInput: String?): String =
        URLHelper.enrichUrl(template
            .replaceOptional("EMAIL", Uri.encode(email ?: ""))
            .replaceOptional("PASSWORD", Uri.encode(password ?: ""))
            .replaceOptional("SUBSCRIPTION_NUMBER", Uri.encode(subscriptionNumber ?: ""))
            .replaceOptional("VOUCHER", Uri.encode(voucher ?: ""))).format().toString() + composeExtra(alternativeInput) + extraParams
}
