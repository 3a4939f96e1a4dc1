/*
 * Collects the values used to start the SDK, fills them from a JSON asset and keeps the session
 * mode in SharedPreferences. initFromJsonAsset reads the asset text and hands the parsed object to
 * applyJson, which calls a setter only for keys that are present, so field initializers and
 * constructor defaults survive for absent keys. setContext must run before setSessionMode for mode
 * changes to be saved, because saving is skipped while no context is set; setContext also loads
 * the previously saved mode. The base URL getters add a trailing slash on read and leave the
 * stored value as set.
 */
package com.prirovan.connector.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.model.product.C1ConnectorProductSyncTrigger;
import com.prirovan.connector.sdk.remoting.C1ConnectorSessionMode;
import com.prirovan.connector.sdk.util.ModelPrinter;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Class for storing and restoring parameters for C1ConnectorSdk initialization.
 */

public class C1ConnectorSettings {

    /**
     * Maps each setting to its JSON key name and is used only by applyJson; ntpTimeSyncEnabled,
     * httpHeader and sessionMode have no key, so they can only be set in code.
     */
    private enum JsonKey {

        APP_ID("appId"),
        API_BASE_URL("apiBaseUrl"),
        CIP_BASE_URL("cipBaseUrl"),
        CLIENT_KEY("clientKey"),
        CLIENT_SECRET("clientSecret"),
        STORE_ID("storeId"),
        TRACKING_FLUSH_LIMIT("trackingFlushLimit"),
        ENABLE_NETWORK_SECURITY_HEADER("enableNetworkSecurityHeader"),
        ENABLE_API_OUTPUT("enableApiOutput"),
        RANDOMIZE_DEVICE_ID_ON_FIRST_LAUNCH("randomizeDeviceIdOnFirstLaunch"),
        ORIGIN("origin"),
        IP("ip"),
        IN_APP_OFFER_SYNC_TRIGGER("inAppOfferSyncTrigger"),
        LOG_SETTINGS("logSettings"),
        DISABLE_BILLING_CLIENT_FEATURES("disableBillingClientFeatures");

        private String key;

        private JsonKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Name of the SharedPreferences file that holds the saved session mode under the sessionMode
     * key.
     */
    public static final String C1_CONNECTOR_SETTINGS = "C1ConnectorSettings";
    public static final String SETTING_SESSION_MODE = "sessionMode";

    private String appId;
    private String apiBaseUrl;
    private String cipBaseUrl;
    private String clientKey;
    private String clientSecret;
    private String storeId;
    /**
     * Stays 0 when the asset has no trackingFlushLimit key.
     */
    private int trackingFlushLimit = 0;
    private boolean disableBillingClientFeatures = false;

    private boolean networkSecurityHeaderEnabled = false;
    private boolean apiOutputEnabled = false;
    private boolean randomizeDeviceIdOnFirstLaunch = false;
    private String origin;
    private String ip;
    private boolean ntpTimeSyncEnabled = true;
    /**
     * Created with each settings object, with every header part switched on; setHttpHeader
     * replaces it.
     */
    private C1ConnectorHttpHeader httpHeader = new C1ConnectorHttpHeader();

    private C1ConnectorProductSyncTrigger inAppOfferSyncTrigger;
    private C1LogSettings c1LogSettings;
    private C1ConnectorSessionMode sessionMode;

    private Context context;

    /**
     * Default log settings: enabled, at most 10 log files, and VERBOSE console and file targets,
     * both enabled. A logSettings key in the asset replaces this whole object rather than merging
     * into it.
     */
    public C1ConnectorSettings() {
        // Default logging setting
        C1LogSettings c1LogSettings = new C1LogSettings();
        c1LogSettings.setEnabled(true);
        c1LogSettings.setMaximumLogFileCount(10);
        c1LogSettings.addTarget(new C1LogTarget(C1LogTarget.C1LogLevel.VERBOSE, C1LogTarget.C1LogType.CONSOLE, true));
        c1LogSettings.addTarget(new C1LogTarget(C1LogTarget.C1LogLevel.VERBOSE, C1LogTarget.C1LogType.FILE, true));
        this.c1LogSettings = c1LogSettings;
    }

    /**
     * Returns the asset's text decoded as UTF-8, or null when opening or reading it throws an
     * IOException.
     */
    private String readAssetText(final Context context, String assetName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(assetName);
            // available() sizes the buffer, and one read is used to fill it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public String getApiBaseUrl() {
        // Example: 'api' is returned as 'api/' and 'api/' as it is; apiBaseUrl must already be
        // set.
        return apiBaseUrl.endsWith("/") ? apiBaseUrl : apiBaseUrl + "/";
    }

    public String getAppId() {
        return appId;
    }

    public C1LogSettings getC1LogSettings() {
        return c1LogSettings;
    }

    public String getCipBaseUrl() {
        return cipBaseUrl.endsWith("/") ? cipBaseUrl : cipBaseUrl + "/";
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public C1ConnectorHttpHeader getHttpHeader() {
        return httpHeader;
    }

    public C1ConnectorProductSyncTrigger getInAppOfferSyncTrigger() {
        return inAppOfferSyncTrigger;
    }

    public String getIp() {
        return ip;
    }

    public String getOrigin() {
        return origin;
    }

    public C1ConnectorSessionMode getSessionMode() {
        // Before any mode is set or loaded, this reports UNDEFINED instead of null.
        if (sessionMode == null) {
            return C1ConnectorSessionMode.UNDEFINED;
        }
        return sessionMode;
    }

    public String getStoreId() {
        return storeId;
    }

    public int getTrackingFlushLimit() { return trackingFlushLimit; }

    /**
     * Malformed JSON throws JSONException from the JSONObject constructor before any field
     * changes.
     */
    public void initFromJsonAsset(final Context context, String assetName) throws JSONException {
        String json = readAssetText(context, assetName);
        applyJson(new JSONObject(json));
    }

    public boolean isApiOutputEnabled() {
        return apiOutputEnabled;
    }

    public boolean isDisableBillingClientFeatures() {
        return disableBillingClientFeatures;
    }

    public boolean isNetworkSecurityHeaderEnabled() {
        return networkSecurityHeaderEnabled;
    }

    public boolean isNtpTimeSyncEnabled() {
        return ntpTimeSyncEnabled;
    }

    public boolean isRandomizeDeviceIdOnFirstLaunch() {
        return randomizeDeviceIdOnFirstLaunch;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setC1LogSettings(C1LogSettings c1LogSettings) {
        this.c1LogSettings = c1LogSettings;
    }

    public void setCipBaseUrl(String cipBaseUrl) { this.cipBaseUrl = cipBaseUrl; }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setContext(Context context) {
        this.context = context;

        // With a null context the saved mode is not read and sessionMode keeps its previous value.
        if (this.context != null) {
            SharedPreferences preferences = this.context.getSharedPreferences(C1_CONNECTOR_SETTINGS,
                    Context.MODE_PRIVATE);
            // A missing entry reads as 'undefined'; the loop keeps the mode whose value equals the
            // saved text, and text matching no mode leaves UNDEFINED.
            String savedMode = preferences.getString(SETTING_SESSION_MODE, "undefined");
            this.sessionMode = C1ConnectorSessionMode.UNDEFINED;
            for (C1ConnectorSessionMode mode : C1ConnectorSessionMode.values()) {
                if (mode.getValue().equals(savedMode)) this.sessionMode = mode;
            }
        }
        // Logs the resulting mode at Timber's error level each time the context is set.
        Timber.e("session: %s", this.sessionMode.getValue());
    }

    public void setDisableBillingClientFeatures(boolean disableBillingClientFeatures) {
        this.disableBillingClientFeatures = disableBillingClientFeatures;
    }

    public void setEnableApiOutput(boolean apiOutputEnabled) {
        this.apiOutputEnabled = apiOutputEnabled;
    }

    public void setEnableNetworkSecurityHeader(boolean networkSecurityHeaderEnabled) {
        this.networkSecurityHeaderEnabled = networkSecurityHeaderEnabled;
    }

    public void setHttpHeader(C1ConnectorHttpHeader httpHeader) {
        this.httpHeader = httpHeader;
    }

    public void setInAppOfferSyncTrigger(C1ConnectorProductSyncTrigger inAppOfferSyncTrigger) {
        this.inAppOfferSyncTrigger = inAppOfferSyncTrigger;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setNtpTimeSync(boolean syncEnabled) {
        this.ntpTimeSyncEnabled = syncEnabled;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setRandomizeDeviceIdOnFirstLaunch(boolean flag) {
        this.randomizeDeviceIdOnFirstLaunch = flag;
    }

    public void setSessionMode(C1ConnectorSessionMode sessionMode) {
        // Logged before the assignment so the message shows both the old and the new mode.
        C1Logger.verbose("Session mode changes from " + this.sessionMode + " to " + sessionMode);
        this.sessionMode = sessionMode;

        // Without a context the mode changes only in memory; apply() writes the preferences in the
        // background.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(C1_CONNECTOR_SETTINGS,
                    Context.MODE_PRIVATE);
            // Saves the mode's string value, the same text setContext compares against when
            // loading.
            preferences.edit().putString(SETTING_SESSION_MODE, this.sessionMode.getValue()).apply();
        }
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setTrackingFlushLimit(int flushLimit) { this.trackingFlushLimit = flushLimit; }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }

    private void applyJson(JSONObject jsonObject) throws JSONException {

        // Each block changes a field only if its key is present, so an asset may list just the
        // keys it needs.
        if (jsonObject.has(JsonKey.APP_ID.getKey())) {
            setAppId(jsonObject.getString(JsonKey.APP_ID.getKey()));
        }

        if (jsonObject.has(JsonKey.API_BASE_URL.getKey())) {
            setApiBaseUrl(jsonObject.getString(JsonKey.API_BASE_URL.getKey()));
        }

        if (jsonObject.has(JsonKey.CIP_BASE_URL.getKey())) {
            setCipBaseUrl(jsonObject.getString(JsonKey.CIP_BASE_URL.getKey()));
        }

        if (jsonObject.has(JsonKey.CLIENT_KEY.getKey())) {
            setClientKey(jsonObject.getString(JsonKey.CLIENT_KEY.getKey()));
        }

        if (jsonObject.has(JsonKey.CLIENT_SECRET.getKey())) {
            setClientSecret(jsonObject.getString(JsonKey.CLIENT_SECRET.getKey()));
        }

        if (jsonObject.has(JsonKey.STORE_ID.getKey())) {
            setStoreId(jsonObject.getString(JsonKey.STORE_ID.getKey()));
        }

        if (jsonObject.has(JsonKey.TRACKING_FLUSH_LIMIT.getKey())) {
            // getInt and getBoolean throw JSONException for values that can't be read as the asked
            // type, and fields set by earlier blocks keep their new values.
            setTrackingFlushLimit(jsonObject.getInt(JsonKey.TRACKING_FLUSH_LIMIT.getKey()));
        }

        if (jsonObject.has(JsonKey.ENABLE_NETWORK_SECURITY_HEADER.getKey())) {
            setEnableNetworkSecurityHeader(jsonObject.getBoolean(JsonKey.ENABLE_NETWORK_SECURITY_HEADER.getKey()));
        }

        if (jsonObject.has(JsonKey.ENABLE_API_OUTPUT.getKey())) {
            setEnableApiOutput(jsonObject.getBoolean(JsonKey.ENABLE_API_OUTPUT.getKey()));
        }

        if (jsonObject.has(JsonKey.RANDOMIZE_DEVICE_ID_ON_FIRST_LAUNCH.getKey())) {
            setRandomizeDeviceIdOnFirstLaunch(jsonObject.getBoolean(JsonKey.RANDOMIZE_DEVICE_ID_ON_FIRST_LAUNCH.getKey()));
        }

        if (jsonObject.has(JsonKey.ORIGIN.getKey())) {
            setOrigin(jsonObject.getString(JsonKey.ORIGIN.getKey()));
        }

        if (jsonObject.has(JsonKey.IP.getKey())) {
            setIp(jsonObject.getString(JsonKey.IP.getKey()));
        }

        if (jsonObject.has(JsonKey.IN_APP_OFFER_SYNC_TRIGGER.getKey())) {
            setInAppOfferSyncTrigger(C1ConnectorProductSyncTrigger.
                    fromString(jsonObject.getString(JsonKey.IN_APP_OFFER_SYNC_TRIGGER.getKey())));
        }

        if (jsonObject.has(JsonKey.LOG_SETTINGS.getKey())) {
            // The value must be a JSON object, or the cast throws ClassCastException; the parsed
            // settings replace the constructor defaults entirely.
            setC1LogSettings(C1LogSettings.fromJson((JSONObject) jsonObject.
                    get(JsonKey.LOG_SETTINGS.getKey())));
        }

        if (jsonObject.has(JsonKey.DISABLE_BILLING_CLIENT_FEATURES.getKey())) {
            // Read last, so a bad value here fails after every other present key has already been
            // applied.
            setDisableBillingClientFeatures(jsonObject.
                    getBoolean(JsonKey.DISABLE_BILLING_CLIENT_FEATURES.getKey()));
        }
    }
}
