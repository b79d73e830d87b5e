/*
 * Tests the Reward screen reached from Home: crediting of interstitial ads, receiver cleanup on
 * back, and tab switching. The ad listener is read from the fragment's private interstitial field,
 * and its callbacks are called by hand. closeAfter moves the stored timer back to fake time spent
 * away before each close. A credit shows up as a message dialog.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alrovio.alrovio.util.UserDataPreferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferFragmentTest {

    private MainActivity activity;
    /**
     * The last fragment listed after opening Reward; its interstitial field holds the listener the
     * tests drive.
     */
    private Fragment reward;

    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
    }

    private void openReward(String mobile, String password) throws Exception {
        activity = Harness.home(mobile, password);
        activity.findViewById(R.id.imgReward).performClick();
        Harness.settle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        reward = fragments.get(fragments.size() - 1);
    }

    /** Closes the ad as if the user came back after awayMillis. */
    private void closeAfter(AdListener listener, long awayMillis) throws Exception {
        // Moves the stored timer back by awayMillis instead of waiting, so whatever the close
        // handler measures against it looks that much older. For example, with 30000 a timer at
        // 1000000 becomes 970000.
        UserDataPreferences.setTimer(activity, UserDataPreferences.getTimer(activity) - awayMillis);
        listener.onAdClosed();
        Harness.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void onlyAnAdLeftAndClosedInTheWindowIsCreditedAndRefreshShowsIt() throws Exception {
        openReward("9012345678", "ravi123");
        // ReflectionHelpers reads the private field by name, so renaming interstitial in the
        // fragment breaks this line.
        AdListener listener = ReflectionHelpers.<InterstitialAd>getField(reward, "interstitial").getAdListener();

        // The first three closes each break one condition: no onAdLeftApplication before the
        // close, nine minutes away, or twenty seconds away. None may credit. Only the fourth, left
        // and then closed after thirty seconds, earns 0.25. So the window lies above 20 s and
        // below 9 min.
        closeAfter(listener, 30000);
        assertNull("closed without leaving the app", Harness.dialogMessage());
        listener.onAdLeftApplication();
        closeAfter(listener, 9 * 60000);
        assertNull("away too long", Harness.dialogMessage());
        listener.onAdLeftApplication();
        closeAfter(listener, 20000);
        assertNull("back too soon", Harness.dialogMessage());

        listener.onAdLeftApplication();
        closeAfter(listener, 30000);
        assertEquals("You earned 0.25 for viewing this ad", Harness.dialogMessage());

        // Refresh must fetch the credited totals and store them: a balance of 0.25 and one ad,
        // matching the single credit.
        activity.findViewById(R.id.imgRefresh).performClick();
        Harness.settle();
        assertEquals("0.25", text(R.id.txtTodayBalance));
        assertEquals("1", text(R.id.txtUserAdView));
        assertEquals("0.25", UserDataPreferences.getTodaysBalance(activity));
        assertEquals("1", UserDataPreferences.getTodaysAds(activity));
    }

    @Test
    public void backFromRewardUnregistersItsReceivers() throws Exception {
        // Counts the receivers on Home first, so the check holds whatever Home itself registers.
        activity = Harness.home("9876543210", "asha123");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int onHome = app.getRegisteredReceivers().size();
        activity.findViewById(R.id.imgReward).performClick();
        Harness.settle();
        activity.onBackPressed();
        Harness.settle();

        // Equal counts mean Reward unregistered everything it registered.
        assertEquals(onHome, app.getRegisteredReceivers().size());
    }

    @Test
    public void tabsSwitchTheShownLayoutAndColours() throws Exception {
        openReward("9876543210", "asha123");
        // Index 0 is Offer, 1 Full and 2 More. For the same index, shown gives the visibility of
        // layout_offer and layout_vagetable; More hides both.
        int[] tabs = {R.id.txtOffer, R.id.txtFull, R.id.txtMore};
        int[][] shown = {{View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.GONE, View.GONE}};
        int white = activity.getResources().getColor(R.color.white);
        int bar = activity.getResources().getColor(R.color.lightactionbar);

        // Starts with 1, not 0, so the first click really changes the tab, and ends on 0 to check
        // the return to Offer.
        for (int selected : new int[]{1, 2, 0}) {
            activity.findViewById(tabs[selected]).performClick();
            Harness.settle();
            assertEquals(shown[selected][0], activity.findViewById(R.id.layout_offer).getVisibility());
            assertEquals(shown[selected][1], activity.findViewById(R.id.layout_vagetable).getVisibility());
            for (int tab = 0; tab < tabs.length; tab++) {
                TextView view = (TextView) activity.findViewById(tabs[tab]);
                // The selected tab has a white background and bar-coloured text, and the others
                // the reverse. The cast requires each tab's background to be a ColorDrawable.
                assertEquals(tab == selected ? white : bar, ((ColorDrawable) view.getBackground()).getColor());
                assertEquals(tab == selected ? bar : white, view.getCurrentTextColor());
            }
        }
    }
}
