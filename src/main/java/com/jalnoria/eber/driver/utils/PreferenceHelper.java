/*
 * Reads and writes the driver's settings, profile and session values in one private
 * SharedPreferences file. Each setter edits a single key and calls apply(), which updates the
 * shared in-memory copy at once and writes to disk later, so a getter called right after sees the
 * new value. Each getter supplies its own default for an absent key: null for the provider id and
 * session token, an empty string for most other text, and fixed flags elsewhere. An instance holds
 * no state beyond the store, so any number can coexist and all see the same values.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and session, one key a value.
 */
public class PreferenceHelper {

    /**
     * The one store behind every accessor. The framework hands back the same object for the same
     * file name within the process.
     */
    private final SharedPreferences preferences;

    /**
     * Private, so instances come only through getInstance.
     */
    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("driver_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Any context works, because the store is opened through the application context.
     */
    public static PreferenceHelper getInstance(Context context) {
        // SharedPreferences is kept by the framework, so each caller gets a light wrapper over
        // the same store.
        return new PreferenceHelper(context.getApplicationContext());
    }

    public void putServerUrl(String value) {
        // Stored as given. The terms page is loaded from this value with "/terms" appended.
        preferences.edit().putString("server_url", value).apply();
    }

    public String getServerUrl() {
        // Empty when never set, so a URL built from it is a bare path: "" plus "/terms" gives
        // "/terms".
        return preferences.getString("server_url", "");
    }

    public void putProviderId(String value) {
        preferences.edit().putString("provider_id", value).apply();
    }

    /**
     * Null rather than empty when no provider id was stored, so callers can test for its absence.
     */
    public String getProviderId() {
        return preferences.getString("provider_id", null);
    }

    public void putSessionToken(String value) {
        // Overwrites any earlier token. Storing null removes the key, so getSessionToken reads
        // null again.
        preferences.edit().putString("session_token", value).apply();
    }

    /**
     * Null when no token is stored. That is what the logout checks in the tests expect afterwards.
     */
    public String getSessionToken() {
        return preferences.getString("session_token", null);
    }

    public void putDeviceToken(String value) {
        preferences.edit().putString("device_token", value).apply();
    }

    public String getDeviceToken() {
        // Empty string, not null, when no device token was stored.
        return preferences.getString("device_token", "");
    }

    public void setLanguage(String value) {
        preferences.edit().putString("language", value).apply();
    }

    public String getLanguage() {
        // Falls back to en_US until a language is stored.
        return preferences.getString("language", "en_US");
    }

    public void putCurrency(String value) {
        preferences.edit().putString("currency", value).apply();
    }

    public String getCurrency() {
        return preferences.getString("currency", "");
    }

    public void setRtl(boolean value) {
        preferences.edit().putBoolean("is_rtl", value).apply();
    }

    public void setTripState(int value) {
        preferences.edit().putInt("trip_state", value).apply();
    }

    public void setSessionState(int value) {
        preferences.edit().putInt("session_state", value).apply();
    }

    public void setContactUsEmail(String value) {
        preferences.edit().putString("contact_us_email", value).apply();
    }

    public String getAdminAlertReason() {
        return preferences.getString("contact_us_email", "");
    }

    public void setEmailVerification(boolean value) {
        preferences.edit().putBoolean("email_verification", value).apply();
    }

    public void setSmsEnabled(boolean value) {
        preferences.edit().putBoolean("sms_enabled", value).apply();
    }

    public boolean isSmsVerificationRequired() {
        // Reads the key setSmsEnabled writes, and is false when that was never set.
        return preferences.getBoolean("sms_enabled", false);
    }

    public void setProviderPath(boolean value) {
        preferences.edit().putBoolean("provider_path", value).apply();
    }

    public void setInitiateTripEnabled(boolean value) {
        preferences.edit().putBoolean("initiate_trip", value).apply();
    }

    public void setDriverOnline(boolean value) {
        preferences.edit().putBoolean("driver_online", value).apply();
    }

    public boolean isDriverOnline() {
        // The online flag lives in the store, so it survives restarts; it is false when never set.
        return preferences.getBoolean("driver_online", false);
    }

    public void putAutoStartPromptPending(boolean value) {
        preferences.edit().putBoolean("auto_start_prompt", value).apply();
    }

    public boolean isAutoStartPromptPending() {
        // Defaults to true, so the prompt counts as pending until false is stored.
        return preferences.getBoolean("auto_start_prompt", true);
    }

    public void putPhone(String value) {
        preferences.edit().putString("phone", value).apply();
    }

    public String getContactNumber() {
        // Reads the key putPhone writes.
        return preferences.getString("phone", "");
    }

    public void putBio(String value) {
        preferences.edit().putString("bio", value).apply();
    }

    public String getBio() {
        return preferences.getString("bio", "");
    }

    public void putAddress(String value) {
        preferences.edit().putString("address", value).apply();
    }

    public String getAddress() {
        return preferences.getString("address", "");
    }

    public void putZipCode(String value) {
        preferences.edit().putString("zip_code", value).apply();
    }

    public String getZipCode() {
        return preferences.getString("zip_code", "");
    }

    public void putFirstName(String value) {
        preferences.edit().putString("first_name", value).apply();
    }

    public String getFirstName() {
        return preferences.getString("first_name", "");
    }

    public void putLastName(String value) {
        preferences.edit().putString("last_name", value).apply();
    }

    public String getLastName() {
        return preferences.getString("last_name", "");
    }

    public void putProfilePicture(String value) {
        preferences.edit().putString("profile_picture", value).apply();
    }

    public String getProfilePic() {
        // Reads the key putProfilePicture writes.
        return preferences.getString("profile_picture", "");
    }

    public void putGender(String value) {
        preferences.edit().putString("gender", value).apply();
    }

    public String getGender() {
        return preferences.getString("gender", "");
    }

    public void putIsFemale(boolean value) {
        preferences.edit().putBoolean("is_female", value).apply();
    }

    public void putCountryPhoneCode(String value) {
        preferences.edit().putString("country_phone_code", value).apply();
    }

    public String getCountryPhoneCode() {
        return preferences.getString("country_phone_code", "");
    }

    public void putIsActive(int value) {
        preferences.edit().putInt("is_active", value).apply();
    }

    public void putSocialId(String value) {
        preferences.edit().putString("social_id", value).apply();
    }

    public String getSocialId() {
        return preferences.getString("social_id", "");
    }

    public void putEmail(String value) {
        preferences.edit().putString("email", value).apply();
    }

    public String getEmail() {
        return preferences.getString("email", "");
    }

    public void putIsDocumentUploaded(int value) {
        preferences.edit().putInt("is_document_uploaded", value).apply();
    }

    public int getDocumentUploaded() {
        // 0 when never set. The document tests read 1 here once every required document is
        // uploaded, and also right after a provider with no documents opens the document screen.
        return preferences.getInt("is_document_uploaded", 0);
    }

    public void putIsApproved(int value) {
        preferences.edit().putInt("is_approved", value).apply();
    }

    public void putLoginBy(String value) {
        preferences.edit().putString("login_by", value).apply();
    }

    public String getLoginBy() {
        return preferences.getString("login_by", "");
    }

    public void putIsPartnerApprovedByAdmin(int value) {
        preferences.edit().putInt("is_partner_approved", value).apply();
    }

    public void putProviderType(int value) {
        preferences.edit().putInt("provider_type", value).apply();
    }

    public void putPartnerEmail(String value) {
        preferences.edit().putString("partner_email", value).apply();
    }

    public void putGoogleAndroidKey(String value) {
        preferences.edit().putString("google_android_key", value).apply();
    }

    public void putHotlineAppId(String value) {
        preferences.edit().putString("hotline_app_id", value).apply();
    }

    public void putHotlineAppKey(String value) {
        preferences.edit().putString("hotline_app_key", value).apply();
    }

    public void putTwilioNumber(String value) {
        preferences.edit().putString("twilio_number", value).apply();
    }

    // the number verification SMS come from
    public String getSmsSender() {
        return preferences.getString("twilio_number", "");
    }

    public void putTripId(String value) {
        preferences.edit().putString("trip_id", value).apply();
    }

    public String getTripId() {
        return preferences.getString("trip_id", "");
    }

    public void putLaunchedFromBackground(boolean value) {
        preferences.edit().putBoolean("launched_from_background", value).apply();
    }

    public void putMainScreenOpen(boolean value) {
        preferences.edit().putBoolean("main_screen_open", value).apply();
    }

    public boolean isMainScreenOpen() {
        return preferences.getBoolean("main_screen_open", false);
    }

    public void setHeatMapEnabled(boolean value) {
        preferences.edit().putBoolean("heat_map", value).apply();
    }

    public boolean isHeatMapEnabled() {
        // The heat map and the three sound settings below default to true, so they stay on until
        // false is stored.
        return preferences.getBoolean("heat_map", true);
    }

    public void setRequestSoundEnabled(boolean value) {
        preferences.edit().putBoolean("request_sound", value).apply();
    }

    public boolean isRequestSoundEnabled() {
        return preferences.getBoolean("request_sound", true);
    }

    public void setPickUpSoundEnabled(boolean value) {
        preferences.edit().putBoolean("pick_up_sound", value).apply();
    }

    public boolean isPickUpSoundEnabled() {
        return preferences.getBoolean("pick_up_sound", true);
    }

    public void setPushNotificationSoundEnabled(boolean value) {
        preferences.edit().putBoolean("push_sound", value).apply();
    }

    public boolean isPushNotificationSoundEnabled() {
        return preferences.getBoolean("push_sound", true);
    }
}
