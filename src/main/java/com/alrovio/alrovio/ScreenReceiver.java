/*
 * Tracks screen power broadcasts in static flags: screen-off clears wasScreenOn and the
 * AppConstant ad and click flags; screen-on sets wasScreenOn and clicks again but leaves
 * isAdOpened false.
 */
package com.alrovio.alrovio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrovio.alrovio.util.AppConstant;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Starts true, so a read before any broadcast treats the screen as on.
     */
    public static boolean wasScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            wasScreenOn = false;
            AppConstant.isAdOpened=false;
            AppConstant.isClickable=false;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            wasScreenOn = true;
            AppConstant.isClickable=true;
        }
    }
}
