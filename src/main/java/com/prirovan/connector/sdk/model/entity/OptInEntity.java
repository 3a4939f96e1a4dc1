package com.prirovan.connector.sdk.model.entity;

import com.prirovan.connector.sdk.util.ModelPrinter;

/**
 * Entity of opt-in manager.
 */
public class OptInEntity<T extends Enum<T>> extends ManagerEntity<T> {

    /**
     * Optional parameter for create and modify mode.
     */
    public enum Modify {

        SERVICE_ID("service_id"),
        /**
         * The wire key drops the underscore: OPT_IN_ID is "optin_id".
         */
        OPT_IN_ID("optin_id"),
        VALID_FROM("valid_from"),
        VALID_TO("valid_to");

        private String mKey;
        private String mValue;

        Modify(String key) {
            mKey = key;
        }

        /**
         * Get the value of the key as {@link Modify} instance.
         *
         * @return The key value.
         */
        public String getKey() {
            return mKey;
        }

        /**
         * Get the value for the key as {@link Modify} instance.
         *
         * @return The value for key.
         */
        public String getValue() {
            return mValue;
        }

        /**
         * Set the value for the key of {@link Modify} instance.
         *
         * @param param The value to set.
         * @return Reference for build.
         */
        public Modify initValue(String param) {
            // Stored raw, so getKey and getValue stay separate, unlike the "key=value" form of
            // OfferEntity.Offer.
            mValue = param;
            return this;
        }

        /**
         * Set the value for the key of {@link Modify} instance.
         *
         * @param param The value to set.
         * @return Reference for build.
         */
        public Modify initValue(Long param) {
            // Example: 1500L becomes "1500". A null Long becomes the text "null", not a null
            // value.
            return initValue(param + "");
        }
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }

    /**
     * Optional parameter for retrieve mode.
     */
    public enum Retrieve {

        LEVEL("level"),
        SERVICE_ID("service_id"),
        OPT_IN_ID("optin_id"),
        ACTIVATION_STATE("activation_state");

        private String mKey;
        private String mValue;

        Retrieve(String key) {
            mKey = key;
        }

        /**
         * Retrieve the key of retrieving parameter.
         *
         * @return The key of retrieving parameter.
         */
        public String getKey() {
            return mKey;
        }

        /**
         * Get the value of the retrieve parameter.
         *
         * @return The value of the retrieve parameter.
         */
        public String getValue() {
            return mValue;
        }

        /**
         * Initialise the value for key as parameter.
         *
         * @param param Value of parameter.
         * @return Reference for further operations.
         */
        public Retrieve initValue(String param) {
            // The value lives on the shared constant, so the last initValue wins for every caller.
            mValue = param;
            return this;
        }
    }
}
