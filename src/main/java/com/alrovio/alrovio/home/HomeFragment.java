/*
 * Home screen fragment with six image tiles, and it can show a full-screen interstitial ad. Four
 * tiles add Profile, Reward, Network or Redeem over the current content, pushing each onto the
 * back stack. The other two tiles open the app's store page or share a server-supplied message. If
 * advertising ids are stored, an interstitial loads and shows as soon as it is ready. The times
 * when the user leaves the app through the ad and when the ad closes decide whether
 * SendAdCreditRequest posts a credit request, whose reply can show a message dialog.
 */
package com.alrovio.alrovio.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovio.alrovio.CommonUtilities;
import com.alrovio.alrovio.MainActivity;
import com.alrovio.alrovio.R;
import com.alrovio.alrovio.network.NetworkFragment;
import com.alrovio.alrovio.offer.OfferFragment;
import com.alrovio.alrovio.profile.ProfileFragment;
import com.alrovio.alrovio.redeem.RedeemFragment;
import com.alrovio.alrovio.util.AppConstant;
import com.alrovio.alrovio.util.UserDataPreferences;
import com.alrovio.alrovio.util.http.JSONParser;
import com.alrovio.alrovio.util.https.RestClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class HomeFragment extends Fragment {

    public static final String TAG = "Home";
    private ImageView imgProfile, imgNetwork, imgReward, imgRecharge, imgRate, imgShare;
    /**
     * True only during the two seconds after a first back press; appExit reads it to decide
     * between warning and finishing.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private MainActivity mainActivity;

    /**
     * fullscreenArray is filled from preferences in onCreateView, and showFullScreen uses its
     * element at index 1 as the ad unit id.
     */
    private JSONArray fullscreenArray, bannerArray, videoArray;
    /**
     * Set when the user leaves the app through the ad. It is cleared when the ad is shown and
     * after a credit request starts, so closing the ad without a click never triggers a credit.
     */
    private Boolean clickFlag = false;
    private InterstitialAd interstitial;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity or this cast throws; the stored reference is used for
        // fragment transactions, titles and preference access throughout.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.frg_home, container, false);

        // A null result means no ids are stored, and then no interstitial is created at all.
        fullscreenArray = UserDataPreferences.getFullscreenIds(mainActivity);
        if (fullscreenArray != null) {
            showFullScreen();
        }

        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment profileFragment = new ProfileFragment();
                // Uses add rather than replace, so the home view stays underneath and a back press
                // pops the new fragment to reveal it again; the back stack name matches the title
                // set next.
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.nav_contentframe, profileFragment).addToBackStack("Profile").commit();
                mainActivity.setActionbarTitle("Profile");
            }
        });


        imgReward = (ImageView) view.findViewById(R.id.imgReward);
        imgReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfferFragment offerFragment = new OfferFragment();
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.nav_contentframe, offerFragment).addToBackStack("Reward").commit();
                mainActivity.setActionbarTitle("Reward");
            }
        });

        imgNetwork = (ImageView) view.findViewById(R.id.imgNetwork);
        imgNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkFragment networkFragment = new NetworkFragment();
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.nav_contentframe, networkFragment).addToBackStack("Network").commit();
                mainActivity.setActionbarTitle("Network");
            }
        });

        imgRecharge = (ImageView) view.findViewById(R.id.imgRecharge);
        imgRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedeemFragment redeemFragment = new RedeemFragment();
                mainActivity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.nav_contentframe, redeemFragment).addToBackStack("Redeem").commit();
                mainActivity.setActionbarTitle("Redeem");
            }
        });

        imgRate = (ImageView) view.findViewById(R.id.imgRate);
        imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The shared flag is cleared before control passes to an external activity,
                    // the same as in the share paths.
                    AppConstant.isClickable = false;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The store details URL is built from this app's own package name; if no
                    // activity can handle the intent, the exception is caught and only printed.
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                    startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imgShare = (ImageView) view.findViewById(R.id.imgShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstant.isClickable = false;

                // A new task is needed for each click because an AsyncTask instance can execute
                // only once; the network call runs off the main thread.
                new GetShareMsg().execute();
            }
        });

        return view;
    }


    private void showFullScreen() {
        try {
            // A fresh interstitial is built each time the view is created, so returning to this
            // fragment can load and show another ad.
            interstitial = new InterstitialAd(getActivity());
            // Insert the Ad Unit ID
            interstitial.setAdUnitId(fullscreenArray.getString(1));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitial.loadAd(adRequest);

            // Prepare an Interstitial Ad Listener
            interstitial.setAdListener(new AdListener() {

                public void onAdLoaded() {
                    // The ad is shown the moment it finishes loading, and clickFlag is reset so an
                    // earlier click cannot count toward a later close.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        clickFlag = false;
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    Log.i("AD1 onPause==>", "" + Calendar.getInstance().getTimeInMillis());
                    // The leave time is written to preferences rather than a field, so onAdClosed
                    // can still read it after the user returns from another app.
                    UserDataPreferences.setTimer(mainActivity, Calendar.getInstance().getTimeInMillis());
                    clickFlag = true;
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    super.onAdClosed();
                    Log.i("AD1 Resume==>", "Resume");

                    long timer = UserDataPreferences.getTimer(mainActivity);
                    long time = Calendar.getInstance().getTimeInMillis();
                    // For example, leaving at 1,000,000 ms and closing at 1,030,000 ms gives a
                    // diff of 30,000, inside the window, so a credit is requested; closing at
                    // 1,020,000 gives 20,000 and nothing is sent. A stored timer of 0 means no
                    // leave time was recorded.
                    long diff = time - timer;

                    Log.i("time==>" + timer, time + "==========>" + diff);

                    // Credit only if the user stayed away between 25 seconds and 8 minutes after clicking the ad
                    if (timer != 0 && time - timer > 25000 && time - timer < 480000) {
                        // The time window alone is not enough; the click must also have been
                        // recorded during this ad's lifetime.
                        if (clickFlag) {
                            new SendAdCreditRequest().execute();
                            clickFlag = false;
                        }
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // When Application is exit
    public void appExit() {

        // A second back press within the two-second window finishes the host activity instead of
        // showing the toast again.
        if (doubleBackToExitPressedOnce) {
            getActivity().finish();
            return;

        }

        doubleBackToExitPressedOnce = true;

        Toast toast = Toast.makeText(getActivity(), "Press once again to exit!", Toast.LENGTH_SHORT);
        toast.show();

        // The Handler posts to the calling thread's looper and clears the flag after 2000 ms, so a
        // later single press warns again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    /**
     * Shows a title-less dialog holding the given message, whose only button dismisses it.
     */
    private void ConfirmationMessagePopup(final String msg, final boolean flag) {

        final Dialog dialog = new Dialog(mainActivity);
        // The window background and feature are set before setContentView, because a window
        // feature must be requested before content is added.
        dialog.getWindow().setBackgroundDrawableResource(R.color.activityBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog);
        dialog.show();

        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        txtMsg.setText(msg);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts an ad-view credit for this user with version, download source and device details, then
     * reports the server's message when it answers with code 1.
     */
    private class SendAdCreditRequest extends AsyncTask<Void, Void, Void> {

        private String[] jsonData;
        private int responseCode;
        private JSONStringer jsonStringer;
        private String data;
        private int code;
        private String message;
        private String download_status = "NO";

        private boolean flag;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();


            try {

                // The source is sent as the string YES or NO, depending on whether CommonUtilities
                // reports a store install.
                if (CommonUtilities.isDownloadFromStore(mainActivity)) {
                    download_status = "YES";
                } else {
                    download_status = "NO";
                }

                jsonStringer = new JSONStringer()
                        .object()
                        .key("user_unique_id").value(UserDataPreferences.getUniqueId(mainActivity))
                        .key("version").value(mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode)
                        .key("click_status").value("Home")
                        .key("download_status").value(download_status);

                // Device details are written while the object is still open, so they must come
                // before endObject.
                AppConstant.setDeviceInfo(jsonStringer, mainActivity);

                jsonStringer.endObject();

                // To check application is https or http
                if (CommonUtilities.isHTTPs)
                    jsonData = restClient.sendPostReq("https://api.example/Credit/advertise_view", jsonStringer);
                else
                    jsonData = jsonParser.sendPostReq("https://api.example/Credit/advertise_view", jsonStringer.toString());

                // Response code get from below array index 0
                responseCode = Integer.parseInt(jsonData[0]);

                // jsonData[0] carries the HTTP status and jsonData[1] the body. If the request or
                // parsing throws, responseCode keeps its default of 0 and onPostExecute does
                // nothing.
                if (responseCode == 200) {
                    JSONObject jsonObject = new JSONObject(jsonData[1]);

                    flag = jsonObject.getBoolean("flag");

                    code = jsonObject.getInt("code");
                    message = jsonObject.getString("message");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                // Only an HTTP 200 whose body has code 1 produces the dialog; any other result is
                // silent to the user.
                if (responseCode == 200) {

                    if (code == 1) {

                        HomeFragment.this.ConfirmationMessagePopup(message, false);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Fetches the share message from the server and opens the share chooser
    public class GetShareMsg extends AsyncTask<Void, Void, Void> {

        /**
         * Only shareMsg, responseCode and flag are read after the request; shareMsg starts empty
         * so a missing message never yields null text.
         */
        private JSONObject data, news;
        private String todaysbalance, shareMsg = "";
        private JSONArray videoArray;

        private ProgressDialog dialog;
        private String[] jsonData;
        private int responseCode;
        private JSONStringer jsonStringer;
        private boolean flag;

        @Override
        protected Void doInBackground(Void... params) {

            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();

            try {

                // The request body carries only the application name, so the server picks the
                // share text from that alone.
                jsonStringer = new JSONStringer()
                        .object()
                        .key("application_name").value("BalBoa Coin")
                        .endObject();

                // To check application is https or http
                if (CommonUtilities.isHTTPs)
                    jsonData = restClient.sendPostReq("https://api.example/Registration/ApplicationShareMsg", jsonStringer);
                else
                    jsonData = jsonParser.sendPostReq("https://api.example/Registration/ApplicationShareMsg", jsonStringer.toString());

                // Response code get from below array index 0
                responseCode = Integer.parseInt(jsonData[0]);

                // A body without flag, data or message throws, which skips the remaining
                // assignments, and the exception is printed.
                if (responseCode == 200) {
                    JSONObject jsonObject = new JSONObject(jsonData[1]);

                    flag = jsonObject.getBoolean("flag");

                    data = jsonObject.getJSONObject("data");

                    shareMsg = data.getString("message");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                if (responseCode == 200) {
                    // Sharing starts only when the server returned 200 and a true flag; otherwise
                    // the click has no visible effect.
                    if (flag) {
                        AppConstant.isClickable = false;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The stored share mobile number is appended directly after the server
                        // text, with no separator added.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg + UserDataPreferences.getShareMobileNo(getActivity()));
                        sendIntent.setType("text/plain");
                        // Any failure to start the send activity, such as a detached fragment, is
                        // caught and printed.
                        startActivity(sendIntent);
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
