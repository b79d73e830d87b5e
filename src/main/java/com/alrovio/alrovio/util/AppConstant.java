/*
 * Holds static state shared across screens, the toast helpers every screen uses, and a helper that
 * adds device fields to an open JSON request object. The static fields live as long as the
 * process, so any screen or receiver can read and clear them.
 */
package com.alrovio.alrovio.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.alrovio.alrovio.CommonUtilities;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * App-wide flags and values shared between screens, and the messages they show.
 */
public class AppConstant {

    // Ad state: cleared when the screen goes off or Home is pressed.
    public static boolean isAdOpened = false;
    public static boolean isClickable = false;

    // The mobile number that the server sent an OTP to for a password reset.
    public static String mobile_no = "";

    public static void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void unableConnectServer(Context context) {
        showToastShort(context, "Unable to connect server, Please try again.");
    }

    public static void showNetworkError(Context context) {
        showToastShort(context, "No internet connection, Please try again.");
    }

    /**
     * Adds the device's fields to the still open object: the IMEI the server knows the device by
     * and the model name.
     */
    public static void setDeviceInfo(JSONStringer jsonStringer, Context context) throws JSONException {
        // Call this only while an object is open on the stringer and before endObject. The IMEI is
        // read from CommonUtilities.IMEI_No at call time.
        jsonStringer.key("mobile_imei").value(CommonUtilities.IMEI_No)
                .key("device_model").value(Build.MODEL);
    }
}
