package com.prirovan.connector.sdk.model.entity;

import com.prirovan.connector.sdk.util.ModelPrinter;

/**
 * Entity of entitlement manager.
 */
public class EntitlementEntity<T extends Enum<T>> extends ManagerEntity<T> {

    /**
     * Optional parameter for retrieve mode.
     */
    public enum Retrieve {

        STORE_ID("store_id");

        private String mKey;
        private String mValue;

        Retrieve(String key) {
            mKey = key;
        }

        /**
         * Retrieve the formatted value.
         *
         * @return Formatted value.
         */
        public String getValue() {
            // null until initValue is called. The value sits on the shared enum constant, so the
            // latest initValue wins for every caller.
            return mValue;
        }

        /**
         * Set the value for the key.
         *
         * @param param Value.
         * @return Reference.
         */
        public Retrieve initValue(String param) {
            // Example: STORE_ID.initValue("42") makes getValue return "store_id=42"; a null param
            // gives "store_id=null".
            mValue = String.format(mKey + "=%s", param);
            return this;
        }
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
