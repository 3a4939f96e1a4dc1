package com.velrotor.reader.ui.c1

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse
import com.prirovan.connector.sdk.remoting.ApiResponseStatus
import com.prirovan.connector.sdk.remoting.WebServiceCallback
import com.prirovan.connector.sdk.remoting.WebServiceException
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class C1AuthenticationProviderCreateLoginTicketClosure4x1 internal constructor(private val continuation: Continuation<Boolean>) : WebServiceCallback<C1ConnectorGetLoginTicketResponse> {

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
}
