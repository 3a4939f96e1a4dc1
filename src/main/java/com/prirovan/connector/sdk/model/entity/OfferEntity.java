package com.prirovan.connector.sdk.model.entity;

import com.prirovan.connector.sdk.util.ModelPrinter;

/**
 * Entity of offer manager.
 */
public class OfferEntity<T extends Enum<T>> extends ManagerEntity<T> {

    /**
     * Optional parameter for offers mode.
     */
    public enum Offer {
        REFERRER("referrer"),
        ORIGIN("origin"),
        MODE("mode"),
        STORE("store"),
        DEVICE_CLASS("device_class"),
        OS_TYPE("os_type"),
        APP_ID("app_id"),
        OWNED_OFFER_ID("owned_offer_ID");

        private String mValue;
        private String mValueFormatted;

        Offer(String value) {
            mValue = value;
        }

        /**
         * Get working on the value which represent the optional request parameter.
         *
         * @param param Optional value.
         * @return Reference to enum for further building.
         */
        public Offer initValue(String param) {
            // Example: MODE.initValue("full") makes getValue return "mode=full". The key is part
            // of the format string, so it must contain no '%'.
            mValueFormatted = String.format(mValue + "=%s", param);
            return this;
        }

        /**
         * Working on {@link Offer#mValueFormatted} created with {@link Offer#initValue(String)}.
         *
         * @return Formatted value of enum.
         */
        public String getValue() {
            // null until initValue runs. The value is shared by every user of the constant.
            return mValueFormatted;
        }
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
