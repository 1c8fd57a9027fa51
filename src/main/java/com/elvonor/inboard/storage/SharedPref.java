/*
 * Keeps the signed-in user's Auth0 credentials and profile, stored as Gson JSON strings, together
 * with two boolean flags in one private preferences file. Every access goes through getPref, which
 * caches the SharedPreferences instance in a static field on first use. Writes use apply, which
 * updates memory at once and writes to disk in the background. Reads return null when nothing is
 * stored, and both flags default to true. clearAllDataOfCurrentUser removes the credentials, the
 * profile and the first-time-connect flag, but leaves the device-supported flag in place.
 */
package com.elvonor.inboard.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.elvonor.inboard.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SharedPref {

    /**
     * ATTRIBUTES
     */
    private static final String TAG = "InboardPref";
    public static final String KEY_USER_CREDENTIAL = "User.Credential";
    public static final String KEY_USER_PROFILE = "User.Profile";
    /**
     * The file name equals TAG, so changing TAG would point at a new, empty preferences file.
     */
    private static final String PREF_NAME = TAG;
    public static final String KEY_FIRST_TIME_CONNECT = "First.Time.Connect";
    public static final String KEY_DEVICE_IS_SUPPORTED = "Device.Is.Supported";
    /**
     * A single Gson instance both writes and reads the JSON, so saving and loading use the same
     * mapping.
     */
    private static final Gson gson = new GsonBuilder().create();
    private static SharedPreferences preferences;

    @NonNull
    private static SharedPreferences getPref(@NonNull Context context) {
        // The application context keeps the cached static instance from holding on to an Activity.
        // After the first call, every later call returns the same instance whatever context is
        // passed.
        if (null == preferences) {
            preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * HANDLING
     */
    public static void saveUserCredential(@NonNull Context context, @NonNull Credentials credentials) {
        // The whole Credentials object is stored as one JSON string, which getUserCredential
        // parses back.
        String strCredentials = gson.toJson(credentials);

        getPref(context).edit()
                .putString(KEY_USER_CREDENTIAL, strCredentials)
                .apply();
    }

    public static void saveUserProfile(@NonNull Context context, @NonNull UserProfile userProfile) {
        String strProfile = gson.toJson(userProfile);

        getPref(context).edit()
                .putString(KEY_USER_PROFILE, strProfile)
                .apply();
    }

    @Nullable
    public static UserProfile getUserProfile(@NonNull Context context) {
        UserProfile userProfile = null;
        // A missing key yields the empty default, which leads to a null return.
        String strProfile = getPref(context).getString(KEY_USER_PROFILE, "");
        if (StringUtil.isNotEmpty(strProfile)) {
            userProfile = gson.fromJson(strProfile, UserProfile.class);
        }

        return userProfile;
    }

    @Nullable
    public static Credentials getUserCredential(@NonNull Context context) {
        Credentials credentials = null;
        String strCredentials = getPref(context).getString(KEY_USER_CREDENTIAL, "");
        if (StringUtil.isNotEmpty(strCredentials)) {
            // The same Gson instance that wrote the JSON parses it back into Credentials.
            credentials = gson.fromJson(strCredentials, Credentials.class);
        }

        return credentials;
    }

    public static void setFistTimeConnect(@NonNull Context context, boolean value) {
        getPref(context).edit().putBoolean(KEY_FIRST_TIME_CONNECT, value)
                .apply();
    }

    public static boolean isFirstTimeConnect(@NonNull Context context) {
        // Until setFistTimeConnect stores a value, the first-time-connect flag reads as true.
        return getPref(context).getBoolean(KEY_FIRST_TIME_CONNECT, true);
    }

    public static void setDeviceIsSupported(@NonNull Context context, boolean value) {
        getPref(context).edit().putBoolean(KEY_DEVICE_IS_SUPPORTED, value)
                .apply();
    }

    public static boolean isDeviceSupported(@NonNull Context context) {
        // Until setDeviceIsSupported stores a value, the device counts as supported.
        return getPref(context).getBoolean(KEY_DEVICE_IS_SUPPORTED, true);
    }

    public static void clearAllDataOfCurrentUser(@NonNull Context context) {
        SharedPreferences preferences = getPref(context);

        // KEY_DEVICE_IS_SUPPORTED is not removed here, so that flag survives when the current
        // user's data is cleared.
        preferences.edit()
                .remove(KEY_FIRST_TIME_CONNECT)
                .remove(KEY_USER_CREDENTIAL)
                .remove(KEY_USER_PROFILE)
                .apply();
    }
}
