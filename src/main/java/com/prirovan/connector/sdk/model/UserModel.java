/*
 * Exposes the SDK's user, session and sign-in values as getters and setters over a string
 * key-value store, with one fixed key name per value. Every call goes straight to the store and
 * nothing is cached here, so each getter reflects the store's current content. Reads return null
 * for absent keys, except the two Apple name getters, which return an empty string instead.
 */
package com.prirovan.connector.sdk.model;

import com.prirovan.connector.sdk.util.ModelPrinter;

public class UserModel {

    private KeyValueStore<String, String> store;

    public UserModel(KeyValueStore<String, String> store) {
        // The store is held, not copied, so callers keep sharing it; it must be non-null before
        // any other method is called.
        this.store = store;
    }

    /**
     * Keys are passed through unchanged, so callers must use the stored key names such as
     * "session_id", not the getter or setter names.
     */
    public void delete(String... keys) {
        store.remove(keys);
    }

    /**
     * Removes the login and session entries one call at a time; tracking_id, device_id, jwt,
     * service_id, google_client_id and all Apple entries stay in place.
     */
    public void deleteExceptTrackingId(){
        store.remove("user_id");
        store.remove("login_ticket");
        store.remove("session_id");
        store.remove("session_service_id");
        store.remove("service_ticket");
    }

    public String getAppleAccessToken(){
        return store.get("apple_access_token");
    }

    public String getAppleRefreshToken(){
        return store.get("apple_refresh_token");
    }

    public String getDeviceId(){
        return store.get("device_id");
    }

    public String getGoogleClientId(){
        return store.get("google_client_id");
    }

    public String getJwt(){
        return store.get("jwt");
    }

    public String getLoginTicket(){
        return store.get("login_ticket");
    }

    public String getServiceId(){
        return store.get("service_id");
    }

    public String getServiceTicket(){
        return store.get("service_ticket");
    }

    public String getSessionId(){
        return store.get("session_id");
    }

    public String getSessionServiceId(){
        return store.get("session_service_id");
    }

    public String getTrackingId() {
        return store.get("tracking_id");
    }

    public String getUserId(){return store.get("user_id");}

    public String getAppleIdToken(){
        return store.get("apple_id_token");
    }

    public String getAppleUserFirstName(){
        String name = store.get("apple_user_first_name");
        // An absent entry yields "" rather than null, unlike most getters here; the last-name
        // getter below behaves the same way.
        return name != null ? name : "";
    }

    public String getAppleUserLastName(){
        String name = store.get("apple_user_last_name");
        return name != null ? name : "";
    }

    public String getAppleUserMail(){
        return store.get("apple_user_mail");
    }

    public void setAppleAccessToken(String appleAccessToken){
        // Each setter writes through the store at once; with SharedPreferencesStore that means one
        // synchronous commit per call.
        store.put("apple_access_token", appleAccessToken);
    }

    public void setAppleRefreshToken(String appleRefreshToken){
        store.put("apple_refresh_token", appleRefreshToken);
    }

    public void setDeviceId(String deviceId) {
        store.put("device_id", deviceId);
    }

    public void setGoogleClientId(String googleClientId){
        store.put("google_client_id", googleClientId);
    }

    public void setJwt(String jwt){
        store.put("jwt", jwt);
    }

    public void setLoginTicket(String loginTicket){
        store.put("login_ticket", loginTicket);
    }

    public void setServiceId(String serviceId){
        store.put("service_id", serviceId);
    }

    public void setServiceTicket(String serviceTicket){
        store.put("service_ticket", serviceTicket);
    }

    public void setSessionId(String sessionId){
        store.put("session_id", sessionId);
    }

    public void setSessionServiceId(String sessionServiceId){
        store.put("session_service_id", sessionServiceId);
    }

    public void setTrackingId(String trackingId) {
        store.put("tracking_id", trackingId);
    }

    public void setUserId(String userId){
        // A null value is forwarded to the store's put unchanged, so its effect depends on the
        // store implementation.
        store.put("user_id",userId);
    }

    public void setAppleIdToken(String appleIdToken){
        store.put("apple_id_token", appleIdToken);
    }

    public void setAppleUserFirstName(String appleUserFirstName){
        store.put("apple_user_first_name", appleUserFirstName);
    }

    public void setAppleUserLastName(String appleUserLastName){
        store.put("apple_user_last_name", appleUserLastName);
    }

    public void setAppleUserMail(String appleUserMail){
        store.put("apple_user_mail", appleUserMail);
    }

    @Override
    public String toString() {
        return ModelPrinter.printCompleteObject(this);
    }
}
