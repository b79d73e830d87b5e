/*
 * Shows the ad-offer screen: it fills five banner slots and a full-screen interstitial from ad
 * unit ids stored in UserDataPreferences, and shows the stored balance, today's ad count and a
 * news line. Each ad listener writes a timestamp through UserDataPreferences.setTimer when an ad
 * opens or leaves the app. When the ad closes, it compares that stored time with the current time
 * and, only if the gap falls in a fixed window, starts SendAdCreditRequest to report the view to
 * the server. The refresh icon runs SendTodayBalanceRequest, which posts the user id and saves the
 * returned balance and count. The screen-state receiver and HomeWatcher are started in
 * onCreateView and must be stopped in onDestroyView.
 */
package com.alrovio.alrovio.offer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovio.alrovio.CommonUtilities;
import com.alrovio.alrovio.HomeWatcher;
import com.alrovio.alrovio.HomeWatcher.OnHomePressedListener;
import com.alrovio.alrovio.MainActivity;
import com.alrovio.alrovio.R;
import com.alrovio.alrovio.ScreenReceiver;
import com.alrovio.alrovio.util.AppConstant;
import com.alrovio.alrovio.util.UserDataPreferences;
import com.alrovio.alrovio.util.http.JSONParser;
import com.alrovio.alrovio.util.https.RestClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class OfferFragment extends Fragment implements OnClickListener {
	public static final String TAG = "Offer";

	/**
	 * Tab labels (offer, full-screen, more), the balance and count fields, and the news line;
	 * onCreateView binds them, and setBackgroundColor restyles the three tabs.
	 */
	private TextView txtTodayBalance, txtOffer, txtFull,txtMore,txtNews;
	private TextView txtUserAdView;
	private RelativeLayout layoutBanner;
	private LinearLayout layout_offer,layout_vagetable;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView; both calls must stay paired,
	 * or the activity leaks the receiver or throws on a second unregister.
	 */
	BroadcastReceiver mReceiver = new ScreenReceiver();
	private HomeWatcher mHomeWatcher;
	/**
	 * Ad unit ids read from preferences; a null array skips that kind of ad, and bannerArray must
	 * hold at least five entries for every slot to fill.
	 */
	private JSONArray bannerArray,fullscreenArray,videoArray;
	private MainActivity mainActivity;
	private boolean isOpenAd,isClicked;
	/**
	 * Set only after the interstitial sends the user out of the app, and cleared when an
	 * interstitial is shown or a credit is sent, so closing the ad without leaving the app earns
	 * nothing.
	 */
	private Boolean clickFlag=false;
	private LinearLayout layoutVagetable;
	ImageView imgRefresh,imgView1,imgView2,imgView3,imgView4,imgView5;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException; later code uses
		// its fragment manager, title setter and static screen width.
		mainActivity = (MainActivity) activity;
	}
    /**
     * Replaced by a new instance on every showFullScreen call; the txtMore tab reads whichever
     * instance was created last.
     */
    private InterstitialAd interstitial;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		// Inflating through a themed copy of the inflater applies PollsTheme to this layout only,
		// without changing the activity's theme.
		Context contextThemeWrapper = new ContextThemeWrapper(mainActivity,R.style.PollsTheme);
		inflater = inflater.cloneInContext(contextThemeWrapper);
		
		final View view = inflater.inflate(R.layout.ads2, container, false);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Listens for screen on and screen off for as long as this view exists; it is paired with
		// the unregister in onDestroyView.
		getActivity().registerReceiver(mReceiver, filter);
		
		txtTodayBalance = (TextView) view.findViewById(R.id.txtTodayBalance);
		txtOffer = (TextView) view.findViewById(R.id.txtOffer);
		txtFull = (TextView) view.findViewById(R.id.txtFull);
		txtMore = (TextView) view.findViewById(R.id.txtMore);
		txtUserAdView = (TextView) view.findViewById(R.id.txtUserAdView);
	    imgRefresh = (ImageView)view.findViewById(R.id.imgRefresh);

		layoutBanner = (RelativeLayout) view.findViewById(R.id.layoutBanner);
		layout_offer = (LinearLayout) view.findViewById(R.id.layout_offer);
		layoutVagetable = (LinearLayout)view.findViewById(R.id.layoutVagetable);
		layout_vagetable=(LinearLayout)view.findViewById(R.id.layout_vagetable);
		
		// The refresh icon is a square one seventh of the screen width, so on a 1080-pixel-wide
		// screen it is 154 by 154 pixels.
		imgRefresh.getLayoutParams().height = MainActivity.screenWidth/7;
		imgRefresh.getLayoutParams().width = MainActivity.screenWidth/7;
		
		txtTodayBalance.setText(UserDataPreferences.getTodaysBalance(mainActivity));
		txtUserAdView.setText(UserDataPreferences.getTodaysAds(mainActivity));
		
		txtOffer.setOnClickListener(this);
		txtFull.setOnClickListener(this);
		txtMore.setOnClickListener(this);
	    imgRefresh.setOnClickListener(this);
		
		bannerArray = UserDataPreferences.getBannerIds(mainActivity);
		fullscreenArray = UserDataPreferences.getFullscreenIds(mainActivity);
		videoArray = UserDataPreferences.getVideoIds(mainActivity);
		
		// Starts with the offer tab highlighted, matching the panel that is visible before any
		// click.
		setBackgroundColor(1);
		fullscreenArray=UserDataPreferences.getFullscreenIds(mainActivity);
		
		// A full-screen id list loads an interstitial right away, and that interstitial shows
		// itself as soon as it loads.
		if(fullscreenArray!=null)
		{
			showFullScreen();
		
		}
		//start Timer for time
		UserDataPreferences.setTimer(mainActivity, Calendar.getInstance().getTimeInMillis());
		
		// Shared flags read elsewhere in the app; pressing or long-pressing home marks the screen
		// as not clickable.
		AppConstant.isAdOpened=false;
		AppConstant.isClickable=true;
		mHomeWatcher=new HomeWatcher(mainActivity);
		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            public void onHomePressed() {
            	 AppConstant.isAdOpened=false;
            	 AppConstant.isClickable=false;
            }

            public void onHomeLongPressed() {
                AppConstant.isAdOpened=false;
           	    AppConstant.isClickable=false;
           	    }
		    });
		
		    // Must be balanced by stopWatch in onDestroyView, which is why mHomeWatcher is kept in
		    // a field.
		    mHomeWatcher.startWatch();
		
		// All five slots share one AdRequest and read ids 0 to 4 in order. If the array has fewer
		// entries, getString throws, the catch below logs it, and only the slots built before that
		// point stay on screen.
		if (bannerArray != null) {
			try {

				AdRequest adRequest = new AdRequest.Builder().build();

				final AdView adView1=new AdView(mainActivity);
				adView1.setAdSize(AdSize.BANNER);
				adView1.setAdUnitId(bannerArray.getString(0));
				
				// Because of the ||, the ad loads if either the size or the unit id is non-null,
				// and both were set just above.
				if(adView1.getAdSize()!=null || adView1.getAdUnitId()!=null){
					adView1.loadAd(adRequest);
				}
				
				LinearLayout adView11 = (LinearLayout) view.findViewById(R.id.adView1);
		        adView11.addView(adView1);
		        
		        
		        // Credit rule shared by all five banners: opening records a time, and closing
		        // sends a credit only when the elapsed time is above 25000 ms and below 20*24000 =
		        // 480000 ms. Opened at t and closed at t+30000 sends a credit; closing at t+10000
		        // or t+600000 does not, and a stored time of 0 never does.
		        adView1.setAdListener(new AdListener() {
			    	@Override
			    	public void onAdOpened() {
			    		super.onAdOpened();
			    	
			    		Log.i("AD1 onPause==>", ""+Calendar.getInstance().getTimeInMillis());
				        UserDataPreferences.setTimer(mainActivity,Calendar.getInstance().getTimeInMillis());
				        
			    		
			    	}
			    	
			    	@Override
			    	public void onAdClosed() {
			    		super.onAdClosed();
			    		Log.i("AD1 Resume==>", "Resume");
			    		 long time=UserDataPreferences.getTimer(mainActivity);
						 long currentTime=Calendar.getInstance().getTimeInMillis();
						 Log.i("time==>"+time, currentTime+"==========>"+(currentTime - time));
				        if(time!=0 && (currentTime - time)>25000 && (currentTime - time)<(20*24000))
				        {
			
			    		 new SendAdCreditRequest().execute();
			    		}
					        
			    	}
		    	});
				
				// Second slot, same pattern with id index 1 placed into adView2.
				final AdView adView2 = new AdView(mainActivity);
				adView2.setAdSize(AdSize.BANNER);
				adView2.setAdUnitId(bannerArray.getString(1));
				
				if(adView2.getAdSize()!=null || adView2.getAdUnitId()!=null){
					adView2.loadAd(adRequest);
				}
				
				LinearLayout adView12 = (LinearLayout) view.findViewById(R.id.adView2);
		        adView12.addView(adView2);
		        
		        adView2.setAdListener(new AdListener() {
			    	@Override
			    	public void onAdOpened() {
			    		super.onAdOpened();
			    		Log.i("AD1 onPause==>", ""+Calendar.getInstance().getTimeInMillis());
				        UserDataPreferences.setTimer(mainActivity,Calendar.getInstance().getTimeInMillis());
			    	}
			    	
			    	
			    	@Override
			    	public void onAdClosed() {
			    		super.onAdClosed();
			    		Log.i("AD1 Resume==>", "Resume");
			    		 long time=UserDataPreferences.getTimer(mainActivity);
						 long currentTime=Calendar.getInstance().getTimeInMillis();
						 Log.i("time==>"+time, currentTime+"==========>"+(currentTime - time));
				        if(time!=0 && (currentTime - time)>25000 && (currentTime - time)<(20*24000))
				        {
			
			    		 new SendAdCreditRequest().execute();
			    		}
					       
			    	}
		    	});
				// Third slot, id index 2 into adView3.
				final AdView adView3 = new AdView(mainActivity);
				adView3.setAdSize(AdSize.BANNER);
				adView3.setAdUnitId(bannerArray.getString(2));
				
				if(adView3.getAdSize()!=null || adView3.getAdUnitId()!=null){
					adView3.loadAd(adRequest);
				}
				
				LinearLayout adView13 = (LinearLayout) view.findViewById(R.id.adView3);
		        adView13.addView(adView3);
		        
		        adView3.setAdListener(new AdListener() {
			    	@Override
			    	public void onAdOpened() {
			    		super.onAdOpened();
			    		Log.i("AD1 onPause==>", ""+Calendar.getInstance().getTimeInMillis());
				        UserDataPreferences.setTimer(mainActivity,Calendar.getInstance().getTimeInMillis());
			    	}
			    	
			    	@Override
			    	public void onAdClosed() {
			    		super.onAdClosed();
			    		Log.i("AD1 Resume==>", "Resume");
			    		 long time=UserDataPreferences.getTimer(mainActivity);
						 long currentTime=Calendar.getInstance().getTimeInMillis();
						 Log.i("time==>"+time, currentTime+"==========>"+(currentTime - time));
				        if(time!=0 && (currentTime - time)>25000 && (currentTime - time)<(20*24000))
				        {
			
			    		    new SendAdCreditRequest().execute();
			    		}
					       
			    	}
		    	});
				// Fourth slot, id index 3 into adView31.
				final AdView adView31 = new AdView(mainActivity);
				adView31.setAdSize(AdSize.BANNER);
				adView31.setAdUnitId(bannerArray.getString(3));
				
				if(adView31.getAdSize()!=null || adView31.getAdUnitId()!=null){
					adView31.loadAd(adRequest);
				}
				
				LinearLayout adView131 = (LinearLayout) view.findViewById(R.id.adView31);
		        adView131.addView(adView31);
		        
		        adView31.setAdListener(new AdListener() {
			    	@Override
			    	public void onAdOpened() {
			    		super.onAdOpened();
			    		Log.i("AD1 onPause==>", ""+Calendar.getInstance().getTimeInMillis());
				        UserDataPreferences.setTimer(mainActivity,Calendar.getInstance().getTimeInMillis());
			    	}
			    	@Override
			    	public void onAdClosed() {
			    		super.onAdClosed();
			    		Log.i("AD1 Resume==>", "Resume");
			    		 long time=UserDataPreferences.getTimer(mainActivity);
						 long currentTime=Calendar.getInstance().getTimeInMillis();
						 Log.i("time==>"+time, currentTime+"==========>"+(currentTime - time));
				        if(time!=0 && (currentTime - time)>25000 && (currentTime - time)<(20*24000))
				        {
			
			    		 new SendAdCreditRequest().execute();
			    		}
					        
			    	}
		    	});
				// Fifth slot, id index 4 into adView32; it needs bannerArray to hold at least five
				// ids.
				final AdView adView32 = new AdView(mainActivity);
				adView32.setAdSize(AdSize.BANNER);
				adView32.setAdUnitId(bannerArray.getString(4));
				
				if(adView32.getAdSize()!=null || adView32.getAdUnitId()!=null){
					adView32.loadAd(adRequest);
				}
				
				LinearLayout adView132 = (LinearLayout) view.findViewById(R.id.adView32);
		        adView132.addView(adView32);
		        
		        adView32.setAdListener(new AdListener() {
			    	@Override
			    	public void onAdOpened() {
			    		super.onAdOpened();
			    		Log.i("AD1 onPause==>", ""+Calendar.getInstance().getTimeInMillis());
				        UserDataPreferences.setTimer(mainActivity,Calendar.getInstance().getTimeInMillis());
			    	}
			    	@Override
			    	public void onAdClosed() {
			    		super.onAdClosed();
			    		Log.i("AD1 Resume==>", "Resume");
			    		 long time=UserDataPreferences.getTimer(mainActivity);
						 long currentTime=Calendar.getInstance().getTimeInMillis();
						 Log.i("time==>"+time, currentTime+"==========>"+(currentTime - time));
				        if(time!=0 && (currentTime - time)>25000 && (currentTime - time)<(20*24000))
				        {
			
			    		 new SendAdCreditRequest().execute();
			    		}
					        
			    	}
		    	});
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		     
		   
				txtNews = (TextView) view.findViewById(R.id.txtNews);
				txtNews.setSelected(true);
				
		        try {
		        	
		        	JSONObject newsObj = UserDataPreferences.getNews(mainActivity);
					
					if (newsObj != null) {
					
						// A missing key or an explicit JSON null both show an empty string instead
						// of throwing.
						String desc = newsObj.has("description") ? newsObj.isNull("description") ? "" : newsObj.getString("description") : "";
						txtNews.setText(desc);
						
					}else{
						// With no stored news, the marquee line is removed from the layout rather
						// than left blank.
						txtNews.setVisibility(View.GONE);
					}
					
		        } catch (Exception e) {
					e.printStackTrace();
				}
		        
		        // The root view must be focusable and focused to receive key events, or the
		        // back-key listener below never fires.
		        view.setFocusableInTouchMode(true);
				view.requestFocus();
				view.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						// Reacts only on key release, so one back press pops one entry, not two.
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
							// With an empty back stack the listener returns false, so the activity
							// handles back in its usual way.
							if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
								mainActivity.getSupportFragmentManager().popBackStack();
								mainActivity.setActionbarTitle("Home");
								return true;
							}
						}

						return false;
					}
				});
		        
		        return view;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs on every view teardown, matching the registration and startWatch done in
		// onCreateView.
		getActivity().unregisterReceiver(mReceiver);
		mHomeWatcher.stopWatch();
	}

	/**
	 * Highlights one tab by giving it a white background with lightactionbar text and giving the
	 * other two the reverse colors; 1 is offer, 2 is full-screen, 3 is more, and any other value
	 * leaves the colors unchanged.
	 */
	private void setBackgroundColor(int type) {
		switch (type) {
		case 1:
			
			txtOffer.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
			txtFull.setBackgroundColor(mainActivity.getResources().getColor(R.color.lightactionbar));
			txtMore.setBackgroundColor(mainActivity.getResources().getColor(R.color.lightactionbar));
			txtOffer.setTextColor(mainActivity.getResources().getColor(R.color.lightactionbar));
			txtFull.setTextColor(mainActivity.getResources().getColor(R.color.white));
			txtMore.setTextColor(mainActivity.getResources().getColor(R.color.white));
			
			break;

		case 2:
			
			txtOffer.setBackgroundColor(mainActivity.getResources().getColor(R.color.lightactionbar));
			txtFull.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
			txtMore.setBackgroundColor(mainActivity.getResources().getColor(R.color.lightactionbar));
			txtOffer.setTextColor(mainActivity.getResources().getColor(R.color.white));
			txtFull.setTextColor(mainActivity.getResources().getColor(R.color.lightactionbar));
			txtMore.setTextColor(mainActivity.getResources().getColor(R.color.white));
			
			break;

		case 3:
			
			
			txtOffer.setBackgroundColor(mainActivity.getResources().getColor(R.color.lightactionbar));
			txtFull.setBackgroundColor(mainActivity.getResources().getColor(R.color.lightactionbar));
			txtMore.setBackgroundColor(mainActivity.getResources().getColor(R.color.white));
			txtOffer.setTextColor(mainActivity.getResources().getColor(R.color.white));
			txtFull.setTextColor(mainActivity.getResources().getColor(R.color.white));
			txtMore.setTextColor(mainActivity.getResources().getColor(R.color.lightactionbar));
			break;
			
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {

		// Both panels are hidden first, so each tab shows at most one; txtMore and the refresh
		// icon leave both hidden.
		layout_offer.setVisibility(View.GONE);
		layout_vagetable.setVisibility(View.GONE);

		switch (v.getId()) {
		
			case R.id.txtOffer:
				layout_offer.setVisibility(View.VISIBLE);
				setBackgroundColor(1);
				break;
				
			case R.id.txtFull:
				layout_vagetable.setVisibility(View.VISIBLE);
				setBackgroundColor(2);
				// Each tap on this tab builds and loads a fresh interstitial, which shows itself
				// once loaded.
				if(fullscreenArray!=null)
				{
					showFullScreen();
				}
				break;
				
			case R.id.txtMore:
				
				if (fullscreenArray != null)
				{
					// Shows only an already-loaded interstitial; it relies on showFullScreen
					// having set interstitial earlier, which onCreateView does when
					// fullscreenArray is non-null.
					if (interstitial.isLoaded()) {
						interstitial.show();
					
				}
				}
				setBackgroundColor(3);
				break;
				
			case R.id.imgRefresh:
				
				// Fetches the balance and count from the server; the task's onPostExecute updates
				// the labels and preferences.
				new SendTodayBalanceRequest().execute();
				
				break;
	
			default:
				break;
		}

	}

	/**
	 * Builds a new interstitial from the first full-screen id, loads it, and shows it as soon as
	 * it loads. Leaving the app from the ad records a time and sets clickFlag. On close, a credit
	 * is sent only if clickFlag is set and the elapsed time is in the same 25000 to 480000 ms
	 * window the banners use.
	 */
	private void showFullScreen()
	{
		try {
			
			interstitial = new InterstitialAd(getActivity());
			interstitial.setAdUnitId(fullscreenArray.getString(0));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			
			interstitial.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					if (interstitial.isLoaded()) {
						interstitial.show(); 
						// Clearing the flag at show time keeps a departure from an earlier
						// interstitial from counting toward this one.
						clickFlag=false;
					}
				}
				
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					Log.i("AD1 onPause==>", ""+Calendar.getInstance().getTimeInMillis());
			        UserDataPreferences.setTimer(mainActivity,Calendar.getInstance().getTimeInMillis());
			        clickFlag=true;
				}
				
				@Override
				public void onAdClosed() {
					super.onAdClosed();
		    	 Log.i("AD1 Resume==>", "Resume");
		    	  long time=UserDataPreferences.getTimer(mainActivity);
				  long currentTime=Calendar.getInstance().getTimeInMillis();
				  Log.i("time==>"+time, currentTime+"==========>"+(currentTime - time));
				  // Example: leaving the app at t and closing at t+40000 with clickFlag true sends
				  // a credit; the same close without leaving the app sends nothing.
				  if(time!=0 && (currentTime - time)>25000 && (currentTime - time)<(20*24000) && clickFlag)
			        {
				    new SendAdCreditRequest().execute();
				    // Reset after sending, so one departure yields at most one credit request.
				    clickFlag=false;
				  }
					        
				}
				});
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * Shows msg in an untitled dialog whose cancel button dismisses it; the content view is set
	 * before findViewById, so the lookups find the dialog's own views.
	 */
	private void ConfirmationMessagePopup(final String msg, final boolean flag) {
		final Dialog dialog = new Dialog(mainActivity);
		dialog.getWindow().setBackgroundDrawableResource(R.color.activityBackground);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.message_dialog);
		dialog.show();

		TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
		txtMsg.setText(msg);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}
	
	/**
	 * Maps the keys image_1 to image_3 to a drawable; any other key leaves the image view empty
	 * while the dialog still opens.
	 */
	private void ImagePopup(String imageUrl) {
		final Dialog dialog = new Dialog(mainActivity);
		dialog.getWindow().setBackgroundDrawableResource(R.color.activityBackground);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.image_dialog);
		dialog.show();

		ImageView imgView = (ImageView) dialog.findViewById(R.id.imgView);
		if (imageUrl.equals("image_1")) {
			imgView.setImageResource(R.drawable.logo);
		} else if (imageUrl.equals("image_2")) {
			imgView.setImageResource(R.drawable.logo);
		} else if (imageUrl.equals("image_3")) {
			imgView.setImageResource(R.drawable.logo);
		}
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Posts the user's unique id, then reads flag, message, today_balance and today_count from a
	 * 200 response. The network work runs in doInBackground, and all view updates wait for
	 * onPostExecute on the main thread.
	 */
	private class SendTodayBalanceRequest extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;
		private String data;
		private JSONStringer jsonStringer;
		private String[] jsonData;

		private int responseCode;
		private boolean flag = true;
		private String adcount = "0";
		private String todayBalance = "0";
		private String message;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mainActivity);
			dialog.setMessage("Please wait...");
			// The user can cancel the spinner with back, but the request still finishes and
			// updates the screen.
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jsonParser = new JSONParser();
			RestClient restClient = RestClient.getInstance();
			try {
				jsonStringer = new JSONStringer().object().key("user_unique_id").value(UserDataPreferences.getUniqueId(mainActivity));
				jsonStringer.endObject();

				// The transport is chosen by CommonUtilities.isHTTPs; either way the result is
				// read as a status code string at index 0 and a response body at index 1.
				if (CommonUtilities.isHTTPs) {
					jsonData = restClient.sendPostReq("https://api.example/Registration/refresh_today_balance", jsonStringer);
				} else {
					jsonData = jsonParser.sendPostReq("https://api.example/Registration/refresh_today_balance", jsonStringer.toString());
				}

				// A non-numeric status, a malformed body or a missing key throws, and the catch
				// sets responseCode to 0 so onPostExecute reports a connection error.
				responseCode = Integer.parseInt(jsonData[0]);
				if (responseCode == 200) {
					JSONObject jsonResponse = new JSONObject(jsonData[1]);
					flag = jsonResponse.getBoolean("flag");
					message = jsonResponse.getString("message");
					todayBalance = jsonResponse.getString("today_balance");
					adcount = jsonResponse.getString("today_count");
				}
			} catch (Exception e) {
				e.printStackTrace();
				responseCode = 0;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			super.onPostExecute(args);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Only a 200 updates the labels and saves the values, so later screens read the
				// same numbers from preferences.
				if (responseCode == 200) {
					txtTodayBalance.setText(todayBalance);
					txtUserAdView.setText(adcount);
					UserDataPreferences.saveTodaysBalance(mainActivity, todayBalance);
					UserDataPreferences.saveTodaysAds(mainActivity, adcount);
					// After a refresh, the banner area is shown and the offer tab is highlighted
					// again, though the offer panel was hidden by onClick.
					layoutBanner.setVisibility(View.VISIBLE);
					setBackgroundColor(1);
				} else {
					AppConstant.unableConnectServer(mainActivity);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reports one ad view to the server with no progress dialog; failures are only logged, and the
	 * user sees a message only when the server returns code 1.
	 */
	private class SendAdCreditRequest extends AsyncTask<Void, Void, Void> {

		private String data ;
		private JSONStringer jsonStringer;
		private String[] jsonData;

		private int responseCode,code;
		private boolean flag ;
		private String message;
		/**
		 * Sent as YES only when CommonUtilities.isDownloadFromStore returns true.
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
				if (CommonUtilities.isDownloadFromStore(mainActivity)) {
					download_status = "YES";
				}

				// The request body holds the unique id, the app's versionCode from PackageManager,
				// a fixed click_status of Reward, and the download status.
				jsonStringer = new JSONStringer().object().key("user_unique_id").value(UserDataPreferences.getUniqueId(mainActivity)).key("version").value(mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionCode).key("click_status").value("Reward").key("download_status").value(download_status);
				// Device fields must be added before endObject closes the object, or JSONStringer
				// would reject further keys.
				AppConstant.setDeviceInfo(jsonStringer, mainActivity);
				jsonStringer.endObject();

				if (CommonUtilities.isHTTPs) {
					jsonData = restClient.sendPostReq("https://api.example/Credit/advertise_view", jsonStringer);
				} else {
					jsonData = jsonParser.sendPostReq("https://api.example/Credit/advertise_view", jsonStringer.toString());
				}

				// If an exception is thrown before this line, responseCode keeps its default of 0
				// and onPostExecute shows nothing.
				responseCode = Integer.parseInt(jsonData[0]);
				if (responseCode == 200) {
					JSONObject jsonResponse = new JSONObject(jsonData[1]);
					flag = jsonResponse.getBoolean("flag");
					code = jsonResponse.getInt("code");
					message = jsonResponse.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			super.onPostExecute(args);
			try {
				if (responseCode == 200) {
					// Only code 1 shows the server message; other codes and failed responses pass
					// silently.
					if (code == 1) {
						ConfirmationMessagePopup(message, true);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
