/*
 * Checks MainActivity's routing. Without a stored user it starts LogInActivity and finishes. With
 * one it shows Home's six tiles, four of which open their fragment and title, and back returns to
 * Home.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alrovio.alrovio.network.NetworkFragment;
import com.alrovio.alrovio.offer.OfferFragment;
import com.alrovio.alrovio.profile.ProfileFragment;
import com.alrovio.alrovio.redeem.RedeemFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void backend() throws Exception {
        Harness.startBackend();
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        // No signIn here, so UserDataPreferences holds no user, since Robolectric gives each test
        // a fresh application.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(LogInActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void homeShowsSixTilesAndOpensEachScreen() throws Exception {
        MainActivity activity = Harness.home("9876543210", "asha123");
        assertEquals("Home", activity.getTitle());
        // Rate and Share get no row in the table below; HomeFragmentTest checks what they start.
        for (int id : new int[]{R.id.imgProfile, R.id.imgNetwork, R.id.imgReward, R.id.imgRecharge,
                R.id.imgRate, R.id.imgShare}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }

        // Each row is the tile id, the fragment class that must end up last in the fragment
        // manager, and the activity title it sets.
        Object[][] tiles = {{R.id.imgProfile, ProfileFragment.class, "Profile"},
                {R.id.imgReward, OfferFragment.class, "Reward"},
                {R.id.imgNetwork, NetworkFragment.class, "Network"},
                {R.id.imgRecharge, RedeemFragment.class, "Redeem"}};
        for (Object[] tile : tiles) {
            activity.findViewById((Integer) tile[0]).performClick();
            Harness.settle();
            // The newly shown fragment is taken to be the last one the manager lists.
            List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
            assertEquals(tile[1], shown.get(shown.size() - 1).getClass());
            assertEquals(tile[2], activity.getTitle());

            // Back must pop the tile's fragment, leaving only Home's single fragment and its
            // title, so the next row starts from Home again.
            activity.onBackPressed();
            Harness.settle();
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
            assertEquals("Home", activity.getTitle());
        }
    }
}
