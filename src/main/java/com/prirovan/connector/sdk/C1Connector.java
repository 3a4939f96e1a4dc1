package com.prirovan.connector.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.prirovan.connector.sdk.controller.InitInAppPurchasesListener;
import com.prirovan.connector.sdk.controller.PurchaseController;
import com.prirovan.connector.sdk.controller.PurchaseResultHandler;
import com.prirovan.connector.sdk.datamodel.ApiOffer;
import com.prirovan.connector.sdk.datamodel.parameter.EntitlementParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.ModifyUserOptinParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.MultipleUserPropertiesParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.UserPropertyParameterInfo;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorFlushEventsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetContractorsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetEntitlementsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetOptInResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetRecommendationResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetServiceTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetUserInfoResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetUserMasterDataResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetUserStateResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorMatchingUserGroupsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorRefreshStoreProductResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorRegisterUserResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSSOSessionResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTrackingIdResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorUpdateUserAccountStateResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorUserLoginNameResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1GetBookmarksResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1GetUserReadDocumentsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1IsBookmarkedResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1UserPropertyResponse;
import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.logging.C1ConnectorSettingsReference;
import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.logging.ConsoleLoggingTree;
import com.prirovan.connector.sdk.logging.FileLoggingTree;
import com.prirovan.connector.sdk.model.C1ConnectorAppleProviderFactory;
import com.prirovan.connector.sdk.model.C1ConnectorAppleProviderFactoryImpl;
import com.prirovan.connector.sdk.model.C1ConnectorGoogleProviderFactory;
import com.prirovan.connector.sdk.model.C1ConnectorGoogleProviderFactoryImpl;
import com.prirovan.connector.sdk.model.C1ConnectorHttpHeader;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.C1ConnectorUserAgent;
import com.prirovan.connector.sdk.model.ModelContext;
import com.prirovan.connector.sdk.model.PurchaseItem;
import com.prirovan.connector.sdk.model.PurchasedItem;
import com.prirovan.connector.sdk.model.UserModel;
import com.prirovan.connector.sdk.model.entity.EntitlementEntity;
import com.prirovan.connector.sdk.model.entity.ManagerEntity;
import com.prirovan.connector.sdk.model.entity.OptInEntity;
import com.prirovan.connector.sdk.model.entity.TrackEntity;
import com.prirovan.connector.sdk.model.entity.UserMasterEntity;
import com.prirovan.connector.sdk.model.product.C1ConnectorInAppOffer;
import com.prirovan.connector.sdk.model.product.C1ConnectorInAppOfferProvider;
import com.prirovan.connector.sdk.model.product.C1ConnectorProductSyncTrigger;
import com.prirovan.connector.sdk.model.product.C1ConnectorRefreshedInAppOffers;
import com.prirovan.connector.sdk.model.signin.C1ConnectorAppleProvider;
import com.prirovan.connector.sdk.model.signin.C1ConnectorGoogleProvider;
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProvider;
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProviderImpl;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.C1ConnectorSessionMode;
import com.prirovan.connector.sdk.remoting.CommonAsyncTaskFactory;
import com.prirovan.connector.sdk.remoting.ErrorHandlingCommonAsyncTaskFactory;
import com.prirovan.connector.sdk.remoting.WebService;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;
import com.prirovan.connector.sdk.tracking.TrackingController;
import com.prirovan.connector.sdk.util.DeviceDataUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The Connector implementation that enables the user of the API to interact with the backend service
 */
public final class C1Connector {
    public static final String TAG = "Connector";
    public static final String OAUTH_FLAVOR = "oauth";
    private Context context;
    /**
     * Stays null when billing client features are disabled in the settings.
     */
    private C1ConnectorInAppOfferProvider inAppOfferProvider;
    /**
     * Null until initializeInAppPurchases is called.
     */
    private PurchaseController purchaseController;
    /**
     * Nothing in this class assigns this field, so it stays null, and onActivityResult returns
     * false while it is null.
     */
    private C1ConnectorGoogleProvider googleProvider;
    private C1ConnectorSettings settings;
    private ModelContext modelContext;
    private WebService webService;
    private TrackingController trackingController;
    private C1ConnectorTimeProvider timeProvider;

    //****************** oauth functionality ***********************************

    /**
     * Retrieve the current global session token
     *
     * @return {@link String} global session token
     */
    public String getGlobalSessionToken() {
        return modelContext.getUserModel().getSessionId();
    }

    /**
     * Retrieve the current login ticket for using in combination with global session authentication
     *
     * @return {@link String} login ticket
     */
    public String getLoginTicket() {
        return modelContext.getUserModel().getLoginTicket();
    }

    /**
     * Retrieve the current session token from the last service session created.
     *
     * @return {@link String} service session token
     */
    public String getServiceSessionToken() {
        return modelContext.getUserModel().getSessionServiceId();
    }

    /**
     * Get the current service session ticket.
     *
     * @return {@link String} service session ticket
     */
    public String getServiceSessionTicket() {
        return modelContext.getUserModel().getServiceTicket();
    }

    /**
     * Retrieve the current user id
     *
     * @return {@link String} user id
     */
    public String getUserId() {
        return modelContext.getUserModel().getUserId();
    }

    /**
     * Retrieve the current tracking id
     *
     * @return {@link String} tracking id
     */
    public String getTrackingId() {
        return modelContext.getUserModel().getTrackingId();
    }

    /**
     * Set the tracking id of the current user model
     *
     * @param trackingId tracking id
     */
    public void setTrackingId(String trackingId) {
        modelContext.getUserModel().setTrackingId(trackingId);
    }

    /**
     * Validate the current global session.
     *
     * @param apiCallback WebServiceCallback
     */
    public void validateGlobalSession(WebServiceCallback<C1ConnectorSessionResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[validateGlobalSession] start");
        webService.validateGlobalSession(getUserModel().getSessionId(), apiCallback);
        applySessionMode(C1ConnectorSessionMode.INTERNAL);
    }

    /**
     * Validate the given global session id. This can be e.g. useful when a different session id than
     * the current global session should be validated.
     *
     * @param sessionId   The session id that should be validated
     * @param apiCallback WebServiceCallback
     */
    public void validateGlobalSession(String sessionId, WebServiceCallback<C1ConnectorSessionResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[validateGlobalSession] start");
        webService.validateGlobalSession(sessionId, apiCallback);
        // The mode switches to INTERNAL only when the id being checked is the one stored now.
        // Checking some other session leaves the mode as it was.
        if (getUserModel().getSessionId() != null && getUserModel().getSessionId().equals(sessionId)) {
            applySessionMode(C1ConnectorSessionMode.INTERNAL);
        }
    }

    /**
     * @param sessionId   The session id that should be terminated
     * @param apiCallback WebServiceCallback
     */
    public void terminateGlobalSession(String sessionId, WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[terminateGlobalSession] start");
        String currentSessionId = getUserModel().getSessionId();
        // The current session goes through the overload that uses the stored id and sets INTERNAL.
        // Any other id is ended remotely, and the local mode stays as it was.
        if (currentSessionId != null && currentSessionId.equals(sessionId)) {
            terminateGlobalSession(apiCallback);
        } else {
            webService.terminateRemoteGlobalSession(sessionId, apiCallback);
        }
    }

    /**
     * Create a login ticket for further usage.
     *
     * @param apiCallback WebServiceCallback
     */
    public void createLoginTicket(WebServiceCallback<C1ConnectorGetLoginTicketResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[createLoginTicket] start");
        webService.createLoginTicket(apiCallback);
        // Like the other session calls, the mode is set right after the request is started,
        // whatever the result turns out to be.
        applySessionMode(C1ConnectorSessionMode.INTERNAL);
    }

    /**
     * Create a global session token on the server side which can be received on a successful response.
     * This is not marked as the very first login.
     *
     * @param username    the login name of the user
     * @param password    the users password
     * @param apiCallback WebServiceCallback
     */
    public void createGlobalSession(String username, String password, WebServiceCallback<C1ConnectorSessionResponse> apiCallback) throws PreferencesException {
        // Boolean false marks this as not the first login.
        createGlobalSession(username, password, Boolean.valueOf(false), apiCallback);
    }

    /**
     * Create a global session token on the server side which can be received on a successful response.
     *
     * @param username    the login name of the user
     * @param password    the users password
     * @param isFirst     indicates if this is the very first login
     * @param apiCallback WebServiceCallback
     */
    public void createGlobalSession(String username, String password, Boolean isFirst, WebServiceCallback<C1ConnectorSessionResponse> apiCallback) throws PreferencesException {
        // With no ticket given, the one stored in the user model is used. It may be null if no
        // login ticket was created or set.
        createGlobalSession(username, password, isFirst, getLoginTicket(), apiCallback);
    }

    /**
     * Create a global session token on the server side which can be received on a successful response.
     *
     * @param username    the login name of the user
     * @param password    the users password
     * @param isFirst     indicates if this is the very first login
     * @param loginTicket login ticket for this session
     * @param apiCallback WebServiceCallback
     */
    public void createGlobalSession(String username, String password, Boolean isFirst, String loginTicket, WebServiceCallback<C1ConnectorSessionResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[createGlobalSession] start");
        // The tracking id, origin and IP are read when the call is made. Change them before this
        // call if they should go with the request.
        webService.createGlobalSession(loginTicket, username, password, getTrackingId(), settings.getOrigin(), settings.getIp(), isFirst, apiCallback);
        applySessionMode(C1ConnectorSessionMode.INTERNAL);
    }

    /**
     * Create a complete global session. This is a compound call which combines the creation
     * of a login ticket, the creation of the global session, the creation of a service ticket
     * and the creation of a service session into one call.
     *
     * @param username           the username of the user that should login
     * @param password           the password of the user that should login
     * @param serviceFriendlyUrl the serviceFriendlyUrl of the service that the user should "login" to
     * @param isFirst            indicates if this is the first session
     * @param apiCallback        result handler
     * @throws PreferencesException exception
     */
    public void createCompleteSession(final String username, final String password,
                                      final String serviceFriendlyUrl,
                                      final boolean isFirst, final WebServiceCallback<Void> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[createCompleteSession] start");

        // The mode is set before the chain starts, so every step runs under INTERNAL.
        applySessionMode(C1ConnectorSessionMode.INTERNAL);

        // The chain is login ticket, then global session, then service ticket, then service
        // session. Each step starts only after the one before it succeeded. A cancel or failure at
        // any step goes straight to apiCallback, and later steps do not run.
        createLoginTicket(new WebServiceCallback<C1ConnectorGetLoginTicketResponse>() {
            @Override
            public void onSuccess(ApiResponseStatus apiResponseStatus, C1ConnectorGetLoginTicketResponse apiResult) {
                try {
                    // The four-argument createGlobalSession reads the login ticket from the user
                    // model when it is called, which is after the ticket step has finished.
                    createGlobalSession(username, password, isFirst,
                            new WebServiceCallback<C1ConnectorSessionResponse>() {

                                @Override
                                public void onSuccess(ApiResponseStatus apiResponseStatus,
                                                      C1ConnectorSessionResponse apiResult) {
                                    try {
                                        // createServiceTicket sends the stored global session id,
                                        // so it depends on the session created by the step before.
                                        createServiceTicket(serviceFriendlyUrl, new WebServiceCallback<C1ConnectorGetServiceTicketResponse>() {
                                            @Override
                                            public void onSuccess(ApiResponseStatus apiResponseStatus, C1ConnectorGetServiceTicketResponse apiResult) {
                                                try {
                                                    // createServiceSession takes the service ticket from
                                                    // the user model, not from the ticket response
                                                    // passed to this callback.
                                                    createServiceSession(serviceFriendlyUrl, new WebServiceCallback<C1ConnectorSessionResponse>() {
                                                        @Override
                                                        public void onSuccess(ApiResponseStatus apiResponseStatus, C1ConnectorSessionResponse apiResult) {
                                                            C1Logger.verbose("created service session");
                                                            // Only the status reaches the caller; the service
                                                            // session response is not forwarded.
                                                            apiCallback.onSuccess(apiResponseStatus, null);
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            C1Logger.error("service session cancel");
                                                            apiCallback.onCancel();
                                                        }

                                                        @Override
                                                        public void onFailure(Exception exception) {
                                                            C1Logger.error("service session failure");
                                                            apiCallback.onFailure(exception);
                                                        }
                                                    });
                                                } catch (PreferencesException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                C1Logger.error("session ticket cancel");
                                                apiCallback.onCancel();
                                            }

                                            @Override
                                            public void onFailure(Exception exception) {
                                                C1Logger.error("session ticket failure");
                                                apiCallback.onFailure(exception);
                                            }
                                        });
                                    } catch (PreferencesException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    C1Logger.error("session cancel");
                                    apiCallback.onCancel();
                                }

                                @Override
                                public void onFailure(Exception exception) {
                                    C1Logger.error(exception.getMessage());
                                    apiCallback.onFailure(exception);
                                }
                            });
                } catch (PreferencesException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                apiCallback.onCancel();
            }

            @Override
            public void onFailure(Exception exception) {
                apiCallback.onFailure(exception);
            }
        });

    }

    /**
     * Terminate the current global session.
     *
     * @param apiCallback WebServiceCallback
     */
    public void terminateGlobalSession(WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[terminateGlobalSession] start");
        // This ends the stored global session. If none is stored, the stored null or empty id is
        // what gets sent.
        webService.terminateGlobalSession(getUserModel().getSessionId(), apiCallback);
        applySessionMode(C1ConnectorSessionMode.INTERNAL);
    }

    /**
     * Create a service session token on the server side which can be received on a successful response.
     * This service session is created based on the given user account as well as the last created service ticket.
     *
     * @param serviceFriendlyUrl the service id for the service the user wants to start the session on
     * @param apiCallback        WebServiceCallback
     */
    public void createServiceSession(String serviceFriendlyUrl, WebServiceCallback<C1ConnectorSessionResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[createServiceSession] start");
        // The service ticket comes from the user model. It must have been created with
        // createServiceTicket or set with setServiceTicket.
        webService.createServiceSession(serviceFriendlyUrl, getUserModel().getServiceTicket(), getTrackingId(), settings.getOrigin(), settings.getIp(), apiCallback);
        applySessionMode(C1ConnectorSessionMode.INTERNAL);
    }

    /**
     * Terminate the current service session for the given service
     *
     * @param serviceFriendlyUrl the friendly url of the service on which the session should be terminated
     * @param apiCallback        WebServiceCallback
     */
    public void terminateServiceSession(String serviceFriendlyUrl,
                                        WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[terminateServiceSession] start");
        // This uses the stored service session id, not one passed by the caller.
        webService.terminateServiceSession(serviceFriendlyUrl, getUserModel().getSessionServiceId(), apiCallback);
        applySessionMode(C1ConnectorSessionMode.INTERNAL);
    }

    /**
     * Validate the current service session for the given service
     *
     * @param serviceFriendlyUrl the friendly url of the service on which the session should be validated
     * @param apiCallback        WebServiceCallback
     */
    public void validateServiceSession(String serviceFriendlyUrl,
                                       WebServiceCallback<C1ConnectorSessionResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[validateServiceSession] start");
        webService.validateServiceSession(serviceFriendlyUrl, getUserModel().getSessionServiceId(), apiCallback);
        applySessionMode(C1ConnectorSessionMode.INTERNAL);
    }

    /**
     * Create a service ticket for the given service id
     * The returned ticket can be used in combination with a session identifier to create a service session.
     *
     * @param serviceFriendlyUrl the service id for the service to which the user wants to access
     * @param apiCallback        WebServiceCallback
     */
    public void createServiceTicket(String serviceFriendlyUrl, WebServiceCallback<C1ConnectorGetServiceTicketResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[createServiceTicket] start");
        // The ticket is bound to the stored global session id, so a global session must already
        // exist.
        webService.createServiceTicket(getUserModel().getSessionId(), serviceFriendlyUrl, getTrackingId(), settings.getOrigin(), settings.getIp(), apiCallback);
        applySessionMode(C1ConnectorSessionMode.INTERNAL);
    }

    /**
     * Retrieve contractors from Webservice
     */
    public void getContractors(WebServiceCallback<C1ConnectorGetContractorsResponse> apiCallback) {
        webService.getContractors(getUserModel().getUserId(), apiCallback);
    }

    /**
     * Update contractors via Webservice.
     */
    public void updateContractor(String contractor, WebServiceCallback<Void> apiCallback) {
        webService.updateContractor(getUserModel().getUserId(), contractor, apiCallback);
    }

    /**
     * Delete all user contractors via Webservice
     */
    public void deleteContractors(WebServiceCallback<Void> apiCallback) {
        webService.deleteContractors(getUserModel().getUserId(), apiCallback);
    }

    /**
     * Deletes a user contractor via Webservice by contractor name.
     *
     * @param contractor  The username of the contractor to be deleted
     * @param apiCallback WebServiceCallback
     */
    public void deleteContractor(String contractor, WebServiceCallback<Void> apiCallback) {
        webService.deleteContractor(getUserModel().getUserId(), contractor, apiCallback);
    }

    /**
     * Signs the user out and clears the local session data except the tracking id.
     *
     * @param serviceFriendlyUrl the service passed on when an SSO service session is terminated
     * @param apiCallback        WebServiceCallback
     */
    public void signOut(String serviceFriendlyUrl, final WebServiceCallback<Void> apiCallback) {
        WebServiceCallback<Void> callback = new WebServiceCallback<Void>() {
            @Override
            public void onSuccess(ApiResponseStatus apiResponseStatus, Void v) {
                // clear all user values
                getUserModel().deleteExceptTrackingId();
                // This also sets the session mode to UNDEFINED and leaves an empty JWT. An empty
                // JWT makes hasValue false, so getSessionMode no longer reports JWT.
                clearJSONWebToken();

                // A null entity is handed to the model context here. A PreferencesException from
                // it is only printed, so sign-out still finishes and still reports success.
                addEmptyTrackEntity();

                // These two keys are removed one by one after deleteExceptTrackingId. Keep both
                // steps if that bulk delete changes.
                getUserModel().delete("service_id");
                getUserModel().delete("google_client_id");

                // The mode is reset last, because the terminate calls above leave INTERNAL or
                // EXTERNAL in the settings.
                applySessionMode(C1ConnectorSessionMode.UNDEFINED);
                // The caller always gets OK and a null result here, whatever status the server
                // returned.
                apiCallback.onSuccess(ApiResponseStatus.OK, null);
            }

            @Override
            public void onCancel() {
                apiCallback.onCancel();
            }

            @Override
            public void onFailure(Exception exception) {
                apiCallback.onFailure(exception);
            }

            private void addEmptyTrackEntity() {
                try {
                    modelContext.addTrackEntity(null);
                } catch (PreferencesException e) {
                    e.printStackTrace();
                }
            }
        };

        // Sign-out has three branches. With a JWT there is no server session to end, so the local
        // cleanup runs at once. With a global session the server session is ended first, and
        // cleanup runs only if that call succeeds. With neither, the caller gets an
        // IllegalStateException through onFailure.
        if (hasValue(getJSONWebToken())) {
            callback.onSuccess(ApiResponseStatus.OK, null);
        } else if (hasValue(getGlobalSessionToken())) {
            // first terminate the session on the server side
            try {
                // No JWT is set on this branch, so getSessionMode returns the mode stored in the
                // settings. That mode decides whether the internal or the SSO termination endpoint
                // is used.
                if (getSessionMode() == C1ConnectorSessionMode.INTERNAL) {
                    terminateGlobalSession(callback);
                } else {
                    // The SSO branch ends the service SSO session using the stored global session
                    // id as the feedback session id, on the service the caller passed in.
                    terminateServiceSSOSession(serviceFriendlyUrl, getUserModel().getSessionId(), callback);
                }
            } catch (PreferencesException e) {
                e.printStackTrace();
                // A PreferencesException from starting the termination goes to the caller through
                // onFailure instead of being thrown.
                callback.onFailure(e);
            }
        } else {
            callback.onFailure(new IllegalStateException("User is not signed in!"));
        }
    }

    /**
     * Update the account state of the current user without an activation key.
     *
     * @param state       the account state to activate or deactivate the account
     * @param apiCallback WebServiceCallback
     */
    public void updateUserAccountState(ManagerEntity.UserState state,
                                       WebServiceCallback<C1ConnectorUpdateUserAccountStateResponse> apiCallback)
            throws PreferencesException {
        updateUserAccountState(state, null, apiCallback);
    }

    /**
     * Update the account state of the current user.
     *
     * @param state         the account state to activate or deactivate the account
     * @param activationKey activation key
     * @param apiCallback   WebServiceCallback
     */
    public void updateUserAccountState(ManagerEntity.UserState state, String activationKey,
                                       WebServiceCallback<C1ConnectorUpdateUserAccountStateResponse> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[updateUserAccountState] start");
        webService.updateUserAccountState(getUserModel().getUserId(), state, activationKey, apiCallback);
    }

    /**
     * Check state (e.g. Activation or Deactivation) of account assigned to global session.
     * Version with state name allows to filter account state by the developer
     *
     * @param apiCallback WebServiceCallback
     */
    public void getUserAccountState(String states, WebServiceCallback<C1ConnectorGetUserStateResponse> apiCallback)
            throws PreferencesException {

        // A null or empty states string means no filter, and the overload without states is used.
        if (!TextUtils.isEmpty(states)) {
            webService.getUserAccountState(getUserModel().getUserId(), states, apiCallback);
        } else {
            webService.getUserAccountState(getUserModel().getUserId(), apiCallback);
        }
    }

    /**
     * Get all documents user has read
     *
     * @param apiCallback result handler
     * @throws PreferencesException exception
     */
    public void getUserReadDocuments(final WebServiceCallback<C1GetUserReadDocumentsResponse[]> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[getUserReadDocuments] start");
        webService.getUserReadDocuments(getUserModel().getUserId(), settings.getStoreId(), apiCallback);
    }

    /**
     * Check for a given ID if it was used to tag a specific event/status for a selected
     * user in a specific store
     *
     * @param actionType  Provides access to some of the most important user management functions via GET, PUT, POST and DELETE HTTP methods.
     * @param matchKey    Key for USERGROUP tagging
     * @param apiCallback WebServiceCallback
     */
    public void getMatchingUserGroupActionsForUser(WebService.ActionType actionType, String matchKey, WebServiceCallback<C1ConnectorMatchingUserGroupsResponse> apiCallback) {
        webService.getMatchingUserGroupActionsForUser(actionType, matchKey, apiCallback);
    }

    /**
     * Check for a given ID if it was used to tag a specific event/status for a selected
     * tracking ID in a specific store
     *
     * @param actionType  Provides access to some of the most important user management functions via GET, PUT, POST and DELETE HTTP methods.
     * @param matchKey    Key for USERGROUP tagging
     * @param apiCallback WebServiceCallback
     */
    public void getMatchingUserGroupActionsForTrackingId(WebService.ActionType actionType, String matchKey, WebServiceCallback<C1ConnectorMatchingUserGroupsResponse> apiCallback) {
        webService.getMatchingUserGroupActionsForTrackingId(actionType, matchKey, apiCallback);
    }

    /**
     * Registers the current user on a specific service
     *
     * @param serviceName the service on which the user should be registered
     * @param apiCallback result handler
     * @throws PreferencesException exception
     */
    public void registerDeviceForService(final String serviceName,
                                         final WebServiceCallback<C1ConnectorTrackingIdResponse> apiCallback) throws PreferencesException {
        // Registers without a device token.
        registerDeviceForService(serviceName, null, apiCallback);
    }

    public void registerDeviceForService(final String serviceName,
                                         final String deviceToken,
                                         final WebServiceCallback<C1ConnectorTrackingIdResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[registerDeviceForService] start");
        // The device parameters come from the context, the settings and the current user model
        // when this is called.
        webService.registerDeviceForService(DeviceDataUtil.getDeviceParameterInfo(context, settings, getUserModel(), serviceName, deviceToken), apiCallback);
    }

    /**
     * Update the registration of the current user against a specific Service with a specific device token (e.g. FCM topic)
     *
     * @param serviceName
     * @param deviceToken
     * @param apiCallback
     * @throws PreferencesException
     */
    public void updateDeviceOnService(final String serviceName,
                                      final String deviceToken,
                                      final WebServiceCallback<C1ConnectorTrackingIdResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[updateDeviceOnService] start");
        webService.updateDeviceForService(DeviceDataUtil.getDeviceParameterInfo(context, settings, getUserModel(), serviceName, deviceToken), apiCallback);
    }

    /**
     * Returns the in-app purchase offer for the given product ID
     *
     * @return In-app purchase offer
     */
    public C1ConnectorInAppOffer getInAppOffer(String productId) {
        ensureBillingEnabled();
        return inAppOfferProvider.getInAppOffer(productId);
    }

    /**
     * Returns {@link SkuDetails} for the given product ID
     *
     * @param productId Product ID
     * @return {@link SkuDetails} for the given product ID
     */
    public SkuDetails getStoreProduct(String productId) {
        ensureBillingEnabled();
        return inAppOfferProvider.getStoreProduct(productId);
    }

    /**
     * Refreshes all in-app offers, triggered manually
     */
    public void refreshInAppOffers() {
        ensureBillingEnabled();
        inAppOfferProvider.refreshInAppOffers(C1ConnectorProductSyncTrigger.MANUAL);
    }

    /**
     * Refreshes {@link SkuDetails} for the given product ID
     *
     * @param productId   Product ID
     * @param apiCallback WebServiceCallback
     */
    public void refreshStoreProduct(String productId, WebServiceCallback<C1ConnectorRefreshStoreProductResponse> apiCallback) {
        ensureBillingEnabled();
        inAppOfferProvider.refreshStoreProduct(productId, apiCallback);
    }

    /**
     * Sets callback that is called after completion of the {@link #refreshInAppOffers()}
     *
     * @param apiCallback Callback
     */
    public void setOnRefreshInAppOffersListener(WebServiceCallback<C1ConnectorRefreshedInAppOffers> apiCallback) {
        ensureBillingEnabled();
        inAppOfferProvider.setOnRefreshInAppOffersListener(apiCallback);
    }

    /**
     * Retrieves tracking id from the web service.
     * The REST API response will be given to the callback.
     *
     * @param apiCallback WebServiceCallback callback
     */
    public void generateTrackingId(WebServiceCallback<C1ConnectorTrackingIdResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[generateTrackingId] start");
        webService.generateTrackingId(apiCallback);
    }

    /**
     * Registers a simple email-user.
     *
     * @param email    identifier of the user
     * @param pwd      shared secret
     * @param callback result handler
     */
    public void registerUser(String email, String pwd, WebServiceCallback<C1ConnectorRegisterUserResponse> callback) {
        C1Logger.verbose("[registerUser] start");
        // The web service is called directly with a 0 timestamp and true for activation. The local
        // activateUserGlobally follow-up of the nine-argument overload does not run here.
        webService.registerUser(null, email, null, pwd, getTrackingId(), settings.getIp(), null, 0L, null, true, callback);
    }

    /**
     * Registers an email-user with the current (synchronized) time as timestamp.
     *
     * @param email            identifier of the user
     * @param password         shared secret
     * @param activateGlobally whether the user should be activated globally after registration
     * @param apiCallback      result handler
     */
    public void registerUser(final String email, final String password, final Boolean activateGlobally,
                             final WebServiceCallback<C1ConnectorRegisterUserResponse> apiCallback) throws PreferencesException {
        // Synchronize the time first so the registration carries the current time
        ((C1ConnectorTimeProviderImpl) timeProvider).synchronizeTimeIfNeededAsync(new C1ConnectorTimeProvider.TimeSyncCallback() {
            @Override
            public void onFinish(boolean synced, Date date) {
                // The time is read once sync has finished, whether it succeeded or not.
                // Date.getTime() gives epoch milliseconds.
                long time = timeProvider.getTime().getTime();
                try {
                    // The user id, alias, locale and extra info are sent as null, and the
                    // timestamp is the time read above.
                    registerUser(null, email, null, password, null, Long.valueOf(time), null, activateGlobally, apiCallback);
                } catch (PreferencesException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers a user and activates it globally on success if requested.
     *
     * @param userIdS2S        id of the subject in a third party system
     * @param email            identifier of the user
     * @param alias            masterdata alias
     * @param password         shared secret
     * @param locale           the user locale
     * @param timestamp        registration timestamp
     * @param extraInfo        additional registration data
     * @param activateGlobally whether the user should be activated globally after registration
     * @param apiCallback      result handler
     */
    public void registerUser(String userIdS2S, String email, String alias, String password, String locale,
                             Long timestamp, String extraInfo, final Boolean activateGlobally,
                             final WebServiceCallback<C1ConnectorRegisterUserResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[registerUser] start");
        webService.registerUser(userIdS2S, email, alias, password, getTrackingId(), settings.getIp(), locale, timestamp, extraInfo, activateGlobally,
                new WebServiceCallback<C1ConnectorRegisterUserResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus apiResponseStatus, C1ConnectorRegisterUserResponse apiResult) {
                        // The activation request goes out before the caller's onSuccess, and its
                        // result is not reported to the caller.
                        if (activateGlobally) {
                            activateUserGlobally();
                        }
                        apiCallback.onSuccess(apiResponseStatus, apiResult);
                    }

                    @Override
                    public void onCancel() {
                        apiCallback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        apiCallback.onFailure(exception);
                    }
                });
    }

    /**
     * Delete a store user and his complete data from the store.
     *
     * @param callback result handler
     */
    public void deleteUser(WebServiceCallback<Void> callback) throws PreferencesException {
        C1Logger.verbose("[deleteUser] start");

        webService.deleteUser(getUserModel().getUserId(), callback);
    }

    /**
     * Get JSON Web Token set to header while authentication user to backend
     *
     * @return JSON Web Token
     */
    public String getJSONWebToken() {
        return getUserModel().getJwt();
    }

    /**
     * Set JSON Web Token for authentication user to backend
     *
     * @param jwt JSON Web Token
     */
    public void setJSONWebToken(String jwt) {
        getUserModel().setJwt(jwt);
        // Setting a JWT switches the stored mode to JWT, but getSessionMode reports JWT only while
        // the token is non-empty.
        applySessionMode(C1ConnectorSessionMode.JWT);
    }

    /**
     * Clears JSON Web Token
     */
    public void clearJSONWebToken() {
        // An empty string, not null, marks "no JWT". hasValue treats both the same.
        getUserModel().setJwt("");
        applySessionMode(C1ConnectorSessionMode.UNDEFINED);
    }

    /**
     * Retrieves the user info for the given info type
     *
     * @param infoType    the info type which should be requested
     * @param apiCallback the callback
     */
    public void getUserInfo(final String infoType, WebServiceCallback<C1ConnectorGetUserInfoResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[getUserInfo] start");
        webService.getUserInfo(getUserModel().getUserId(), infoType, apiCallback);
    }

    public void getUserLoginInfo(WebServiceCallback<C1ConnectorUserLoginNameResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[getUserLoginInfo] start");
        webService.getUserLoginInfo(getUserModel().getUserId(), apiCallback);
    }

    /**
     * Bootstrap the global server session by the login ticket from GSO
     * The login ticket can be used to login a user on a store.
     *
     * @param loginTicket login ticket from GSO
     */
    public void setLoginTicket(String loginTicket) {
        modelContext.setLoginTicket(loginTicket);
    }

    /**
     * Set the service session token manually (e.g. if there is already one present from internal service logins).
     *
     * @param sessionServiceId Service Session Token / Id
     */
    public void setSessionServiceId(String sessionServiceId) {
        modelContext.setSessionServiceId(sessionServiceId);
    }

    /**
     * Set the service session ticket manually (e.g. if there is already one present from internal service logins).
     *
     * @param serviceTicket Service Ticket
     */
    public void setServiceTicket(String serviceTicket) {
        modelContext.setServiceTicket(serviceTicket);
    }

    //**************** global settings functionality ***************************

    /**
     * Generates a new UUID for device id usage and assigns it to the user model
     * which will overwrite the previously assigned value there.
     */
    public void generateDeviceId() {
        // This always overwrites the stored device id with a new random UUID, even if the setting
        // asks for the DeviceDataUtil id.
        resetDeviceId(true);
    }

    //**************** tracking functionality **********************************

    /**
     * Retrieve the number of tracking batches / entries in the local storage
     *
     * @return current batch number (0 = empty)
     */
    public int getTrackEventBatch() {
        JSONArray trackEvents = modelContext.getTrackEntities();
        // A missing track list counts as 0, the same as an empty one.
        return trackEvents == null ? 0 : trackEvents.length();
    }

    /**
     * Report a specific event and enqueue it in the local storage
     *
     * @param flavor      app flavor
     * @param events      events
     * @param apiCallback result callback
     */
    public void trackEvent(String flavor, TrackEntity.Event[] events, WebServiceCallback<C1ConnectorFlushEventsResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[trackEvent] start");
        trackingController.trackEvent(flavor, events, apiCallback);
    }

    /**
     * Enqueues tracking event
     *
     * @param flavor      app flavor
     * @param events      events
     * @param apiCallback result callback
     */
    public void enqueueTrackingEvent(String flavor, TrackEntity.Event[] events, WebServiceCallback<C1ConnectorFlushEventsResponse> apiCallback) throws PreferencesException {
        trackingController.enqueueTrackingEvent(flavor, events, apiCallback);
    }

    /**
     * Flushes cached tracking events with optional flavor parameter
     *
     * @param flavor      app flavor
     * @param apiCallback result callback
     */
    public void flushTrackingEvents(String flavor, WebServiceCallback<C1ConnectorFlushEventsResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[flushTrackingEvents] start");
        trackingController.flushTrackingEvents(flavor, apiCallback);
    }

    /**
     * Cleans ALL the data from the connector (i.e. user id, tracking ID, tracking batches etc.).
     *
     */
    public void deleteConnectorStorage() {
        modelContext.deleteAll();

    }

    /**
     * Registers an in-app purchase
     *
     * @see #registerPurchase(String, String, String, String, String, WebServiceCallback)
     */
    public void registerPurchase(String productId,
                                 String orderId,
                                 String purchaseToken,
                                 String signature,
                                 WebServiceCallback<C1ConnectorPurchaseResponse> apiCallback) throws PreferencesException {
        // No extra info is sent with this overload.
        registerPurchase(productId, orderId, purchaseToken, signature, null, apiCallback);
    }

    /**
     * Registers an in-app purchase with extended information.
     * Falls back to the stored purchase user id if no user id is present.
     *
     * @param productId     a product identifier used to distinguish a particular product within an application
     * @param orderId       the order id which is displayed to the user on successful purchase
     * @param purchaseToken the information to validate the purchase on the server side
     * @param signature     the signature to check the payload validity
     * @param extraInfo     additional purchase information
     * @param apiCallback   WebServiceCallback
     */
    public void registerPurchase(String productId,
                                 String orderId,
                                 String purchaseToken,
                                 String signature,
                                 String extraInfo,
                                 WebServiceCallback<C1ConnectorPurchaseResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[registerPurchase] start");

        String effectiveUserId = getUserModel().getUserId();

        // TextUtils.isEmpty covers both null and "". The fallback id comes from the private
        // "com.prirovan.connector.sdk.purchases" preferences. If neither source has a value, an
        // empty id is sent.
        if (TextUtils.isEmpty(effectiveUserId)) {
            effectiveUserId = context.getSharedPreferences("com.prirovan.connector.sdk.purchases", Context.MODE_PRIVATE)
                    .getString("purchase_user_id", "");

        }

        // The store id and app id come from the settings at call time; only product, order, token,
        // signature and extra info come from the caller.
        webService.registerPurchase(effectiveUserId, getTrackingId(), settings.getStoreId(),
                settings.getAppId(), productId, orderId, purchaseToken, signature, extraInfo, apiCallback);
    }

    /**
     * Retrieves the list of user purchase items
     *
     * @param apiCallback callback
     */
    public void getEntitlementsForUser(WebServiceCallback<C1ConnectorGetEntitlementsResponse> apiCallback) {
        C1Logger.verbose("[getUserEntitlementsForUser] start");
        // All filters are left null, so timestamps and entitlement ids are not narrowed.
        getEntitlementsForUser(null, null, null, apiCallback);
    }

    /**
     * Retrieves the list of user purchase items
     *
     * @param startTimeStamp     the start timestamp (optional)
     * @param endTimeStamp       the end timestamp (optional)
     * @param entitlementIdArray the optional array of entitlement identifiers (e.g. product id of in app purchase or
     *                           a SKU per given offer provider)
     * @param apiCallback        callback
     */
    public void getEntitlementsForUser(Long startTimeStamp, Long endTimeStamp, String[] entitlementIdArray, WebServiceCallback<C1ConnectorGetEntitlementsResponse> apiCallback) {
        C1Logger.verbose("[getUserEntitlementsForUser] start");
        EntitlementParameterInfo entitlementParameterInfo = new EntitlementParameterInfo(settings.getStoreId(),
                startTimeStamp, endTimeStamp, entitlementIdArray);
        // Entitlements are looked up by user id, while the ForTrackingId methods use the stored
        // tracking id.
        webService.getEntitlements(getUserModel().getUserId(), entitlementParameterInfo, apiCallback);
    }

    /**
     * Retrieves the list of user purchase items
     *
     * @param apiCallback callback
     */
    public void getEntitlementsForTrackingId(WebServiceCallback<C1ConnectorGetEntitlementsResponse> apiCallback) {
        C1Logger.verbose("[getUserEntitlementsForTrackingId] start");
        // This works before sign-in as long as a tracking id is stored.
        webService.getEntitlementsByTrackingId(getUserModel().getTrackingId(), apiCallback);
    }

    /**
     * Retrieves the list of user purchase items
     *
     * @param startTimeStamp     the start timestamp (optional)
     * @param endTimeStamp       the end timestamp (optional)
     * @param entitlementIdArray the array of entitlement identifiers (e.g. product id of in app purchase or
     *                           a SKU per given offer provider)
     * @param apiCallback        callback
     */
    public void getEntitlementsForTrackingId(Long startTimeStamp, Long endTimeStamp,
                                             String[] entitlementIdArray,
                                             WebServiceCallback<C1ConnectorGetEntitlementsResponse> apiCallback) {
        C1Logger.verbose("[getUserEntitlementsForTrackingId] start");
        EntitlementParameterInfo entitlementParameterInfo = new EntitlementParameterInfo(settings.getStoreId(),
                startTimeStamp, endTimeStamp, entitlementIdArray);

        webService.getEntitlementsByTrackingId(getUserModel().getTrackingId(), entitlementParameterInfo, apiCallback);
    }

    /**
     * Retrieves the list of user purchase items
     *
     * @param entitlementRetrieve the optional parameters to build query string entitlement filters
     * @param apiCallback         result callback
     */
    public void getUserEntitlements(EntitlementEntity.Retrieve entitlementRetrieve,
                                    WebServiceCallback<C1ConnectorGetEntitlementsResponse> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[getUserEntitlements] start");
        webService.getEntitlements(getUserModel().getUserId(), apiCallback);
    }

    /**
     * Assign purchases to user
     *
     * @param productId product id
     * @param orderId   order id
     * @param apiCallback           callback
     */
    public void assignPurchasesToUser(String productId, CharSequence orderId, WebServiceCallback<C1ConnectorPurchaseResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[assignPurchasesToUser] start");
        webService.assignPurchasesToUser(getUserModel().getUserId(), settings.getStoreId(), settings.getAppId(),
                productId, orderId, apiCallback);
    }

    /**
     * Calls API to retrieve all available content recommendations for a document/user.
     *
     * @param idValue      id value (User ID or Tracking ID)
     * @param documentId   the id for which we want recommendations
     * @param idType       Possible type (aka class) of the requested information (ID / tracking ID / anonymous)
     * @param apiCallback  result callback
     */
    public void getContentRecommendations(String idValue, String documentId, WebService.IdType idType, WebServiceCallback<C1ConnectorGetRecommendationResponse> apiCallback) {
        C1Logger.verbose("[getContentRecommendations] start");
        // WebService takes documentId before idValue, which is not the order of this method's
        // parameters.
        webService.getContentRecommendations(documentId, idValue, idType, apiCallback);
    }

    /**
     * Create a bookmark for the given name at the given position in the given store for the current user
     *
     * @param documentId  Unique id for the document to be bookmarked
     * @param bookmark    Bookmark name or place
     * @param apiCallback result callback
     */
    public void createUserBookmark(String documentId, String bookmark,
                                   WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[createUserBookmark] start");
        webService.createUserBookmark(getUserModel().getUserId(), settings.getStoreId(),
                bookmark, documentId, apiCallback);
    }

    /**
     * Return bookmark for the given position in the given store for the current user
     *
     * @param documentId  Unique id for the document
     * @param bookmarkKey Bookmark name or place
     * @param apiCallback result callback
     * @throws PreferencesException will be rethrown if needed
     */
    public void getUserIsBookmarked(String documentId, String bookmarkKey,
                                    WebServiceCallback<C1IsBookmarkedResponse> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[getUserIsBookmarked] start");
        webService.getUserIsBookmarked(getUserModel().getUserId(), settings.getStoreId(),
                bookmarkKey, documentId, apiCallback);
    }

    /**
     * Get all documents user bookmarked
     *
     * @param documentId Bookmarked document id
     * @param apiCallback result callback
     * @throws PreferencesException will be rethrown if needed
     */
    public void getUserBookmarks(String documentId,
                                 WebServiceCallback<C1GetBookmarksResponse[]> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[getUserBookmarks] start");
        webService.getUserBookmarks(getUserModel().getUserId(), settings.getStoreId(),
                documentId, apiCallback);
    }

    /**
     * Delete user bookmark
     *
     * @param documentId  Bookmarked document id
     * @param bookmarkKey Bookmark key
     * @param apiCallback result callback
     * @throws PreferencesException will be rethrown if needed
     */
    public void deleteUserBookmark(String documentId,
                                   String bookmarkKey,
                                   WebServiceCallback<Void> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[deleteUserBookmark] start");
        webService.deleteUserBookmark(getUserModel().getUserId(), settings.getStoreId(),
                bookmarkKey, documentId, apiCallback);
    }

    /**
     * Adds a single property to the current user
     *
     * @param name  property name
     * @param value property value
     */
    public void addUserProperty(String name, String value, WebServiceCallback<C1UserPropertyResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[addUserProperty] start");
        webService.addUserProperty(getUserModel().getUserId(), settings.getStoreId(), new UserPropertyParameterInfo(name, value), apiCallback);
    }

    /**
     * Sets multiple user properties in a single request
     *
     * @param parameterInfo
     * @param apiCallback
     * @throws PreferencesException
     */
    public void addMultipleUserProperties(MultipleUserPropertiesParameterInfo parameterInfo,
                                          WebServiceCallback<C1UserPropertyResponse[]> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[addMultipleUserProperties] start");
        webService.addMultipleUserProperties(getUserModel().getUserId(),
                settings.getStoreId(), parameterInfo, apiCallback);
    }

    /**
     * Sets a property for the current tracking id
     *
     * @param name
     * @param value
     * @throws PreferencesException
     */
    public void addUserPropertyToTrackingId(String name, String value, WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[addUserPropertyToTrackingId] start");
        webService.addUserPropertyToTrackingId(getUserModel().getTrackingId(),
                settings.getStoreId(),
                new UserPropertyParameterInfo(name, value), apiCallback);
    }

    /**
     * Gets a property by tracking id
     *
     * @param name
     * @param apiCallback
     * @throws PreferencesException
     */
    public void getUserPropertyForTrackingId(String name, WebServiceCallback<C1UserPropertyResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[getUserPropertyForTrackingId] start");
        webService.getUserPropertyForTrackingId(getUserModel().getTrackingId(), settings.getStoreId(), name, apiCallback);
    }

    /**
     * Gets all properties of the user
     *
     * @param apiCallback
     * @throws PreferencesException
     */
    public void getAllUserProperties(WebServiceCallback<C1UserPropertyResponse[]> apiCallback) throws PreferencesException {
        C1Logger.verbose("[getAllUserProperties] start");
        webService.getAllUserProperties(getUserModel().getUserId(), settings.getStoreId(), apiCallback);
    }

    /**
     * Gets a single user property by property name
     *
     * @param name
     * @param apiCallback
     * @throws PreferencesException
     */
    public void getUserProperty(String name, WebServiceCallback<C1UserPropertyResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[getUserProperty] start");
        webService.getUserProperty(getUserModel().getUserId(), settings.getStoreId(), name, apiCallback);
    }

    /**
     * Deletes a user property by property name
     *
     * @param name
     * @param apiCallback
     * @throws PreferencesException
     */
    public void deleteUserProperty(String name, WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[deleteUserProperty] start");
        webService.deleteUserProperty(getUserModel().getUserId(), settings.getStoreId(), name, apiCallback);
    }

    /**
     * Retrieves the masterdata of the current user
     *
     * @param apiCallback  result callback
     * @throws PreferencesException will be rethrown if needed
     */
    public void getUserMasterdata(WebServiceCallback<C1ConnectorGetUserMasterDataResponse> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[getUserMasterdata] start");
        webService.getUserMasterdata(getUserModel().getUserId(), apiCallback);
    }

    /**
     * Updates the masterdata of the current user
     *
     * @param masterdata  Masterdata
     * @param apiCallback  result callback
     * @throws PreferencesException will be rethrown if needed
     */
    public void updateUserMasterdata(UserMasterEntity.Data[] masterdata,
                                     WebServiceCallback<Void> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[updateUserMasterdata] start");
        webService.updateUserMasterData(getUserModel().getUserId(), masterdata, apiCallback);
    }

    /**
     * Retrieves user's masterdata value
     * @param masterdata  Masterdata
     * @param apiCallback  result callback
     * @throws PreferencesException will be rethrown if needed
     */
    public void getUserMasterdataValue(UserMasterEntity.Data masterdata,
                                       WebServiceCallback<C1ConnectorGetUserMasterDataResponse> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[getUserMasterdataValue] start");
        webService.getUserMasterdataValue(getUserModel().getUserId(), masterdata, apiCallback);
    }

    /**
     * Updates user's masterdata value
     * @param masterdata  Masterdata
     * @param apiCallback  result callback
     * @throws PreferencesException will be rethrown if needed
     */
    public void updateUserMasterdataValue(UserMasterEntity.Data masterdata,
                                          WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[updateUserMasterdataValue] start");
        // A single value is sent as a one-element array through the bulk update, so both follow
        // the same rules.
        updateUserMasterdata(new UserMasterEntity.Data[] {masterdata}, apiCallback);
    }

    /**
     * Delete user's masterdata value
     * @param masterdata  Masterdata
     * @param apiCallback  result callback
     * @throws PreferencesException will be rethrown if needed
     */
    public void deleteUserMasterdataValue(UserMasterEntity.Data masterdata,
                                          WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[deleteUserMasterdataValue] start");
        webService.deleteUserMasterdataValue(getUserModel().getUserId(), masterdata, apiCallback);
    }

    /**
     * Set optins for the given store for the current user
     *
     * @param apiCallback result callback
     * @param optin     optins
     * @throws PreferencesException will be rethrown if needed
     */
    public void setUserOptIns(WebServiceCallback<Void> apiCallback, OptInEntity.Modify[]... optin)
            throws PreferencesException {
        C1Logger.verbose("[setUserOptIns] start");

        // Each varargs array becomes one parameter object, in the same order. Calling with no
        // arrays sends an empty parameter array.
        ModifyUserOptinParameterInfo[] params = new ModifyUserOptinParameterInfo[optin.length];

        for (int i = 0; i < optin.length; i++) {
            OptInEntity.Modify[] action = optin[i];
            params[i] = new ModifyUserOptinParameterInfo(action);
        }

        webService.setUserOptIns(getUserModel().getUserId(), apiCallback, params);
    }

    /**
     * Return optins for the given store for the current user
     *
     * @param apiCallback result callback
     * @param optins optins
     * @throws PreferencesException will be rethrown if needed
     */
    public void getUserOptIns(OptInEntity.Retrieve[] optins,
                              WebServiceCallback<C1ConnectorGetOptInResponse[]> apiCallback)
            throws PreferencesException {
        C1Logger.verbose("[getUserOptIns] start");
        webService.getUserOptIns(getUserModel().getUserId(), optins, apiCallback);
    }

    /**
     * Get offers with the given offerType
     *
     * @param offerType   the type of the offers to fetch
     * @param apiCallback result callback
     */
    public void getOffers(String offerType, WebServiceCallback<ApiOffer[]> apiCallback) {
        C1Logger.verbose("[getOffers] start");
        webService.getOffers(offerType, apiCallback);
    }

    /**
     * Migrate existing JSON data into the GSO.
     *
     * @param oauthToken  current user oauth token.
     * @param jsonData    the JSON data to migrate
     * @param apiCallback result callback
     */
    public void migrateJsonData(String oauthToken, String jsonData, WebServiceCallback<Void> apiCallback) {
        webService.postMigrationJsonData(oauthToken, jsonData, apiCallback);
    }


    /**
     * Migrate existing JSONObject data into the GSO.
     *
     * @param oauthToken  current user oauth token.
     * @param jsonData    the JSON data to migrate
     * @param apiCallback result callback
     */
    public void migrateJsonData(String oauthToken, JSONObject jsonData, WebServiceCallback<Void> apiCallback) {
        // jsonData must not be null. It is sent as the string from JSONObject.toString().
        webService.postMigrationJsonData(oauthToken, jsonData.toString(), apiCallback);
    }

    /**
     * Retrieves the account state of the current user without filtering by state.
     *
     * @param apiCallback result callback
     */
    public void getUserAccountState(WebServiceCallback<C1ConnectorGetUserStateResponse> apiCallback)
            throws PreferencesException {
        // Passing null makes the string overload use the unfiltered request.
        getUserAccountState(null, apiCallback);
    }

    /**
     * Update password of the current user
     *
     * @param pin         the original PIN
     * @param newPin      the new PIN to set
     * @param apiCallback result callback
     * @throws PreferencesException will be rethrown if needed
     */
    public void updateUserLoginPassword(String pin, String newPin,
                                        WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[updateUserLoginPassword] start");
        webService.updateUserLoginPassword(getUserModel().getUserId(), pin, newPin, apiCallback);
    }

    /**
     * Update password of the current user without the original PIN
     *
     * @param newPin      the new PIN to set
     * @param apiCallback result callback
     */
    public void updateUserLoginPassword(String newPin, WebServiceCallback<Void> apiCallback) throws PreferencesException {
        // A null original PIN is passed on for the case where the old PIN is not required.
        updateUserLoginPassword(null, newPin, apiCallback);
    }

    /**
     * Update the login alias (e.g. cellPhone numbers) of the current user in the global subject registry.
     *
     * @param loginAlias  the new alias of the user for the given role.
     * @param apiCallback result callback
     */
    public void updateUserLoginAlias(String loginAlias, WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[updateUserLoginAlias] start");
        webService.updateUserLoginAlias(getUserModel().getUserId(), loginAlias, apiCallback);
    }

    /**
     * Update the login name of the current user in the global subject registry.
     *
     * @param loginName   the new name of the user for the given role.
     * @param apiCallback result callback
     */
    public void updateUserLoginName(String loginName, WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[updateUserLoginName] start");
        webService.updateUserLoginName(getUserModel().getUserId(), loginName, apiCallback);
    }

    /**
     * Enables or disables added network security header
     * <p>
     * Enabling requires a valid client key and client secret in the {@link C1ConnectorSettings}
     *
     * @param enabled Whether to enable
     */
    public void enableNetworkSecurityHeader(boolean enabled) throws PreferencesException {
        // Turning the header on requires both client key and client secret to be valid. Turning it
        // off is always allowed.
        if (enabled && !hasValidCredentials()) {
            throw new PreferencesException(PreferencesException.Occasion.SECURITY_API);
        }

        settings.setEnableNetworkSecurityHeader(enabled);
    }

    public C1ConnectorTimeProvider getTimeProvider() {
        return timeProvider;
    }

    /**
     * Ensures work with Billing client features
     *
     * @throws IllegalStateException The exception thrown in case Billing client features
     *                               are disabled in the {@link C1ConnectorSettings}
     */
    private void ensureBillingEnabled() {
        // inAppOfferProvider is only created when billing features are enabled. Every method that
        // uses it calls this guard first, so it fails with a clear message instead of reaching a
        // null provider.
        if (settings.isDisableBillingClientFeatures()) {
            throw new IllegalStateException("Method is unavailable when disableBillingClientFeatures Setting is enabled");
        }
    }

    /**
     * Sets up console and file side logging for the current usage.
     */
    private void setUpLogging(Context applicationContext, C1ConnectorSettings settings) {
        // The settings are registered for the logging code before the trees that read the log
        // settings are created.
        C1ConnectorSettingsReference.setC1ConnectorSettings(settings);
        ConsoleLoggingTree consoleLoggingTree = new ConsoleLoggingTree(settings.getC1LogSettings());
        FileLoggingTree fileLoggingTree = new FileLoggingTree(applicationContext, settings.getC1LogSettings());

        // Avoid planting the same trees twice
        if (Timber.forest().contains(consoleLoggingTree)) {
            Timber.uproot(consoleLoggingTree);
        }

        if (Timber.forest().contains(fileLoggingTree)) {
            Timber.uproot(fileLoggingTree);
        }

        // Any equal tree was removed above, so a second connector instance does not log each
        // message twice.
        Timber.plant(consoleLoggingTree);
        Timber.plant(fileLoggingTree);

        // If enabled - start logging to the file
        if (settings.getC1LogSettings().isEnabled()) {
            // A log session is opened only when file logging is enabled in the settings. The trees
            // are planted either way.
            settings.getC1LogSettings().startSession(applicationContext);
        }
    }

    /**
     * Sets up user agent analytics header
     */

    private void applyUserAgentHeader(Context applicationContext, C1ConnectorSettings settings) {
        C1ConnectorHttpHeader httpHeader = settings.getHttpHeader();

        // No http header at all --> no need for the user agent
        if (httpHeader == null) {
            // No user agent is filled in without a header, when it is disabled, or when no user
            // agent object exists. The later code reads getUserAgent() many times and needs it
            // non-null.
            return;
        }

        // User agent is disabled
        if (!httpHeader.isUserAgentEnabled()) {
            return;
        }

        // No user agent setting provided --> no need for the user agent
        if (httpHeader.getUserAgent() == null) {
            return;
        }

        String appName = applicationContext.getPackageName();
        String appVersion = null, appBuildVersion = null;

        try {
            PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            appVersion = packageInfo.versionName;
            // getLongVersionCode puts versionCodeMajor in the upper 32 bits, and the int cast
            // keeps only the lower 32. Example: major 1 with versionCode 42 gives 4294967338, and
            // the header gets "42".
            appBuildVersion = String.valueOf((int) PackageInfoCompat.getLongVersionCode(packageInfo));
        } catch (Exception e) {
            // If the package lookup fails, appVersion and appBuildVersion stay null. Any field
            // still asking for the SDK value then gets null.
            C1Logger.error("[initAnalyticsHeader] Error: " + e.getMessage());
            e.printStackTrace();
        }

        // Only fields still set to USE_SDK_PROVIDED_VALUE are filled in; values the caller set are
        // kept.
        if (httpHeader.getUserAgent().getAppName() == C1ConnectorUserAgent.USE_SDK_PROVIDED_VALUE) {
            httpHeader.getUserAgent().setAppName(appName);
        }

        if (httpHeader.getUserAgent().getAppVersion() == C1ConnectorUserAgent.USE_SDK_PROVIDED_VALUE) {
            httpHeader.getUserAgent().setAppVersion(appVersion);
        }

        if (httpHeader.getUserAgent().getAppBuild() == C1ConnectorUserAgent.USE_SDK_PROVIDED_VALUE) {
            httpHeader.getUserAgent().setAppBuild(appBuildVersion);
        }

        if (httpHeader.getUserAgent().getPlatform() == C1ConnectorUserAgent.USE_SDK_PROVIDED_VALUE) {
            // Example: a device on release 13 gets the platform "Android 13".
            String platform = "Android " + Build.VERSION.RELEASE;
            httpHeader.getUserAgent().setPlatform(platform);
        }

        if (httpHeader.getUserAgent().getSdkVersion() == C1ConnectorUserAgent.USE_SDK_PROVIDED_VALUE) {
            // This is a fixed literal, so it does not follow the app's own version.
            httpHeader.getUserAgent().setSdkVersion("5.5.5");
        }

        if (httpHeader.getUserAgent().getLocale() == C1ConnectorUserAgent.USE_SDK_PROVIDED_VALUE) {
            // Configuration.locale.toString() gives language and country joined by an underscore,
            // for example "en_US".
            String locale = applicationContext.getResources().getConfiguration().locale.toString();
            httpHeader.getUserAgent().setLocale(locale);
        }
    }

    private boolean hasValidCredentials() {
        // Both values must pass; one bad value is enough to refuse.
        return PreferencesException.isValid("API Key", settings.getClientKey()) &&
                PreferencesException.isValid("Secret", settings.getClientSecret());
    }

    private void resetDeviceId(boolean resetMode) {
        // resetMode true always makes a fresh random UUID. False asks DeviceDataUtil for one based
        // on the context.
        modelContext.getUserModel().setDeviceId(resetMode ? UUID.randomUUID().toString() :
                DeviceDataUtil.generateDeviceId(context));
    }

    private void activateUserGlobally() {
        C1Logger.verbose("[activateUserGlobally] start");
        try {
            // Passing null for the activation key uses no activation key.
            updateUserAccountState(ManagerEntity.UserState.ACTIVATE, null, null);
        } catch (PreferencesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The settings get the context before ModelContext is built. timeProvider
     * and modelContext must exist before WebService.init receives them. webService must exist
     * before the tracking controller and the offer provider use it.
     */
    private void initialize(Context appContext, C1ConnectorSettings settings,
                            CommonAsyncTaskFactory codeAsyncTaskFactory,
                            C1ConnectorGoogleProviderFactory googleProviderFactory,
                            C1ConnectorAppleProviderFactory appleProviderFactory,
                            boolean useLocalTime) {
        this.context = appContext;
        this.settings = settings;

        // Store the app context in the settings
        settings.setContext(appContext);

        // Initialize model
        modelContext = new ModelContext(context, settings);

        // Initialize time config
        timeProvider = new C1ConnectorTimeProviderImpl(context);
        timeProvider.setShouldSyncTime(settings.isNtpTimeSyncEnabled());

        // Initialize web service connections
        webService = WebService.init(appContext, settings, modelContext, timeProvider, codeAsyncTaskFactory);

        // Initialize tracking controller
        trackingController = new TrackingController(this, settings, modelContext);

        // Set C1Connector Logging
        if (!useLocalTime) {
            // The only constructor passes false, so logging and the user agent header are always
            // set up when the connector is built this way.
            setUpLogging(appContext, settings);
            applyUserAgentHeader(appContext, settings);
        }

        if (!settings.isDisableBillingClientFeatures()) {
            // When billing features are disabled this field stays null. ensureBillingEnabled keeps
            // callers away from it.
            inAppOfferProvider = new C1ConnectorInAppOfferProvider(appContext, webService, settings);
        }

        // This check runs after the services are built, so a bad key or secret makes the
        // constructor throw a RuntimeException and no instance is returned.
        if (settings.isNetworkSecurityHeaderEnabled() && !hasValidCredentials()) {
            throw new RuntimeException(PreferencesException.Occasion.SECURITY_API.getValue());
        }

        // If device id is not set (e.g. was not migrated) -> set
        if (TextUtils.isEmpty(modelContext.getUserModel().getDeviceId())) {
            // This only runs when no device id is stored, so an existing id survives restarts. The
            // setting chooses a random UUID or the id from DeviceDataUtil.
            resetDeviceId(settings.isRandomizeDeviceIdOnFirstLaunch());
        }
    }

    /**
     * C1Connector
     *
     * @param applicationContext the application context which must be given in order to manage the connectors data store
     * @param connectorSettings the setting object in which the store id etc. must have been set
     */
    public C1Connector(Context applicationContext, C1ConnectorSettings connectorSettings) {
        initialize(applicationContext, connectorSettings, new ErrorHandlingCommonAsyncTaskFactory(),
                new C1ConnectorGoogleProviderFactoryImpl(), new C1ConnectorAppleProviderFactoryImpl(),
                false);
    }

    @Override
    public String toString() {
        return "Connector{" +
                "connectorSettings=" + settings +
                ", mModelContext=" + modelContext +
                '}';
    }

    //************************ session management ***************************

    public void terminateGlobalSSOSession(String mode, WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[terminateGlobalSSOSession] start");
        webService.terminateGlobalSSOSession(mode, apiCallback);
        applySessionMode(C1ConnectorSessionMode.EXTERNAL);
    }

    /**
     * Create a global SSO session on the server side which can be received on a successful response.
     *
     * @param mode        "init" or "resume" for first or second login
     * @param ssoToken    the id of this service
     * @param apiCallback
     */
    public void createGlobalSSOSession(String mode, String ssoToken, WebServiceCallback<C1ConnectorSSOSessionResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[createGlobalSSOSession] start");
        webService.createGlobalSSOSession(mode, ssoToken, getTrackingId(), settings.getOrigin(), settings.getIp(), apiCallback);
        applySessionMode(C1ConnectorSessionMode.EXTERNAL);
    }

    /**
     * @param mode        "init" or "resume" for first or second login
     * @param ssoToken    the id of this service
     * @param serviceId   the service id
     * @param apiCallback
     */
    public void createServiceSSOSession(String mode, String ssoToken, String serviceId, WebServiceCallback<C1ConnectorSSOSessionResponse> apiCallback) throws PreferencesException {
        // The ticket is sent as null.
        createServiceSSOSession(mode, ssoToken, null, serviceId, apiCallback);
    }

    /**
     * @param mode        "init" or "resume" for first or second login
     * @param ssoToken    the id of this service
     * @param ticket      txid
     * @param serviceId   the service id (optional)
     * @param apiCallback
     */
    public void createServiceSSOSession(String mode, String ssoToken, String ticket, String serviceId, WebServiceCallback<C1ConnectorSSOSessionResponse> apiCallback) throws PreferencesException {
        C1Logger.verbose("[createServiceSSOSession] start");
        webService.createServiceSSOSession(mode, ssoToken, ticket, serviceId, getTrackingId(), settings.getOrigin(), settings.getIp(), apiCallback);
        applySessionMode(C1ConnectorSessionMode.EXTERNAL);
    }

    /**
     * @param serviceFriendlyUrl service friendlyUrl
     * @param feedbackSessionId the session id to terminate
     * @param apiCallback
     */
    public void terminateServiceSSOSession(String serviceFriendlyUrl,
                                           String feedbackSessionId,
                                           WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[terminateServiceSSOSession] start");
        webService.terminateServiceSSOSession(serviceFriendlyUrl, feedbackSessionId, apiCallback);
        applySessionMode(C1ConnectorSessionMode.EXTERNAL);
    }

    /**
     * @param serviceFriendlyUrl service friendlyUrl
     * @param sessionId          the session id to validate
     * @param refresh            flag passed on to the validation request
     * @param apiCallback
     */
    public void validateServiceSSOSession(String serviceFriendlyUrl, String sessionId, boolean refresh,
                                          WebServiceCallback<Void> apiCallback) throws PreferencesException {
        C1Logger.verbose("[validateServiceSSOSession] start");
        webService.validateServiceSSOSession(serviceFriendlyUrl, sessionId, refresh, apiCallback);
        applySessionMode(C1ConnectorSessionMode.EXTERNAL);
    }

    //************************ purchase management ***************************

    /**
     * Returns the purchase controller, or null before {@link #initializeInAppPurchases} was called
     */
    public PurchaseController getPurchaseController() {
        return purchaseController;
    }

    /**
     * Initialize the in app purchase functionality. This must be executed once in the beginning in order to use the in app
     * purchase method.
     * If no tracking id is present, the device is registered for the given service first.
     * @param serviceId the service friendly url for which the purchase management should be initialized
     * @param initInAppPurchasesListener this listener will be called once all the operations requiered for initialization have succeeded.
     * @param purchaseResultHandler this handler will be called with a PurchaseResult object containin the result of a made purchase.
     */
    public void initializeInAppPurchases(final String serviceId,
                                         @Nullable final InitInAppPurchasesListener initInAppPurchasesListener,
                                         @Nullable PurchaseResultHandler purchaseResultHandler
    ) {
        ensureBillingEnabled();
        C1Logger.verbose("[initializeInAppPurchases] start");
        // The controller is created before registration so the lifecycle methods can reach it.
        // Calling this again replaces the previous controller.
        purchaseController = new PurchaseController(this, this.context, initInAppPurchasesListener, purchaseResultHandler);

        // A tracking id must exist before init. Without one, the device is registered first and
        // init only runs once registration succeeds.
        if (this.getTrackingId() == null) {
            C1Logger.verbose("No tracking id, registering device.");

            try {
                registerDeviceForService(serviceId, new WebServiceCallback<C1ConnectorTrackingIdResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus apiResponseStatus, C1ConnectorTrackingIdResponse apiResult) {
                        // init runs only on success. On cancel or failure the listener is told and
                        // the controller is never initialised.
                        purchaseController.init();
                        C1Logger.verbose(apiResult.toString());
                    }

                    @Override
                    public void onCancel() {
                        // The listener is optional, so every failure path checks it for null.
                        if (null != initInAppPurchasesListener) {
                            initInAppPurchasesListener.onFailure(new IOException("registerDeviceForService call canceled"));
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        if (null != initInAppPurchasesListener) {
                            initInAppPurchasesListener.onFailure(exception);
                        }
                    }
                });
            } catch (PreferencesException e) {
                e.printStackTrace();

                if (null != initInAppPurchasesListener) {
                    // A failure to start registration is reported the same way as a failed
                    // request.
                    initInAppPurchasesListener.onFailure(e);
                }
            }
        } else {
            purchaseController.init();
        }
    }

    /**
     * Get the subscription {@link Purchase}s
     * @return List<Purchase> all subscriptions available.
     */
    public List<Purchase> querySubscriptions() {
        ensureBillingEnabled();
        // This needs initializeInAppPurchases to have run first, since purchaseController is null
        // before that.
        return purchaseController.querySubscriptions();
    }

    /**
     * Get the purchases in a Mapping by productId
     * @return Map<String, PurchasedItem> a Map with the purchased item id as key and the purchase as value.
     */
    @Deprecated
    public Map<String, PurchasedItem> queryPurchasedItems() {
        ensureBillingEnabled();
        return purchaseController.queryPurchasedItems();
    }

    /**
     * Query the available in app products for a given list of SKUs.
     * @param skuList the list of SKUs to query
     * @return List<PurchaseItem> a list of purchase items
     */
    @Deprecated
    public List<PurchaseItem> queryAvailablePurchaseItems(ArrayList<String> skuList) {
        ensureBillingEnabled();
        return purchaseController.queryAvailablePurchaseItems(skuList);
    }

    /**
     * Triggers an asynchronous purchase for an in app or subscription product
     * @param activity Parenting that originated the purchase, required to display a google payments prompt
     * @param productSkuId the product SKU identifier to purchase (e.g. 'com.availablesku.subscription')
     * @throws IllegalStateException Thrown when billing features are disabled or no tracking id is available.
     */
    public void makePurchase(Activity activity, String productSkuId) throws IllegalStateException {
        ensureBillingEnabled();
        C1Logger.verbose("[makePurchase] start");

        // Purchases need a tracking id. One is stored once initializeInAppPurchases has registered
        // the device.
        if (this.getTrackingId() == null) {
            throw new IllegalStateException("No tracking Id available");
        }

        purchaseController.makePurchase(activity, productSkuId);
    }

    /**
     * Assigns the purchases to the current user.
     * @param userId the user id
     * @deprecated use {@link #assignPurchasesToUser}
     */
    @Deprecated
    public void registerUser(String userId) {
        ensureBillingEnabled();
        C1Logger.verbose("[registerUser] start");
        purchaseController.assignPurchasesToUser(getUserModel().getUserId());
    }

    /**
     * Clears the user of the purchase controller
     */
    public void clearUser() throws IllegalStateException{
        ensureBillingEnabled();
        C1Logger.verbose("[clearUser] start");
        purchaseController.clearUser();
    }

    /**
     * Destroys the {@link #purchaseController} if it is not null.
     * This should be called from the {@link Activity#onDestroy()}.
     */
    public void onDestroy() {
        // The lifecycle forwarders do nothing until initializeInAppPurchases has created a
        // controller.
        if (purchaseController != null) {
            purchaseController.onDestroy();
        }
    }

    /**
     * Forwards the activity result to the Google provider if one is present.
     * This should be called along with the {@link Activity#onActivityResult(int, int, Intent)}
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // This returns false whenever no Google provider is set, so the result is left to the
        // caller's own handling.
        return googleProvider != null && googleProvider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resumes the {@link #purchaseController} if it is not null.
     * This should be called from the {@link Activity#onResume()}.
     */
    public void onResume() {
        if (purchaseController != null) {
            purchaseController.onResume();
        }
    }

    /**
     * Pauses the {@link #purchaseController} if it is not null.
     * This should be called from the {@link Activity#onPause()}.
     */
    public void onPause() {
        if (purchaseController != null) {
            purchaseController.onPause();
        }
    }

    /**
     * Get the current {@link C1ConnectorSessionMode} by comparing it to the available session tokens.
     */
    public C1ConnectorSessionMode getSessionMode() {
        // The JWT takes priority: once one is set, the mode is JWT even if session tokens are
        // still stored.
        if (hasValue(getJSONWebToken())) {
            return C1ConnectorSessionMode.JWT;
        }

        // Either a global or a service session token is enough. The stored mode is then returned
        // as the last applySessionMode call left it.
        if (hasValue(getGlobalSessionToken()) || hasValue(getServiceSessionToken())) {
            return settings.getSessionMode();
        }

        // With no JWT and no session token the mode is UNDEFINED, whatever the settings hold.
        return C1ConnectorSessionMode.UNDEFINED;
    }

    private boolean hasValue(String value) {
        return !TextUtils.isEmpty(value);
    }

    private void applySessionMode(C1ConnectorSessionMode sessionMode) {
        settings.setSessionMode(sessionMode);
    }

    public C1ConnectorGoogleProvider getC1ConnectorGoogleProvider() {
        // This build always throws here; only the oauth flavor provides the provider.
        throw new UnsupportedOperationException(
                "This method is only supported in the " + OAUTH_FLAVOR + " flavor!");
    }

    public C1ConnectorAppleProvider getC1ConnectorAppleProvider() {
        throw new UnsupportedOperationException(
                "This method is only supported in the " + OAUTH_FLAVOR + " flavor!");
    }

    public void openSubscriptionDetails(String registeredSubscriptionSKUID) {
        String appId = settings.getAppId();

        // Construct the URL using the base URL from strings.xml
        String subscriptionDetailUrl = context.getString(R.string.subscription_detail_url, appId, registeredSubscriptionSKUID);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionDetailUrl));
            // context may be the application context, which is not an Activity. Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException error) {
            // When no app can handle the URL, only a log line is written and the caller gets no
            // error.
            Timber.i(error.getMessage());
        }
    }

    public void openSubscriptionOverview() {
        try {
            // The overview URL is a fixed resource string with no arguments.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.subscription_overview_url)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Timber.i(activityNotFoundException.getMessage());
        }
    }

    public UserModel getUserModel() {
        return modelContext.getUserModel();
    }

}
