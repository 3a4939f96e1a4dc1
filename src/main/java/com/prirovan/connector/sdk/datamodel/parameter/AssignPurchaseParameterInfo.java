package com.prirovan.connector.sdk.datamodel.parameter;

/**
 * Body of a purchase's assignment to a user; the user is named by id, or by JWT in JWT mode.
 */
public class AssignPurchaseParameterInfo {
    private String product_id;
    private String store_id;
    private String transaction_id;
    private String receipt;
    private String app_id;
    private String user_id;
    private String jwt;

    public AssignPurchaseParameterInfo(String productId, String storeId, String transactionId, String receipt,
                                       String appId, String userIdOrJwt, boolean isJwt) {
        this.product_id = productId;
        this.store_id = storeId;
        this.transaction_id = transactionId;
        this.receipt = receipt;
        this.app_id = appId;
        // Both fields come from the same argument: isJwt picks jwt or user_id, and the field not
        // picked stays null.
        if (isJwt) jwt = userIdOrJwt; else user_id = userIdOrJwt;
    }
}
