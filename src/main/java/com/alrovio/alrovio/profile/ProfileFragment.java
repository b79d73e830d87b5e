/*
 * Shows and edits the user's profile. Name, mobile, email and address are filled from
 * UserDataPreferences, and state, city, pincode and area are picked from server lists that load as
 * a chain of AsyncTasks. getState starts when the view is created, and each loader's onPostExecute
 * fills the shared list that its search dialog reads. A pick in one dialog clears the picks below
 * it and starts the next loader. Register validates the form and posts it through
 * UpdateProfileTask, which saves the returned user data and shows the server's message. Alongside
 * this, a banner and an interstitial ad load, and SendAdCreditRequest reports an ad view when the
 * time between the stored timer and the ad closing falls inside a fixed window.
 */
package com.alrovio.alrovio.profile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrovio.alrovio.CommonUtilities;
import com.alrovio.alrovio.HomeWatcher;
import com.alrovio.alrovio.MainActivity;
import com.alrovio.alrovio.R;
import com.alrovio.alrovio.ScreenReceiver;
import com.alrovio.alrovio.util.AppConstant;
import com.alrovio.alrovio.util.JSONData;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Fragment hosted by MainActivity. Most of its state is shared between the UI-thread callbacks and
 * the AsyncTask inner classes below, which read the selection fields from their worker threads.
 */
public class ProfileFragment extends Fragment {

    public static final String TAG = "Profile";
    /**
     * Set in onAttach and used as the Context for preferences, dialogs, ads and requests. It is
     * null until the fragment is attached, so none of the tasks or dialogs may start before that.
     */
    private MainActivity mainActivity;
    private ImageView imgUser;
    private EditText etName, etMobile, etEmail, etAddress;

    /**
     * Each location level has a spinner and a loading label. Its loader shows them in onPreExecute
     * and hides them again in onPostExecute.
     */
    private ProgressBar progressBarState;
    private TextView lblState;

    private ProgressBar progressBarCity;
    private TextView lblCity;

    private ProgressBar progressBarPincode;
    private TextView lblPincode;

    private ProgressBar progressBarArea;
    private TextView lblArea;

    private Button btnRegister;
    /**
     * Clickable text views that show the current pick or a "Select ..." prompt. A click opens the
     * matching search dialog once that level has loaded.
     */
    private TextView txtState, txtCity, txtPincode, txtArea;

    private String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

    /**
     * Gates the dialogs. Each flag is false while its loader runs and is set true in onPostExecute
     * whether or not the request worked, so a click during loading does nothing.
     */
    private boolean isStateLoaded = false;
    private boolean isCityLoaded = false;
    private boolean isPincodeLoaded = false;
    private boolean isAreaLoaded = false;

    /**
     * Copies of the form values taken when Register passes validation. UpdateProfileTask reads
     * them on its worker thread.
     */
    private String strName, strEmail, strAddress, strZipCode;

    /**
     * The current picks. They are null before any pick or restore, and the loaders below a changed
     * level reset them to empty strings. Register treats null and empty alike as unselected.
     */
    private String strSelectedState, strSelectedCity, strSelectedPincode, strSelectedArea;

    /**
     * The shared lists that the search dialogs bind to. They change only in the loaders'
     * onPreExecute and onPostExecute, both of which run on the UI thread.
     */
    private ArrayList<StateAdapter.StateItem> stateItems = new ArrayList<>();
    private ArrayList<CityAdapter.CityItem> cityItems = new ArrayList<>();
    private ArrayList<PinCodeAdapter.PinCodeItem> pincodeItems = new ArrayList<>();
    private ArrayList<AreaAdapter.AreaItem> areaItems = new ArrayList<>();

    /**
     * Ad unit id arrays read from preferences in onCreateView. When an array is null, that kind of
     * ad is skipped.
     */
    private JSONArray bannerArray, videoArray, fullscreenArray;

    /**
     * Kept in a field so that its listener can check isLoaded and call show once loading finishes.
     */
    private InterstitialAd interstitial;


    private boolean isOpenAd;
    /**
     * Registered for screen on and off in onCreateView and unregistered in onDestroyView.
     * unregisterReceiver throws when the receiver is not registered, so the two calls must stay
     * paired.
     */
    BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * Started in onCreateView and stopped in onDestroyView, the same pairing as the receiver.
     */
    private HomeWatcher mHomeWatcher;

    /**
     * Set when the interstitial takes the user out of the app. It is cleared when the ad is shown
     * or credited, so closing the interstitial earns a credit only after such a leave.
     */
    private Boolean clickFlag=false;

    /**
     * Keeps the host as a MainActivity. A host of any other class makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    /**
     * Adds no items of its own. It is called because setHasOptionsMenu(true) is set in
     * onCreateView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the view and wires it up. It also starts the interstitial, registers the screen
     * receiver, starts the home watcher, loads the banner and starts the location chain, so each
     * time the view is created all of these happen again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Wraps the host context in PollsTheme and inflates with a cloned inflater, so the
        // layout's views get that theme whatever the activity's own theme is.
        Context contextThemeWrapper = new ContextThemeWrapper(mainActivity, R.style.PollsTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = localInflater.inflate(R.layout.profile_fragment, container, false);

        progressBarState = (ProgressBar) view.findViewById(R.id.progressBarState);
        lblState = (TextView) view.findViewById(R.id.lblState);
        lblState.setTypeface(CommonUtilities.font_calibri);

        // Only the state loader's spinner shows at first. The lower levels stay hidden until their
        // own loader starts.
        progressBarCity = (ProgressBar) view.findViewById(R.id.progressBarCity);
        progressBarCity.setVisibility(View.GONE);
        lblCity = (TextView) view.findViewById(R.id.lblCity);
        lblCity.setVisibility(View.GONE);
        lblCity.setTypeface(CommonUtilities.font_calibri);

        progressBarPincode = (ProgressBar) view.findViewById(R.id.progressBarPincode);
        progressBarPincode.setVisibility(View.GONE);
        lblPincode = (TextView) view.findViewById(R.id.lblPincode);
        lblPincode.setVisibility(View.GONE);
        lblPincode.setTypeface(CommonUtilities.font_calibri);

        progressBarArea = (ProgressBar) view.findViewById(R.id.progressBarArea);
        progressBarArea.setVisibility(View.GONE);
        lblArea = (TextView) view.findViewById(R.id.lblArea);
        lblArea.setVisibility(View.GONE);
        lblArea.setTypeface(CommonUtilities.font_calibri);

        // Either array may be null when preferences hold none, and that ad is then skipped below.
        bannerArray = UserDataPreferences.getBannerIds(mainActivity);

        fullscreenArray = UserDataPreferences.getFullscreenIds(mainActivity);

        /************************
         * FULLSCREEN ADS CODE
         ************************/

        if (fullscreenArray != null) {
            // Only starts the load. The interstitial shows itself from its listener once it has
            // loaded.
            showFullScreen();
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);

        // Stamps the timer now, so a value is stored before any ad callback stamps it again.
        long timer = Calendar.getInstance().getTimeInMillis();
        UserDataPreferences.setTimer(mainActivity, timer);

        // Resets the shared AppConstant flags for this screen. The home watcher below clears both
        // flags again when Home is pressed.
        AppConstant.isAdOpened=false;
        AppConstant.isClickable=true;
        // HOMEWATCHER
        mHomeWatcher = new HomeWatcher(mainActivity);
        // Short and long Home presses are handled the same way: both clear isAdOpened and
        // isClickable.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                AppConstant.isAdOpened=false;
                AppConstant.isClickable=false;
            }

            @Override
            public void onHomeLongPressed() {
                AppConstant.isAdOpened=false;
                AppConstant.isClickable=false;
            }
        });
        // Must be balanced by the stopWatch call in onDestroyView.
        mHomeWatcher.startWatch();

        if (bannerArray != null) {
            try {

                // Requests from the emulator are marked as test requests.
                AdRequest adRequest2 = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();

                final AdView adView3 = new AdView(mainActivity);
                adView3.setAdSize(AdSize.BANNER);
                // Uses the entry at index 3 of the banner id array. A shorter array throws
                // JSONException here, which the catch below swallows, and no banner is added to
                // the layout.
                adView3.setAdUnitId(bannerArray.getString(3));
                if (adView3.getAdSize() != null || adView3.getAdUnitId() != null) {
                    adView3.loadAd(adRequest2);
                }

                // Puts the banner into the layout's adView3 container. The listener is attached
                // after loadAd has been called.
                LinearLayout adview3 = (LinearLayout) view.findViewById(R.id.adView3);
                adview3.addView(adView3);

                // The banner's credit logic: onAdOpened stamps the time and onAdClosed measures
                // from that stamp.
                adView3.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        Log.i("AD1 onPause==>", "" + Calendar.getInstance().getTimeInMillis());
                        // Stamps the moment the banner was opened, so onAdClosed measures how long
                        // the user stayed in the ad.
                        long timer = Calendar.getInstance().getTimeInMillis();
                        UserDataPreferences.setTimer(mainActivity, timer);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        Log.i("AD1 Resume==>", "Resume");
                        long prevTime = UserDataPreferences.getTimer(mainActivity);
                        long curTime = Calendar.getInstance().getTimeInMillis();

                        Log.i("time==>" + prevTime, curTime + "==========>" + (curTime - prevTime));
                        // Credits only when more than 25,000 ms and less than 480,000 ms passed
                        // since the stamp. For example, a stamp of 1,000,000 and a close at
                        // 1,030,000 give 30,000 ms, which credits. A close at 1,010,000 gives
                        // 10,000 ms, which does not. A stored value of zero skips the credit.
                        if (prevTime != 0 && (curTime - prevTime) > 25000 && (curTime - prevTime) < 480000) {
                            // Runs the credit request on a background thread. Its popup appears
                            // only when the server answers with code 1.
                            new SendAdCreditRequest().execute();
                        }

                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        imgUser = (ImageView) view.findViewById(R.id.imgUser);
        etName = (EditText) view.findViewById(R.id.etName);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        btnRegister = (Button) view.findViewById(R.id.btnRegister);
        txtState = (TextView) view.findViewById(R.id.txtState);
        txtState.setTypeface(CommonUtilities.font_calibri);
        txtState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before the state list has loaded are ignored.
                if (isStateLoaded) openStateDialog();
            }
        });
        txtCity = (TextView) view.findViewById(R.id.txtCity);
        txtCity.setTypeface(CommonUtilities.font_calibri);
        txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCityLoaded) openCityDialog();
            }
        });
        txtPincode = (TextView) view.findViewById(R.id.txtPincode);
        txtPincode.setTypeface(CommonUtilities.font_calibri);
        txtPincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPincodeLoaded) openPinCodeDialog();
            }
        });
        txtArea = (TextView) view.findViewById(R.id.txtArea);
        txtArea.setTypeface(CommonUtilities.font_calibri);
        txtArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAreaLoaded) openAreaDialog();
            }
        });

        // Starts the location cascade. Each loader, on success, restores the saved value (when the
        // selections above it are the saved ones) and starts the next one (state, then city, then
        // pincode, then area). Each later request sends the selections made before it, so the
        // order cannot be changed.
        new getState().execute();
        // Restores the text fields from preferences. These lines run before the state request
        // answers, because execute only queues doInBackground.
        etName.setText(UserDataPreferences.getUserName(mainActivity));
        etMobile.setText(UserDataPreferences.getMobileNo(mainActivity));
        etEmail.setText(UserDataPreferences.getEmailId(mainActivity));
        etAddress.setText(UserDataPreferences.getAddress(mainActivity));

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before validation, so with no network the user sees the
                // network error and no field messages.
                if (CommonUtilities.isConnectingToInternet(mainActivity)) {

                    strName = etName.getText().toString().trim();
                    strEmail = etEmail.getText().toString().trim();
                    strAddress = etAddress.getText().toString().trim();
                    // Copies the picked pincode.
                    strZipCode = strSelectedPincode;

                    // Validation stops at the first failure, in this order: name, state, city,
                    // pincode, area, then email. Email is optional: an empty one passes, and a
                    // non-empty one must match EMAIL_REGEX in full.
                    if (strName.equals("")) {
                        AppConstant.showToastShort(mainActivity, "Please enter name");
                    } else if (strSelectedState == null || strSelectedState.equals("")) {
                        AppConstant.showToastShort(mainActivity, "Please Select State");
                    } else if (strSelectedCity == null || strSelectedCity.equals("")) {
                        AppConstant.showToastShort(mainActivity, "Please Select City");
                    } else if (strSelectedPincode == null || strSelectedPincode.equals("")) {
                        AppConstant.showToastShort(mainActivity, "Please Select PinCode");
                    } else if (strSelectedArea == null || strSelectedArea.equals("")) {
                        AppConstant.showToastShort(mainActivity, "Please Select Area");
                    } else if (!strEmail.equals("") && !strEmail.matches(EMAIL_REGEX)) {
                        AppConstant.showToastShort(mainActivity, "Please enter valid Email Address");
                    } else {
                        // Sends the validated fields; UpdateProfileTask reads the str fields set
                        // just above.
                        new UpdateProfileTask().execute();
                    }
                } else {
                    AppConstant.showNetworkError(mainActivity);
                }
            }
        });

        // The view must be focusable and focused to receive key events, which the listener below
        // handles.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Back key pops the back stack; it is only consumed when there is something to pop
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to the key-up action makes one press act once rather than on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
                        && mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    mainActivity.getSupportFragmentManager().popBackStack();
                    // Sets the title back to Home after popping, since the fragment this returns
                    // to does not set it here.
                    mainActivity.setActionbarTitle("Home");
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration and the watcher started in onCreateView. Because onCreateView
        // runs again whenever the view is recreated, each pair stays balanced.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * Posts the profile form to the registration edit endpoint. On a 200 response with flag true
     * it saves the returned user data and refreshes MainActivity, and it shows any non-empty
     * server message.
     */
    private class UpdateProfileTask extends AsyncTask<Void, Void, Void> {

        JSONStringer jsonStringer;
        String[] jsonData;

        /**
         * Results written in doInBackground and read in onPostExecute. AsyncTask runs the two in
         * that order, so no locking is needed.
         */
        ProgressDialog dialog;
        int responseCode;
        boolean flag;
        String data, message;

        Bitmap bmp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mainActivity);
            dialog.setMessage("Please wait...");
            // The user can cancel the dialog with Back, but the task still runs; onPostExecute
            // dismisses the dialog only if it is still showing.
            dialog.setCancelable(true);
            dialog.show();
        }

        /**
         * Draws the drawable into a square ARGB_8888 bitmap of widthPixels on each side, after
         * setting its bounds to that square. A widthPixels of 100 gives a 100 by 100 bitmap. A
         * null drawable returns null.
         */
        public Bitmap convertToBitmap(Drawable drawable, int widthPixels) {
            Bitmap mutableBitmap = null;
            if (drawable != null) {
                mutableBitmap = Bitmap.createBitmap(widthPixels, widthPixels, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mutableBitmap);
                drawable.setBounds(0, 0, widthPixels, widthPixels);
                drawable.draw(canvas);
            }
            return mutableBitmap;
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();

            try {
                // Builds the request body from the unique id in preferences and the values that
                // validation has just checked.
                jsonStringer = new JSONStringer()
                        .object()
                        .key("unique_id")
                        .value(UserDataPreferences.getUniqueId(mainActivity))
                        .key("user_name")
                        .value(strName)
                        .key("email_id")
                        .value(strEmail)
                        .key("address")
                        .value(strAddress)
                        .key("state")
                        .value(strSelectedState)
                        .key("city")
                        .value(strSelectedCity)
                        .key("zipcode")
                        .value(strSelectedPincode)
                        .key("area")
                        .value(strSelectedArea);

                jsonStringer.endObject();
                String url;
                // Both branches use the same address; isHTTPs only picks the client. RestClient
                // takes the stringer itself and JSONParser takes its string form. The code then
                // reads the first array entry as the status code and the second as the JSON body.
                if (CommonUtilities.isHTTPs) {
                    url = "https://api.coinapp.example/Registration/edit";
                    jsonData = restClient.sendPostReq(url, jsonStringer);
                } else {
                    url = "https://api.coinapp.example/Registration/edit";
                    jsonData = jsonParser.sendPostReq(url, jsonStringer.toString());
                }
                // A null array or a non-numeric code throws into the catch and leaves responseCode
                // at 0, which onPostExecute reports as a server failure.
                responseCode = Integer.parseInt(jsonData[0]);

                if (responseCode == 200) {

                    JSONObject mainObj = new JSONObject(jsonData[1]);
                    // flag decides whether the data object is kept for saving. message is read
                    // whichever way flag goes, so the server's reason can still be shown.
                    flag = JSONData.getBoolean(mainObj, "flag");
                    message = JSONData.getString(mainObj, "message").trim();

                    if (flag) {
                        // data is set only when flag is true, so a false flag leaves it null and
                        // nothing is saved.
                        data = JSONData.getJSONObject(mainObj, "data").toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                // Any code other than 200, including the 0 left after an exception, shows the
                // server error instead of a message.
                if (responseCode == 200) {
                    if (flag) {
                        // Saves the data object's JSON text, then asks MainActivity to refresh the
                        // user details it shows.
                        UserDataPreferences.saveUserData(mainActivity, data);
                        mainActivity.refreshUserDetails();
                    }

                    // message is set only on a 200 response. An empty one shows no popup, and the
                    // false argument marks it as a profile message rather than an ad credit.
                    if (!message.equals("")) ConfirmationMessagePopup(message, false);

                } else {
                    AppConstant.unableConnectServer(mainActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads an interstitial with the id at index 2 of fullscreenArray and shows it from its
     * listener. A missing index throws into the catch, and then nothing is loaded or shown.
     */
    private void showFullScreen() {

        try {
            interstitial = new InterstitialAd(getActivity());

            interstitial.setAdUnitId(fullscreenArray.getString(2));
            AdRequest adRequest1 = new AdRequest.Builder().build();

            interstitial.loadAd(adRequest1);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Checks isLoaded before showing. clickFlag is cleared so that closing the ad
                    // without leaving the app earns no credit.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                        clickFlag=false;
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    Log.i("AD1 onPause==>", "" + Calendar.getInstance().getTimeInMillis());
                    // Stamps the time and sets clickFlag, which are the two things onAdClosed
                    // checks.
                    long timer = Calendar.getInstance().getTimeInMillis();
                    UserDataPreferences.setTimer(mainActivity, timer);
                    clickFlag=true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    Log.i("AD1 Resume==>", "Resume");
                    long prevTime = UserDataPreferences.getTimer(mainActivity);
                    long curTime = Calendar.getInstance().getTimeInMillis();

                    Log.i("time==>" + prevTime, curTime + "==========>" + (curTime - prevTime));
                    // Uses the same 25,000 to 480,000 ms window as the banner and also requires
                    // clickFlag. For example, leaving at 2,000,000 and closing at 2,060,000 is
                    // 60,000 ms with clickFlag true, so one credit is sent. The flag is then
                    // cleared, so a later close does not credit again.
                    if (prevTime != 0 && ((curTime - prevTime) > 25000) && (curTime - prevTime) < 480000 && clickFlag) {
                        new SendAdCreditRequest().execute();
                        clickFlag=false;
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    interstitial.show();
                    clickFlag=false;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an ad view from this screen to the credit endpoint. The report carries click_status
     * Profile, the app's version code and whether the app was installed from the store. The
     * server's message is shown when it answers code 1.
     */
    private class SendAdCreditRequest extends AsyncTask<Void, Void, Void> {

        JSONStringer jsonStringer;
        String[] jsonData;

        int responseCode, code;
        boolean flag;
        String message, data, download_status = "NO";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();

            try {

                // download_status starts as "NO" and becomes "YES" only when CommonUtilities reports a
                // store install.
                if (CommonUtilities.isDownloadFromStore(mainActivity))
                    download_status = "YES";

                // versionCode comes from the package manager. NameNotFoundException, like any
                // other exception here, ends in the catch and no request is sent.
                jsonStringer = new JSONStringer()
                        .object()
                        .key("user_unique_id")
                        .value(UserDataPreferences.getUniqueId(mainActivity))
                        .key("version")
                        .value(mainActivity.getPackageManager()
                                .getPackageInfo(mainActivity.getPackageName(), 0).versionCode)
                        .key("click_status")
                        .value("Profile")
                        .key("download_status")
                        .value(download_status);

                // Called before endObject, so whatever it writes lands inside the same JSON
                // object.
                AppConstant.setDeviceInfo(jsonStringer, mainActivity);

                jsonStringer.endObject();

                String url;

                if (CommonUtilities.isHTTPs) {
                    url = "https://api.coinapp.example/Credit/advertise_view";
                    jsonData = restClient.sendPostReq(url, jsonStringer);
                } else {
                    url = "https://api.coinapp.example/Credit/advertise_view";
                    jsonData = jsonParser.sendPostReq(url, jsonStringer.toString());
                }
                // Unlike UpdateProfileTask, the reads below use the JSONObject getters directly,
                // which throw when a key is missing. The catch then leaves code at 0 and no popup
                // appears.
                responseCode = Integer.parseInt(jsonData[0]);

                if (responseCode == 200) {
                    JSONObject mainObj = new JSONObject(jsonData[1]);
                    flag = mainObj.getBoolean("flag");
                    code = mainObj.getInt("code");
                    message = mainObj.getString("message");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Only code 1 on a 200 response shows the message, and the true argument marks it
                // as a credit popup.
                if (responseCode == 200 && code == 1) {
                    ConfirmationMessagePopup(message, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches every state with an empty JSON object as the body. On a 200 response with flag true
     * it restores the saved state and starts getCity.
     */
    private class getState extends AsyncTask<Void, Void, Void> {
        JSONStringer jsonStringer;
        String[] jsonData;

        int responseCode;
        boolean flag;
        String message;

        JSONArray data;
        /**
         * This task's own list. When parsing fails partway, it keeps the states parsed before the
         * exception, and those still reach stateItems.
         */
        ArrayList<StateAdapter.StateItem> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes the state dialog's gate until the new list is in place.
            isStateLoaded = false;
            progressBarState.setVisibility(View.VISIBLE);
            lblState.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();
            try {
                jsonStringer = new JSONStringer()
                        .object()
                        .endObject();
                String url;
                if (CommonUtilities.isHTTPs) {
                    url = "https://api.coinapp.example/Registration/StateList";
                    jsonData = restClient.sendPostReq(url, jsonStringer);
                } else {
                    url = "https://api.coinapp.example/Registration/StateList";
                    jsonData = jsonParser.sendPostReq(url, jsonStringer.toString());
                }

                // A non-200 code skips parsing, so items stays empty and the dialog will list
                // nothing.
                responseCode = Integer.parseInt(jsonData[0]);

                if (responseCode == 200) {
                    JSONObject mainObj = new JSONObject(jsonData[1]);
                    flag = mainObj.getBoolean("flag");
                    message = mainObj.getString("message");

                    data = mainObj.getJSONArray("data");
                    JSONObject json;

                    for (int i = 0; i < data.length(); i++) {
                        json = data.getJSONObject(i);
                        // Names are trimmed, so spaces around server values do not reach the picks
                        // or the later comparisons with saved values.
                        items.add(new StateAdapter.StateItem(json.getString("state").trim()));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Replaces the shared list instead of appending to it, so a second run does not
                // duplicate states.
                stateItems.clear();
                stateItems.addAll(items);

                // The flag is set and the spinner hidden whatever the outcome. On a failed request
                // the state dialog can still open, holding no states.
                txtState.setText("Select State");
                isStateLoaded = true;
                progressBarState.setVisibility(View.GONE);
                lblState.setVisibility(View.GONE);

                if (responseCode == 200) {
                    if (flag) {
                        String state = UserDataPreferences.getState(mainActivity);
                        // A null or empty saved state leaves the prompt showing, and the chain
                        // stops here until the user picks a state.
                        if (state!= null && !state.equals("")) {
                            txtState.setText(state);
                            strSelectedState = state;
                            // strSelectedState is set just above, so getCity sends the restored
                            // state.
                            new getCity().execute();
                        }
                    }

                } else {
                    AppConstant.unableConnectServer(mainActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the cities for strSelectedState. On success, when that is the saved state, it restores
     * the saved city and continues into getPinCode.
     */
    private class getCity extends AsyncTask<Void, Void, Void> {
        JSONStringer jsonStringer;
        String[] jsonData;
        ProgressDialog dialog;

        int responseCode;
        boolean flag;
        String message;

        JSONArray data;
        ArrayList<CityAdapter.CityItem> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarCity.setVisibility(View.VISIBLE);
            lblCity.setVisibility(View.VISIBLE);
            isCityLoaded = false;
            // Empties the list while the cities load; onPostExecute puts the loaded ones in, on the
            // UI thread. A new state also drops the city, pincode and area picked under the old one.
            cityItems.clear();
            strSelectedCity = strSelectedPincode = strSelectedArea = "";
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();
            try {
                // The body carries only the current state as the filter.
                jsonStringer = new JSONStringer()
                        .object()
                        .key("state")
                        .value(strSelectedState)
                        .endObject();
                String url;
                if (CommonUtilities.isHTTPs) {
                    url = "https://api.coinapp.example/Registration/City_List";
                    jsonData = restClient.sendPostReq(url, jsonStringer);
                } else {
                    url = "https://api.coinapp.example/Registration/City_List";
                    jsonData = jsonParser.sendPostReq(url, jsonStringer.toString());
                }

                // Failures follow the same path as in getState: responseCode stays 0 and items
                // stays empty or partial.
                responseCode = Integer.parseInt(jsonData[0]);

                if (responseCode == 200) {
                    JSONObject mainObj = new JSONObject(jsonData[1]);
                    flag = mainObj.getBoolean("flag");
                    message = mainObj.getString("message");

                    data = mainObj.getJSONArray("data");
                    JSONObject json;

                    for (int i = 0; i < data.length(); i++) {
                        json = data.getJSONObject(i);
                        // Items go to this task's own list; onPostExecute moves them into
                        // cityItems, so no other thread touches the list the dialog reads.
                        items.add(new CityAdapter.CityItem(json.getString("city").trim()));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Replaces the contents, so the list holds exactly this task's results even if
                // another loader changed it first.
                cityItems.clear();
                cityItems.addAll(items);
                txtCity.setText("Select City");
                progressBarCity.setVisibility(View.GONE);
                lblCity.setVisibility(View.GONE);
                isCityLoaded = true;

                if (responseCode == 200) {
                    if (flag) {
                        String city = UserDataPreferences.getCity(mainActivity);
                        // The saved city is restored only under the saved state. For example, if
                        // state A with city B is saved and the user picks state C, C's cities load
                        // but "Select City" stays shown and getPinCode does not start.
                        if (city!= null && !city.equals("") && strSelectedState.equals(UserDataPreferences.getState(mainActivity))) {
                            txtCity.setText(city);
                            strSelectedCity = city;
                            new getPinCode().execute();
                        }
                    }
                } else {
                    AppConstant.unableConnectServer(mainActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the pincodes for the selected state and city. On success, when those are the saved
     * ones, it restores the saved pincode and continues into getArea.
     */
    private class getPinCode extends AsyncTask<Void, Void, Void> {
        JSONStringer jsonStringer;
        String[] jsonData;

        int responseCode;
        boolean flag;
        String message;

        JSONArray data;
        ArrayList<PinCodeAdapter.PinCodeItem> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarPincode.setVisibility(View.VISIBLE);
            lblPincode.setVisibility(View.VISIBLE);
            isPincodeLoaded = false;
            // A new city drops the pincode and area picks, but the state stays.
            pincodeItems.clear();
            strSelectedPincode = strSelectedArea = "";
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();

            try {
                // Sends both higher picks, so the server can tell apart cities of the same name in
                // different states.
                jsonStringer = new JSONStringer()
                        .object()
                        .key("state")
                        .value(strSelectedState)
                        .key("city")
                        .value(strSelectedCity)
                        .endObject();

                String url;
                if (CommonUtilities.isHTTPs) {
                    url = "https://api.coinapp.example/Registration/pinCodList";
                    jsonData = restClient.sendPostReq(url, jsonStringer);
                } else {
                    url = "https://api.coinapp.example/Registration/pinCodList";
                    jsonData = jsonParser.sendPostReq(url, jsonStringer.toString());
                }
                responseCode = Integer.parseInt(jsonData[0]);

                if (responseCode == 200) {
                    JSONObject mainObj = new JSONObject(jsonData[1]);
                    flag = mainObj.getBoolean("flag");
                    message = mainObj.getString("message");

                    data = mainObj.getJSONArray("data");
                    JSONObject json;

                    for (int i = 0; i < data.length(); i++) {
                        json = data.getJSONObject(i);
                        // Pincodes are stored as sent, without the trim the other levels apply.
                        items.add(new PinCodeAdapter.PinCodeItem(json.getString("pincode")));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                pincodeItems.clear();
                pincodeItems.addAll(items);
                txtPincode.setText("Select PinCode");
                progressBarPincode.setVisibility(View.GONE);
                lblPincode.setVisibility(View.GONE);
                isPincodeLoaded = true;

                if (responseCode == 200) {
                    if (flag) {
                        String pinCode = UserDataPreferences.getZipcode(mainActivity);
                        // Restores only when both the state and the city equal the saved ones, and
                        // then continues to getArea with the restored pincode.
                        if (pinCode!= null && !pinCode.equals("") && strSelectedState.equals(UserDataPreferences.getState(mainActivity))
                                && strSelectedCity.equals(UserDataPreferences.getCity(mainActivity))) {
                            txtPincode.setText(pinCode);
                            strSelectedPincode = pinCode;
                            new getArea().execute();
                        }
                    }
                } else {
                    AppConstant.unableConnectServer(mainActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the areas for the selected state, city and pincode, then restores the saved area when
     * those are the saved ones. It starts no further loader.
     */
    private class getArea extends AsyncTask<Void, Void, Void> {
        JSONStringer jsonStringer;
        String[] jsonData;

        int responseCode;
        boolean flag;
        String message;

        JSONArray data;
        ArrayList<AreaAdapter.AreaItem> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarArea.setVisibility(View.VISIBLE);
            lblArea.setVisibility(View.VISIBLE);
            isAreaLoaded = false;
            // Only the area pick is dropped; state, city and pincode stay as they were.
            areaItems.clear();
            strSelectedArea = "";
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser();
            RestClient restClient = RestClient.getInstance();

            try {
                jsonStringer = new JSONStringer()
                        .object()
                        .key("state")
                        .value(strSelectedState)
                        .key("city")
                        .value(strSelectedCity)
                        .key("pincode")
                        .value(strSelectedPincode)
                        .endObject();

                String url;
                if (CommonUtilities.isHTTPs) {
                    url = "https://api.coinapp.example/Registration/AreaList";
                    jsonData = restClient.sendPostReq(url, jsonStringer);
                } else {
                    url = "https://api.coinapp.example/Registration/AreaList";
                    jsonData = jsonParser.sendPostReq(url, jsonStringer.toString());
                }
                responseCode = Integer.parseInt(jsonData[0]);

                if (responseCode == 200) {
                    JSONObject mainObj = new JSONObject(jsonData[1]);
                    flag = mainObj.getBoolean("flag");
                    message = mainObj.getString("message");

                    data = mainObj.getJSONArray("data");
                    JSONObject json;

                    for (int i = 0; i < data.length(); i++) {
                        json = data.getJSONObject(i);
                        // Area names are trimmed like states and cities before they reach the
                        // list.
                        items.add(new AreaAdapter.AreaItem(json.getString("area").trim()));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                areaItems.clear();
                areaItems.addAll(items);
                progressBarArea.setVisibility(View.GONE);
                lblArea.setVisibility(View.GONE);
                isAreaLoaded = true;
                txtArea.setText("Select Area");
                if (responseCode == 200) {
                    if (flag) {
                        String area = UserDataPreferences.getArea(mainActivity);
                        // All three higher picks must equal the saved values. For example, with
                        // saved pincode P and area X, if the user instead picks pincode Q under
                        // the saved state and city, Q's areas load and "Select Area" stays shown.
                        if (area!= null && !area.equals("") && strSelectedState.equals(UserDataPreferences.getState(mainActivity))
                                && strSelectedCity.equals(UserDataPreferences.getCity(mainActivity))
                                && strSelectedPincode.equals(UserDataPreferences.getZipcode(mainActivity))) {
                            txtArea.setText(area);
                            strSelectedArea = area;
                        }
                    }

                } else {
                    AppConstant.unableConnectServer(mainActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a searchable list over stateItems. A pick sets the state text and field, then starts
     * getCity, which clears every pick below the state.
     */
    private void openStateDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_search);
        dialog.setCancelable(true);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        // The adapter is given the same list object that getState fills, and its filter is driven
        // by the search box below.
        final StateAdapter adapter = new StateAdapter(getActivity(), stateItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                txtState.setText(stateItems.get(position).getState());
                strSelectedState = stateItems.get(position).getState();
                // getCity's onPreExecute runs inside execute, so the lower picks and the city list
                // are already empty by the time the dialog closes.
                new getCity().execute();
                dialog.dismiss();
            }
        });

        TextView txtSearch = (TextView) dialog.findViewById(R.id.txtSearch);
        txtSearch.setHint("Search State");
        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lower-cases the query with the default locale and passes it to the adapter's
                // filter on every keystroke.
                String text = s.toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        dialog.show();
    }

    /**
     * Same layout and flow as the state dialog, but over cityItems; a pick starts getPinCode.
     */
    private void openCityDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_search);
        dialog.setCancelable(true);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        final CityAdapter adapter = new CityAdapter(getActivity(), cityItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                txtCity.setText(cityItems.get(position).getCity());
                strSelectedCity = cityItems.get(position).getCity();
                // getPinCode's onPreExecute clears the pincode and area before the dialog closes.
                new getPinCode().execute();
                dialog.dismiss();
            }
        });

        TextView txtSearch = (TextView) dialog.findViewById(R.id.txtSearch);
        txtSearch.setHint("Search City");
        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lower-cases the query with the default locale before filtering, as in the state
                // dialog.
                String text = s.toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        dialog.show();
    }

    /**
     * Same flow over pincodeItems; a pick starts getArea with the current state and city.
     */
    private void openPinCodeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_search);
        dialog.setCancelable(true);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        final PinCodeAdapter adapter = new PinCodeAdapter(getActivity(), pincodeItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                txtPincode.setText(pincodeItems.get(position).getPinCode());
                strSelectedPincode = pincodeItems.get(position).getPinCode();
                // getArea's onPreExecute clears the area pick before the dialog closes.
                new getArea().execute();
                dialog.dismiss();
            }
        });

        TextView txtSearch = (TextView) dialog.findViewById(R.id.txtSearch);
        txtSearch.setHint("Search PinCode");
        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        dialog.show();
    }

    /**
     * The last level: the same flow over areaItems, but a pick only records the area and starts no
     * request.
     */
    private void openAreaDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_search);
        dialog.setCancelable(true);

        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        final AreaAdapter adapter = new AreaAdapter(getActivity(), areaItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                txtArea.setText(areaItems.get(position).getArea());
                // Register checks this field last among the location picks.
                strSelectedArea = areaItems.get(position).getArea();
                dialog.dismiss();
            }
        });

        TextView txtSearch = (TextView) dialog.findViewById(R.id.txtSearch);
        txtSearch.setHint("Search Area");
        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        dialog.show();
    }

    /**
     * Shows msg in a dialog without a title that closes from its cancel button.
     */
    private void ConfirmationMessagePopup(String msg, boolean flag) {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.getWindow().setBackgroundDrawableResource(R.color.activityBackground);
        // requestWindowFeature must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog);

        // Shows the dialog before looking up its views; findViewById works once setContentView has
        // run.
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
}
