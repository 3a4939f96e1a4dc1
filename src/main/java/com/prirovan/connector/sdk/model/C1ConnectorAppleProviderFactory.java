package com.prirovan.connector.sdk.model;

import android.content.Context;

import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.model.signin.C1ConnectorAppleProvider;
import com.prirovan.connector.sdk.remoting.WebService;

/**
 * Creates the Apple sign-in provider of the "oauth" flavor.
 */
public interface C1ConnectorAppleProviderFactory {
    /**
     * Builds the provider from the connector, its web service and its model context.
     */
    C1ConnectorAppleProvider create(Context context, C1Connector connector, WebService service, ModelContext modelContext);
}
