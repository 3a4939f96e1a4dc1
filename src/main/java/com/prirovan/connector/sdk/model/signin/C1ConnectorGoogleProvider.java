/*
 * Declares the Google sign-in calls, matching the Apple provider's shape but using request code
 * 1017 instead of 1018. It is built from a context, connector, web service and model context, and
 * offers sign-in with a callback, token and user id getters, sign-out and result handling, keeping
 * no state between calls.
 */
package com.prirovan.connector.sdk.model.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGoogleSignInResponse;
import com.prirovan.connector.sdk.model.ModelContext;
import com.prirovan.connector.sdk.remoting.WebService;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;

/**
 * Placeholder provider: every operation except {@link #onActivityResult} throws
 * {@link UnsupportedOperationException}.
 */
public class C1ConnectorGoogleProvider {

    /**
     * Google Sign In request code.
     */
    public final static int REQUEST_CODE_SIGN_IN = 1017;

    public C1ConnectorGoogleProvider(Context context, C1Connector connector,
                                     WebService service, ModelContext modelContext) {
        // Construction always throws, so no usable instance comes from this constructor.
        throw new UnsupportedOperationException();
    }

    public String getIdentifierToken() {
        throw new UnsupportedOperationException();
    }

    public String getUserId() {
        throw new UnsupportedOperationException();
    }

    public void signIn(Activity activity, String livestreamId, String chainId,
                       WebServiceCallback<C1ConnectorGoogleSignInResponse> completion) {
        // Throws before reaching the completion callback, which therefore never fires.
        throw new UnsupportedOperationException();
    }

    public void signOut(@Nullable WebServiceCallback<Void> completion) {
        throw new UnsupportedOperationException();
    }

    /**
     * Never handles a result.
     *
     * @return always false
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores requestCode, resultCode and data alike.
        return false;
    }
}
