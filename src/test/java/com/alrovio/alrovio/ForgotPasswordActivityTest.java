/*
 * Robolectric tests of the password-reset flow against the backend. sendOtp fills the mobile and
 * email form and presses Send. update fills the OTP dialog's three fields and presses Update.
 * Harness.settle follows each click, so the request's outcome is in place before the assertions.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.alrovio.alrovio.forgot_password.ForgotPasswordActivity;
import com.alrovio.alrovio.util.UserDataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private ForgotPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
    }

    private void sendOtp(String mobile) throws Exception {
        ((EditText) activity.findViewById(R.id.txtMobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.txtEmail)).setText("vikram@mail.example");
        activity.findViewById(R.id.btnSend).performClick();
        Harness.settle();
    }

    private static void update(AlertDialog dialog, String otp, String password) throws Exception {
        ((EditText) dialog.findViewById(R.id.txtOTP)).setText(otp);
        ((EditText) dialog.findViewById(R.id.txtNewPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.txtConfirmPassword)).setText(password);
        dialog.findViewById(R.id.btnUpdate).performClick();
        Harness.settle();
    }

    @Test
    public void otpResetsThePasswordAndReturnsToLogin() throws Exception {
        sendOtp("9123456780");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The OTP sent to a number is read from a system property keyed by that number, and it
        // must be six characters.
        String otp = System.getProperty("backend.sms.9123456780");
        assertEquals(6, otp.length());

        // A wrong OTP, here the right one with a digit appended, is refused with a toast and
        // starts no activity.
        update(dialog, otp + "1", "vikram456");
        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The right OTP closes the dialog and returns to LogInActivity. Signing in with the new
        // password then stores the user's unique id.
        update(dialog, otp, "vikram456");
        assertEquals(LogInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        Harness.signIn("9123456780", "vikram456");
        assertEquals("U1002", UserDataPreferences.getUniqueId(activity));
    }

    @Test
    public void unregisteredMobileGetsTheServersMessage() throws Exception {
        sendOtp("9000000000");

        assertEquals("Mobile number is not registered", ShadowToast.getTextOfLatestToast());
        // A refused number opens no OTP dialog, so the progress dialog is the only dialog shown.
        assertEquals("only the progress dialog was shown", 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void formChecksRefuseBeforeAnyRequest() throws Exception {
        sendOtp("");
        assertEquals("Please Enter the Mobile Number", ShadowToast.getTextOfLatestToast());
        sendOtp("91234567801");
        assertEquals("Please Enter the Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        // Both bad inputs are caught by the local checks, so no progress dialog was shown and
        // therefore no request was made.
        assertNull("no request was started", ShadowDialog.getLatestDialog());
    }
}
