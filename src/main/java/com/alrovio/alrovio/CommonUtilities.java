/*
 * Static helpers and process-wide state shared by the app: profile fields, ad unit ids, fonts and
 * screen sizes live in public static fields that any screen can read or write. isDeviceRegister
 * stores the context in mContext, posts the device IMEI and version through Run and getResponse,
 * then copies the JSON reply into those fields and persists part of it with saveUserDetail.
 * mContext must be assigned before Run, saveUserDetail or getUserDetail are called, since each
 * reads it. The ad helpers use the ad unit ids filled by that reply, and the remaining methods
 * format server dates and build video thumbnail URLs.
 */
package com.alrovio.alrovio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtilities {

	/**
	 * Run below does not read this field; it builds its URL from a literal of its own.
	 */
	public static String APIPath = "https://api.example/";
	public static String welcome_msg = "";
	public static String GOOGLE_SENDER_ID = "YOUR_GOOGLE_SENDER_ID";
	public static String USER_PREF = "user_detail";
	public static boolean isHTTPs = false;
	/**
	 * Shared context read by Run, saveUserDetail and getUserDetail, so it must be set first, as
	 * isDeviceRegister does before anything else.
	 */
	public static Context mContext;

	public static Typeface font_Shruti;
	public static Typeface font_segoe;
	public static Typeface font_lohit;
	public static Typeface font_calibri;
	public static Typeface font_hw;
	public static Typeface font_segoeui;


	/**
	 * ShowFullScreenAds raises ad_counter on each call and loads an interstitial only when it
	 * equals count.
	 */
	public static int ad_counter = 0;
	public static int count = 20;

	public static int screenHeight = 0;
	public static int screenWidth = 0;
	public static int TextBoxSize = 0;
	/**
	 * Sent as a decimal string with each checkIMEI request.
	 */
	public static int version_code = 0;

	//user information
	public static String IMEI_No = "";
	public static String Email = "";
	public static String OTP = "";
	public static String uniqe_Id = "";
	public static String user_id = "";
	public static String user_name = "";
	public static String surname = "";
	public static String father_name;
	public static String state = "";
	public static String district = "";
	public static String mobile = "";
	public static String status = "";
	public static String reg_date;

	public static boolean isRegister = false;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;

	/**
	 * Kept in a field so the load callback can check and show the same instance it was attached
	 * to.
	 */
	private static InterstitialAd interstitial;
	/**
	 * Both ids start empty and are filled from the checkIMEI reply; while an id is empty, the
	 * matching ad helper skips loading.
	 */
	public static String ad_unit_id = "";
	public static String ad_intrestial_id = "";


	/**
	 * Returns true only when the package manager names a non-empty installer for this app; a null
	 * or empty name also shows a short toast, and any thrown error is printed and yields false.
	 */
	public static boolean isDownloadFromStore(Context context) {
		boolean boo = false;
		try {
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

			if(installer != null && !installer.isEmpty()) {
				boo = true;
			} else {
				boo = false;
			}
			if (TextUtils.isEmpty(installer)) {
				Toast.makeText(context, "Application Not Downloaded from the Playstore.", Toast.LENGTH_SHORT).show();
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}

		return boo;
	}
    /**
     * Posts the fields to the endpoint named by API and returns the body text. With no connected
     * network it returns an empty string, and on a request or read failure it returns the
     * exception message, which may be null, so callers must expect text that is not JSON.
     */
    public static String Run(List<NameValuePair> fields,String API) {
		String response="";
    	if (isConnectingToInternet(mContext)) {
    		try {

                // Permits all operations on the calling thread so the blocking request below is
                // not refused by the thread policy; the policy stays set on that thread after
                // return.
                if (android.os.Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }

    			String URL = "https://api.example/" + API;
    			try {

                    HttpPost httppost = new HttpPost(URL);
					// A null list sends a POST with no body.
					if (fields != null) {
						httppost.setEntity(new UrlEncodedFormEntity(fields));
					}

    				response = getResponse(httppost); 
    				return response;
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    				return e.getMessage();
    			}
    			
    		}
    		catch(Exception e)
    		{
    			
    		}
		}
    return response;
	}

    /**
     * Executes the request on a new client with 9000 ms connect and read timeouts, then reads the
     * body as UTF-8 line by line. Every line, the last included, gets a trailing newline, so a
     * reply "{}" comes back as "{}\n". Any failure is rethrown wrapped in a plain Exception.
     */
    public static String getResponse(HttpPost hp) throws Exception
    {
            InputStream objIs = null;
            String result = "";
            try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpParams httpParams = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, 9000);
                    HttpConnectionParams.setSoTimeout(httpParams, 9000);
                    HttpResponse httpResponse = httpClient.execute(hp);
                    HttpEntity entity = httpResponse.getEntity();
                    objIs = entity.getContent();
            } catch (Exception e) {
                 throw new Exception(e);
            }
            try {

                BufferedReader reader = new BufferedReader(new InputStreamReader(objIs, "UTF-8"), 8000);
                 StringBuilder objSb = new StringBuilder();
                 String line = null;
                 while ((line = reader.readLine()) != null) {
                        objSb.append(line + "\n");
                 }
                result = objSb.toString();
            } catch (Exception e) {
                throw new Exception(e);
            } finally {
                // Closes the stream whether or not reading succeeded.
                objIs.close();
            }
            return result;
    }
    
    /**
     * True as soon as any network reports CONNECTED; false when the service or its network list is
     * unavailable, or nothing is connected.
     */
    public static boolean isConnectingToInternet(Context _context){
        ConnectivityManager connectivity = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity != null)
          {
              NetworkInfo[] info = connectivity.getAllNetworkInfo();
              if (info != null)
                  for (int i = 0; i < info.length; i++)
                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
                      {
                          return true;
                      }
         
          }
          return false;
    }

	/**
	 * Adds a smart banner to adViewLayout and loads it only when ad_unit_id is non-empty; the
	 * layout turns visible on load and gone on close or load failure. With an empty id the banner
	 * is added but never loaded, so the layout keeps its current visibility.
	 */
	public static void ShowAds(final LinearLayout adViewLayout,Context mContext){

		try   {
			AdRequest adRequest = new AdRequest.Builder().build();

			final AdListener listener = new AdListener() {
				@Override
				public void onAdLoaded() {
					adViewLayout.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

				@Override
				public void onAdClosed() {
					adViewLayout.setVisibility(View.GONE);
					super.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					adViewLayout.setVisibility(View.GONE);
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}
			};

			final AdView adView = new AdView(mContext);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(ad_unit_id);
			adViewLayout.addView(adView);
			if(!adView.getAdUnitId().equals(""))
				adView.loadAd(adRequest);
			adView.setAdListener(listener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Starting from 0 with count 20, calls 1 to 20 raise ad_counter to 20, call 21 finds it equal,
	 * requests an interstitial and resets it, so one ad is requested every 21 calls. The ad is
	 * shown from its load callback, not here.
	 */
	public static void ShowFullScreenAds(final LinearLayout adViewLayout,Context mContext){

		try   {
			AdRequest adRequest = new AdRequest.Builder().build();
			if (ad_counter==count) {

				interstitial = new InterstitialAd(mContext);
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						if (interstitial.isLoaded()) {
							interstitial.show();
						}
					}
				});
				interstitial.setAdUnitId(ad_intrestial_id);
				if(!interstitial.getAdUnitId().equals("")) {
					interstitial.loadAd(adRequest);
				}
				// Reset even when an empty id skipped the load, so the next request again waits a
				// full cycle.
				ad_counter = 0;
			} else {
				ad_counter++;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}


	/**
	 * Writes the values under USER_PREF with apply, which queues the disk write; the keys must
	 * match those read in getUserDetail.
	 */
	public static void saveUserDetail(String OTP,String uniqe_Id,String user_id,
									  String user_name,String mobile,String status,boolean isRegister) {

		SharedPreferences settings= CommonUtilities.mContext.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uniqe_Id", uniqe_Id);
		editor.putString("otp", OTP);
		editor.putString("mobile", mobile);
		editor.putString("user_id", user_id);
		editor.putString("user_name", user_name);
		editor.putString("status", status);
		editor.putBoolean("isRegister", isRegister);
		editor.apply();

	}

	/**
	 * Reloads the saved profile into the static fields; missing keys give empty strings, status
	 * defaults to "0" and isRegister to false.
	 */
	public static void  getUserDetail() {

		SharedPreferences settings= CommonUtilities.mContext.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		uniqe_Id=	settings.getString("uniqe_Id","");
		user_id=	settings.getString("user_id","");
		user_name=	settings.getString("user_name","");
		OTP=	settings.getString("otp","");
		mobile=	settings.getString("mobile","");
		status=	settings.getString("status","0");
		isRegister=	settings.getBoolean("isRegister",false);

	}

	/**
	 * Sets mContext first, because Run and saveUserDetail read it, then posts the IMEI and version
	 * code to checkIMEI. Ad ids are taken from any reply that parses and has flag; profile fields
	 * are copied and saved only when flag is true. Any failure returns false, and fields assigned
	 * before it stay set.
	 */
	public static boolean isDeviceRegister(Context context) {
		boolean isValid = false;
		try {
			mContext=context;
			try {
				final List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("mobile_imei", IMEI_No));
				data.add(new BasicNameValuePair("version_code", version_code+""));

				String response = Run(data, "Registration/checkIMEI");

				JSONObject jsonObject = new JSONObject(response);
				// A missing flag throws here, so the ad ids are not updated and false is returned.
				isValid = jsonObject.getBoolean("flag");
				ad_unit_id =jsonObject.getString("ad_unit_id");
				ad_intrestial_id =jsonObject.getString("ad_intrestial_id");

				if (isValid) {
					JSONObject dataObj = jsonObject.getJSONObject("data");

					uniqe_Id = dataObj.getString("unique_id");
					user_name = dataObj.getString("name");
					surname = dataObj.getString("surname");
					father_name = dataObj.getString("fathername");
					district = dataObj.getString("district");
					mobile = dataObj.getString("mobile_no");
					reg_date = dataObj.getString("reg_date");
					IMEI_No = dataObj.getString("mobile_imei");
					Email = dataObj.getString("email_id");
					OTP = dataObj.getString("otp");
					status = dataObj.getString("status");

					// user_id is passed from the static field, since the reply handling above does
					// not set it.
					saveUserDetail(OTP,uniqe_Id,user_id,user_name,mobile,status,isValid);


				}

			} catch (JSONException je) {
			}
		}catch (Exception e) {
		
		}
		
		return isValid;
	}

	/**
	 * Expects "/Date(ms)/". "/Date(0)/" in UTC gives "1-Jan-1970 " plus the 4th and 5th words of
	 * the locale-formatted time, which vary by device locale; both are in the device's time zone.
	 * Any parse error returns "unknow".
	 */
	public static String getDate(String ackwardDate){
		String str = "unknow";
		try {
			Calendar cal = Calendar.getInstance(); // creates calendar
			// For example "/Date(1500)/" becomes "1500"; any other text makes Long.valueOf throw,
			// leaving "unknow".
			String ackwardRipOff = ackwardDate.replace("/Date(", "").replace(")/", "");
			Long timeInMillis = Long.valueOf(ackwardRipOff);
			cal.setTimeInMillis(timeInMillis); // sets calendar time/date

			// The local date in the GMT form, so that it matches the local time below.
			final String[] dateonly = new Date(timeInMillis + cal.get(Calendar.ZONE_OFFSET)
					+ cal.get(Calendar.DST_OFFSET)).toGMTString().split(" ");
			// Words 3 and 4 are joined below with no space between them.
			final String[] split = cal.getTime().toLocaleString().split(" ");

			if (dateonly.length == 0) {
				str = "-----";
			} else {
				// toGMTString yields "d MMM yyyy HH:mm:ss GMT", so words 0 to 2 are day, month and
				// year.
				str = dateonly[0] + "-" + dateonly[1] + "-" + dateonly[2] + " " + split[3] + split[4];
			}
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * A "v" query parameter gives ".../vi/<id>/0.jpg", a "/v/<id>" path gives
	 * ".../vi/<id>/default.jpg", and anything else, including null, blank, non-http or non-youtube
	 * input, gives the noimagefound placeholder.
	 */
	public static String getYoutubeThumbnailUrl(String youtubeUrl) {
		String thumbImageUrl = "http://img.youtube.com/vi/noimagefound/default.jpg";

		if (null==youtubeUrl || youtubeUrl.trim().length()<=0 || !youtubeUrl.startsWith("http") || !youtubeUrl.contains("youtube")) {
			return thumbImageUrl;
		}

		LinkedHashMap<String, String> params = new LinkedHashMap<>();

		try {
			// The whole URL is decoded once here, and each key and value is decoded again below.
			String url = URLDecoder.decode(youtubeUrl, "UTF-8");

			//Parse query parameters
			if (url.indexOf('?') > 0) {
				String[] urlParts = url.split("\\?");
				int index = urlParts.length - 1;
				String options = urlParts[index];

				if(options.indexOf('&') > 0){
					String[] keyvaluePairs = options.split("&");
					for(String keyvaluePair : keyvaluePairs){
						// A pair with no "=" has no keyvalue[1]; that exception is caught below
						// and the placeholder is returned.
						String[] keyvalue = keyvaluePair.split("=");

						// A repeated key keeps its last value.
						params.put(
								URLDecoder.decode(keyvalue[0], "UTF-8"),
								URLDecoder.decode(keyvalue[1], "UTF-8")
						);
					}
				} else {
					String[] keyvalue = options.split("=");
					params.put(
							URLDecoder.decode(keyvalue[0], "UTF-8"),
							URLDecoder.decode(keyvalue[1], "UTF-8")
					);
				}
			}

			int size = params.size();
			//if no "v" param exists
			if (size == 0 || params.containsKey("v") == false) {
				// Cuts off the query so the id search below sees only the path.
				if (size > 0) { //having params like /watch/afdfdsr/?&...
					url = url.substring(0, url.indexOf("?", 0));
				}

				String key = "/v/";
				// Without a "/v/" segment there is no id to take from the path.
				if (url.indexOf(key, 0) == -1) {
					return thumbImageUrl;
				}
				int start = url.indexOf(key, 0) + key.length();
				int end = url.indexOf("?", 0);
				if (end == -1) {
					end = url.length();
				}

				key = url.substring(start, end);
				thumbImageUrl = "http://img.youtube.com/vi/" + key + "/default.jpg";
			}
			else {
				String key = params.get("v");
				thumbImageUrl = "http://img.youtube.com/vi/" + key + "/0.jpg";
			}
		} catch (Exception e) {
			if (null != e) {
				e.printStackTrace();
			}
		}

		// Still the placeholder when parsing threw before an id was found.
		return thumbImageUrl;
	}
	
}
