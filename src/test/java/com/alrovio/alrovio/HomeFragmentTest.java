/*
 * Checks Home's share, rate and back actions on a MainActivity started by Harness.home with a
 * seeded user, reading started intents and toasts from Robolectric's shadows.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        activity = Harness.home("9876543210", "asha123");
    }

    @Test
    public void shareSendsTheServersMessageFollowedByTheMobile() throws Exception {
        activity.findViewById(R.id.imgShare).performClick();
        // Settling lets any request behind the share finish before the started intent is read. The
        // text must start with the server's message and end with the signed-in mobile.
        Harness.settle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Earn rewards for every ad you view with "));
        assertTrue(text, text.endsWith("Join with my mobile number: 9876543210"));
    }

    @Test
    public void rateOpensTheStorePageOfThisApp() {
        activity.findViewById(R.id.imgRate).performClick();

        assertEquals("https://play.google.com/store/apps/details?id=com.alrovio.alrovio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinTwoSeconds() {
        activity.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Advances looper time by 2.1 s, just past the two-second window, so the next press counts
        // as a first press again and must not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // This press is a second one within the window, so it finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
