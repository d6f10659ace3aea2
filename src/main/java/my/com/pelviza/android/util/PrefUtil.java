/*
 * Wraps the app's default SharedPreferences for login data, first-run flags, user and tone type,
 * and an unread counter. Every write goes through apply, so the new value is visible to later
 * reads in the same process at once, while the write to disk happens asynchronously. Getters
 * supply a default when a key is missing. Login is derived rather than stored: it is true whenever
 * a non-empty access token is saved.
 */
package my.com.pelviza.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PrefUtil {

    private static final String ACCOUNT_NUMBER = "account";
    private static final String TAC = "tac";
    private static final String ACCESS_TOKEN = "token";
    private static final String UNREAD_COUNT = "unread_count";
    private static final String FIRST_LOGIN = "first_login";
    private static final String FIRST_INSTALL = "first_install";
    /**
     * The key "lang" is shared by tone type and language preference, so storeLanguagePref and
     * setDefaultToneType write the same value that getToneType reads.
     */
    private static final String TONE_TYPE_PREF = "lang";
    private static final String USER_TYPE = "type";
    private static final String REQUEST_TAC = "requestTac";

    public static boolean isFirstInstall(Context context) {
        // Defaults to true, so a fresh install reports a first install until
        // setIsFirstInstall(false) is stored.
        return getBoolean(context, FIRST_INSTALL, true);
    }

    public static void setIsFirstInstall(Context context, boolean isFirstInstall) {
        store(context, FIRST_INSTALL, isFirstInstall);
    }

    public static boolean isFirstLogin(Context context) {
        return getBoolean(context, FIRST_LOGIN, true);
    }

    public static void setIsFirstLogin(Context context, boolean isFirstLogin) {
        store(context, FIRST_LOGIN, isFirstLogin);
    }
    public static boolean getIsRequestedTac(Context context) {
        return getBoolean(context, REQUEST_TAC, false);
    }

    public static void setIsRequestedTac(Context context, boolean requestedTac) {
        store(context, REQUEST_TAC, requestedTac);
    }


    public static int getUserType(Context context) {
        // A missing user type reads as 0.
        return getInt(context, USER_TYPE, 0);
    }

    public static void storeUserType(Context context, int type) {
        store(context, USER_TYPE, type);
    }

    public static int getToneType(Context context) {
        // A missing tone type reads as 4, the same value that setDefaultToneType writes.
        return getInt(context, TONE_TYPE_PREF, 4);
    }

    public static void setDefaultToneType(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes 4 only when the key is absent, so a stored choice such as 2 survives repeated
        // calls.
        if (!preferences.contains(TONE_TYPE_PREF)) {
            store(context, TONE_TYPE_PREF, 4);
        }
    }

    public static void storeLanguagePref(Context context, int lang) {
        store(context, TONE_TYPE_PREF, lang);
    }

    public static String getAccountNumber(Context context) {
        // A missing account number, TAC or token reads as an empty string, not null.
        return getString(context, ACCOUNT_NUMBER, "");
    }

    public static void storeAccountNumber(Context context, String accountNumber) {
        store(context, ACCOUNT_NUMBER, accountNumber);
    }

    public static String getTac(Context context) {
        return getString(context, TAC, "");
    }

    public static void storeTac(Context context, String tac) {
        store(context, TAC, tac);
    }

    public static String getAccessToken(Context context) {
        return getString(context, ACCESS_TOKEN, "");
    }

    public static void storeAccessToken(Context context, String accessToken) {
        store(context, ACCESS_TOKEN, accessToken);
    }

    public static boolean isLogin(Context context) {
        // isLogin is true only while a non-empty token is stored; storing "" makes it false
        // without removing the key.
        return !TextUtils.isEmpty(PrefUtil.getAccessToken(context));
    }

    public static void setUnreadCount(Context context, int count) {
        // Writes directly through an editor instead of the int store overload, to the same default
        // file with the same apply behaviour.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(UNREAD_COUNT, count).apply();
    }

    public static int getUnreadCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(UNREAD_COUNT, 0);
    }

    public static void store(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void store(Context context, String key, @NonNull String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void store(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValuue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValuue);
    }

    /**
     * Returns defValue when the key is missing, so the result is null only when a caller passes a
     * null default.
     */
    @Nullable
    public static String getString(Context context, String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }
}
