package com.prirovan.connector.sdk.model.entity;

import com.prirovan.connector.sdk.util.ModelPrinter;

/**
 * UserMasterEntity is a model for storing optional values from enum.
 */
public class UserMasterEntity<T extends Enum<T>> extends ManagerEntity<T> {

    /**
     * Enum contains optional information for adaptor.
     */
    public enum Data {
        /**
         * These constants carry no key string. ManagerEntity.getParams sends each one as its
         * lower-cased name, e.g. ADDRESS1 -> "address1", so renaming a constant changes the JSON
         * key.
         */
        TITLE,
        FIRST_NAME,
        LAST_NAME,
        COMPANY,
        GENDER,
        NICKNAME,
        BIRTH_DATE,
        LANGUAGE,
        EMAIL,
        CITY,
        STATE,
        COUNTRY,
        POSTCODE,
        ADDRESS1,
        ADDRESS2,
        PHONE,
        HONORIFIC,
        ADDITIONAL_NAME_1,
        ADDITIONAL_NAME_2,
        COMPANY_POSTCODE,
        POBOX,
        POBOX_CITY,
        POBOX_POSTCODE;

        /**
         * Enum represent possible operations of user data.
         */
        public enum State {
            GET,
            DELETE
        }

        private String mValue;

        /**
         * Function helps to initialise the enum for its used provided mValue in further builds.
         * Mutable as a builder pattern.
         *
         * @param param The optional param as String.
         * @return Reference for continue init in builder.
         */
        public Data initValue(String param) {
            // Held on the shared constant, so the last initValue wins until it is set again.
            mValue = param;
            return this;
        }

        public String getValue() {
            return mValue;
        }
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
