package com.prirovan.connector.sdk.model.entity;

import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.util.ModelPrinter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ManagerEntity represent either an optional or necessary parameter or information for the adaptor.
 */
public class ManagerEntity<T extends Enum<T>> extends Entity<T> {

    /**
     * Possible states of a user.
     */
    public enum UserState {
        INFO, ACTIVATE, DEACTIVATE, LOCK, UNLOCK
    }

    @Override
    public JSONObject getParams(Class<T> enumClass) throws PreferencesException {
        JSONObject json = new JSONObject();
        // Every constant of enumClass is visited in declaration order, not only the appended ones.
        T[] enums = enumClass.getEnumConstants();

        for (T param : enums) {

            //append values
            try {
                // The key is the constant name in lower case, e.g. FIRST_NAME -> "first_name". An
                // unset entry yields null, and org.json drops a key put with null, so it is left
                // out of the JSON.
                json.put(param.toString().toLowerCase(), mParamMap.get(param));
            } catch (JSONException e) {
                THROW_NEW_MISSING_PARAM_EXCEPTION(param);
            }
        }

        return json;
    }

    // PRIVATE

    private void THROW_NEW_MISSING_PARAM_EXCEPTION(T param) throws PreferencesException {
        throw new PreferencesException(PreferencesException.Occasion.MANDATORY, param.toString().toLowerCase(), null);
    }

    /**
     * Enum for key as path parameter.
     */
    public enum FormatPath {

        USER_ID("user_id"),
        SERVICE_ID("service_id"),
        MASTER_KEY("master_key"),
        SESSION_ID("session_id"),
        SESSION_SERVICE_ID("session_service_id"),
        TRACKING_ID("tracking_id"),
        STORE_ID("store_id"),
        /**
         * The wire key differs from the constant name: SITE_NAME is sent as "site".
         */
        SITE_NAME("site"),
        DOCUMENT_ID("document_id");

        private String mKey;
        private String mValue;

        FormatPath(String key) {
            mKey = key;
        }

        /**
         * Get the value of key.
         *
         * @return Value of key.
         */
        public String getKey() {
            return mKey;
        }

        /**
         * Get the formatted value.
         *
         * @return The formatted value.
         */
        public String getValue() {
            return mValue;
        }

        /**
         * Set the value for formatting.
         *
         * @param value The value to set.
         * @return Reference for build.
         */
        public FormatPath init(String value) {
            // Stored raw, with no "key=" prefix, unlike the Retrieve and Offer enums. It sits on
            // the shared constant, so the last init wins for every caller.
            mValue = value;
            return this;
        }
    }

    /**
     * State of session.
     */
    public enum SessionState {
        VALIDATE, TERMINATE
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
