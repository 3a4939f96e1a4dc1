package com.velrotor.reader.ui.c1

import com.prirovan.connector.sdk.C1Connector
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse
import com.prirovan.connector.sdk.remoting.ApiResponseStatus
import com.prirovan.connector.sdk.remoting.WebServiceCallback
import com.prirovan.connector.sdk.remoting.WebServiceException
import com.velrotor.reader.base.authenticate.AuthenticationException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class C1AuthenticationProviderCreateServiceSessionInlinedSuspendCoroutineLambda1 internal constructor(
    private val continuation: Continuation<Boolean>,
    private val provider: C1AuthenticationProvider,
    private val connector: C1Connector,
    sessionId: AtomicReference<String?>
) :
    WebServiceCallback<C1ConnectorSessionResponse> {

    override fun onCancel(){
        provider.terminateTempSession()
        continuation.resumeWithException(CancellationException())
    }

    override fun onFailure(exception: Exception) {
        val webException = exception as WebServiceException
        val statusCode = webException.status
        var errorMsg: String = exception.message!!

        // Strip the server's wrapper around the readable error description
        if (errorMsg.contains("description='sr:")) {
            val messages = errorMsg.split("description='sr:").toTypedArray()
            errorMsg = messages.get(1)
            if (errorMsg.contains(", error-id=")) {
                val message1 = errorMsg.split(", error-id=").toTypedArray()
                errorMsg = message1.get(0)
            }
        }
        provider.terminateTempSession()
        continuation.resumeWithException(AuthenticationException(errorMsg, errorMsg))
    }

    override fun onSuccess(
        status: ApiResponseStatus,
        result: C1ConnectorSessionResponse
    ) {
        val ssoid = connector.userId
        if (ssoid != "") {

            val trackingId = connector.trackingId
            val globalSessionId = connector.userModel.sessionId
            val sessionServiceId = connector.userModel.sessionServiceId
            val serviceSessionId = result.session.id
            provider.c1Pref.c1SsoId = ssoid
            provider.c1Pref.c1GlobalSessionId = globalSessionId
            provider.c1Pref.c1TrackingId = trackingId
            provider.c1Pref.c1SessionServiceId = sessionServiceId
            C1Tools().registerDeviceForService()

            continuation.resume(true)
        }
    }
}
