/*
 * Wraps the connector's REST back ends behind one process-wide singleton: init builds a shared
 * OkHttp client with three header interceptors, a disk cache and 60-second timeouts, and from it
 * two Retrofit proxies, one for the API base URL and one for the CIP base URL. Most public methods
 * pick an endpoint, often by session mode where JWT mode drops the explicit user id, wrap the
 * Retrofit Call in a CommonAsyncTask from the injected factory and start it. Results reach the
 * caller through a WebServiceCallback. Session, ticket, registration, deletion and tracking
 * methods first wrap that callback so they can update the shared user model in ModelContext before
 * forwarding. init must run before getInstance, and the interceptors read settings and the user
 * model on every request.
 */
package com.prirovan.connector.sdk.remoting;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.prirovan.connector.sdk.datamodel.ApiOffer;
import com.prirovan.connector.sdk.datamodel.parameter.AssignPurchaseParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.BookmarkParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.ChangeLoginAliasParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.ChangeLoginParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.ChangePasswordParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.CreateGlobalSSOSessionParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.CreateGlobalSessionParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.CreateServiceSSOSessionParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.CreateServiceSessionParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.CreateServiceTicketParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.DeviceParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.EntitlementParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.ModifyUserOptinParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.MultipleUserPropertiesParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.OAuthLoginParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.RegisterPurchaseParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.RegisterUserParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.UserPropertyParameterInfo;
import com.prirovan.connector.sdk.datamodel.parameter.ValidateAppleSignInParameterInfo;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorFlushEventsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetContractorsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetEntitlementsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetInAppOffersResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetOptInResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetRecommendationResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetServiceTicketResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetUserInfoResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetUserMasterDataResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetUserStateResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorMatchingUserGroupsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorOAuthLoginResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorPurchaseResponse;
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
import com.prirovan.connector.sdk.datamodel.responses.C1ValidateAppleRefreshtokenResult;
import com.prirovan.connector.sdk.datamodel.responses.C1ValidateCockpitConfigurationResponse;
import com.prirovan.connector.sdk.logging.C1Logger;
import com.prirovan.connector.sdk.model.C1ConnectorHttpHeader;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.ModelContext;
import com.prirovan.connector.sdk.model.entity.ManagerEntity;
import com.prirovan.connector.sdk.model.entity.OptInEntity;
import com.prirovan.connector.sdk.model.entity.TrackEntity;
import com.prirovan.connector.sdk.model.entity.UserMasterEntity;
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProvider;
import com.prirovan.connector.sdk.util.DateJsonAdapter;
import com.prirovan.connector.sdk.util.DeviceDataUtil;
import com.prirovan.connector.sdk.web.NetworkSecurity;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * All endpoint methods return void and report only through the callback passed in, via onSuccess
 * with an ApiResponseStatus, onCancel or onFailure. Methods that switch on
 * settings.getSessionMode() handle every mode other than JWT in the default branch, and a null
 * session mode makes such a switch throw NullPointerException.
 */
public class WebService {

    /**
     * Set once by init and returned by getInstance; nothing in this class resets it, so the first
     * configuration stays for the life of the process.
     */
    private static WebService instance;
    /**
     * Retrofit proxy bound to settings.getApiBaseUrl(); used by nearly every endpoint method.
     */
    private C1Service service;
    /**
     * Retrofit proxy bound to settings.getCipBaseUrl(); used only for in-app offers, JSON
     * migration and purchase registration and assignment.
     */
    private C1CipService cipService;
    /**
     * Context captured at creation; supplies the cache directory and is handed to every task and
     * to DeviceDataUtil.
     */
    private Context context;
    /**
     * Read on each call and inside the interceptors, so session mode, headers and keys are taken
     * at request time; only the two base URLs are fixed once in the constructor.
     */
    private C1ConnectorSettings settings;
    /**
     * Holds the user model (tracking id, user id, JWT, tickets and session values) that the
     * wrapping callbacks update and that several requests read.
     */
    private ModelContext modelContext;
    /**
     * Passed to every task, and its getTime() value is handed to NetworkSecurity.generateHeader
     * for each request.
     */
    private C1ConnectorTimeProvider timeProvider;
    /**
     * Creates the CommonAsyncTask that runs each Retrofit Call and reports back through a
     * WebServiceCallback.
     */
    private CommonAsyncTaskFactory taskFactory;

    /**
     * Builds the whole network stack once; it is private so creation goes through init. OkHttp
     * runs application interceptors in the order they were added: network security, then JWT, then
     * custom headers.
     */
    private WebService(
            Context context,
            C1ConnectorSettings settings,
            ModelContext modelContext,
            C1ConnectorTimeProvider timeProvider,
            CommonAsyncTaskFactory taskFactory
    ) {
        this.context = context;
        this.modelContext = modelContext;
        this.settings = settings;
        this.timeProvider = timeProvider;
        this.taskFactory = taskFactory;

        // Date values in request and response bodies are converted by DateJsonAdapter; all other
        // types use Moshi's defaults.
        Moshi moshi = new Moshi.Builder()
                .add(Date.class, new DateJsonAdapter())
                .build();

        // The response cache lives in an HttpCache subfolder of the app's cache directory and is
        // capped at 10 * 1024 * 1024 = 10,485,760 bytes.
        File httpCacheDirectory = new File(context.getCacheDir().getAbsolutePath(), "HttpCache");
        Cache cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024); // 10 MiB

        // Each helper only registers an interceptor; none reads settings here, because the
        // interceptors query settings and the user model when a request actually runs.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        addNetworkSecurityInterceptor(okHttpClientBuilder);
        addJwtInterceptor(okHttpClientBuilder);
        addCustomHeadersInterceptor(okHttpClientBuilder);

        // Connect, read and write timeouts are each 60 seconds; this one client, cache and
        // interceptor chain is shared by both Retrofit services.
        OkHttpClient client =
                okHttpClientBuilder
                        .cache(cache)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();

        // The builder is reused for both services: each build() snapshots the base URL set just
        // before it, so api keeps the API base URL even after the builder's base URL is changed to
        // the CIP one.
        Retrofit.Builder builder = new Retrofit
                .Builder()
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(client);

        Retrofit api = builder.baseUrl(settings.getApiBaseUrl()).build();
        Retrofit cip = builder.baseUrl(settings.getCipBaseUrl()).build();

        // Both proxies are created eagerly here, and their endpoint paths resolve against their
        // own base URL.
        this.service = api.create(C1Service.class);
        this.cipService = cip.create(C1CipService.class);
    }

    /**
     * Returns the instance created by init and throws NullPointerException with an explanatory
     * message if init has not run yet.
     */
    public static WebService getInstance() {
        if (instance == null) {
            throw new NullPointerException("Instance is not initialized");
        }
        return instance;
    }

    /**
     * Creates the singleton on the first call and returns the existing one on every later call,
     * ignoring the arguments passed then. Only context is null-checked, and only on that first
     * call; synchronized keeps two concurrent first calls from building two clients.
     */
    public static synchronized WebService init(Context context, C1ConnectorSettings settings, ModelContext modelContext, C1ConnectorTimeProvider timeProvider, CommonAsyncTaskFactory taskFactory) {
        if (instance == null) {
            if (context == null) {
                throw new NullPointerException("Context can not be null");
            }
            instance = new WebService(context, settings, modelContext, timeProvider, taskFactory);
        }
        return instance;
    }

    /**
     * Sends a batch of user properties for a store. In JWT mode the userId argument is not used
     * and the JWT variant of the endpoint is called; the parsed C1UserPropertyResponse array goes
     * to callback unchanged.
     */
    public void addMultipleUserProperties(String userId, String storeId, MultipleUserPropertiesParameterInfo parameterInfo, final WebServiceCallback<C1UserPropertyResponse[]> callback) {
        Call<C1UserPropertyResponse[]> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.addMultipleUserProperties(userId, storeId, parameterInfo);
                break;
            case JWT:
                call = service.addMultipleUserPropertiesJwt(storeId, parameterInfo);
                break;
        }
        CommonAsyncTask<C1UserPropertyResponse[]> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Single-property counterpart of addMultipleUserProperties with the same rule: userId is sent
     * only outside JWT mode.
     */
    public void addUserProperty(String userId, final String storeId, UserPropertyParameterInfo parameterInfo, final WebServiceCallback<C1UserPropertyResponse> callback) {
        Call<C1UserPropertyResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.addUserProperty(userId, storeId, parameterInfo);
                break;
            case JWT:
                call = service.addUserPropertyJwt(storeId, parameterInfo);
                break;
        }
        CommonAsyncTask<C1UserPropertyResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Attaches a property to a tracking id instead of a user; there is no JWT variant, so session
     * mode is not consulted.
     */
    public void addUserPropertyToTrackingId(String trackingId, String storeId, UserPropertyParameterInfo parameterInfo, final WebServiceCallback<Void> callback) {
        Call<Void> call = service.addUserPropertyToTrackingId(trackingId, storeId, parameterInfo);
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Delegates to assignPurchase with a null transactionId; receipt is converted with toString(),
     * so a null receipt throws NullPointerException before any request is made.
     */
    public void assignPurchasesToUser(String userToken, String storeId, String sessionToken, String productId, CharSequence receipt, final WebServiceCallback<C1ConnectorPurchaseResponse> callback) {
        assignPurchase(userToken, storeId, sessionToken, productId, null, receipt.toString(), callback);
    }

    /**
     * Starts a global SSO session. Outside JWT mode, mode is sent as given with the flag false; in
     * JWT mode the stored JWT takes mode's constructor slot and the flag is true. The wrapper
     * changes the user model only when status is OK, yet the caller's onSuccess runs for every
     * status the task reports as success.
     */
    public void createGlobalSSOSession(String mode, String ssoToken, String trackingId, String origin, String ip, final WebServiceCallback<C1ConnectorSSOSessionResponse> callback) {
        CreateGlobalSSOSessionParameterInfo info;
        switch (settings.getSessionMode()) {
            default:
                info = new CreateGlobalSSOSessionParameterInfo(mode, ssoToken, trackingId, origin, ip, false);
                break;
            case JWT:
                info = new CreateGlobalSSOSessionParameterInfo(modelContext.getUserModel().getJwt(), ssoToken, trackingId, origin, ip, true);
                break;
        }
        // The endpoint is the same in both modes; only the parameter object differs.
        Call<C1ConnectorSSOSessionResponse> call = service.externalssoCreateGlobalSSOSession(info);
        CommonAsyncTask<C1ConnectorSSOSessionResponse> task = taskFactory.create(
                call, timeProvider, settings, context, new WebServiceCallback<C1ConnectorSSOSessionResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorSSOSessionResponse data) {
                        // On OK, values tied to an earlier session are removed before the new
                        // session id and user id are written, so the old login ticket, service
                        // ticket and service session id do not remain beside the new session id.
                        if (status == ApiResponseStatus.OK) {
                            modelContext.getUserModel().delete(
                                    "login_ticket",
                                    "service_ticket",
                                    "session_service_id"
                            );
                            modelContext.getUserModel().setSessionId(data.getSession_id());
                            modelContext.getUserModel().setUserId(data.getUser_id());
                            C1Logger.verbose("globalSessionToken set. Resetting obsolete loginTicket, serviceSessionTicket, serviceSessionToken.");
                        }
                        callback.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
        task.executeTask();
    }

    /**
     * Creates a global session from the login ticket, credentials, tracking id, origin and IP
     * given; all arguments go into a single parameter object and there is no JWT variant.
     */
    public void createGlobalSession(String loginTicket, String login, String password, String trackingId, String origin, String ip, Boolean isFirst, final WebServiceCallback<C1ConnectorSessionResponse> callback) {
        Call<C1ConnectorSessionResponse> call = service.authCreateGlobalSession(
                new CreateGlobalSessionParameterInfo(loginTicket, login, password, trackingId, origin, ip, isFirst)
        );
        CommonAsyncTask<C1ConnectorSessionResponse> task = taskFactory.create(
                call, timeProvider, settings, context, new WebServiceCallback<C1ConnectorSessionResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorSessionResponse data) {
                        // Same cleanup as for SSO sessions, but the id is read from the nested
                        // session object and no user id is stored here.
                        if (status == ApiResponseStatus.OK) {
                            modelContext.getUserModel().delete(
                                    "login_ticket",
                                    "service_ticket",
                                    "session_service_id"
                            );
                            modelContext.getUserModel().setSessionId(data.getSession().getId());
                            C1Logger.verbose("globalSessionToken set. Resetting obsolete loginTicket, serviceSessionTicket, serviceSessionToken.");
                        }
                        callback.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
        task.executeTask();
    }

    /**
     * Requests a login ticket and stores it in the user model before forwarding; unlike the
     * session methods there is no status check, so whatever a success response holds is stored.
     */
    public void createLoginTicket(final WebServiceCallback<C1ConnectorGetLoginTicketResponse> callback) {
        Call<C1ConnectorGetLoginTicketResponse> call = service.authCreateLoginTicket();
        CommonAsyncTask<C1ConnectorGetLoginTicketResponse> task = taskFactory.create(
                call, timeProvider, settings, context, new WebServiceCallback<C1ConnectorGetLoginTicketResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorGetLoginTicketResponse data) {
                        modelContext.getUserModel().setLoginTicket(data.getLogin_ticket());
                        callback.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
        task.executeTask();
    }

    /**
     * Creates an SSO session for targetServiceId. The String parameter named callback is request
     * data placed in the parameter object; the result listener is callback1. In JWT mode the
     * stored JWT replaces userId and the flag is true; targetServiceId and sessionToken are also
     * passed to the endpoint directly.
     */
    public void createServiceSSOSession(String targetServiceId, String userId, String serviceId, String sessionToken, String callback, String state, String serviceUrl, final WebServiceCallback<C1ConnectorSSOSessionResponse> callback1) {
        CreateServiceSSOSessionParameterInfo info;
        switch (settings.getSessionMode()) {
            default:
                info = new CreateServiceSSOSessionParameterInfo(userId, serviceId, sessionToken, callback, state, serviceUrl, false);
                break;
            case JWT:
                info = new CreateServiceSSOSessionParameterInfo(modelContext.getUserModel().getJwt(), serviceId, sessionToken, callback, state, serviceUrl, true);
                break;
        }
        Call<C1ConnectorSSOSessionResponse> call = service.externalssoCreateServiceSSOSession(targetServiceId, sessionToken, info);
        CommonAsyncTask<C1ConnectorSSOSessionResponse> task = taskFactory.create(
                call, timeProvider, settings, context, new WebServiceCallback<C1ConnectorSSOSessionResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorSSOSessionResponse data) {
                        // On OK only the service ticket is dropped and the global session stays;
                        // the service session id is stored on modelContext itself, while the user
                        // id goes to the user model.
                        if (status == ApiResponseStatus.OK) {
                            modelContext.getUserModel().delete(
                                    "service_ticket"
                            );
                            modelContext.setSessionServiceId(data.getService());
                            modelContext.getUserModel().setUserId(data.getUser_id());
                            C1Logger.verbose("serviceSessionToken was set. Resetting obsolete serviceSessionTicket.");
                        }
                        callback1.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback1.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback1.onFailure(e);
                    }
                });
        task.executeTask();
    }

    /**
     * Non-SSO service session; the String callback is again request data and callback1 the
     * listener. There is no JWT variant and no status check: any success response updates the
     * model, reading the session id and the user id from nested session objects.
     */
    public void createServiceSession(String serviceId, String connectorName, String connectorSessionId, String globalSessionToken, String callback, final WebServiceCallback<C1ConnectorSessionResponse> callback1) {
        Call<C1ConnectorSessionResponse> call = service.authCreateServiceSession(new CreateServiceSessionParameterInfo(serviceId, connectorName, connectorSessionId, globalSessionToken, callback));
        CommonAsyncTask<C1ConnectorSessionResponse> task = taskFactory.create(
                call, timeProvider, settings, context, new WebServiceCallback<C1ConnectorSessionResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorSessionResponse data) {
                        modelContext.getUserModel().delete(
                                "service_ticket"
                        );
                        modelContext.setSessionServiceId(data.getSession().getId());
                        modelContext.getUserModel().setUserId(data.getSession().getUser().getId());
                        C1Logger.verbose("serviceSessionToken was set. Resetting obsolete serviceSessionTicket.");
                        callback1.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback1.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback1.onFailure(e);
                    }
                });
        task.executeTask();
    }

    /**
     * Issues a service ticket for the given global session and stores it in the user model on
     * every success response before forwarding.
     */
    public void createServiceTicket(String serviceId, String connectorName, String connectorSessionId, String globalSessionToken, String callback, final WebServiceCallback<C1ConnectorGetServiceTicketResponse> callback1) {
        Call<C1ConnectorGetServiceTicketResponse> call = service.authCreateServiceTicket(
                new CreateServiceTicketParameterInfo(serviceId, connectorName, connectorSessionId, globalSessionToken, callback));
        CommonAsyncTask<C1ConnectorGetServiceTicketResponse> task = taskFactory.create(
                call, timeProvider, settings, context, new WebServiceCallback<C1ConnectorGetServiceTicketResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorGetServiceTicketResponse data) {
                        modelContext.getUserModel().setServiceTicket(data.getService_ticket());
                        callback1.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback1.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback1.onFailure(e);
                    }
                });
        task.executeTask();
    }

    /**
     * Creates a bookmark; documentId travels in a BookmarkParameterInfo body while the bookmark
     * string is a separate argument. userId is sent only outside JWT mode.
     */
    public void createUserBookmark(String userId, String storeId, String bookmark, String documentId, final WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userAddBookmark(userId, storeId, bookmark, new BookmarkParameterInfo(documentId));
                break;
            case JWT:
                call = service.userAddBookmarkJwt(storeId, bookmark, new BookmarkParameterInfo(documentId));
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Removes one contractor by id; the JWT variant omits userId.
     */
    public void deleteContractor(String userId, String contractorId, final WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.deleteContractor(userId, contractorId);
                break;
            case JWT:
                call = service.deleteContractorJwt(contractorId);
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Removes all of the user's contractors with a single request.
     */
    public void deleteContractors(String userId, final WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.deleteContractors(userId);
                break;
            case JWT:
                call = service.deleteContractorsJwt();
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Deletes the user's account. Only when the server answers OK does the wrapper clear the user
     * model except for the tracking id, so generateTrackingId and updateDeviceForService can still
     * use the stored tracking id afterwards.
     */
    public void deleteUser(String userId, final WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userAccountDelete(userId);
                break;
            case JWT:
                call = service.userAccountDeleteJwt();
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, new WebServiceCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, Void data) {
                        if (status == ApiResponseStatus.OK) {
                            modelContext.getUserModel().deleteExceptTrackingId();
                            C1Logger.verbose("userId was reset. "
                                            + "Resetting loginTicket, globalSessionToken, serviceSessionTicket, serviceSessionToken as well."
                            );
                        }
                        callback.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                }
        );
        task.executeTask();
    }

    /**
     * Unlike createUserBookmark, documentId is passed directly instead of inside a body.
     */
    public void deleteUserBookmark(String userId, String storeId, String bookmark, String documentId, final WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userDeleteBookmark(userId, storeId, bookmark, documentId);
                break;
            case JWT:
                call = service.userDeleteBookmarkJwt(storeId, bookmark, documentId);
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * The field to delete is named by the lowercased toString() of the UserMasterEntity.Data
     * entry, the same key scheme used by getUserMasterdataValue and updateUserMasterData.
     */
    public void deleteUserMasterdataValue(String userId, UserMasterEntity.Data data, final WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userDeleteMasterDataValue(userId, data.toString().toLowerCase());
                break;
            case JWT:
                call = service.userDeleteMasterDataValueJwt(data.toString().toLowerCase());
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Deletes one named property in the store scope; userId is sent only outside JWT mode.
     */
    public void deleteUserProperty(String userId, String storeId, String propertyName, final WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.deleteUserProperty(userId, storeId, propertyName);
                break;
            case JWT:
                call = service.deleteUserPropertyJwt(storeId, propertyName);
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * If a tracking id is stored, onSuccess is called synchronously on the caller's thread with
     * status OK and no request is made. Only when the stored value is null or empty does it ask
     * the server for one, with a new Object() as the body, and store the returned id before
     * forwarding.
     */
    public void generateTrackingId(final WebServiceCallback<C1ConnectorTrackingIdResponse> callback) {
        String trackingId = modelContext.getUserModel().getTrackingId();
        if (!TextUtils.isEmpty(trackingId)) {
            callback.onSuccess(ApiResponseStatus.OK, new C1ConnectorTrackingIdResponse(trackingId));
        } else {
            Call<C1ConnectorTrackingIdResponse> call = service.trackingGenerateId(new Object());
            CommonAsyncTask<C1ConnectorTrackingIdResponse> task = taskFactory.create(
                    call, timeProvider, settings, context,
                    new WebServiceCallback<C1ConnectorTrackingIdResponse>() {
                        @Override
                        public void onSuccess(ApiResponseStatus status, C1ConnectorTrackingIdResponse data) {
                            // The id is stored on every success response, which makes later calls
                            // to this method and to registerDeviceForService return it without a
                            // request.
                            modelContext.getUserModel().setTrackingId(data.getTracking_id());
                            callback.onSuccess(status, data);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(e);
                        }
                    });
            task.executeTask();
        }
    }

    /**
     * Fetches all properties for the store as an array; userId is sent only outside JWT mode.
     */
    public void getAllUserProperties(String userId, String storeId, final WebServiceCallback<C1UserPropertyResponse[]> callback) {
        Call<C1UserPropertyResponse[]> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.getAllUserProperties(userId, storeId);
                break;
            case JWT:
                call = service.getAllUserPropertiesJwt(storeId);
                break;
        }
        CommonAsyncTask<C1UserPropertyResponse[]> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Goes to the CIP service; trackingOrUserId is passed as given, with no session-mode switch.
     */
    public void getAvailableInAppOffers(String storeId, String trackingOrUserId, WebServiceCallback<C1ConnectorGetInAppOffersResponse> callback) {
        Call<C1ConnectorGetInAppOffersResponse> call = cipService.getAvailableInAppOffers(storeId, trackingOrUserId);
        CommonAsyncTask<C1ConnectorGetInAppOffersResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Builds the parameter map for a recommendation request from idType. USER ids are sent as
     * user_id, except in JWT mode where the stored JWT is sent as jwt and id is ignored; CMS and
     * TRACKING map to cms_id and tracking_id. A null idType makes the switch throw
     * NullPointerException.
     */
    public void getContentRecommendations(String serviceId, String id, IdType idType, WebServiceCallback<C1ConnectorGetRecommendationResponse> callback) {
        Map<String, String> params = new HashMap<>();
        switch (idType) {
            // The USER case starts its own request inside the nested switch and then returns, so
            // it never reaches the shared request code after the outer switch.
            case USER:
                switch (settings.getSessionMode()) {
                    default:
                        params.put("user_id", id);
                        Call<C1ConnectorGetRecommendationResponse> call = service.getContentRecommendation(serviceId, params);
                        CommonAsyncTask<C1ConnectorGetRecommendationResponse> task = taskFactory.create(
                                call, timeProvider, settings, context, callback);
                        task.executeTask();
                        break;
                    case JWT:
                        params.put("jwt", modelContext.getUserModel().getJwt());
                        Call<C1ConnectorGetRecommendationResponse> callJWT = service.getContentRecommendation(serviceId, params);
                        CommonAsyncTask<C1ConnectorGetRecommendationResponse> taskJWT = taskFactory.create(
                                callJWT, timeProvider, settings, context, callback);
                        taskJWT.executeTask();
                        break;

                }
                // Without this return the USER case would fall through into CMS, add cms_id as
                // well, and start a second request.
                return;
            case CMS:
                params.put("cms_id", id);
                break;
            case TRACKING:
                params.put("tracking_id", id);
                break;
        }

        // Reached only for CMS and TRACKING, with params holding exactly one entry; for example,
        // CMS with id "42" sends {cms_id=42}.
        Call<C1ConnectorGetRecommendationResponse> call = service.getContentRecommendation(serviceId, params);
        CommonAsyncTask<C1ConnectorGetRecommendationResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Lists the user's contractors; JWT mode calls the variant without userId.
     */
    public void getContractors(String userId, WebServiceCallback<C1ConnectorGetContractorsResponse> callback) {
        Call<C1ConnectorGetContractorsResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.getContractors(userId);
                break;
            case JWT:
                call = service.getContractorsJwt();
                break;
        }
        CommonAsyncTask<C1ConnectorGetContractorsResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Convenience overload that passes null params, which the full overload turns into an empty
     * map.
     */
    public void getEntitlements(String userToken, WebServiceCallback<C1ConnectorGetEntitlementsResponse> callback) {
        getEntitlements(userToken, null, callback);
    }

    /**
     * Tracking-id counterpart of the two-argument getEntitlements, also passing null params.
     */
    public void getEntitlementsByTrackingId(String trackingId, WebServiceCallback<C1ConnectorGetEntitlementsResponse> callback) {
        getEntitlementsByTrackingId(trackingId, null, callback);
    }

    /**
     * The tracking id comes from the user model, not from the caller; a fresh map is created per
     * call because fetchMatchingUserGroups adds entries to it.
     */
    public void getMatchingUserGroupActionsForTrackingId(ActionType actionType, String parameter, WebServiceCallback<C1ConnectorMatchingUserGroupsResponse> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("tracking_id", modelContext.getUserModel().getTrackingId());
        fetchMatchingUserGroups(params, actionType, parameter, callback);
    }

    /**
     * Identifies the user by the stored user id outside JWT mode and by the stored JWT in JWT
     * mode; fetchMatchingUserGroups then completes the map and sends it.
     */
    public void getMatchingUserGroupActionsForUser(ActionType actionType, String parameter, WebServiceCallback<C1ConnectorMatchingUserGroupsResponse> callback) {
        Map<String, String> params = new HashMap<>();
        switch (settings.getSessionMode()) {
            default:
                params.put("user_id", modelContext.getUserModel().getUserId());
                break;
            case JWT:
                params.put("jwt", modelContext.getUserModel().getJwt());
                break;
        }
        fetchMatchingUserGroups(params, actionType, parameter, callback);
    }

    /**
     * Fetches offers of the given type from the API service; there is no session-mode switch.
     */
    public void getOffers(String offerType, WebServiceCallback<ApiOffer[]> callback) {
        Call<ApiOffer[]> call = service.offerGet(offerType);
        CommonAsyncTask<ApiOffer[]> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Account-wide state; the overload below with a serviceId asks for one service's state
     * instead.
     */
    public void getUserAccountState(String userId, final WebServiceCallback<C1ConnectorGetUserStateResponse> callback) {
        Call<C1ConnectorGetUserStateResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userAccountGetState(userId);
                break;
            case JWT:
                call = service.userAccountGetStateJwt();
                break;
        }
        CommonAsyncTask<C1ConnectorGetUserStateResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Service-scoped account state through the userAccountServiceGetState endpoints; userId is
     * sent only outside JWT mode.
     */
    public void getUserAccountState(String userId, String serviceId, final WebServiceCallback<C1ConnectorGetUserStateResponse> callback) {
        Call<C1ConnectorGetUserStateResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userAccountServiceGetState(userId, serviceId);
                break;
            case JWT:
                call = service.userAccountServiceGetStateJwt(serviceId);
                break;
        }
        CommonAsyncTask<C1ConnectorGetUserStateResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Reads bookmarks for the store and document; userId is sent only outside JWT mode.
     */
    public void getUserBookmarks(String userId, String storeId, String documentId, WebServiceCallback<C1GetBookmarksResponse[]> callback) {
        Call<C1GetBookmarksResponse[]> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userGetBookmarks(userId, storeId, documentId);
                break;
            case JWT:
                call = service.userGetBookmarksJwt(storeId, documentId);
                break;
        }
        CommonAsyncTask<C1GetBookmarksResponse[]> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * infoType selects the requested information and is passed through unchanged in both modes.
     */
    public void getUserInfo(String userId, String infoType, WebServiceCallback<C1ConnectorGetUserInfoResponse> callback) {
        Call<C1ConnectorGetUserInfoResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userGetInfo(userId, infoType);
                break;
            case JWT:
                call = service.userGetInfoJwt(infoType);
                break;
        }
        CommonAsyncTask<C1ConnectorGetUserInfoResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Turns the existence check into a boolean. Any success response yields true, whatever its
     * body; a WebServiceException with status 404 is reported as onSuccess with OK and false;
     * every other failure is forwarded unchanged.
     */
    public void getUserIsBookmarked(String userId, String storeId, String bookmark, String documentId, WebServiceCallback<C1IsBookmarkedResponse> callback) {
        Call<C1IsBookmarkedResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userIsBookmarked(userId, storeId, bookmark, documentId);
                break;
            case JWT:
                call = service.userIsBookmarkedJwt(storeId, bookmark, documentId);
                break;
        }
        CommonAsyncTask<C1IsBookmarkedResponse> task = taskFactory.create(call, timeProvider, settings, context, new WebServiceCallback<C1IsBookmarkedResponse>() {
            @Override
            public void onSuccess(ApiResponseStatus status, C1IsBookmarkedResponse data) {
                callback.onSuccess(status, new C1IsBookmarkedResponse(true));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(Exception e) {
                // The instanceof check keeps other exception types on the failure path; only a
                // server 404 is read as "not bookmarked".
                if ((e instanceof WebServiceException) && ((WebServiceException) e).status == 404) {
                    callback.onSuccess(ApiResponseStatus.OK, new C1IsBookmarkedResponse(false));
                } else {
                    callback.onFailure(e);
                }
            }
        });
        task.executeTask();
    }

    /**
     * Fetches the user's login information; JWT mode calls the variant without userId.
     */
    public void getUserLoginInfo(String userId, WebServiceCallback<C1ConnectorUserLoginNameResponse> callback) {
        Call<C1ConnectorUserLoginNameResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userLoginGetInfo(userId);
                break;
            case JWT:
                call = service.userLoginGetInfoJwt();
                break;
        }
        CommonAsyncTask<C1ConnectorUserLoginNameResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Fetches all master data for the user; userId is sent only outside JWT mode.
     */
    public void getUserMasterdata(String userId, WebServiceCallback<C1ConnectorGetUserMasterDataResponse> callback) {
        Call<C1ConnectorGetUserMasterDataResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userGetMasterData(userId);
                break;
            case JWT:
                call = service.userGetMasterDataJwt();
                break;
        }
        CommonAsyncTask<C1ConnectorGetUserMasterDataResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Fetches one master-data value, keyed as in deleteUserMasterdataValue.
     */
    public void getUserMasterdataValue(String userId, UserMasterEntity.Data data, WebServiceCallback<C1ConnectorGetUserMasterDataResponse> callback) {
        Call<C1ConnectorGetUserMasterDataResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userGetMasterDataValue(userId, data.toString().toLowerCase());
                break;
            case JWT:
                call = service.userGetMasterDataValueJwt(data.toString().toLowerCase());
                break;
        }
        CommonAsyncTask<C1ConnectorGetUserMasterDataResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Turns each Retrieve into one map entry; when two retrieves share a key the later value wins,
     * and an empty array sends an empty map. A null array throws NullPointerException in the loop.
     */
    public void getUserOptIns(String userId, OptInEntity.Retrieve[] retrieves, WebServiceCallback<C1ConnectorGetOptInResponse[]> callback) {
        Map<String, String> query = new HashMap<>();
        for (OptInEntity.Retrieve r : retrieves) {
            query.put(r.getKey(), r.getValue());
        }
        Call<C1ConnectorGetOptInResponse[]> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userOptInGet(userId, query);
                break;
            case JWT:
                call = service.userOptInGetJwt(query);
                break;
        }
        CommonAsyncTask<C1ConnectorGetOptInResponse[]> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Reads one named property in the store scope; userId is sent only outside JWT mode.
     */
    public void getUserProperty(String userId, String storeId, String userPropertyName, WebServiceCallback<C1UserPropertyResponse> callback) {
        Call<C1UserPropertyResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.getUserProperty(userId, storeId, userPropertyName);
                break;
            case JWT:
                call = service.getUserPropertyJwt(storeId, userPropertyName);
                break;
        }
        CommonAsyncTask<C1UserPropertyResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Reads a property stored against a tracking id; there is no JWT variant.
     */
    public void getUserPropertyForTrackingId(String trackingId, String storeId, String userPropertyName, WebServiceCallback<C1UserPropertyResponse> callback) {
        Call<C1UserPropertyResponse> call = service.getUserPropertyForTrackingId(trackingId, storeId, userPropertyName);
        CommonAsyncTask<C1UserPropertyResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Lists the documents the user has read in the store.
     */
    public void getUserReadDocuments(String userId, String storeId, WebServiceCallback<C1GetUserReadDocumentsResponse[]> callback) {
        Call<C1GetUserReadDocumentsResponse[]> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userGetReadDocuments(userId, storeId);
                break;
            case JWT:
                call = service.userGetReadDocumentsJwt(storeId);
                break;
        }
        CommonAsyncTask<C1GetUserReadDocumentsResponse[]> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Google sign-in: the provider name is fixed to "google", and the stored tracking id plus
     * origin and IP from settings are added to the request. The response is forwarded without
     * touching the user model.
     */
    public void oAuthLogin(String oauthToken, String oauthServiceName, final WebServiceCallback<C1ConnectorOAuthLoginResponse> callback) {
        OAuthLoginParameterInfo info = new OAuthLoginParameterInfo("google", oauthToken, oauthServiceName, modelContext.getUserModel().getTrackingId(), settings.getOrigin(), settings.getIp());
        Call<C1ConnectorOAuthLoginResponse> call = service.oauthSigning(info);
        CommonAsyncTask<C1ConnectorOAuthLoginResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Apple counterpart of oAuthLogin, with provider "apple" and the first and last name added to
     * the same parameter object.
     */
    public void oAuthLoginApple(String oauthToken, String oauthServiceName, String firstname, String lastname, final WebServiceCallback<C1ConnectorOAuthLoginResponse> callback) {
        OAuthLoginParameterInfo info = new OAuthLoginParameterInfo("apple", oauthToken, oauthServiceName, modelContext.getUserModel().getTrackingId(), settings.getOrigin(), settings.getIp(), firstname, lastname);
        Call<C1ConnectorOAuthLoginResponse> call = service.oauthSigning(info);
        CommonAsyncTask<C1ConnectorOAuthLoginResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Posts jsonData as given to the CIP service together with oauthToken; the body is neither
     * parsed nor checked here.
     */
    public void postMigrationJsonData(String oauthToken, String jsonData, final WebServiceCallback<Void> callback) {
        Call<Void> call = cipService.migrateJsonData(oauthToken, jsonData);
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Same short-circuit as generateTrackingId: a stored tracking id is returned synchronously
     * with OK and no request. Otherwise the device parameters go to the service named by
     * parameterInfo.getServiceId(), and the returned tracking id is stored before forwarding.
     */
    public void registerDeviceForService(DeviceParameterInfo parameterInfo, final WebServiceCallback<C1ConnectorTrackingIdResponse> callback) {
        String trackingId = modelContext.getUserModel().getTrackingId();
        if (!TextUtils.isEmpty(trackingId)) {
            callback.onSuccess(ApiResponseStatus.OK, new C1ConnectorTrackingIdResponse(trackingId));
        } else {
            Call<C1ConnectorTrackingIdResponse> call = service.trackingGenerateIdForDevice(parameterInfo.getServiceId(), parameterInfo);
            CommonAsyncTask<C1ConnectorTrackingIdResponse> task = taskFactory.create(
                    call, timeProvider, settings, context,
                    new WebServiceCallback<C1ConnectorTrackingIdResponse>() {
                        @Override
                        public void onSuccess(ApiResponseStatus status, C1ConnectorTrackingIdResponse data) {
                            modelContext.getUserModel().setTrackingId(data.getTracking_id());
                            callback.onSuccess(status, data);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(e);
                        }
                    });
            task.executeTask();
        }
    }

    /**
     * Registers a store purchase with the CIP service. In JWT mode the stored JWT takes
     * userToken's place and the last flag is true; every other argument, including userId and
     * sessionToken, is sent in both modes.
     */
    public void registerPurchase(String userToken, String serviceId, String trackingId, String sessionToken, String productId, String transactionId, String receipt, String userId, String language, final WebServiceCallback<C1ConnectorPurchaseResponse> callback) {
        RegisterPurchaseParameterInfo parameterInfo;
        switch (settings.getSessionMode()) {
            default:
                parameterInfo = new RegisterPurchaseParameterInfo(productId, serviceId, transactionId, receipt, trackingId, userId, sessionToken, userToken, language, false);
                break;
            case JWT:
                parameterInfo = new RegisterPurchaseParameterInfo(productId, serviceId, transactionId, receipt, trackingId, userId, sessionToken, modelContext.getUserModel().getJwt(), language, true);
                break;
        }
        Call<C1ConnectorPurchaseResponse> call = cipService.purchaseRegister(parameterInfo);
        CommonAsyncTask<C1ConnectorPurchaseResponse> task = taskFactory.create(call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Registers a new user from the given fields. On any success response the wrapper clears the
     * user model except the tracking id and then stores the new user's id, so session data from
     * before does not remain next to the new user.
     */
    public void registerUser(String userId, String email, String alias, String password, String trackingId, String ip, String locale, Long timestamp, String extraInfo, Boolean activateGlobally, final WebServiceCallback<C1ConnectorRegisterUserResponse> callback) {
        Call<C1ConnectorRegisterUserResponse> call = service.userRegister(new RegisterUserParameterInfo(userId, email, alias, password, trackingId, ip, locale, timestamp, extraInfo));
        CommonAsyncTask<C1ConnectorRegisterUserResponse> task = taskFactory.create(
                call, timeProvider, settings, context, new WebServiceCallback<C1ConnectorRegisterUserResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorRegisterUserResponse data) {
                        modelContext.getUserModel().deleteExceptTrackingId();
                        modelContext.getUserModel().setUserId(data.getUser().getId());
                        C1Logger.verbose("userId was set. Resetting obsolete loginTicket, globalSessionToken, serviceSessionTicket, serviceSessionToken.");
                        callback.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
        task.executeTask();
    }

    /**
     * Writes opt-ins in one request; in this signature the callback comes before params. JWT mode
     * omits userId.
     */
    public void setUserOptIns(String userId, WebServiceCallback<Void> callback, ModifyUserOptinParameterInfo[] params) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userOptInSet(userId, params);
                break;
            case JWT:
                call = service.userOptInSetJwt(params);
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Ends the global SSO session for mode. Like the other terminate calls that clear local state
     * it uses the factory overload taking 404; on OK the user model is cleared except for the
     * tracking id.
     */
    public void terminateGlobalSSOSession(String mode, final WebServiceCallback<Void> callback) {
        Call<Void> call = service.externalssoTerminateGlobalSSOSessions(mode);
        CommonAsyncTask<Void> task = taskFactory.create(
                call, 404, timeProvider, settings, context, new WebServiceCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, Void data) {
                        if (status == ApiResponseStatus.OK) {
                            modelContext.getUserModel().deleteExceptTrackingId();
                            C1Logger.verbose("globalSessionToken was reset. Resetting "
                                            + "loginTicket, serviceSessionTicket, serviceSessionToken, userId as well."
                            );
                        }
                        callback.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                }
        );
        task.executeTask();
    }

    /**
     * Ends the global session named by globalSessionToken, with the same 404 overload and the same
     * clearing on OK as terminateGlobalSSOSession.
     */
    public void terminateGlobalSession(String globalSessionToken, final WebServiceCallback<Void> callback) {
        Call<Void> call = service.authTerminateGlobalSessions(globalSessionToken);
        CommonAsyncTask<Void> task = taskFactory.create(
                call, 404, timeProvider, settings, context, new WebServiceCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, Void data) {
                        if (status == ApiResponseStatus.OK) {
                            modelContext.getUserModel().deleteExceptTrackingId();
                            C1Logger.verbose("globalSessionToken was reset. Resetting "
                                            + "loginTicket, serviceSessionTicket, serviceSessionToken, userId as well."
                            );
                        }
                        callback.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                }
        );
        task.executeTask();
    }

    /**
     * Calls the same endpoint as terminateGlobalSession but hands the callback straight to the
     * plain factory overload, so the local user model is left unchanged whatever the result.
     */
    public void terminateRemoteGlobalSession(String sessionToken, final WebServiceCallback<Void> weakCallback) {
        Call<Void> call = service.authTerminateGlobalSessions(sessionToken);
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, weakCallback);
        task.executeTask();
    }

    /**
     * Ends one service SSO session; on OK only the service session id and service ticket are
     * removed, leaving the global session, user id and tracking id in place.
     */
    public void terminateServiceSSOSession(String serviceId, String sessionId, final WebServiceCallback<Void> callback) {
        Call<Void> call = service.externalssoTerminateServiceSSOSession(serviceId, sessionId);
        CommonAsyncTask<Void> task = taskFactory.create(
                call, 404, timeProvider, settings, context, new WebServiceCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, Void data) {
                        if (status == ApiResponseStatus.OK) {
                            modelContext.getUserModel().delete(
                                    "session_service_id",
                                    "service_ticket"
                            );
                            C1Logger.verbose("serviceSessionToken was reset. "
                                            + "Resetting serviceSessionTicket as well."
                            );
                        }
                        callback.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                }
        );
        task.executeTask();
    }

    /**
     * Non-SSO counterpart of terminateServiceSSOSession, with the same 404 overload and the same
     * cleanup on OK.
     */
    public void terminateServiceSession(String serviceId, String sessionServiceId, final WebServiceCallback<Void> callback) {
        Call<Void> call = service.authTerminateServiceSession(serviceId, sessionServiceId);
        CommonAsyncTask<Void> task = taskFactory.create(
                call, 404, timeProvider, settings, context, new WebServiceCallback<Void>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, Void data) {
                        if (status == ApiResponseStatus.OK) {
                            modelContext.getUserModel().delete(
                                    "session_service_id",
                                    "service_ticket"
                            );
                            C1Logger.verbose("serviceSessionToken was reset. "
                                            + "Resetting serviceSessionTicket as well."
                            );
                        }
                        callback.onSuccess(status, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                }
        );
        task.executeTask();
    }

    /**
     * Sends a batch of tracking events. events.toString() gives the JSON text, which is sent as an
     * application/json UTF-8 RequestBody and so is not passed through the Moshi converter.
     */
    public void trackEvents(String flavor, String trackingId, JSONArray events, WebServiceCallback<C1ConnectorFlushEventsResponse> callback) {
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), events.toString());
        Call<C1ConnectorFlushEventsResponse> call = service.trackingSendEvents(flavor, trackingId, body);
        CommonAsyncTask<C1ConnectorFlushEventsResponse> task = taskFactory.create(
                call, timeProvider, settings, context,
                new WebServiceCallback<C1ConnectorFlushEventsResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorFlushEventsResponse data) {
                        // The caller is notified first; the device update that may follow runs
                        // afterwards and its result never reaches callback. flavor becomes the
                        // first argument of refreshDeviceForStreamStatus and productID is null.
                        callback.onSuccess(status, data);
                        refreshDeviceForStreamStatus(flavor, null, data);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
        task.executeTask();
    }

    /**
     * Updates one contractor; only the ids are passed, with no body.
     */
    public void updateContractor(String userId, String contractorId, WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.updateContractor(userId, contractorId);
                break;
            case JWT:
                call = service.updateContractorJwt(contractorId);
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Requires a stored tracking id: without one, onFailure is called synchronously with a plain
     * Exception and no request is made. The tracking id is read from the user model, not from
     * parameterInfo, and the id the server returns replaces it on success.
     */
    public void updateDeviceForService(DeviceParameterInfo parameterInfo, final WebServiceCallback<C1ConnectorTrackingIdResponse> callback) {
        if (TextUtils.isEmpty(modelContext.getUserModel().getTrackingId())) {
            callback.onFailure(new Exception("Can't update device parameters due to missing trackingId"));
        } else {
            Call<C1ConnectorTrackingIdResponse> call = service.updateDevice(parameterInfo.getServiceId(), modelContext.getUserModel().getTrackingId(), parameterInfo);
            CommonAsyncTask<C1ConnectorTrackingIdResponse> task = taskFactory.create(
                    call, timeProvider, settings, context,
                    new WebServiceCallback<C1ConnectorTrackingIdResponse>() {
                        @Override
                        public void onSuccess(ApiResponseStatus status, C1ConnectorTrackingIdResponse data) {
                            modelContext.getUserModel().setTrackingId(data.getTracking_id());
                            callback.onSuccess(status, data);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailure(e);
                        }
                    });
            task.executeTask();
        }
    }

    /**
     * Chooses one of sixteen endpoints: JWT or not, times lock, unlock, activate or deactivate,
     * times account or service scope. For example, non-JWT mode, LOCK and serviceId "s1" call
     * userAccountServiceSetStateLocked(userId, "s1"), while a null or empty serviceId calls
     * userAccountSetStateLocked(userId).
     */
    public void updateUserAccountState(String userId, ManagerEntity.UserState converted, String serviceId, WebServiceCallback<C1ConnectorUpdateUserAccountStateResponse> callback) {
        Call<C1ConnectorUpdateUserAccountStateResponse> call = null;
        // TextUtils.isEmpty treats both null and "" as absent, so either selects the account-wide
        // endpoint.
        boolean containsServiceId = !TextUtils.isEmpty(serviceId);
        switch (settings.getSessionMode()) {
            default:
                switch (converted) {
                    case LOCK:
                        call = containsServiceId ? service.userAccountServiceSetStateLocked(userId, serviceId) : service.userAccountSetStateLocked(userId);
                        break;

                    case UNLOCK:
                        call = containsServiceId ? service.userAccountServiceSetStateUnlocked(userId, serviceId) : service.userAccountSetStateUnlocked(userId);
                        break;

                    case ACTIVATE:
                        call = containsServiceId ? service.userAccountServiceSetStateActive(userId, serviceId) : service.userAccountSetStateActive(userId);
                        break;

                    case DEACTIVATE:
                        call = containsServiceId ? service.userAccountServiceSetStateInactive(userId, serviceId) : service.userAccountSetStateInactive(userId);
                        break;
                }
                break;
            case JWT:
                switch (converted) {
                    case LOCK:
                        call = containsServiceId ? service.userAccountServiceSetStateLockedJwt(serviceId) : service.userAccountSetStateLockedJwt();
                        break;

                    case UNLOCK:
                        call = containsServiceId ? service.userAccountServiceSetStateUnlockedJwt(serviceId) : service.userAccountSetStateUnlockedJwt();
                        break;

                    case ACTIVATE:
                        call = containsServiceId ? service.userAccountServiceSetStateActiveJwt(serviceId) : service.userAccountSetStateActiveJwt();
                        break;

                    case DEACTIVATE:
                        call = containsServiceId ? service.userAccountServiceSetStateInactiveJwt(serviceId) : service.userAccountSetStateInactiveJwt();
                        break;
                }
                break;
        }
        CommonAsyncTask<C1ConnectorUpdateUserAccountStateResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Changes the login alias, wrapped in a ChangeLoginAliasParameterInfo body; userId is sent
     * only outside JWT mode.
     */
    public void updateUserLoginAlias(String userId, String alias, WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userLoginUpdateAlias(userId, new ChangeLoginAliasParameterInfo(alias));
                break;
            case JWT:
                call = service.userLoginUpdateAliasJwt(new ChangeLoginAliasParameterInfo(alias));
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Changes the login name, wrapped in a ChangeLoginParameterInfo body.
     */
    public void updateUserLoginName(String userId, String newLoginName, WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userLoginUpdateName(userId, new ChangeLoginParameterInfo(newLoginName));
                break;
            case JWT:
                call = service.userLoginUpdateNameJwt(new ChangeLoginParameterInfo(newLoginName));
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * The parameter object takes the new password first and the old one second, the reverse of
     * this method's argument order; swapping them would send each password in the other's field.
     */
    public void updateUserLoginPassword(String userId, String oldPassword, String newPassword, WebServiceCallback<Void> callback) {
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userLoginUpdatePassword(userId, new ChangePasswordParameterInfo(newPassword, oldPassword));
                break;
            case JWT:
                call = service.userLoginUpdatePasswordJwt(new ChangePasswordParameterInfo(newPassword, oldPassword));
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Builds one map entry per Data item, with the lowercased toString() as key and getValue() as
     * value. A later item with the same key replaces the earlier one, and an empty array sends an
     * empty map.
     */
    public void updateUserMasterData(String userId, UserMasterEntity.Data[] masterData, WebServiceCallback<Void> callback) {
        Map<String, String> requestBodyMap = new HashMap<>();
        for (UserMasterEntity.Data data : masterData) {
            requestBodyMap.put(data.toString().toLowerCase(), data.getValue());
        }
        Call<Void> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userUpdateMasterData(userId, requestBodyMap);
                break;
            case JWT:
                call = service.userUpdateMasterDataJwt(requestBodyMap);
                break;
        }
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Asks the server to validate the cockpit configuration for the service and store using token;
     * the response is forwarded unchanged.
     */
    public void validateCockpitConfiguration(String serviceId, String storeId, String token, WebServiceCallback<C1ValidateCockpitConfigurationResponse> callback) {
        Call<C1ValidateCockpitConfigurationResponse> call = service.validateCockpitConfiguration(serviceId, storeId, token);
        CommonAsyncTask<C1ValidateCockpitConfigurationResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Sends serviceId, authCode and the app id from settings as arguments, with apiKey wrapped in
     * a ValidateAppleSignInParameterInfo body.
     */
    public void validateCurrentUser(String serviceId, String authCode, String apiKey, WebServiceCallback<C1ValidateAppleRefreshtokenResult> callback) {
        Call<C1ValidateAppleRefreshtokenResult> call = service.validateAppleRefreshToken(serviceId, authCode, settings.getAppId(), new ValidateAppleSignInParameterInfo(apiKey));
        CommonAsyncTask<C1ValidateAppleRefreshtokenResult> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Checks a global session id with the server; the user model is not changed whatever the
     * answer.
     */
    public void validateGlobalSession(String sessionId, final WebServiceCallback<C1ConnectorSessionResponse> callback) {
        Call<C1ConnectorSessionResponse> call = service.authValidateGlobalSession(sessionId);
        CommonAsyncTask<C1ConnectorSessionResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * withUserData is passed straight to the endpoint; the result has no body (Void).
     */
    public void validateServiceSSOSession(String serviceId, String sessionToken, boolean withUserData, WebServiceCallback<Void> callback) {
        Call<Void> call = service.externalssoValidateServiceSSOSession(serviceId, sessionToken, withUserData);
        CommonAsyncTask<Void> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Checks a service session token for serviceId; like validateGlobalSession it only forwards
     * the result.
     */
    public void validateServiceSession(String serviceId, String sessionToken, final WebServiceCallback<C1ConnectorSessionResponse> callback) {
        Call<C1ConnectorSessionResponse> call = service.authValidateServiceSession(serviceId, sessionToken);
        CommonAsyncTask<C1ConnectorSessionResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Adds the stored JWT as a JWT header only to requests whose full URL text contains the
     * substring "jwt" anywhere, and only while session mode is JWT and a non-empty JWT is stored.
     * Every other request continues unchanged. The JWT is read per request, so a JWT stored later
     * applies to the next request without rebuilding the client.
     */
    private void addJwtInterceptor(OkHttpClient.Builder okHttpClientBuilder) {
        okHttpClientBuilder.addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        final Request originalRequest = chain.request();
                        if (originalRequest.url()
                                .toString()
                                .contains("jwt")) {
                            // Outside JWT mode, or before any JWT is stored, a request with "jwt"
                            // in its URL is sent exactly as built.
                            if (settings.getSessionMode() == C1ConnectorSessionMode.JWT
                                    && !TextUtils.isEmpty(modelContext.getUserModel().getJwt())) {
                                Request newRequest =
                                        originalRequest.newBuilder()
                                                .header("JWT", modelContext.getUserModel().getJwt())
                                                .build();
                                return chain.proceed(newRequest);
                            } else {
                                return chain.proceed(originalRequest);
                            }
                        } else {
                            return chain.proceed(originalRequest);
                        }
                    }
                });
    }

    /**
     * First interceptor in the chain. With network security enabled, it sets every header returned
     * by NetworkSecurity.generateHeader for this request, the client key and secret and
     * timeProvider.getTime(), each replacing a same-named header; otherwise it only sets accept
     * and content-type to application/json.
     */
    private void addNetworkSecurityInterceptor(OkHttpClient.Builder okHttpClientBuilder) {
        okHttpClientBuilder.addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        final Request originalRequest = chain.request();
                        Request newRequest;
                        if (settings.isNetworkSecurityHeaderEnabled()) {
                            // The headers are computed from the request as it reaches this
                            // interceptor, before the JWT and custom headers are added further
                            // down the chain.
                            List<Pair<String, String>> headers = NetworkSecurity.generateHeader(originalRequest, settings.getClientKey(), settings.getClientSecret(), timeProvider.getTime());
                            Request.Builder requestBuilder = originalRequest.newBuilder();
                            for (Pair<String, String> header : headers) {
                                requestBuilder.header(header.first, header.second);
                            }
                            newRequest = requestBuilder.build();
                        } else {
                            // Only this branch sets accept and content-type itself; in the other
                            // branch they are present only if generateHeader returns them.
                            newRequest =
                                    originalRequest.newBuilder()
                                            .header("accept", "application/json")
                                            .header("content-type", "application/json")
                                            .build();
                        }
                        return chain.proceed(newRequest);
                    }
                });
    }

    /**
     * Last interceptor: copies every active header from settings.getHttpHeader() onto the request.
     * A null header object or an empty active map leaves the request untouched; otherwise each
     * entry is set with header(), so it replaces a same-named value added earlier in the chain.
     */
    private void addCustomHeadersInterceptor(OkHttpClient.Builder okHttpClientBuilder) {
        okHttpClientBuilder.addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        final Request originalRequest = chain.request();
                        // settings.getHttpHeader() is queried on each request instead of once at
                        // construction.
                        C1ConnectorHttpHeader httpHeader = settings.getHttpHeader();
                        if (httpHeader == null) {
                            return chain.proceed(originalRequest);
                        }
                        Map<String, String> customHeaders = httpHeader.getActiveHeaders();
                        if (customHeaders.isEmpty()) {
                            return chain.proceed(originalRequest);
                        }
                        Request.Builder requestBuilder = originalRequest.newBuilder();
                        for (Map.Entry<String, String> customHeader : customHeaders.entrySet()) {
                            requestBuilder.header(customHeader.getKey(), customHeader.getValue());
                        }
                        Request headersRequest = requestBuilder.build();
                        return chain.proceed(headersRequest);
                    }
                });
    }

    /**
     * Full entitlement query. A null params is replaced by an empty map, so the request carries no
     * extra parameters; in JWT mode userToken is not used.
     */
    public void getEntitlements(final String userToken, final EntitlementParameterInfo params, WebServiceCallback<C1ConnectorGetEntitlementsResponse> callback) {
        Call<C1ConnectorGetEntitlementsResponse> call;
        switch (settings.getSessionMode()) {
            default:
                call = service.userGetEntitlement(userToken, (params != null ? params.getQueryMap() : new HashMap<String, String>()));
                break;
            case JWT:
                call = service.userGetEntitlementJwt((params != null ? params.getQueryMap() : new HashMap<String, String>()));
                break;
        }
        CommonAsyncTask<C1ConnectorGetEntitlementsResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Entitlements for a tracking id, with the same null-to-empty-map rule; there is no JWT
     * variant.
     */
    public void getEntitlementsByTrackingId(final String trackingId, final EntitlementParameterInfo params, WebServiceCallback<C1ConnectorGetEntitlementsResponse> callback) {
        Call<C1ConnectorGetEntitlementsResponse> call = service.userGetEntitlementByTrackingId(trackingId, (params != null ? params.getQueryMap() : new HashMap<String, String>()));
        CommonAsyncTask<C1ConnectorGetEntitlementsResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Assigns a store purchase to a user through the CIP service. As in registerPurchase, JWT mode
     * puts the stored JWT in userToken's place and sets the last flag to true; transactionId is
     * null when called from assignPurchasesToUser.
     */
    private void assignPurchase(final String userToken, final String storeId, final String sessionToken, final String productID, final String transactionId, final String receipt, final WebServiceCallback<C1ConnectorPurchaseResponse> callback) {
        AssignPurchaseParameterInfo parameterInfo;
        switch (settings.getSessionMode()) {
            default:
                parameterInfo = new AssignPurchaseParameterInfo(productID, storeId, transactionId, receipt, sessionToken, userToken, false);
                break;
            case JWT:
                parameterInfo = new AssignPurchaseParameterInfo(productID, storeId, transactionId, receipt, sessionToken, modelContext.getUserModel().getJwt(), true);
                break;
        }
        Call<C1ConnectorPurchaseResponse> responseCall = cipService.purchaseAssignToUser(parameterInfo);
        CommonAsyncTask<C1ConnectorPurchaseResponse> task = taskFactory.create(responseCall, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Reacts to the stream status returned by trackEvents. Null data or an empty status does
     * nothing; a status equal to the value of CREATED, INACTIVE, UNKNOWN or UNKNOWN_DEVICE starts
     * a device update; any other status is ignored. Cancel and failure of that update are dropped,
     * including the synchronous failure updateDeviceForService reports when no tracking id is
     * stored.
     */
    private void refreshDeviceForStreamStatus(String userToken, String productID, C1ConnectorFlushEventsResponse data) {
        if (data != null && !TextUtils.isEmpty(data.getStream_status())) {
            String streamStatus = data.getStream_status();
            if (streamStatus.equals(TrackEntity.StreamStatus.CREATED.getValue())
                    || streamStatus.equals(TrackEntity.StreamStatus.INACTIVE.getValue())
                    || streamStatus.equals(TrackEntity.StreamStatus.UNKNOWN.getValue())
                    || streamStatus.equals(TrackEntity.StreamStatus.UNKNOWN_DEVICE.getValue())) {
                // Here userToken holds the flavor passed by trackEvents and productID is null, and
                // both go into the device parameters built by DeviceDataUtil.
                DeviceParameterInfo info = DeviceDataUtil.getDeviceParameterInfo(context, settings, modelContext.getUserModel(), userToken, productID);
                this.updateDeviceForService(info, new WebServiceCallback<C1ConnectorTrackingIdResponse>() {
                    @Override
                    public void onSuccess(ApiResponseStatus status, C1ConnectorTrackingIdResponse data) {
                        modelContext.getUserModel().setTrackingId(data.getTracking_id());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }
        }
    }

    /**
     * Completes the map built by the two public callers and sends it for the store id from
     * settings. A null or ALL actionType adds no action_type, while REALTIME and CAMPAIGN add
     * "realtime" or "campaign". A non-empty parameter is added as request_parameter; for example,
     * REALTIME with "home" from the tracking-id caller sends {tracking_id=...,
     * action_type=realtime, request_parameter=home}.
     */
    private void fetchMatchingUserGroups(Map<String, String> params, ActionType actionType, String parameter, WebServiceCallback<C1ConnectorMatchingUserGroupsResponse> callback) {
        if (actionType != null && actionType != ActionType.ALL) {
            if (actionType == ActionType.REALTIME) {
                params.put("action_type", "realtime");
            } else if (actionType == ActionType.CAMPAIGN) {
                params.put("action_type", "campaign");
            }
        }
        if (!TextUtils.isEmpty(parameter)) {
            params.put("request_parameter", parameter);
        }

        Call<C1ConnectorMatchingUserGroupsResponse> call = service.getMatchingUserGroups(settings.getStoreId(), params);
        CommonAsyncTask<C1ConnectorMatchingUserGroupsResponse> task = taskFactory.create(
                call, timeProvider, settings, context, callback);
        task.executeTask();
    }

    /**
     * Chooses the parameter name getContentRecommendations uses for the id: tracking_id, user_id
     * (jwt in JWT mode) or cms_id.
     */
    public enum IdType {
        TRACKING,
        USER,
        CMS
    }

    /**
     * Filter for matching user-group actions; ALL sends no action_type parameter, and the other
     * two send their lowercase name.
     */
    public enum ActionType {
        ALL,
        REALTIME,
        CAMPAIGN
    }
}
