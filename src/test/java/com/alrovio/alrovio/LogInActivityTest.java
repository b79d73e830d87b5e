/*
 * Drives LogInActivity through its form. logIn fills the mobile and password fields, clicks login
 * and settles; each test then reads UserDataPreferences, the latest toast and the next started
 * activity. A successful login stores the user, opens MainActivity and finishes; a refused login
 * or a failed form check leaves the screen open.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alrovio.alrovio.util.UserDataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    private LogInActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
    }

    /**
     * Settling runs the login request and its result handling, so the asserts that follow see the
     * final state.
     */
    private void logIn(String mobile, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.txtMobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        Harness.settle();
    }

    @Test
    public void loginKeepsTheUserAndOpensHome() throws Exception {
        logIn("9876543210", "asha123");

        assertEquals("U1001", UserDataPreferences.getUniqueId(activity));
        // The stored login data must hold nine banner ids for this seeded user.
        assertEquals(9, UserDataPreferences.getBannerIds(activity).length());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        logIn("9876543210", "wrong");

        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        // With no user stored, getUniqueId gives an empty string, not null.
        assertEquals("", UserDataPreferences.getUniqueId(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formChecksRefuseBeforeAnyRequest() throws Exception {
        // Each row is mobile, password and expected toast. A nine-digit mobile fails the validity
        // check, and a valid mobile with an empty password reaches the password check.
        String[][] cases = {{"", "asha123", "Please Enter the Mobile Number"},
                {"987654321", "asha123", "Please Enter the Valid Mobile Number"},
                {"9876543210", "", "Please Enter the Password"}};
        // The same activity is reused, so each row overwrites the fields the previous row set.
        for (String[] check : cases) {
            logIn(check[0], check[1]);
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
        }
        // A null latest dialog means no dialog at all was shown during the three attempts, which
        // the test takes to mean no request started.
        assertNull("no request was started", ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgotPasswordLinkOpensTheResetScreen() {
        activity.findViewById(R.id.txtForgotPassword).performClick();

        assertEquals("com.alrovio.alrovio.forgot_password.ForgotPasswordActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
