/*
 * Tests the WhatNewFragment activity after a seeded sign-in: the news list fills from Backend, and
 * a banner ad closed within the window is credited.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovio.alrovio.util.UserDataPreferences;
import com.alrovio.alrovio.what_new.WhatNewFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhatNewFragmentTest {

    private WhatNewFragment activity;

    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
        Harness.signIn("9988776655", "meera123");
        activity = Robolectric.buildActivity(WhatNewFragment.class).setup().get();
        // Settling lets the news request end before the tests read the list.
        Harness.settle();
    }

    @Test
    public void newsFillsTheList() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.whatNewListView);

        // Robolectric lays the RecyclerView out, so all three news items get child views, each one
        // the item's TextView.
        assertEquals(3, list.getChildCount());
        TextView first = (TextView) list.getChildAt(0);
        assertEquals("Double credit on every ad viewed this weekend.", first.getText().toString());
    }

    @Test
    public void bannerClosedInTheWindowIsCredited() throws Exception {
        // The AdView is expected as the first child of the adView4 container.
        AdView banner = (AdView) ((LinearLayout) activity.findViewById(R.id.adView4)).getChildAt(0);
        AdListener listener = banner.getAdListener();

        // Unlike the interstitial in OfferFragmentTest, this banner is credited after onAdOpened,
        // with no onAdLeftApplication. Moving the timer back 30 s puts the close inside the
        // window.
        listener.onAdOpened();
        UserDataPreferences.setTimer(activity, UserDataPreferences.getTimer(activity) - 30000);
        listener.onAdClosed();
        Harness.settle();

        assertEquals("You earned 0.25 for viewing this ad", Harness.dialogMessage());
    }
}
