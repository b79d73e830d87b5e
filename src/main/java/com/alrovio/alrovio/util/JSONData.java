/*
 * Wraps JSONObject's opt getters, so a missing field gives false, "" or null instead of throwing
 * the way JSONObject's get methods do.
 */
package com.alrovio.alrovio.util;

import org.json.JSONObject;

/**
 * Reads a field of a server reply that may be missing: false, "" or null then.
 */
public class JSONData {

    public static boolean getBoolean(JSONObject object, String key) {
        return object.optBoolean(key);
    }

    public static String getString(JSONObject object, String key) {
        return object.optString(key);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object.optJSONObject(key);
    }
}
