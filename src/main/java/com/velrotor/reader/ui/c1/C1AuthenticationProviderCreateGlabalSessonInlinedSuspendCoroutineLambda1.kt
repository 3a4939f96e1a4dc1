package com.velrotor.reader.ui.c1

import com.prirovan.connector.sdk.C1Connector
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse
import com.prirovan.connector.sdk.remoting.ApiResponseStatus
import com.prirovan.connector.sdk.remoting.WebServiceCallback
import com.prirovan.connector.sdk.remoting.WebServiceException
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.utils.VolatileResources
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import no.handballwoche.areader.R

class C1AuthenticationProviderCreateGlabalSessonInlinedSuspendCoroutineLambda1 internal constructor(private val continuation: Continuation<Boolean>,
                                  private val provider : C1AuthenticationProvider,
                                  private val connector: C1Connector,
                                  private val email: String,
                                  password: String,
                                  private val ssoId: AtomicReference<String?>,
                                  private val volatileResources: VolatileResources
) :  WebServiceCallback<C1ConnectorSessionResponse>{

    override fun onCancel() {
        continuation.resumeWithException(CancellationException())
    }

    override fun onFailure(exception: Exception) {
        val webException = exception as WebServiceException
        val status = webException.status
        if (status == provider.EXCEPTION_STATUS_login) {
            continuation.resumeWithException(Exception(volatileResources.getString(R.string.error_logging_in)))
        } else if (status == provider.EXCEPTION_STATUS_login_missing) {
            continuation.resumeWithException(AuthenticationException(volatileResources.getString(R.string.you_are_not_logged_in), volatileResources.getString(R.string.you_are_not_logged_in)))
        }
        else
        {
            continuation.resumeWithException(AuthenticationException(exception.message, exception.message))
        }
    }

    override fun onSuccess(status: ApiResponseStatus, result: C1ConnectorSessionResponse?) {
        provider.c1Pref.c1TempGlobalSessionId = connector.userModel.sessionId
        provider.c1Pref.c1Email = email

        if (result != null) {
            val sso_id = result.session.user.id
            ssoId.set(sso_id)
        }

        continuation.resume(true)
    }
}
