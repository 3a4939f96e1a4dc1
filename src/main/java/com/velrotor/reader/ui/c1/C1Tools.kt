/*
 * Wraps the C1 connector's callback-based calls for the app's service id, which is read from
 * resources at construction. validateC1Session turns the callback into a Single that emits false
 * instead of an error on cancel or failure, and clears the stored login fields on failure.
 * c1Logout clears the same fields right after starting sign-out. validateAndTerminateSession
 * chains a global-session check into its termination. registerDeviceForService stores the tracking
 * id the connector reports.
 */
package com.velrotor.reader.ui.c1

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTrackingIdResponse
import com.prirovan.connector.sdk.remoting.ApiResponseStatus
import com.prirovan.connector.sdk.remoting.WebServiceCallback
import com.velrotor.reader.Application
import com.velrotor.reader.base.utils.Logging
import io.reactivex.Single
import no.handballwoche.areader.R

/**
 * The app's C1 sessions: checks the service session kept, ends global sessions, logs out, registers the device.
 */
class C1Tools {

    private val connector = CustomC1Connector.instance
    private val c1Pref = C1Preferences.instance()
    private val serviceId = Application.getVR().getString(R.string.celera_one_service_id)

    /** Whether the service session kept is still valid; when it is not, the login state kept is forgotten. */
    fun validateC1Session(): Single<Boolean> = Single.create { emitter ->
        connector.validateServiceSession(serviceId, object : WebServiceCallback<C1ConnectorSessionResponse> {
            // Any success counts as valid, whatever the status, even with a null result.
            override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorSessionResponse?) = emitter.onSuccess(true)

            // A cancel emits false but, unlike a failure, keeps the stored login.
            override fun onCancel() = emitter.onSuccess(false)

            override fun onFailure(exception: Exception) {
                Logging.info(this, "C1 session no longer valid: ${exception.message}")
                forgetLogin()
                emitter.onSuccess(false)
            }
        })
    }

    /** Ends the global session when it is still valid; the callback, when given, hears the end. */
    fun validateAndTerminateSession(sessionId: String, callback: WebServiceCallback<Void>?) {
        connector.validateGlobalSession(sessionId, object : WebServiceCallback<C1ConnectorSessionResponse> {
            override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorSessionResponse?) =
                connector.terminateGlobalSession(sessionId, callback ?: logging("terminate global session"))

            override fun onCancel() {
                callback?.onCancel()
            }

            override fun onFailure(exception: Exception) {
                callback?.onFailure(exception)
            }
        })
    }

    /** Signs the user out of C1 and forgets the login state kept. */
    fun c1Logout() {
        connector.signOut(serviceId, logging("sign out"))
        // The stored fields are cleared at once, without waiting for the sign-out response, so the
        // app treats the user as logged out even if that call fails.
        forgetLogin()
    }

    fun registerDeviceForService() {
        connector.registerDeviceForService(serviceId, object : WebServiceCallback<C1ConnectorTrackingIdResponse> {
            override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorTrackingIdResponse?) {
                // A null tracking id is stored as an empty string.
                c1Pref.c1TrackingId = connector.trackingId ?: ""
            }

            override fun onCancel() {}

            override fun onFailure(exception: Exception) = Logging.error(this, "Device not registered", exception)
        })
    }

    /**
     * Shared by a failed session check and by logout, so both leave the same five preference
     * fields cleared.
     */
    private fun forgetLogin() {
        c1Pref.c1SsoId = ""
        c1Pref.c1GlobalSessionId = ""
        c1Pref.c1SessionServiceId = ""
        c1Pref.c1TempGlobalSessionId = ""
        c1Pref.c1Email = ""
    }

    /**
     * Callback that only logs. The call name goes into each message, for example "C1 sign out
     * failed".
     */
    private fun logging(call: String) = object : WebServiceCallback<Void> {
        override fun onSuccess(status: ApiResponseStatus, result: Void?) = Logging.debug(this, "C1 $call done")

        override fun onCancel() {}

        override fun onFailure(exception: Exception) = Logging.error(this, "C1 $call failed", exception)
    }
}
