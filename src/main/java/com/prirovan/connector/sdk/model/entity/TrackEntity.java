package com.prirovan.connector.sdk.model.entity;

import android.text.TextUtils;

import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.util.ModelPrinter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity of track manager.
 */
public class TrackEntity<T extends Enum<T>> extends Entity<T> {

    /**
     * Sent as "appid" by getParams. It stays "" until the two-argument getParams sets it, and
     * later one-argument calls reuse the last value.
     */
    private String appId = "";

    /**
     * Enum of fixed event values.
     */
    public enum Action {
        APP_START("app_start"),
        APP_STOP("app_stop"),
        APP_FOREGROUND("app_foreground"),
        APP_BACKGROUND("app_background"),
        PAGE_VIEW("pageview"),
        PAGE_COMPLETE("pagecomplete"),
        VIDEO_START("videostart"),
        VIDEO_CONTENT_START("videocontentstart"),
        VIDEO_END("videoend"),
        VIDEO_POSITION("videoposition"),
        REGISTRATION_PAGE_SUBMIT("registrationpagesubmit"),
        REGISTRATION_PAGE_LOGIN("registrationpagelogin"),
        LOGIN_PAGE_SUBMIT("loginpagesubmit"),
        LOGIN_PAGE_EXTERNAL_LOGIN("loginpageexternallogin"),
        OFFER_PAGE_SUBMIT("offerpagesubmit"),
        PAYWALL_BUY("paywallbuy"),
        PAYWALL_VOUCHER_SUBMIT("paywallvouchersubmit"),
        PAYWALL_VOUCHER_ERROR("paywallvouchererror"),
        PAYWALL_USER_PRINT_SUBSCRIPTION("paywalluseprintsubscription"),
        PAYWALL_PRINT_SUBSCRIPTION_SUBMIT("paywallprintsubscriptionsubmit"),
        PAYWALL_BANK_CONNECTION("paywallbankconnection"),
        PAYWALL_BANK_CONNECTION_SUBMIT("paywallbankconnectionsubmit"),
        TEASER_CLICK("teaser_click"),
        PURCHASE_COMPLETE("purchasecomplete"),
        AD_CLICK("adclick"),
        AD_IMPRESSION("adimpression");

        private String value;

        Action(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Enum of fixed entitlement values.
     */
    public enum Entitlement {
        FREE("free"),
        PAID("paid"),
        METERED("metered");

        private String value;

        Entitlement(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Enum of fixed payment types.
     */
    public enum PaymentType {
        BANK_TRANSFER("bank_transfer"),
        SEPA_DEBIT("sepa_debit"),
        ACCOUNT_DEBIT("account_debit"),
        CREDIT_CARD("credit_card"),
        INVOICE_EMAIL("invoice_email");

        private String value;

        PaymentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Enum of possible tracking event parameters.
     */
    public enum Event {
        /**
         * The flag marks a parameter that getParams requires in mParamMap: URL, ACTION, ORIGIN,
         * CONTENT_ID, CMS_ID, DOC_TYPE and CHANNEL. Declaration order sets the order of that
         * check.
         */
        URL(true),
        REFERRER(false),
        ACTION(true),
        ORIGIN(true),
        CONTENT_ID(true),
        CMS_ID(true),
        DOC_TYPE(true),
        CHANNEL(true),
        SUBCHANNEL(false),
        SUBSUBCHANNEL(false),
        HEADING(false),
        KICKER(false),
        KID(false),
        WID(false),
        CONVERSION(false),
        ENTITLEMENT(false),
        ENTITLEMENTID(false),
        ADSTATE(false),
        ACCESSTYPE(false),
        SITE(false),
        TAG(false),
        SESSION_ID(false),
        LATITUDE(false),
        LONGITUDE(false),
        ELEMENTID(false),
        STOREID(false),
        ABTESTID(false),
        ABTESTVARIANTID(false),
        PAYMENTTYPE(false),
        GLOBALVARIANT(false),
        LENGTH(false),
        AUTOPLAY(false),
        POSITION(false),
        OFFERIDS(false),
        VARIANTIDS(false),
        DISRUPTERIDS(false),
        BUTTON(false),
        ERRORIDS(false),
        LOGINTYPE(false),
        OFFERID(false),
        PATH(false),
        POSITION_X(false),
        POSITION_Y(false),
        STORE(false),
        TEASER_URL(false),
        VARIANTID(false),
        VOUCHERCODE(false);

        private String mValue;
        private boolean mMandatory;

        Event(boolean mandatory) {
            mMandatory = mandatory;
        }

        /**
         * Get the mValue of the event.
         *
         * @return String mValue  of the event.
         */
        public String getValue() {
            // getParams reads mParamMap only, never this value. The value sits on the shared
            // constant, so the last initValue wins for every caller.
            return mValue;
        }

        /**
         * Initialise the mValue as string for check event.
         *
         * @param param Value of the event.
         * @return Reference for build.
         */
        public Event initValue(String param) {
            this.mValue = param;
            return this;
        }

        public boolean isMandatory() {
            return mMandatory;
        }

        /**
         * Initialise the mValue of the event with a double.
         *
         * @param param Value of the event.
         * @return Reference for modify again.
         */
        public Event initValue(double param) {
            // Coordinates are scaled by 10000 and truncated toward zero, keeping four decimals:
            // 12.34567 -> "123456", -0.00005 -> "0". getParams later parses this back as an int.
            if (this == LONGITUDE || this == LATITUDE) {
                mValue = String.valueOf((int) (param * 10000));
                return this;
            } else {
                return initValue(String.valueOf(param));
            }
        }

        /**
         * Initialise the mValue of the event with a boolean.
         *
         * @param param Value of the event.
         * @return Reference for modify again.
         */
        public Event initValue(boolean param) {
            return initValue(String.valueOf(param));
        }

        /**
         * Initialise the mValue of the event with a integer.
         *
         * @param param Value of the event.
         * @return Reference for modify again.
         */
        public Event initValue(int param) {
            return initValue(String.valueOf(param));
        }

        /**
         * Initialise the mValue of the event with a Array of strings.
         *
         * @param param Value of the event.
         * @return Reference for modify again.
         */
        public Event initValue(List<String> param) {
            // Joined with commas and no spaces: ["a", "b"] -> "a,b". An empty list gives "".
            return initValue(TextUtils.join(",", param));
        }

        /**
         * Initialise the mValue of the event with a Action.
         *
         * @param param Value of the event.
         * @return Reference for modify again.
         */
        public Event initValue(Action param) {
            // Only the ACTION constant accepts an Action. On any other constant the call changes
            // nothing and still returns this.
            if (this == ACTION) {
                mValue = param.getValue();
            }

            return this;
        }

        /**
         * Initialise the mValue of the event with a Entitlement.
         *
         * @param param Value of the event.
         * @return Reference for modify again.
         */
        public Event initValue(Entitlement param) {
            // Only ENTITLEMENT takes the value; other constants stay unchanged.
            if (this == ENTITLEMENT) {
                mValue = param.getValue();
            }

            return this;
        }

        /**
         * Initialise the mValue of the event with a PaymentType.
         *
         * @param param Value of the event.
         * @return Reference for modify again.
         */
        public Event initValue(PaymentType param) {
            // Only PAYMENTTYPE takes the value; other constants stay unchanged.
            if (this == PAYMENTTYPE) {
                mValue = param.getValue();
            }

            return this;
        }
    }

    /**
     * Enum mValue for stream state.
     */
    public enum StreamStatus {

        ACTIVE("active"),
        CREATED("created"),
        INACTIVE("inactive"),
        UNKNOWN_DEVICE("unknown_device"),
        UNKNOWN("unknown");

        private String value;

        StreamStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // PUBLIC

    /**
     * Get stream count.
     *
     * @return Stream count.
     */
    public Long getCount() {
        return count;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Get stream limit.
     *
     * @return stream limit.
     */
    public Long getMaxCount() {
        return maxCount;
    }

    public JSONObject getParams(Class<T> enumClass, String appId) throws PreferencesException {
        this.appId = appId;
        return getParams(enumClass);
    }

    @Override
    public JSONObject getParams(Class<T> enumClass) throws PreferencesException {
        JSONObject jsonObject = new JSONObject();

        // Parameters come from Event, whatever enumClass is. They are checked in declaration
        // order, so the first missing mandatory one ends the build with a PreferencesException
        // before later ones are looked at.
        for (Event param : Event.values()) {

            //check mandatory
            if (param.isMandatory() && !mParamMap.containsKey(param)) {
                THROW_NEW_MISSING_PARAM_EXCEPTION(param);
            }

            //append values
            try {
                // The key is the lower-cased constant name, except URL -> "_u", REFERRER -> "_r"
                // and TEASER_URL -> "url". The teaser key does not clash with URL, which is sent
                // as "_u".
                String key = param.toString().toLowerCase();

                //check for post-key specifications
                if (param.equals(Event.URL)) key = "_u";
                if (param.equals(Event.REFERRER)) key = "_r";
                if (param.equals(Event.TEASER_URL)) key = "url";

                // Coordinates go out as JSON numbers. Empty or unset values are left out, and text
                // that is not an int, such as "12.5", is sent as 0.
                if (param.equals(Event.LATITUDE) || param.equals(Event.LONGITUDE)) {
                    if (!TextUtils.isEmpty(mParamMap.get(param))) {
                        try {
                            jsonObject.put(key, Integer.parseInt(mParamMap.get(param)));
                        } catch (NumberFormatException e) {
                            jsonObject.put(key, 0);
                        }
                    }
                } else {
                    // An unset entry is null, which org.json treats as removal, so optional
                    // parameters that were never appended are omitted.
                    jsonObject.put(key, mParamMap.get(param));
                }
            } catch (JSONException e) {
                THROW_NEW_MISSING_PARAM_EXCEPTION(param);
            }
        }

        try {
            // Added after the loop. No Event constant lower-cases to "appid", so nothing is
            // overwritten. A null appId leaves the key out.
            jsonObject.put("appid", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Mutable.
     *
     * @return List of all ids.
     */
    public JSONArray getProductIds() {
        // Returns the held JSONArray itself, so changes made by the caller show up here.
        return productIds;
    }

    /**
     * Get stream status.
     *
     * @return Stream status.
     */
    public String getStatus() {
        return status;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateSet() {
        return templateSet;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public String getType() {
        return type;
    }

    /**
     * State of user.
     *
     * @return User state.
     */
    public String getUserStatus() {
        return userStatus;
    }

    /**
     * Set stream can be access count.
     *
     * @param count Stream count.
     */
    public void setCount(Long count) {
        this.count = count;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Set stream can be access limitation.
     *
     * @param maxCount Stream limitation.
     */
    public void setMaxCount(Long maxCount) {
        this.maxCount = maxCount;
    }

    public void setProductIds(JSONArray productIds) {
        this.productIds = productIds;
    }

    /**
     * Set stream status.
     *
     * @param status Stream status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateSet(String templateSet) {
        this.templateSet = templateSet;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Set user status for tracking.
     *
     * @param userStatus User status.
     */
    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    // PRIVATE

    private Long count;
    private Long maxCount;
    private String trackingId;
    private String status;
    private String templateId;
    private String templateSet;
    private String type;
    private String userStatus;
    private JSONArray productIds;
    private String info;

    private void THROW_NEW_MISSING_PARAM_EXCEPTION(Event param) throws PreferencesException {
        throw new PreferencesException(PreferencesException.Occasion.MANDATORY, param.toString().toLowerCase(), null);
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
