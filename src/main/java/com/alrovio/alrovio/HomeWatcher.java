/*
 * Turns the system's close-system-dialogs broadcast into Home-press and long-press callbacks on a
 * single listener. A caller sets the listener, calls startWatch to register a receiver on the held
 * context, and calls stopWatch to unregister it. The receiver reads mListener on every broadcast,
 * so the listener can be swapped or set after watching starts.
 */
package com.alrovio.alrovio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when Home is pressed, or long-pressed for the recent apps, from the
 * system's close-dialogs broadcast.
 */
public class HomeWatcher {

    private final Context mContext;
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reason extra says what closed the dialogs: "homekey" becomes a press and
                // "recentapps" a long press. Any other reason, such as "voiceinteraction", is
                // ignored.
                String reason = intent.getStringExtra("reason");
                if (mListener == null || reason == null) return;
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        // This removes the receiver made by the latest startWatch, so startWatch must have run
        // first; until then mReceiver is null.
        mContext.unregisterReceiver(mReceiver);
    }
}
