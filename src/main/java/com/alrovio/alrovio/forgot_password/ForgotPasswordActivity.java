/*
 * Runs a two-step password reset. The screen takes a 10-character mobile number and an email, then
 * posts them with the app's version code to request an OTP. A successful reply opens a dialog
 * where the user types the OTP and the new password twice, and a second post sends the number,
 * password and OTP. Each step is an AsyncTask: doInBackground fills responseCode, flag and
 * message, and onPostExecute reads them to choose what the user sees. CommonUtilities.isHTTPs
 * picks RestClient or JSONParser as the transport for both posts.
 */
package com.alrovio.alrovio.forgot_password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alrovio.alrovio.CommonUtilities;
import com.alrovio.alrovio.LogInActivity;
import com.alrovio.alrovio.R;
import com.alrovio.alrovio.util.AppConstant;
import com.alrovio.alrovio.util.UserDataPreferences;
import com.alrovio.alrovio.util.http.JSONParser;
import com.alrovio.alrovio.util.https.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ForgotPasswordActivity extends Activity{
	public static final String TAG = "ForgotPasswordSendOTP";
	
	private EditText txtMobile,txtEmail;
	private Button btnSend;
	/**
	 * Set only when a click passes isValidate, and read later by UpdatePassword, so the second
	 * post uses the number that asked for the OTP even if the field is edited afterwards.
	 */
	private String strMobileno="";
	/**
	 * Static so that UpdatePassword, which takes no parameters, can read the values the dialog
	 * copies in just before it calls execute.
	 */
	static String newPassword = "";
	static String otp = "";
	/**
	 * Kept as a field so that UpdatePassword's success path can dismiss the OTP dialog before the
	 * activity finishes.
	 */
	private AlertDialog alretDialog;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_send_otp);
        
        txtMobile=(EditText) findViewById(R.id.txtMobile);
        txtEmail=(EditText) findViewById(R.id.txtEmail);
        btnSend=(Button) findViewById(R.id.btnSend);
        
        btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each click that passes validation starts a new SendOTPTask, so repeated clicks
				// send repeated OTP requests.
				if(isValidate()){
					
					strMobileno=ForgotPasswordActivity.this.txtMobile.getText().toString();
					
					new SendOTPTask().execute();
				}
			}
		});
       
    }
	   /**
	    * Checks only that the mobile text is non-empty and exactly 10 characters long, so any 10
	    * characters, such as "12345abcde", pass; the email field is not checked. On failure it
	    * shows a toast and returns false.
	    */
	   public boolean isValidate(){

		   boolean	b=false;

		   if(txtMobile.getText().toString().equals("")){


			   Toast toast=Toast.makeText(ForgotPasswordActivity.this,"Please Enter the Mobile Number",
					   Toast.LENGTH_SHORT);
			   toast.show();

		   } 
		   else if(txtMobile.getText().toString().length()!=10){

			   Toast toast=Toast.makeText(ForgotPasswordActivity.this,"Please Enter the Valid Mobile Number",
					   Toast.LENGTH_SHORT);
			   toast.show();

		   }

		   else {

			   b=true;
		   }


		   return b;

	   }
	private class SendOTPTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog dialog;
		private JSONStringer jsonStringer;
		private int responseCode;
		private boolean flag;
		private String message;
		private JSONArray data;
		/**
		 * Both values are read on the UI thread when the task object is built, before execute runs
		 * doInBackground.
		 */
		private String mobile=txtMobile.getText().toString();
		private String email=txtEmail.getText().toString();
		private String[] jsonData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ForgotPasswordActivity.this);
			dialog.setMessage("Please wait...");
			// No cancel listener is set, so cancelling only closes the dialog and the request
			// keeps running.
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			JSONParser jsonParser = new JSONParser();
			RestClient restClient = RestClient.getInstance();
			try {



				// Builds a body shaped like {"mobile_no":..., "version":versionCode,
				// "email_id":...}, with the version code read from the PackageManager.
				jsonStringer = new JSONStringer()
			.object()
			.key("mobile_no")
							  .value(mobile)
							  .key("version")
							  .value(getPackageManager()
									  .getPackageInfo(getPackageName(), 0).versionCode)
									  .key("email_id").value(email).endObject();


				// RestClient is handed the JSONStringer itself, while JSONParser is handed its
				// string form; both return a String array.
				if(CommonUtilities.isHTTPs){

					this.jsonData=restClient.sendPostReq("https://backend.example/Password/generate_otp", jsonStringer);
				}else{

					this.jsonData=jsonParser.sendPostReq("https://backend.example/Password/generate_otp", jsonStringer.toString());

				}
				// Element 0 is parsed as the HTTP status and element 1 as the JSON body. Any
				// exception jumps to the catch and leaves responseCode at 0, so onPostExecute
				// shows the cannot-connect path.
				this.responseCode=Integer.parseInt(jsonData[0]);
				if(responseCode==200){
					JSONObject item=new JSONObject(jsonData[1]);
					this.flag=item.getBoolean("flag");
					this.message=item.getString("message");
					if(flag)
					{
						JSONObject data=item.getJSONObject("data");
						// Stored only when the server sets flag to true.
						AppConstant.mobile_no=data.getString("mobile_no");
						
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
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// There are three outcomes: a 200 with flag true opens the OTP dialog, a 200 with
				// flag false shows the server's message, and anything else calls
				// unableConnectServer.
				if(responseCode==200){
				    if(flag){

	                  LayoutInflater inflater=LayoutInflater.from(ForgotPasswordActivity.this);
	                  // A new view and dialog are built on every successful send, and alretDialog
	                  // is replaced each time.
	                  View v=inflater.inflate(R.layout.forgot_password, null);
	                  
	                  alretDialog = new AlertDialog.Builder(ForgotPasswordActivity.this).create();
			 		  alretDialog.setView(v);
			 		  
			 		  
			 		  final EditText txtNewPassword=(EditText) v.findViewById(R.id.txtNewPassword);
			 		  final EditText txtConfirmPassword=(EditText) v.findViewById(R.id.txtConfirmPassword);
			 		  
			 		  final EditText txtOTP=(EditText) v.findViewById(R.id.txtOTP);
			 		  
			 		  Button btnUpdate=(Button) v.findViewById(R.id.btnUpdate);
			 		  
			 		  btnUpdate.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// The checks run in order and the first failure shows its toast. Only
							// when all three fields are filled and both passwords match are the
							// values copied to the static fields and UpdatePassword started.
							if(txtOTP.getText().toString().equals("")){
								
								AppConstant.showToastShort(ForgotPasswordActivity.this, "Enter the OTP");
							}
							else if(txtNewPassword.getText().toString().equals("")){
								
								AppConstant.showToastShort(ForgotPasswordActivity.this, "Enter the New Password");
								}
							else if(txtConfirmPassword.getText().toString().equals("")){
								
								AppConstant.showToastShort(ForgotPasswordActivity.this, "Enter the Confirm Password");
								}
							else if(!txtNewPassword.getText().toString().equals(txtConfirmPassword.getText().toString())){
								
								AppConstant.showToastShort(ForgotPasswordActivity.this, "Password Do not Match");
								}
							else {
								newPassword = txtNewPassword.getText().toString();
								otp = txtOTP.getText().toString();
								new UpdatePassword().execute();
							}
						
						}
					});
			 		  
			 		  alretDialog.show();
				    
					}else{
						AppConstant.showToastShort(ForgotPasswordActivity.this, message);

					}


				}else
				{
					AppConstant.unableConnectServer(ForgotPasswordActivity.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private class UpdatePassword extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog dialog;
		private JSONStringer jsonStringer;
		private int responseCode;
		private boolean flag;
		private String message;
		private JSONArray data;
		private String[] jsonData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ForgotPasswordActivity.this);
			dialog.setMessage("Updating...");
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			JSONParser jsonParser = new JSONParser();
			RestClient restClient = RestClient.getInstance();
			try {

    

				// Sends strMobileno from the click, not AppConstant.mobile_no from the OTP reply,
				// together with the new password and the OTP.
				jsonStringer = new JSONStringer()
		.object()
		.key("mobile_no")
						  .value(strMobileno)
						  .key("version")
						  .value(getPackageManager()
								  .getPackageInfo(getPackageName(), 0).versionCode)
								  .key("user_password").value(newPassword)
								  .key("otp").value(otp).endObject();


				if(CommonUtilities.isHTTPs){

					this.jsonData=restClient.sendPostReq("https://backend.example/Password/changePassword", jsonStringer);
				}else{

					this.jsonData=jsonParser.sendPostReq("https://backend.example/Password/changePassword", jsonStringer.toString());

				}
				// The response is parsed the same way as in SendOTPTask, so any failure leaves
				// responseCode at 0.
				this.responseCode=Integer.parseInt(jsonData[0]);
				if(responseCode==200){
					JSONObject item=new JSONObject(jsonData[1]);
					this.flag=item.getBoolean("flag");
					this.message=item.getString("message");
					if(flag)
					{
						 AppConstant.showToastShort(ForgotPasswordActivity.this,"Password Successfully Changed");
						 
						 UserDataPreferences.logout(ForgotPasswordActivity.this);
						 
						 Intent i = new Intent(ForgotPasswordActivity.this, LogInActivity.class);
							startActivity(i);
							finish();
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

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// On success it logs out, opens LogInActivity, dismisses the OTP dialog and
				// finishes this activity, so Back does not return to the reset screen.
				if(responseCode==200){
				    if(flag){

					  AppConstant.showToastShort(ForgotPasswordActivity.this, "Password Successfully Changed...");
					  UserDataPreferences.logout(ForgotPasswordActivity.this);
						 
						 Intent i = new Intent(ForgotPasswordActivity.this, LogInActivity.class);
							startActivity(i);
							alretDialog.dismiss();
							finish();
					}else{
						// When flag is false the OTP dialog stays open, so the user can correct
						// the OTP or password and press update again.
						AppConstant.showToastShort(ForgotPasswordActivity.this, message);
					}

				}else
				{
					AppConstant.unableConnectServer(ForgotPasswordActivity.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
