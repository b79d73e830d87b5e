/*
 * Gives the Robolectric tests their shared steps: starting Backend, draining AsyncTask work and
 * main-looper posts, signing a user in and reading the message dialog. signIn posts the login
 * request itself and stores the reply's data block in UserDataPreferences. home() chains signIn,
 * activity setup and settle, so the stored user is already there when MainActivity is created.
 * Tests call startBackend before signIn or any step that sends a request.
 */
package com.alrovio.alrovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.alrovio.alrovio.util.UserDataPreferences;
import com.alrovio.alrovio.util.http.JSONParser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;

/** Shared steps of the tests: the backend stand-in, background work, a signed-in user. */
final class Harness {

    /**
     * Call it from a test or @Before, inside the sandbox: the stand-in's TLS then comes from the
     * same provider (Conscrypt) as the app's clients.
     */
    static void startBackend() throws Exception {
        Backend.start();
    }

    /** Runs the main looper until no AsyncTask is running and nothing more is posted. */
    static void settle() throws InterruptedException {
        // Tasks started with execute() pass through the serial executor into this pool, so its
        // active count and queue show whether background work remains.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Gives up after 20 seconds, so a task that never ends fails the test instead of hanging
        // it.
        long end = System.currentTimeMillis() + 20000;
        // Needs three idle checks in a row, 20 ms apart. A single check could fall between one
        // task ending and the next starting, whether it was queued serially or started from
        // onPostExecute.
        for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
            // Runs everything posted to the main looper, including onPostExecute of finished
            // tasks, which may start more work.
            shadowOf(Looper.getMainLooper()).idle();
            // Any busy check resets the count to zero.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) throw new AssertionError("background work did not end");
        }
    }

    /** Signs a seeded user in through the backend, keeping the reply as the login screen does. */
    static void signIn(String mobile, String password) throws Exception {
        String request = new JSONObject().put("mobile_no", mobile).put("user_password", password).toString();
        // Only the body, reply[1], is used. If it has no data object, getJSONObject throws
        // JSONException and the calling test fails here.
        String[] reply = new JSONParser().sendPostReq(CommonUtilities.APIPath + "Registration/login", request);
        UserDataPreferences.saveUserData(RuntimeEnvironment.getApplication(),
                new JSONObject(reply[1]).getJSONObject("data").toString());
    }

    /** Signs a seeded user in and starts the app on Home. */
    static MainActivity home(String mobile, String password) throws Exception {
        signIn(mobile, password);
        // The user saved above must already be stored here, or MainActivity sends the screen to
        // login (see MainActivityTest).
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The text of the latest message dialog, or null when none is showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing tells the two apart.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString();
    }
}
