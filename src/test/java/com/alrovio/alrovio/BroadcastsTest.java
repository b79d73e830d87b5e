/*
 * Robolectric tests for the app's manifest broadcast receivers: the package-added toast, and the
 * screen and Home-key handling that resets AppConstant's ad flags. send delivers an intent and
 * then drains the main looper, so the receivers have run before any assertion.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alrovio.alrovio.util.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedPackageIsToastedByName() {
        // The installed package is found from the broadcast's uid. The test therefore maps uid
        // 10123 to a package name and expects that name as the toast.
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, "com.example.game");

        // Robolectric registers the manifest's receiver for the action alone, so no package: data.
        send(new Intent(Intent.ACTION_PACKAGE_ADDED).putExtra(Intent.EXTRA_UID, 10123));

        assertEquals("com.example.game", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedPackageWithoutUidShowsNothing() {
        // Without EXTRA_UID no package can be found, and no toast may appear at all.
        send(new Intent(Intent.ACTION_PACKAGE_ADDED));

        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void screenAndHomeKeysClearTheAdFlagsOfTheRewardScreen() throws Exception {
        Harness.startBackend();
        MainActivity activity = Harness.home("9876543210", "asha123");
        // Opening the reward screen is what sets isClickable, so the later checks start from the
        // state a user would be in.
        activity.findViewById(R.id.imgReward).performClick();
        Harness.settle();
        assertTrue(AppConstant.isClickable);

        AppConstant.isAdOpened = true;
        // Screen off clears both flags. Screen on sets isClickable again but leaves isAdOpened
        // false.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(AppConstant.isAdOpened || AppConstant.isClickable);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(AppConstant.isClickable);
        assertFalse(AppConstant.isAdOpened);

        for (String reason : new String[]{"homekey", "recentapps"}) {
            AppConstant.isAdOpened = AppConstant.isClickable = true;
            // Any other reason must leave both flags set, so only homekey and recentapps clear
            // them.
            send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "voiceinteraction"));
            assertTrue(AppConstant.isAdOpened && AppConstant.isClickable);
            send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            assertFalse(reason, AppConstant.isAdOpened || AppConstant.isClickable);
        }
    }
}
