/*
 * Creates one process-wide C1Connector on the first read of instance and returns that same object
 * on every later read. The lazy block first builds log settings and starts a log session. It then
 * fills connector settings from resource strings read through Application.getVR() and attaches the
 * log settings. Finally it constructs the connector with the application context. Nothing is built
 * until instance is read, so the application context and resources must be ready by then.
 */
package com.velrotor.reader.ui.c1

import com.prirovan.connector.sdk.C1Connector
import com.prirovan.connector.sdk.model.C1ConnectorSettings
import com.prirovan.connector.sdk.model.C1LogSettings
import com.prirovan.connector.sdk.model.C1LogTarget
import com.prirovan.connector.sdk.remoting.C1ConnectorSessionMode
import com.velrotor.reader.Application
import no.handballwoche.areader.R

class CustomC1Connector private constructor() {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first reads still run this block
         * only once; if the block throws, no value is stored and the next read runs it again.
         */
        private val c1Instance: C1Connector by lazy {
            val context = Application.getAppContext();
            val volatileResources = Application.getVR();

            val logSettings = C1LogSettings();
            logSettings.isEnabled = true; // Activate/use file/console logging // Max logfiles is 3
            logSettings.maximumLogFileCount = 3;
            logSettings.addTarget(C1LogTarget(C1LogTarget.C1LogLevel.VERBOSE, C1LogTarget.C1LogType.CONSOLE, true)); // add console log target
            logSettings.addTarget(C1LogTarget(C1LogTarget.C1LogLevel.ERROR, C1LogTarget.C1LogType.FILE, true)); // add file log target
            logSettings.startSession(context); // start a new log session

            val settings = C1ConnectorSettings();
            // Base URL and suffix are joined with no separator, so the resource needs its own
            // trailing slash: a base of b/ gives b/api here and b/cip below.
            settings.apiBaseUrl = volatileResources.getString(R.string.celera_one_base_url) + "api";
            settings.cipBaseUrl = volatileResources.getString(R.string.celera_one_base_url) + "cip";
            settings.appId = volatileResources.getString(R.string.celera_one_app_id);
            settings.storeId = volatileResources.getString(R.string.celera_one_store_id);

            ///*** AB HIER KOMMT DIE REGISTRIERUNG GEM. C1 SDK FÜR ANDROID
            settings.setOrigin("app"); // custom tracking paramters
            settings.setEnableNetworkSecurityHeader(true);
            settings.setNtpTimeSync(true);
            settings.setClientKey(volatileResources.getString(R.string.celera_one_client_key)); // mandatory for setEnableNetworkSecurityHeader() feature
            settings.setClientSecret(volatileResources.getString(R.string.celera_one_client_secret)); // mandatory for setEnableNetworkSecurityHeader() feature
            settings.setTrackingFlushLimit(10); // flush tracking to server in batches of 10
            settings.setDisableBillingClientFeatures(true);
            settings.setDisableBillingClientFeatures(true);
            settings.setC1LogSettings(logSettings);
            settings.setSessionMode(C1ConnectorSessionMode.UNDEFINED);

            C1Connector(Application.getAppContext(), settings)
        }

        val instance: C1Connector
            get() = c1Instance
    }
}
