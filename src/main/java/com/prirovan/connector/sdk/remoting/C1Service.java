/*
 * Retrofit interface for the user, session, tracking, bookmark, property, entitlement and
 * account-state endpoints, where each method returns a Call that the caller executes or enqueues.
 * Most user calls come in pairs: one puts the user id into the path, while its Jwt twin drops it
 * and uses the user/jwt prefix. Retrofit fills each @Path from its argument, URL-encodes it, and
 * throws IllegalArgumentException for a null path value.
 */
package com.prirovan.connector.sdk.remoting;

import com.prirovan.connector.sdk.datamodel.ApiOffer;
import com.prirovan.connector.sdk.datamodel.parameter.*;
import com.prirovan.connector.sdk.datamodel.responses.*;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The C1 web service's REST API (base URL {@code C1ConnectorSettings.getApiBaseUrl()}).
 * A user's calls name the user in the path; their {@code Jwt} twins go to {@code user/jwt/...}, whose requests carry
 * the user's JWT as a header instead (see {@code WebService.addJwtInterceptor}).
 */
public interface C1Service {

    /**
     * Sends several properties in one POST and receives the results as an array, while the
     * single-property call below uses PUT and returns one object.
     */
    @POST("user/{user_id}/store/{store_id}/properties")
    Call<C1UserPropertyResponse[]> addMultipleUserProperties(@Path("user_id") String userId, @Path("store_id") String storeId, @Body MultipleUserPropertiesParameterInfo body);

    @POST("user/jwt/store/{store_id}/properties")
    Call<C1UserPropertyResponse[]> addMultipleUserPropertiesJwt(@Path("store_id") String storeId, @Body MultipleUserPropertiesParameterInfo body);

    @PUT("user/{user_id}/store/{store_id}/property")
    Call<C1UserPropertyResponse> addUserProperty(@Path("user_id") String userId, @Path("store_id") String storeId, @Body UserPropertyParameterInfo body);

    @PUT("user/jwt/store/{store_id}/property")
    Call<C1UserPropertyResponse> addUserPropertyJwt(@Path("store_id") String storeId, @Body UserPropertyParameterInfo body);

    /**
     * Writes a property keyed by a tracking id instead of a user id; this endpoint has no Jwt
     * twin.
     */
    @PUT("tracking/{tracking_id}/store/{store_id}/property")
    Call<Void> addUserPropertyToTrackingId(@Path("tracking_id") String trackingId, @Path("store_id") String storeId, @Body UserPropertyParameterInfo body);

    /**
     * The global SSO session is created under externalsso and the connector's own session under
     * auth; both take their parameters as the JSON body.
     */
    @POST("externalsso/session")
    Call<C1ConnectorSSOSessionResponse> externalssoCreateGlobalSSOSession(@Body CreateGlobalSSOSessionParameterInfo body);

    @POST("auth/session")
    Call<C1ConnectorSessionResponse> authCreateGlobalSession(@Body CreateGlobalSessionParameterInfo body);

    /**
     * The login ticket request carries neither a body nor a path value.
     */
    @POST("auth/loginticket")
    Call<C1ConnectorGetLoginTicketResponse> authCreateLoginTicket();

    /**
     * The caller chooses mode as a path segment, and the session is created under the given
     * service id.
     */
    @POST("externalsso/{mode}/service/{service_id}/session")
    Call<C1ConnectorSSOSessionResponse> externalssoCreateServiceSSOSession(@Path("mode") String mode, @Path("service_id") String serviceId, @Body CreateServiceSSOSessionParameterInfo body);

    @POST("auth/service/session")
    Call<C1ConnectorSessionResponse> authCreateServiceSession(@Body CreateServiceSessionParameterInfo body);

    @POST("auth/service/ticket")
    Call<C1ConnectorGetServiceTicketResponse> authCreateServiceTicket(@Body CreateServiceTicketParameterInfo body);

    /**
     * The bookmark name and store id fill the path, the body carries the bookmark parameters, and
     * Void discards the answer's body.
     */
    @PUT("user/{user_id}/store/{store_id}/bookmark/{bookmark}")
    Call<Void> userAddBookmark(@Path("user_id") String userId, @Path("store_id") String storeId, @Path("bookmark") String bookmark, @Body BookmarkParameterInfo body);

    @PUT("user/jwt/store/{store_id}/bookmark/{bookmark}")
    Call<Void> userAddBookmarkJwt(@Path("store_id") String storeId, @Path("bookmark") String bookmark, @Body BookmarkParameterInfo body);

    /**
     * Removes one named contractor, while deleteContractors below addresses the whole contractors
     * collection of the user.
     */
    @DELETE("user/{user_id}/contractor/{contractor}")
    Call<Void> deleteContractor(@Path("user_id") String userId, @Path("contractor") String contractor);

    @DELETE("user/jwt/contractor/{contractor}")
    Call<Void> deleteContractorJwt(@Path("contractor") String contractor);

    @DELETE("user/{user_id}/contractors")
    Call<Void> deleteContractors(@Path("user_id") String userId);

    @DELETE("user/jwt/contractors")
    Call<Void> deleteContractorsJwt();

    /**
     * Deletes the account under the user id, while the Jwt twin has no user segment in its path at
     * all.
     */
    @DELETE("user/{user_id}")
    Call<Void> userAccountDelete(@Path("user_id") String userId);

    @DELETE("user/jwt")
    Call<Void> userAccountDeleteJwt();

    /**
     * The document id is the last path segment, after the bookmark name, and both must be non-null
     * for Retrofit to build the URL.
     */
    @DELETE("user/{user_id}/store/{store_id}/bookmark/{bookmark}/{document_id}")
    Call<Void> userDeleteBookmark(@Path("user_id") String userId, @Path("store_id") String storeId, @Path("bookmark") String bookmark, @Path("document_id") String documentId);

    @DELETE("user/jwt/store/{store_id}/bookmark/{bookmark}/{document_id}")
    Call<Void> userDeleteBookmarkJwt(@Path("store_id") String storeId, @Path("bookmark") String bookmark, @Path("document_id") String documentId);

    @DELETE("user/{user_id}/masterdata/{master_key}")
    Call<Void> userDeleteMasterDataValue(@Path("user_id") String userId, @Path("master_key") String masterKey);

    @DELETE("user/jwt/masterdata/{master_key}")
    Call<Void> userDeleteMasterDataValueJwt(@Path("master_key") String masterKey);

    @DELETE("user/{user_id}/store/{store_id}/property/{name}")
    Call<Void> deleteUserProperty(@Path("user_id") String userId, @Path("store_id") String storeId, @Path("name") String name);

    @DELETE("user/jwt/store/{store_id}/property/{name}")
    Call<Void> deleteUserPropertyJwt(@Path("store_id") String storeId, @Path("name") String name);

    /**
     * The body's declared type is Object, so the converter serialises whatever the caller passes.
     */
    @POST("tracking/id")
    Call<C1ConnectorTrackingIdResponse> trackingGenerateId(@Body Object body);

    @GET("user/{user_id}/store/{store_id}/properties")
    Call<C1UserPropertyResponse[]> getAllUserProperties(@Path("user_id") String userId, @Path("store_id") String storeId);

    @GET("user/jwt/store/{store_id}/properties")
    Call<C1UserPropertyResponse[]> getAllUserPropertiesJwt(@Path("store_id") String storeId);

    /**
     * Every map entry becomes a query parameter, and Retrofit throws IllegalArgumentException for
     * a null value in the map.
     */
    @GET("recommendation/{document_id}")
    Call<C1ConnectorGetRecommendationResponse> getContentRecommendation(@Path("document_id") String documentId, @QueryMap Map<String, String> query);

    @GET("user/{user_id}/contractors")
    Call<C1ConnectorGetContractorsResponse> getContractors(@Path("user_id") String userId);

    @GET("user/jwt/contractors")
    Call<C1ConnectorGetContractorsResponse> getContractorsJwt();

    /**
     * offer_type selects the list, and the answer is decoded as an array of ApiOffer.
     */
    @GET("offer/{offer_type}")
    Call<ApiOffer[]> offerGet(@Path("offer_type") String offerType);

    @GET("user/{user_id}/state")
    Call<C1ConnectorGetUserStateResponse> userAccountGetState(@Path("user_id") String userId);

    @GET("user/jwt/state")
    Call<C1ConnectorGetUserStateResponse> userAccountGetStateJwt();

    /**
     * Service-level state sits under service/{service_id}, and the lock, unlock, activate and
     * deactivate calls below follow the same split.
     */
    @GET("user/{user_id}/service/{service_id}/state")
    Call<C1ConnectorGetUserStateResponse> userAccountServiceGetState(@Path("user_id") String userId, @Path("service_id") String serviceId);

    @GET("user/jwt/service/{service_id}/state")
    Call<C1ConnectorGetUserStateResponse> userAccountServiceGetStateJwt(@Path("service_id") String serviceId);

    /**
     * Reads all bookmarks of one document, while userIsBookmarked asks about one named bookmark of
     * that document.
     */
    @GET("user/{user_id}/store/{store_id}/bookmarks/{document_id}")
    Call<C1GetBookmarksResponse[]> userGetBookmarks(@Path("user_id") String userId, @Path("store_id") String storeId, @Path("document_id") String documentId);

    @GET("user/jwt/store/{store_id}/bookmarks/{document_id}")
    Call<C1GetBookmarksResponse[]> userGetBookmarksJwt(@Path("store_id") String storeId, @Path("document_id") String documentId);

    @GET("user/{user_id}/info/{info_type}")
    Call<C1ConnectorGetUserInfoResponse> userGetInfo(@Path("user_id") String userId, @Path("info_type") String infoType);

    @GET("user/jwt/info/{info_type}")
    Call<C1ConnectorGetUserInfoResponse> userGetInfoJwt(@Path("info_type") String infoType);

    @GET("user/{user_id}/store/{store_id}/bookmark/{bookmark}/{document_id}")
    Call<C1IsBookmarkedResponse> userIsBookmarked(@Path("user_id") String userId, @Path("store_id") String storeId, @Path("bookmark") String bookmark, @Path("document_id") String documentId);

    @GET("user/jwt/store/{store_id}/bookmark/{bookmark}/{document_id}")
    Call<C1IsBookmarkedResponse> userIsBookmarkedJwt(@Path("store_id") String storeId, @Path("bookmark") String bookmark, @Path("document_id") String documentId);

    @GET("user/{user_id}/login")
    Call<C1ConnectorUserLoginNameResponse> userLoginGetInfo(@Path("user_id") String userId);

    @GET("user/jwt/login")
    Call<C1ConnectorUserLoginNameResponse> userLoginGetInfoJwt();

    @GET("user/{user_id}/masterdata")
    Call<C1ConnectorGetUserMasterDataResponse> userGetMasterData(@Path("user_id") String userId);

    @GET("user/jwt/masterdata")
    Call<C1ConnectorGetUserMasterDataResponse> userGetMasterDataJwt();

    @GET("user/{user_id}/masterdata/{master_key}")
    Call<C1ConnectorGetUserMasterDataResponse> userGetMasterDataValue(@Path("user_id") String userId, @Path("master_key") String masterKey);

    @GET("user/jwt/masterdata/{master_key}")
    Call<C1ConnectorGetUserMasterDataResponse> userGetMasterDataValueJwt(@Path("master_key") String masterKey);

    /**
     * Reads opt-ins filtered by the query map, while userOptInSet writes an array of changes with
     * PUT.
     */
    @GET("user/{user_id}/optin")
    Call<C1ConnectorGetOptInResponse[]> userOptInGet(@Path("user_id") String userId, @QueryMap Map<String, String> query);

    @GET("user/jwt/optin")
    Call<C1ConnectorGetOptInResponse[]> userOptInGetJwt(@QueryMap Map<String, String> query);

    @GET("user/{user_id}/store/{store_id}/property/{name}")
    Call<C1UserPropertyResponse> getUserProperty(@Path("user_id") String userId, @Path("store_id") String storeId, @Path("name") String name);

    @GET("user/jwt/store/{store_id}/property/{name}")
    Call<C1UserPropertyResponse> getUserPropertyJwt(@Path("store_id") String storeId, @Path("name") String name);

    /**
     * Reads a property keyed by a tracking id, the counterpart of addUserPropertyToTrackingId,
     * with no Jwt twin.
     */
    @GET("tracking/{tracking_id}/store/{store_id}/property/{name}")
    Call<C1UserPropertyResponse> getUserPropertyForTrackingId(@Path("tracking_id") String trackingId, @Path("store_id") String storeId, @Path("name") String name);

    @GET("user/{user_id}/store/{store_id}/readdocuments")
    Call<C1GetUserReadDocumentsResponse[]> userGetReadDocuments(@Path("user_id") String userId, @Path("store_id") String storeId);

    @GET("user/jwt/store/{store_id}/readdocuments")
    Call<C1GetUserReadDocumentsResponse[]> userGetReadDocumentsJwt(@Path("store_id") String storeId);

    /**
     * Sign-in, user registration and the device calls take only a body or a service id, so they
     * have no Jwt twins.
     */
    @POST("oauth/signin")
    Call<C1ConnectorOAuthLoginResponse> oauthSigning(@Body OAuthLoginParameterInfo body);

    @POST("tracking/service/{service_id}/device")
    Call<C1ConnectorTrackingIdResponse> trackingGenerateIdForDevice(@Path("service_id") String serviceId, @Body DeviceParameterInfo body);

    @POST("user")
    Call<C1ConnectorRegisterUserResponse> userRegister(@Body RegisterUserParameterInfo body);

    @PUT("user/{user_id}/optin")
    Call<Void> userOptInSet(@Path("user_id") String userId, @Body ModifyUserOptinParameterInfo[] body);

    @PUT("user/jwt/optin")
    Call<Void> userOptInSetJwt(@Body ModifyUserOptinParameterInfo[] body);

    /**
     * Ends SSO sessions for a given mode, while the auth call below ends a session named by its
     * id.
     */
    @DELETE("externalsso/{mode}/session")
    Call<Void> externalssoTerminateGlobalSSOSessions(@Path("mode") String mode);

    @DELETE("auth/session/{session_id}")
    Call<Void> authTerminateGlobalSessions(@Path("session_id") String sessionId);

    @DELETE("externalsso/service/{service_id}/session/{session_id}")
    Call<Void> externalssoTerminateServiceSSOSession(@Path("service_id") String serviceId, @Path("session_id") String sessionId);

    @DELETE("auth/service/{service_id}/session/{session_service_id}")
    Call<Void> authTerminateServiceSession(@Path("service_id") String serviceId, @Path("session_service_id") String sessionServiceId);

    /**
     * The flavor and tracking id form the path, and the events go as a raw RequestBody, so no
     * converter touches them and the content type is whatever the body carries.
     */
    @POST("tracking/{flavor}/{tracking_id}/events")
    Call<C1ConnectorFlushEventsResponse> trackingSendEvents(@Path("flavor") String flavor, @Path("tracking_id") String trackingId, @Body RequestBody body);

    @PUT("user/{user_id}/contractor/{contractor}")
    Call<Void> updateContractor(@Path("user_id") String userId, @Path("contractor") String contractor);

    @PUT("user/jwt/contractor/{contractor}")
    Call<Void> updateContractorJwt(@Path("contractor") String contractor);

    /**
     * Updates a device under its tracking id with PUT, while trackingGenerateIdForDevice posts the
     * same body type without a tracking id.
     */
    @PUT("tracking/service/{service_id}/device/{tracking_id}")
    Call<C1ConnectorTrackingIdResponse> updateDevice(@Path("service_id") String serviceId, @Path("tracking_id") String trackingId, @Body DeviceParameterInfo body);

    /**
     * Account-state changes send no body: the verb lock, unlock, activate or deactivate is the
     * last path segment, and each verb has a user form and a service form, each with a Jwt twin.
     */
    @PUT("user/{user_id}/state/lock")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountSetStateLocked(@Path("user_id") String userId);

    @PUT("user/jwt/state/lock")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountSetStateLockedJwt();

    @PUT("user/{user_id}/service/{service_id}/state/lock")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountServiceSetStateLocked(@Path("user_id") String userId, @Path("service_id") String serviceId);

    @PUT("user/jwt/service/{service_id}/state/lock")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountServiceSetStateLockedJwt(@Path("service_id") String serviceId);

    @PUT("user/{user_id}/state/unlock")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountSetStateUnlocked(@Path("user_id") String userId);

    @PUT("user/jwt/state/unlock")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountSetStateUnlockedJwt();

    @PUT("user/{user_id}/service/{service_id}/state/unlock")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountServiceSetStateUnlocked(@Path("user_id") String userId, @Path("service_id") String serviceId);

    @PUT("user/jwt/service/{service_id}/state/unlock")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountServiceSetStateUnlockedJwt(@Path("service_id") String serviceId);

    @PUT("user/{user_id}/state/activate")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountSetStateActive(@Path("user_id") String userId);

    @PUT("user/jwt/state/activate")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountSetStateActiveJwt();

    @PUT("user/{user_id}/service/{service_id}/state/activate")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountServiceSetStateActive(@Path("user_id") String userId, @Path("service_id") String serviceId);

    @PUT("user/jwt/service/{service_id}/state/activate")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountServiceSetStateActiveJwt(@Path("service_id") String serviceId);

    @PUT("user/{user_id}/state/deactivate")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountSetStateInactive(@Path("user_id") String userId);

    @PUT("user/jwt/state/deactivate")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountSetStateInactiveJwt();

    @PUT("user/{user_id}/service/{service_id}/state/deactivate")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountServiceSetStateInactive(@Path("user_id") String userId, @Path("service_id") String serviceId);

    @PUT("user/jwt/service/{service_id}/state/deactivate")
    Call<C1ConnectorUpdateUserAccountStateResponse> userAccountServiceSetStateInactiveJwt(@Path("service_id") String serviceId);

    /**
     * The login alias, name and password each have their own path and parameter type, and all
     * return Void.
     */
    @PUT("user/{user_id}/login/alias")
    Call<Void> userLoginUpdateAlias(@Path("user_id") String userId, @Body ChangeLoginAliasParameterInfo body);

    @PUT("user/jwt/login/alias")
    Call<Void> userLoginUpdateAliasJwt(@Body ChangeLoginAliasParameterInfo body);

    @PUT("user/{user_id}/login/name")
    Call<Void> userLoginUpdateName(@Path("user_id") String userId, @Body ChangeLoginParameterInfo body);

    @PUT("user/jwt/login/name")
    Call<Void> userLoginUpdateNameJwt(@Body ChangeLoginParameterInfo body);

    @PUT("user/{user_id}/login/password")
    Call<Void> userLoginUpdatePassword(@Path("user_id") String userId, @Body ChangePasswordParameterInfo body);

    @PUT("user/jwt/login/password")
    Call<Void> userLoginUpdatePasswordJwt(@Body ChangePasswordParameterInfo body);

    /**
     * Master data is sent as a flat string map serialised by the converter, while single keys are
     * read or deleted through masterdata/{master_key}.
     */
    @PUT("user/{user_id}/masterdata")
    Call<Void> userUpdateMasterData(@Path("user_id") String userId, @Body Map<String, String> body);

    @PUT("user/jwt/masterdata")
    Call<Void> userUpdateMasterDataJwt(@Body Map<String, String> body);

    /**
     * The token is a path segment, so Retrofit URL-encodes it like the ids.
     */
    @GET("cockpit/service/{service_id}/store/{store_id}/token/{token}")
    Call<C1ValidateCockpitConfigurationResponse> validateCockpitConfiguration(@Path("service_id") String serviceId, @Path("store_id") String storeId, @Path("token") String token);

    /**
     * The parameter order differs from the path order: callers pass the service id, then the auth
     * code, then the app id, and Retrofit places each by its name.
     */
    @POST("apple/service/{service_id}/app/{app_id}/token/{auth_code}")
    Call<C1ValidateAppleRefreshtokenResult> validateAppleRefreshToken(@Path("service_id") String serviceId, @Path("auth_code") String authCode, @Path("app_id") String appId, @Body ValidateAppleSignInParameterInfo body);

    @GET("auth/session/{session_id}")
    Call<C1ConnectorSessionResponse> authValidateGlobalSession(@Path("session_id") String sessionId);

    /**
     * with_user_data is added as a query parameter that holds true or false.
     */
    @GET("externalsso/service/{service_id}/session/{session_id}")
    Call<Void> externalssoValidateServiceSSOSession(@Path("service_id") String serviceId, @Path("session_id") String sessionId, @Query("with_user_data") boolean withUserData);

    @GET("auth/service/{service_id}/session/{session_service_id}")
    Call<C1ConnectorSessionResponse> authValidateServiceSession(@Path("service_id") String serviceId, @Path("session_service_id") String sessionServiceId);

    /**
     * Entitlements by user id, by JWT or by tracking id all take the same kind of query map.
     */
    @GET("user/{user_id}/entitlement")
    Call<C1ConnectorGetEntitlementsResponse> userGetEntitlement(@Path("user_id") String userId, @QueryMap Map<String, String> query);

    @GET("user/jwt/entitlement")
    Call<C1ConnectorGetEntitlementsResponse> userGetEntitlementJwt(@QueryMap Map<String, String> query);

    @GET("tracking/{tracking_id}/entitlement")
    Call<C1ConnectorGetEntitlementsResponse> userGetEntitlementByTrackingId(@Path("tracking_id") String trackingId, @QueryMap Map<String, String> query);

    /**
     * A store-wide lookup with no user in the path, where the query map supplies the criteria.
     */
    @GET("store/{store_id}/usergroups")
    Call<C1ConnectorMatchingUserGroupsResponse> getMatchingUserGroups(@Path("store_id") String storeId, @QueryMap Map<String, String> query);
}
