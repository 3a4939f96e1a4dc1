/*
 * Request body for registering a store purchase with product, tracking, order, token, store,
 * signature, app and extra info.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

/**
 * Body of a purchase's registration; the user is named by id, or by JWT in JWT mode.
 */
public class RegisterPurchaseParameterInfo {
    private String product_id;
    private String tracking_id;
    private String order_id;
    private String purchase_token;
    private String store_id;
    private String signature;
    private String app_id;
    private String user_id;
    private String jwt;
    private String extra_info;

    public RegisterPurchaseParameterInfo(String productId, String trackingId, String orderId, String purchaseToken,
                                         String storeId, String signature, String appId, String userIdOrJwt,
                                         String extraInfo, boolean isJwt) {
        this.product_id = productId;
        this.tracking_id = trackingId;
        this.order_id = orderId;
        this.purchase_token = purchaseToken;
        this.store_id = storeId;
        this.signature = signature;
        this.app_id = appId;
        // isJwt decides where userIdOrJwt lands: true fills jwt, false fills user_id, and the
        // other stays null. For example, isJwt false with "u1" gives user_id "u1" and jwt null.
        if (isJwt) jwt = userIdOrJwt; else user_id = userIdOrJwt;
        this.extra_info = extraInfo;
    }
}
