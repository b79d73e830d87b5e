/*
 * Signs a user in. The form is checked locally, then LoginTask posts mobile_no and user_password
 * as JSON to the Registration/login endpoint off the main thread. CommonUtilities.isHTTPs decides
 * whether the post goes through RestClient or JSONParser; both return a status and body pair. On a
 * 200 reply with flag true, the server's data object is stored through UserDataPreferences and
 * MainActivity replaces this screen. Otherwise the server's message or a connection error is
 * toasted.
 */
package com.alrovio.alrovio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovio.alrovio.forgot_password.ForgotPasswordActivity;
import com.alrovio.alrovio.util.AppConstant;
import com.alrovio.alrovio.util.UserDataPreferences;
import com.alrovio.alrovio.util.http.JSONParser;
import com.alrovio.alrovio.util.https.RestClient;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Signs the user in with mobile and password; the server's user object is kept in
 * UserDataPreferences.
 */
public class LogInActivity extends Activity {

    private EditText txtMobile, txtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtMobile = (EditText) findViewById(R.id.txtMobile);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        TextView txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()) {
                    new LoginTask(txtMobile.getText().toString(), txtPassword.getText().toString()).execute();
                }
            }
        });

        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LogInActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Checks the fields in order and toasts only the first problem. The order is an empty mobile,
     * then a mobile that is not exactly 10 characters (for example 9 or 11 digits), then an empty
     * password. It returns true only when all three pass.
     */
    private boolean isValidate() {
        String mobile = txtMobile.getText().toString();
        if (mobile.equals("")) {
            AppConstant.showToastShort(this, "Please Enter the Mobile Number");
        } else if (mobile.length() != 10) {
            AppConstant.showToastShort(this, "Please Enter the Valid Mobile Number");
        } else if (txtPassword.getText().toString().equals("")) {
            AppConstant.showToastShort(this, "Please Enter the Password");
        } else {
            return true;
        }
        return false;
    }

    private class LoginTask extends AsyncTask<Void, Void, Void> {
        private final String mobile, password;
        private ProgressDialog dialog;
        /**
         * These fields carry results from doInBackground to onPostExecute. AsyncTask runs the two
         * in order, so no other hand-off is needed. responseCode stays 0 if the request throws,
         * and onPostExecute treats that like any non-200 reply.
         */
        private int responseCode;
        private boolean flag;
        private String message, data;

        LoginTask(String mobile, String password) {
            this.mobile = mobile;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LogInActivity.this);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONStringer jsonStringer = new JSONStringer().object()
                        .key("mobile_no").value(mobile)
                        .key("user_password").value(password)
                        .endObject();
                String url = CommonUtilities.APIPath + "Registration/login";
                String[] jsonData;
                if (CommonUtilities.isHTTPs) {
                    jsonData = RestClient.getInstance().sendPostReq(url, jsonStringer);
                } else {
                    jsonData = new JSONParser().sendPostReq(url, jsonStringer.toString());
                }
                // jsonData[0] is the HTTP status as text and jsonData[1] is the body. The body is
                // parsed only on a 200, and data is read only when flag is true, so a refused
                // login needs no data object.
                responseCode = Integer.parseInt(jsonData[0]);
                if (responseCode == 200) {
                    JSONObject item = new JSONObject(jsonData[1]);
                    flag = item.getBoolean("flag");
                    message = item.getString("message");
                    if (flag) data = item.getJSONObject("data").toString();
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
                // The order matters. A non-200 status, including 0 after an exception, shows the
                // connection toast before flag is looked at. On success the user is saved before
                // MainActivity starts, because MainActivity sends anyone without a stored
                // unique_id back to this screen.
                if (responseCode != 200) {
                    AppConstant.unableConnectServer(LogInActivity.this);
                } else if (flag) {
                    UserDataPreferences.saveUserData(LogInActivity.this, data);
                    startActivity(new Intent(LogInActivity.this, MainActivity.class));
                    finish();
                } else {
                    AppConstant.showToastShort(LogInActivity.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
