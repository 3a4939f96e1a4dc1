/*
 * Extends the standard login so that, before the backend call, a chain of connector SDK calls
 * builds a login ticket, a global session from email and password, a service ticket and a service
 * session. Each callback-based SDK call is wrapped in suspendCoroutine, so the steps run in order
 * inside one withContext(Dispatchers.IO) block, and a step that resumes with an exception stops
 * the chain. Results go into the shared c1Pref preferences, which authenticate and composeExtra
 * read later. The global session id is first stored as temporary and is ended through
 * terminateTempSession when a later step fails or is cancelled, or when a PreferencesException
 * occurs.
 */
package com.velrotor.reader.ui.c1

import android.app.Activity
import android.util.Log
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.prirovan.connector.sdk.C1Connector
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetServiceTicketResponse
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse
import com.prirovan.connector.sdk.exception.PreferencesException
import com.prirovan.connector.sdk.model.UserModel
import com.prirovan.connector.sdk.remoting.ApiResponseStatus
import com.prirovan.connector.sdk.remoting.WebServiceCallback
import com.prirovan.connector.sdk.remoting.WebServiceException
import com.velrotor.reader.Application
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateResponseKt
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.authenticate.ValidateUserResponse
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.ui.BuyFragment
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import no.handballwoche.areader.R

@Keep
class C1AuthenticationProvider: StandardAuthenticationProvider() {

    /**
     * The 403 and 400 values are matched against WebServiceException.status in
     * createGlobalSession's onFailure, and any other status falls through to a generic
     * AuthenticationException.
     */
    val EXCEPTION_STATUS_DEVICELIMIT = 404
    val EXCEPTION_STATUS_login = 403
    val EXCEPTION_STATUS_login_missing = 400

    /**
     * Read and written by every connector step below; later steps and composeExtra depend on
     * values that earlier steps stored here.
     */
    internal val c1Pref = C1Preferences.instance()


    override fun getBuyFragment(): Fragment = BuyFragment()

    override fun providerName(): C1Authenticate = C1Authenticate

    object C1Authenticate : AuthenticationProvider.ProviderName()

    /**
     * Adds to the base extra string: the user and store ids only when an SSO id was saved by a
     * successful service session, and the version flag every time. Example: with id "u1" and store
     * id "s9" the string ends in "&userid=u1&storeid=s9&prirovan_version=true"; with no id, only
     * "&prirovan_version=true" is added.
     */
    override fun composeExtra(alternativeInput: String?): String {
        var extra = super.composeExtra(alternativeInput)

        val id = c1Pref.c1SsoId
        val storeid = Application.getVR().getString(R.string.celera_one_store_id)

        if (!id.isNullOrEmpty()) {
            extra += "&userid=$id" + "&storeid=$storeid"
        }
        extra += "&prirovan_version=true"
        return extra
    }



    /**
     * A stored service session is checked again when more than 10000 ms have passed since
     * c1LastLogin: a last login 12000 ms ago triggers the check, one 8000 ms ago skips it. Blank
     * credentials bypass the connector chain, and a missing SSO id runs the full chain before the
     * base login.
     */
    override suspend fun authenticate(authenticateApi: AuthenticateApi, customer: String?, catalog: Int?, email: String?, password: String?, subscriptionsNumber: String?, voucher: String?, alternativeInput: String?): AuthenticateResponseKt? {

        val oldC1SessionId = c1Pref.c1SessionServiceId
        val now = Date().time
        val diff = now - c1Pref.c1LastLogin

        if (!(oldC1SessionId.isNullOrBlank())  && diff > 10000 ) {
            // off the main thread: the check's answer comes back on it
            withContext(Dispatchers.IO) { C1Tools().validateC1Session().blockingGet() }
            // Set only after the check returns, so calls within the next 10 seconds skip the
            // check.
            c1Pref.c1LastLogin = Date().time
        }



        // to authenticate the user, first we need to create prirovan global sessions and tickets
        // and then continue with authentication

        // if somehow missing c1 login credentials
        if (email.isNullOrBlank() || password.isNullOrBlank()) {
            return super.authenticate(authenticateApi, customer, catalog, email, password, subscriptionsNumber, voucher, alternativeInput)
        }

        val userid = c1Pref.c1SsoId
        if ( userid.isNullOrBlank() ) {

            // Only a PreferencesException is caught inside createLoginTicket, so any other
            // exception from the chain propagates out of authenticate before super.authenticate is
            // reached.
            createLoginTicket(email, password)
            super.authenticate(authenticateApi, customer, catalog, email, password, subscriptionsNumber, voucher, alternativeInput)

        }

        // Reached whenever credentials are present, whether or not the connector chain ran above.
        return super.authenticate(authenticateApi, customer, catalog, email, password, subscriptionsNumber, voucher, alternativeInput)

    }

    /**
     * Runs the full connector chain before the base validation, whether or not an SSO id is
     * already stored.
     */
    override suspend fun validateUser(authenticateApi: AuthenticateApi, email: String?, password: String?, subscriptionNumber: String?, voucher: String?, alternativeInput: String?): ValidateUserResponse? {
        createLoginTicket(email, password)
        return super.validateUser(authenticateApi, email, password, subscriptionNumber, voucher, alternativeInput)
    }



    /* create prirovan session*/
    suspend fun createLoginTicket(email: String?, password: String?): Any {

        // Any session id still held in the connector's user model is validated and terminated
        // first, so the chain starts from a fresh global session.
        val c1Connector = CustomC1Connector.instance
        val userModel: UserModel = c1Connector.getUserModel()

        val prevGlobalSession = userModel.sessionId
        if (!prevGlobalSession.isNullOrEmpty()) {
            C1Tools().validateAndTerminateSession(prevGlobalSession, null)
        }

        var userId: String = ""

        // The four steps must keep this order because each one suspends until its callback
        // resumes. The returned Any is whatever the try or catch branch yields, not a success
        // flag.
        return withContext(Dispatchers.IO) {
            try {

                createLoginTicket(c1Connector)
                createGlobalSession(email, password)

                createServiceTicket(userId)
                createServiceSession(userId)

                Log.d("C1Login", "createLoginTicket ended ok")


            } catch (e: PreferencesException) {
                // Ends any temporary global session saved by createGlobalSession; the exception is
                // not rethrown.
                terminateTempSession()

            }
        }




    }
    /**
     * Exactly one of the three callbacks resumes the coroutine. A 403 becomes a plain Exception
     * with the error_logging_in text, a 400 becomes an AuthenticationException with
     * you_are_not_logged_in, and any other status becomes an AuthenticationException carrying the
     * SDK message.
     */
    @Throws(PreferencesException::class)
    suspend fun createGlobalSession(email: String?, password: String?): Boolean {
        val connector: C1Connector = CustomC1Connector.instance
        val resources: VolatileResources = Application.getVR()
        return suspendCoroutine {continuation ->
            connector.createGlobalSession(email, password, false, object : WebServiceCallback<C1ConnectorSessionResponse> {

    override fun onCancel() {
        continuation.resumeWithException(CancellationException())
    }

    override fun onFailure(exception: Exception) {
        val webException = exception as WebServiceException
        val status = webException.status
        if (status == EXCEPTION_STATUS_login) {
            continuation.resumeWithException(Exception(resources.getString(R.string.error_logging_in)))
        } else if (status == EXCEPTION_STATUS_login_missing) {
            continuation.resumeWithException(AuthenticationException(resources.getString(R.string.you_are_not_logged_in), resources.getString(R.string.you_are_not_logged_in)))
        }
        else
        {
            continuation.resumeWithException(AuthenticationException(exception.message, exception.message))
        }
    }

    override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorSessionResponse?) {
        // Stored as temporary: it becomes c1GlobalSessionId only when the service session
        // succeeds, and terminateTempSession ends it otherwise.
        c1Pref.c1TempGlobalSessionId = connector.userModel.sessionId
        c1Pref.c1Email = email ?: ""

        continuation.resume(true)
    }
            })

        }

    }

    /**
     * Reads the temporary id left by createGlobalSession and, if it is not blank, ends that
     * session and clears the id, so a second call does nothing.
     */
    fun terminateTempSession(  ) {
        val addC1TempSessionId = c1Pref.c1TempGlobalSessionId
        val tools = C1Tools()
        if (!addC1TempSessionId.isNullOrBlank()) {
            // terminate temporary session
            tools.validateAndTerminateSession(addC1TempSessionId, null)
            c1Pref.c1TempGlobalSessionId = ""
        }
    }

    /**
     * The first step of the chain. A status of 400 is reported with a fixed German message, and
     * other failures pass the SDK exception through unchanged.
     */
    @Throws(PreferencesException::class)
    suspend fun createLoginTicket(connector: C1Connector): Boolean {
        return suspendCoroutine { continuation ->
            connector.createLoginTicket(object : WebServiceCallback<C1ConnectorGetLoginTicketResponse> {

    override fun onCancel() {
        continuation.resumeWithException(CancellationException())
    }

    override fun onFailure(exception: Exception) {
        if ((exception as WebServiceException).status == 400) {
            continuation.resumeWithException(Exception("Sie benötigen eine bestehende Internetverbindung um sich anmelden zu können"))
        } else {
            continuation.resumeWithException(exception)
        }
    }

    override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorGetLoginTicketResponse?) {
        continuation.resume(true)
    }
            })
        }
    }

    /**
     * The service id comes from the celera_one_service_id resource. Both cancellation and failure
     * end the temporary global session before resuming with an exception, and every failure maps
     * to the user_no_access message.
     */
    @Throws(PreferencesException::class)
    suspend fun createServiceTicket(userId: String?): Boolean {
        val connector = AtomicReference<C1Connector?>(CustomC1Connector.instance)
        val cs = Application.getVR()
        return suspendCoroutine { continuation ->
            connector.get()!!.createServiceTicket(cs.getString(R.string.celera_one_service_id), object : WebServiceCallback<C1ConnectorGetServiceTicketResponse> {
    override fun onCancel() {
        terminateTempSession()
        continuation.resumeWithException(CancellationException())
    }

    override fun onFailure(exception: Exception) {
        terminateTempSession()
        continuation.resumeWithException(AuthenticationException(cs.getString(R.string.user_no_access), cs.getString(R.string.user_no_access)) )
    }

    override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorGetServiceTicketResponse?) {
        continuation.resume(true)
    }
            })
        }
    }
    /**
     * The last step of the chain; only its success writes the final ids that authenticate and
     * composeExtra read.
     */
    @Throws(PreferencesException::class)
    suspend fun createServiceSession(userid: String?) : Boolean {
        val connector: C1Connector = CustomC1Connector.instance
        val cs = AtomicReference<VolatileResources?>(Application.getVR())
        return suspendCoroutine { continuation ->
            connector.createServiceSession(cs.get()!!.getString(R.string.celera_one_service_id), object : WebServiceCallback<C1ConnectorSessionResponse> {

    override fun onCancel(){
        terminateTempSession()
        continuation.resumeWithException(CancellationException())
    }

    override fun onFailure(exception: Exception) {
        val webException = exception as WebServiceException
        val statusCode = webException.status
        var errorMsg: String = exception.message!!

        // Strip the server's wrapper around the readable error description
        if (errorMsg.contains("description='sr:")) {
            // Example: "x description='sr:Bad login, error-id=7" splits into "x " and "Bad login,
            // error-id=7", and the second split cuts that to "Bad login". Without the marker the
            // whole SDK message is used.
            val messages = errorMsg.split("description='sr:").toTypedArray()
            errorMsg = messages.get(1)
            if (errorMsg.contains(", error-id=")) {
                val message1 = errorMsg.split(", error-id=").toTypedArray()
                errorMsg = message1.get(0)
            }
        }
        // The temporary session is ended before the error reaches the caller, as in the other
        // failing steps.
        terminateTempSession()
        continuation.resumeWithException(AuthenticationException(errorMsg, errorMsg))
    }

    override fun onSuccess(
        status: ApiResponseStatus,
        result: C1ConnectorSessionResponse
    ) {
        // Ids are saved only when the connector reports a non-empty user id.
        val ssoid = connector.userId
        if (ssoid != "") {

            val trackingId = connector.trackingId
            val globalSessionId = connector.userModel.sessionId
            val sessionServiceId = connector.userModel.sessionServiceId
            val serviceSessionId = result.session.id
            c1Pref.c1SsoId = ssoid
            c1Pref.c1GlobalSessionId = globalSessionId
            c1Pref.c1TrackingId = trackingId ?: ""
            c1Pref.c1SessionServiceId = sessionServiceId
            // Device registration runs after the ids are saved and before the chain continues.
            C1Tools().registerDeviceForService()

            continuation.resume(true)
        }
    }
            })
        }

    }
    /**
     * The base logout runs first, then the connector logout. Tracking is then told the login
     * changed, a logout event is tracked and every tracker is reinitialized.
     */
    override fun onLogout(activity: Activity) {


        super.onLogout(activity)
        val tools = C1Tools()
        tools.c1Logout()
        TrackingUtilities.userLoginChanged()
        TrackingUtilities.trackLogout()
        for (tracking_tool in TrackingUtilities.getTrackers()) {
            tracking_tool.reinitialize()
        }
    }




}
