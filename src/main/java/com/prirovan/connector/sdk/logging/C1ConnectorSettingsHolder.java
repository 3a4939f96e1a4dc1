/*
 * Keeps one mutable C1ConnectorSettings reference behind package-private access; it is null until
 * setSettings is first called.
 */
package com.prirovan.connector.sdk.logging;

import com.prirovan.connector.sdk.model.C1ConnectorSettings;

/**
 * Holder class for C1ConnectorSettings instance.
 */

final class C1ConnectorSettingsHolder {
    private C1ConnectorSettings settings;

    C1ConnectorSettings getSettings() {
        return settings;
    }

    void setSettings(C1ConnectorSettings settings) {
        this.settings = settings;
    }
}
