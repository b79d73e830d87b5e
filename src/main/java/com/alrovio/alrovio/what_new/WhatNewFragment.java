/*
 * Shows a list of news entries fetched from the server in a RecyclerView, together with a banner
 * ad and, when ids are stored, a full-screen interstitial ad. onCreate stores a start time, resets
 * the shared AppConstant ad flags, registers a screen on/off receiver and a HomeWatcher, loads the
 * ads, then starts WhatNewListTask if a connection exists. Ad callbacks write and read a timestamp
 * in UserDataPreferences; when an ad closes between 25 and 480 seconds after that timestamp,
 * SendAdCreditRequest reports the view and may show the server's message in a dialog. Both tasks
 * build a JSONStringer body and pick RestClient or JSONParser by CommonUtilities.isHTTPs.
 */
package com.alrovio.alrovio.what_new;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrovio.alrovio.CommonUtilities;
import com.alrovio.alrovio.HomeWatcher;
import com.alrovio.alrovio.MainActivity;
import com.alrovio.alrovio.R;
import com.alrovio.alrovio.ScreenReceiver;
import com.alrovio.alrovio.recyclerviewflexibledivider.AlphaInAnimationAdapter;
import com.alrovio.alrovio.recyclerviewflexibledivider.SlideInRightAnimationAdapter;
import com.alrovio.alrovio.util.AppConstant;
import com.alrovio.alrovio.util.UserDataPreferences;
import com.alrovio.alrovio.util.http.JSONParser;
import com.alrovio.alrovio.util.https.RestClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * This class is used to show whats new list.
 */
public class WhatNewFragment extends Activity {

    public static final String TAG = "Notification";
    private WhatNewListAdapter adapter;
    private RecyclerView whatNewListView;
    private RecyclerView.LayoutManager myLayoutManager;
    /**
     * Ad unit id lists read from preferences; entries are taken by fixed index, 8 for the banner
     * and 4 for the interstitial.
     */
    private JSONArray videoArray, bannerArray, fullscreenArray;
    private InterstitialAd interstitial;
    /**
     * Set when the user leaves the app through the interstitial, and cleared when a credit request
     * is sent or the interstitial is shown, so at most one credit follows each such leave.
     */
    private Boolean clickFlag = false;
    private ProgressBar progressBar;
    private boolean isOpenAd;
    /**
     * Registered for screen on and off in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.what_new_fragment);

        // The interstitial is requested only when preferences yield an array, and it is shown as
        // soon as it loads.
        fullscreenArray = UserDataPreferences.getFullscreenIds(this);
        if (fullscreenArray != null) {
            showFullScreen();

        }

        final IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, screenStateFilter);

        // Seeds the timestamp that the ad close callbacks measure against, until an ad open or an
        // app leave overwrites it.
        UserDataPreferences.setTimer(WhatNewFragment.this, Calendar.getInstance().getTimeInMillis());


        // Both shared flags are reset on entry; a home press or long press later sets both to
        // false.
        AppConstant.isAdOpened = false;
        AppConstant.isClickable = true;
        mHomeWatcher = new HomeWatcher(this);

        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                AppConstant.isAdOpened = false;
                AppConstant.isClickable = false;
            }

            @Override
            public void onHomeLongPressed() {
                AppConstant.isAdOpened = false;
                AppConstant.isClickable = false;
            }
        });
        // Paired with stopWatch in onDestroy.
        mHomeWatcher.startWatch();


        bannerArray = UserDataPreferences.getBannerIds(this);
        if (bannerArray != null) {
            try {
                // The request marks the emulator as a test device.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                AdView ad1 = new AdView(this);
                ad1.setAdSize(AdSize.BANNER);
                // getString(8) throws when the array has fewer than nine entries; the catch below
                // then skips the rest of the banner setup, so the banner is neither added to the
                // layout nor given a listener.
                ad1.setAdUnitId(bannerArray.getString(8));

                // The ad is loaded when either the size or the unit id is set; both were just
                // assigned above.
                if (ad1.getAdSize() != null || ad1.getAdUnitId() != null) {
                    ad1.loadAd(adRequest);
                }
                LinearLayout adView4 = (LinearLayout) findViewById(R.id.adView4);
                adView4.addView(ad1);
                ad1.setAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i("AD1 onPause==>", "" + Calendar.getInstance().
                                getTimeInMillis());

                        // Opening the banner records the time that onAdClosed later compares
                        // against.
                        UserDataPreferences.setTimer(WhatNewFragment.this, Calendar.getInstance().
                                getTimeInMillis());


                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("AD1 Resume==>", "Resume");
                        long time = UserDataPreferences.getTimer(WhatNewFragment.this);
                        long currentTime = Calendar.getInstance().getTimeInMillis();

                        Log.i("time==>" + time, currentTime + "==========>" + (currentTime - time));

                        // A stored time of 0 skips crediting. Example: opened at 1,000,000 ms and
                        // closed at 1,030,000 ms gives 30,000, inside the open range 25,000 to
                        // 480,000, so a request is sent; closing after 10,000 or 500,000 ms sends
                        // nothing.
                        if (time != 0) {
                            if (currentTime - time > 25000 && currentTime - time < 480000)
                                new SendAdCreditRequest().execute();


                        }


                    }

                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        whatNewListView = (RecyclerView) findViewById(R.id.whatNewListView);
        whatNewListView.setHasFixedSize(true);
        myLayoutManager = new LinearLayoutManager(this);
        whatNewListView.setLayoutManager(myLayoutManager);

        // Without a connection only the network error is shown and the list stays without an
        // adapter.
        if (CommonUtilities.isConnectingToInternet(WhatNewFragment.this))
            new WhatNewListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            AppConstant.showNetworkError(WhatNewFragment.this);
    }


    private void showFullScreen() {


        try {
            interstitial = new InterstitialAd(WhatNewFragment.this);
            interstitial.setAdUnitId(fullscreenArray.getString(4));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Showing at once on load clears clickFlag, so a leave recorded earlier cannot
                    // earn a credit for this showing.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        clickFlag = false;
                    }

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.i("AD1 onPause==>", "" + Calendar.getInstance().
                            getTimeInMillis());

                    // Leaving the app through the ad records the time and sets clickFlag;
                    // onAdClosed needs both to send a credit.
                    UserDataPreferences.setTimer(WhatNewFragment.this, Calendar.getInstance().
                            getTimeInMillis());
                    clickFlag = true;

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.i("AD1 Resume==>", "Resume");
                    long time = UserDataPreferences.getTimer(WhatNewFragment.this);
                    long currentTime = Calendar.getInstance().getTimeInMillis();

                    Log.i("time==>" + time, currentTime + "==========>" + (currentTime - time));

                    if (time != 0) {
                        if (currentTime - time > 25000 && currentTime - time < 480000) {
                            // Unlike the banner path, a credit here also needs clickFlag, so
                            // closing the ad without leaving the app sends nothing even inside the
                            // time range.
                            if (clickFlag) {
                                new SendAdCreditRequest().execute();
                                clickFlag = false;
                            }
                        }
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in onCreate, so the receiver does not outlive this activity.
        unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity with the isFromWhatsNew extra and finishes this screen,
        // rather than returning to whatever screen came before.
        Intent intent = new Intent(WhatNewFragment.this, MainActivity.class);
        intent.putExtra("isFromWhatsNew", true);
        startActivity(intent);
        finish();
    }

    /**
     * Shows a dialog with the given message.
     *
     * @param msg
     * @param flag
     */
    private void ConfirmationMessagePopup(final String msg, final boolean flag) {
        // The dialog is shown before its views are looked up; only the cancel button dismisses it.
        final Dialog dialog = new Dialog(WhatNewFragment.this);
        dialog.getWindow().setBackgroundDrawableResource(R.color.activityBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog);
        dialog.show();
        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        txtMsg.setText(msg);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * class to get whats new list
     */
    private class WhatNewListTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;
        private ArrayList<String> whatNewList = new ArrayList<>();
        private JSONStringer jsonStringer;
        private String[] jsonData;
        private int responseCode;
        private String message;
        private boolean flag;
        private JSONArray data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(WhatNewFragment.this);
            dialog.setMessage("Please wait...");
            // Being cancelable lets back dismiss the spinner, but the task keeps running and still
            // sets the adapter when it finishes.
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();
            try {
                // The request body is an empty JSON object, {}.
                jsonStringer = new JSONStringer().object()
                        .endObject();

                if (CommonUtilities.isHTTPs)
                    jsonData = restClient.sendPostReq("https://service.example/News/select", jsonStringer);
                else
                    jsonData = jsonParser.sendPostReq("https://service.example/News/select", jsonStringer.toString());
                // jsonData holds {status, body}; a parse failure or any earlier exception leaves
                // responseCode at 0, which onPostExecute treats as a connection failure.
                responseCode = Integer.parseInt(jsonData[0]);

                if (responseCode == 200) {
                    JSONObject object = new JSONObject(jsonData[1]);
                    flag = object.getBoolean("flag");
                    message = object.getString("message");
                    // When flag is false the data array is not read and only message is kept; each
                    // entry is stored as its JSON text for the adapter.
                    if (flag) {
                        data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jobj = data.getJSONObject(i);
                            whatNewList.add(jobj.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The dialog may already be gone if the user cancelled it, so it is dismissed only
                // while still showing.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (responseCode == 200) {
                    if (flag) {
                        // The list adapter is wrapped first in a fade-in adapter and then in a
                        // slide-in-from-right adapter, and only the outermost wrapper is attached
                        // to the view.
                        adapter = new WhatNewListAdapter(WhatNewFragment.this, whatNewList);
                        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
                        SlideInRightAnimationAdapter scaleAdapter = new SlideInRightAnimationAdapter(alphaAdapter);
                        scaleAdapter.setFirstOnly(false);
                        scaleAdapter.setInterpolator(new OvershootInterpolator());
                        whatNewListView.setAdapter(scaleAdapter);
                    } else {
                        ConfirmationMessagePopup(message, false);
                    }
                } else {
                    // A non-200 status, including the 0 left by a failed request, triggers both
                    // the shared error handler and a local message dialog.
                    AppConstant.unableConnectServer(WhatNewFragment.this);
                    ConfirmationMessagePopup("Unable to connect server,\nPlease try again.", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class SendAdCreditRequest extends AsyncTask<Void, Void, Void> {

        private JSONStringer jsonStringer;
        private String[] jsonData;
        private int responseCode;
        private boolean flag;
        private int code;
        private String message, data;
        /**
         * Sent as YES when CommonUtilities reports the app came from the store, otherwise stays
         * NO.
         */
        private String download_status = "NO";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();

            try {
                if (CommonUtilities.isDownloadFromStore(WhatNewFragment.this))
                    download_status = "YES";


                // The object is left open here so that more keys can be added before it is closed.
                jsonStringer = new JSONStringer().object()
                        .key("user_unique_id")
                        .value(UserDataPreferences.getUniqueId(WhatNewFragment.this))
                        .key("version").value(getPackageManager()
                                .getPackageInfo(getPackageName(), 0).versionCode)
                        .key("click_status").value("Notification")
                        .key("download_status").value(download_status);
                // setDeviceInfo runs while the object is still open so it can append keys;
                // endObject must follow it, or the body would not be a closed JSON object.
                AppConstant.setDeviceInfo(jsonStringer, WhatNewFragment.this);
                jsonStringer.endObject();

                if (CommonUtilities.isHTTPs)
                    jsonData = restClient.sendPostReq("https://service.example/Credit/advertise_view", jsonStringer);
                else
                    jsonData = jsonParser.sendPostReq("https://service.example/Credit/advertise_view", jsonStringer.toString());
                // A failed request returns status "0" from RestClient, so responseCode stays below
                // 200 and onPostExecute shows nothing.
                responseCode = Integer.parseInt(jsonData[0]);
                if (responseCode == 200) {
                    JSONObject object = new JSONObject(jsonData[1]);
                    flag = object.getBoolean("flag");
                    code = object.getInt("code");
                    message = object.getString("message");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (responseCode == 200) {
                    // Only a server code of 1 shows the message dialog; any other code, or a
                    // non-200 response, ends silently.
                    if (code == 1)
                        ConfirmationMessagePopup(message, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
