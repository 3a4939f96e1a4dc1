/*
 * Exposes one process-wide C1ConnectorSettings through static methods that delegate to a single
 * private holder created at class load. Until setC1ConnectorSettings runs, getC1ConnectorSettings
 * returns null.
 */
package com.prirovan.connector.sdk.logging;

import com.prirovan.connector.sdk.model.C1ConnectorSettings;

/**
 * Class for referencing C1ConnectorSettings from C1Logger.
 */

public final class C1ConnectorSettingsReference {
    private static C1ConnectorSettingsHolder holder = new C1ConnectorSettingsHolder();

    private C1ConnectorSettingsReference() {
        // Hidden constructor
    }

    public static C1ConnectorSettings getC1ConnectorSettings() {
        return holder.getSettings();
    }

    public static void setC1ConnectorSettings(C1ConnectorSettings s) {
        holder.setSettings(s);
    }
}
