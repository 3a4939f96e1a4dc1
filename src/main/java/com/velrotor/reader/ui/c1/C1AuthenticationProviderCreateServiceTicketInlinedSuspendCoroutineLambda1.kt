package com.velrotor.reader.ui.c1

import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetServiceTicketResponse
import com.prirovan.connector.sdk.remoting.ApiResponseStatus
import com.prirovan.connector.sdk.remoting.WebServiceCallback
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.utils.VolatileResources
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import no.handballwoche.areader.R

class C1AuthenticationProviderCreateServiceTicketInlinedSuspendCoroutineLambda1 internal constructor(private val continuation: Continuation<Boolean>,
                                  private val provider: C1AuthenticationProvider,
                                  globalSessionId: AtomicReference<String?>,
                                  private val volatileResources: VolatileResources
) : WebServiceCallback<C1ConnectorGetServiceTicketResponse> {
    override fun onCancel() {
        provider.terminateTempSession()
        continuation.resumeWithException(CancellationException())
    }

    override fun onFailure(exception: Exception) {
        provider.terminateTempSession()
        continuation.resumeWithException(AuthenticationException(volatileResources.getString(R.string.user_no_access), volatileResources.getString(R.string.user_no_access)) )
    }

    override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorGetServiceTicketResponse?) {
        continuation.resume(true)
    }
}
