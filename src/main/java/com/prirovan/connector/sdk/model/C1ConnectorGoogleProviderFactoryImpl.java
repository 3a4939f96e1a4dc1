/*
 * Builds the Google sign-in provider by passing the context, connector, web service and model
 * context straight to its constructor, and returns the new instance.
 */
package com.prirovan.connector.sdk.model;

import android.content.Context;

import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.model.signin.C1ConnectorGoogleProvider;
import com.prirovan.connector.sdk.remoting.WebService;

/**
 * This flavor has no Google sign-in: the provider refuses to be created.
 */
public class C1ConnectorGoogleProviderFactoryImpl implements C1ConnectorGoogleProviderFactory {
    @Override
    public C1ConnectorGoogleProvider create(Context context, C1Connector connector, WebService service, ModelContext modelContext) {
        // Each call returns a fresh provider, because nothing is cached.
        return new C1ConnectorGoogleProvider(context, connector, service, modelContext);
    }
}
