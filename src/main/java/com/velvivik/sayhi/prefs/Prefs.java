/*
 * Wraps the app's default shared preferences as a process-wide singleton that stores the user's
 * phone number, country code, OTP, verification and flow flags, profile fields, a friend profile
 * as JSON, and two resume counters used by contact syncing. init must run before any other call:
 * it creates the single instance once and, on every call, sets the static Context through which
 * every getter and setter reaches the preferences. Each setter writes one key and calls commit,
 * which writes synchronously, so the value is stored when the call returns. Some getters are
 * static and read through the same shared Context without going through the instance.
 */
package com.velvivik.sayhi.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velvivik.sayhi.util.AppUtil;
import com.velvivik.sayhi.zdb.model.Profile;

public class Prefs {

    /**
     * Set by the constructor and again by every init call; all reads and writes go through it,
     * including those of the static getters.
     */
    private static Context context;

    private static Prefs instance;

    private Prefs(Context context) {
        Prefs.context = context;
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Creates the instance only on the first call but replaces the Context on every call, so the
     * most recent caller's Context is the one used afterwards.
     */
    public static Prefs init(Context context) {
        if (instance == null)
            instance = new Prefs(context);
        Prefs.context = context;
        return instance;
    }

    /**
     * Returns null until init has been called at least once.
     */
    public static Prefs getInstance() {
        return instance;
    }

    /**
     * Holds the position in the second contact sync pass; -1 means no position is saved.
     */
    public void setContactHiCount(int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("contact_hi_count", value).commit();
    }

    public void setFriendProfile(Profile value) {
        // The profile is stored as the string AppUtil.toJson returns and read back with
        // AppUtil.fromJson in getFriendProfile.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("friend_hi_profile", AppUtil.toJson(value)).commit();
    }

    public void setOtp(String otp) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hi_otp", otp).commit();
    }

    public void setVerificationStatus(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hi_verification_status", value).commit();
    }

    /**
     * Holds the index into the sorted device contact list that the first sync pass resumes from;
     * -1 means no position is saved.
     */
    public void setLocalContactHiCount(int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("local_contact_hi_count", value).commit();
    }

    public void setPhoneNumber(String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hi_ph_number", value).commit();
    }

    public void setFlowComplete(boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hi_flow_complete", value).commit();
    }

    public void setCountryCode(String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hi_country_code", value).commit();
    }

    public void setProfilePicLocal(String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hi_profile_pic_local", value).commit();
    }

    public void setProfilePicServer(String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hi_profile_pic_server", value).commit();
    }

    public void setUserStatus(String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hi_user_status", value).commit();
    }

    public String getProfilePicLocal() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("hi_profile_pic_local", null);
    }

    public void setUserName(String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hi_user_name", value).commit();
    }

    public String getProfilePicServer() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("hi_profile_pic_server", null);
    }

    public String getUserStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("hi_user_status", null);
    }

    /**
     * Static getters read through the static Context directly, so they need no instance but still
     * depend on an earlier init.
     */
    public static String getOtp() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("hi_otp", null);
    }

    public String getUserName() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("hi_user_name", null);
    }

    public static String getPhoneNumber() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("hi_ph_number", null);
    }

    public static String getCountryCode() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("hi_country_code", null);
    }

    public static boolean isVerificationStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hi_verification_status", false);
    }

    public static boolean isFlowComplete() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hi_flow_complete", false);
    }

    public Profile getFriendProfile() {
        // Falls back to "{}" when nothing was saved; any parsed result whose get_id is null is
        // reported as no friend profile.
        Profile value = AppUtil.fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString("friend_hi_profile", "{}"), Profile.class);
        if (value.get_id() == null)
            return null;
        return value;
    }

    public int getContactHiCount() {
        // The -1 default tells ContactsSyncService that there is no saved position to resume from.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("contact_hi_count", -1);
    }

    public int getLocalContactHiCount() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("local_contact_hi_count", -1);
    }


    public long getDiff() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("diff", 0);
    }

    public Long getVibrateTime() {
        // The stored primitive is boxed into a Long; 2000 is returned when the key was never
        // written.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("vibrateTime", 2000);
    }

    public Integer getShredType() {
        // Returns 2, boxed, when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("shredType", 2);

    }


}
