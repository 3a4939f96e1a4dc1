/*
 * Retrofit interface for in-app purchase calls: listing the offers of a store's app, registering a
 * purchase, assigning a purchase to a user, and sending migration data.
 */
package com.prirovan.connector.sdk.remoting;

import com.prirovan.connector.sdk.datamodel.parameter.AssignPurchaseParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.RegisterPurchaseParameterInfo;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetInAppOffersResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The C1 in-app purchase API (base URL {@code C1ConnectorSettings.getCipBaseUrl()}).
 */
public interface C1CipService {

    @GET("store/{store_id}/app/{app_id}/offers")
    Call<C1ConnectorGetInAppOffersResponse> getAvailableInAppOffers(@Path("store_id") String storeId, @Path("app_id") String appId);

    /**
     * The OAuth token is a path segment and the JSON text is the request body; Void means the
     * answer's body is discarded.
     */
    @POST("migration/{token}")
    Call<Void> migrateJsonData(@Path("token") String oauthToken, @Body String jsonData);

    @POST("purchase")
    Call<C1ConnectorPurchaseResponse> purchaseRegister(@Body RegisterPurchaseParameterInfo body);

    /**
     * Registering and assigning return the same response type and differ only in path and
     * parameter object.
     */
    @POST("purchase/assign")
    Call<C1ConnectorPurchaseResponse> purchaseAssignToUser(@Body AssignPurchaseParameterInfo body);
}
