/*
 * Builds the Apple sign-in provider by handing the context, connector, web service and model
 * context unchanged to its constructor, and returns the new instance; nothing is kept between
 * calls.
 */
package com.prirovan.connector.sdk.model;

import android.content.Context;

import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.model.signin.C1ConnectorAppleProvider;
import com.prirovan.connector.sdk.remoting.WebService;

/**
 * This flavor has no Apple sign-in: the provider refuses to be created.
 */
public class C1ConnectorAppleProviderFactoryImpl implements C1ConnectorAppleProviderFactory {
    @Override
    public C1ConnectorAppleProvider create(Context context, C1Connector connector, WebService service, ModelContext modelContext) {
        return new C1ConnectorAppleProvider(context, connector, service, modelContext);
    }
}
