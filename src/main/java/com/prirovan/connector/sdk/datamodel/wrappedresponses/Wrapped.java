package com.prirovan.connector.sdk.datamodel.wrappedresponses;

import android.util.Pair;

import com.prirovan.connector.sdk.remoting.ApiResponseStatus;

/**
 * A response body that carries its status beside its payload.
 */
public interface Wrapped<F> {
    /**
     * Splits the body into its status and its payload of type F.
     */
    Pair<ApiResponseStatus, F> unwrap();
}
