/*
 * Keeps the user's record in one private SharedPreferences file, user_data, with every field the
 * server sent stored as a string under its own key. Readers fetch by key and get "" when the key
 * is absent. The list and news readers parse the stored JSON text and return null when it is
 * absent or cannot be parsed. Writes use apply, so they reach memory at once and disk later.
 * logout clears the whole file, including the timer and the daily figures.
 */
package com.alrovio.alrovio.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The signed-in user's details as the server sent them, and the day's ad figures, kept in
 * SharedPreferences.
 */
public class UserDataPreferences {

    private static final String PREF_NAME = "user_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Stores each field of the server's user object, so a later reply updates only the fields it
     * holds.
     */
    public static void saveUserData(Context context, String data) throws JSONException {
        // Throws JSONException for text that is not a JSON object, before anything is written.
        // Callers must catch it, as LogInActivity's onPostExecute does.
        JSONObject user = new JSONObject(data);
        SharedPreferences.Editor editor = prefs(context).edit();
        Iterator<String> keys = user.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is stored as text, and getArray and getNews parse lists and news back
            // from that text. Keys already stored but absent from this object keep their old
            // values.
            editor.putString(key, user.getString(key));
        }
        // A single apply covers all keys, so the fields are committed together rather than one by
        // one.
        editor.apply();
    }

    public static String getUniqueId(Context context) {
        return get(context, "unique_id");
    }

    public static String getUserName(Context context) {
        return get(context, "user_name");
    }

    public static String getMobileNo(Context context) {
        return get(context, "mobile_no");
    }

    public static String getShareMobileNo(Context context) {
        return getMobileNo(context);
    }

    public static String getEmailId(Context context) {
        return get(context, "email_id");
    }

    public static String getAddress(Context context) {
        return get(context, "address");
    }

    public static String getState(Context context) {
        return get(context, "state");
    }

    public static String getCity(Context context) {
        return get(context, "city");
    }

    public static String getZipcode(Context context) {
        return get(context, "zipcode");
    }

    public static String getArea(Context context) {
        return get(context, "area");
    }

    public static JSONArray getBannerIds(Context context) {
        return getArray(context, "banner_ids");
    }

    public static JSONArray getFullscreenIds(Context context) {
        return getArray(context, "fullscreen_ids");
    }

    public static JSONArray getVideoIds(Context context) {
        return getArray(context, "video_ids");
    }

    private static JSONArray getArray(Context context, String key) {
        try {
            // An empty string, which is the default for a missing key, fails to parse and so
            // yields null. Callers must handle null.
            return new JSONArray(get(context, key));
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getNews(Context context) {
        try {
            return new JSONObject(get(context, "news"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setTimer(Context context, long time) {
        prefs(context).edit().putLong("timer", time).apply();
    }

    public static long getTimer(Context context) {
        // 0 when no timer was ever set, or after logout.
        return prefs(context).getLong("timer", 0);
    }

    public static void saveTodaysBalance(Context context, String balance) {
        prefs(context).edit().putString("today_balance", balance).apply();
    }

    public static String getTodaysBalance(Context context) {
        // Defaults to "0" rather than "" so the value can be shown or parsed as a number without a
        // check.
        return prefs(context).getString("today_balance", "0");
    }

    public static void saveTodaysAds(Context context, String count) {
        prefs(context).edit().putString("today_count", count).apply();
    }

    public static String getTodaysAds(Context context) {
        return prefs(context).getString("today_count", "0");
    }

    /**
     * Forgets the user and all that was kept for them.
     */
    public static void logout(Context context) {
        prefs(context).edit().clear().apply();
    }
}
