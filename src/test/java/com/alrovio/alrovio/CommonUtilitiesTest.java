/*
 * Robolectric tests of CommonUtilities' static helpers. They cover device registration against the
 * backend, the saved user detail, date and YouTube thumbnail parsing, the interstitial and banner
 * ad logic, the connectivity check and the store-install check. The helpers keep their results in
 * static fields. setUp therefore points CommonUtilities.mContext at the test application, and any
 * test that depends on a field's starting value sets that value itself.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CommonUtilities.mContext = app;
    }

    @Test
    public void deviceRegisterLoadsAndSavesTheDevicesUserAndAdIds() throws Exception {
        Harness.startBackend();
        CommonUtilities.IMEI_No = "490154203237518";
        // Registration is looked up by the IMEI in CommonUtilities.IMEI_No. A known device fills
        // the ad unit ids and the user name from the server's reply.
        assertTrue(CommonUtilities.isDeviceRegister(app));
        assertEquals("standin-banner-home", CommonUtilities.ad_unit_id);
        assertEquals("standin-interstitial-home", CommonUtilities.ad_intrestial_id);
        assertEquals("Vikram Rao", CommonUtilities.user_name);

        // uniqe_Id is blanked first, so getUserDetail can pass only by reading the value that
        // isDeviceRegister saved.
        CommonUtilities.uniqe_Id = "";
        CommonUtilities.getUserDetail();
        assertEquals("U1002", CommonUtilities.uniqe_Id);
        assertTrue(CommonUtilities.isRegister);

        CommonUtilities.IMEI_No = "000000000000000";
        // The backend does not register this IMEI, so the call returns false.
        assertFalse(CommonUtilities.isDeviceRegister(app));
    }

    @Test
    public void userDetailComesBackAsSavedWithDefaultsWhenNothingIs() {
        // With nothing saved, the defaults are an empty unique id, status "0" and isRegister
        // false.
        CommonUtilities.getUserDetail();
        assertEquals("", CommonUtilities.uniqe_Id);
        assertEquals("0", CommonUtilities.status);
        assertFalse(CommonUtilities.isRegister);

        CommonUtilities.saveUserDetail("1234", "U9", "7", "Name", "9000000001", "1", true);
        CommonUtilities.getUserDetail();
        // Joining all seven fields with | checks in one assertion that each came back from the
        // slot it was saved in, in the order of the saveUserDetail arguments.
        assertEquals("1234|U9|7|Name|9000000001|1|true", CommonUtilities.OTP + "|" + CommonUtilities.uniqe_Id + "|"
                + CommonUtilities.user_id + "|" + CommonUtilities.user_name + "|" + CommonUtilities.mobile + "|"
                + CommonUtilities.status + "|" + CommonUtilities.isRegister);
    }

    @Test
    public void getDateReadsTheServersDateForm() {
        // 43,200,000 ms is noon of 1 Jan 1970 UTC, which leaves a twelve-hour margin for the local
        // date. Only the date part is checked. Text not in the /Date(n)/ form returns "unknow".
        assertTrue(CommonUtilities.getDate("/Date(43200000)/").startsWith("1-Jan-1970 "));
        assertEquals("unknow", CommonUtilities.getDate("yesterday"));
    }

    @Test
    public void youtubeThumbnailComesFromTheVideoId() {
        // A watch?v= link yields 0.jpg and drops the parameters after the id. A /v/ link yields
        // default.jpg. A link on another host falls back to the noimagefound id.
        assertEquals("http://img.youtube.com/vi/abc123/0.jpg",
                CommonUtilities.getYoutubeThumbnailUrl("https://www.youtube.com/watch?v=abc123&t=10"));
        assertEquals("http://img.youtube.com/vi/abc123/default.jpg",
                CommonUtilities.getYoutubeThumbnailUrl("https://www.youtube.com/v/abc123"));
        assertEquals("http://img.youtube.com/vi/noimagefound/default.jpg",
                CommonUtilities.getYoutubeThumbnailUrl("https://video.example/watch?v=abc123"));
    }

    @Test
    public void fullScreenAdLoadsOnEvery21stCall() {
        CommonUtilities.ad_counter = 0;
        CommonUtilities.ad_intrestial_id = "standin-interstitial";
        ReflectionHelpers.setStaticField(CommonUtilities.class, "interstitial", null);
        // The first 20 calls only count: the counter reaches 20 and no interstitial exists. The
        // 21st call resets the counter to 0 and creates and loads one, and idling the looper lets
        // the load finish.
        for (int call = 1; call <= 20; call++) CommonUtilities.ShowFullScreenAds(null, app);
        assertEquals(20, CommonUtilities.ad_counter);
        assertNull(ReflectionHelpers.getStaticField(CommonUtilities.class, "interstitial"));

        CommonUtilities.ShowFullScreenAds(null, app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, CommonUtilities.ad_counter);
        assertTrue(ReflectionHelpers.<InterstitialAd>getStaticField(CommonUtilities.class, "interstitial").isLoaded());
    }

    @Test
    public void bannerLayoutShowsOnLoadAndHidesOnFailure() {
        LinearLayout layout = new LinearLayout(app);
        layout.setVisibility(View.GONE);
        CommonUtilities.ad_unit_id = "";
        // With no unit id, ShowAds makes no request and the layout stays gone. With an id, the
        // layout becomes visible once the ad loads, and the AdView at child index 1 hides it again
        // when loading fails.
        CommonUtilities.ShowAds(layout, app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no unit id, no request", View.GONE, layout.getVisibility());

        CommonUtilities.ad_unit_id = "standin-banner";
        CommonUtilities.ShowAds(layout, app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, layout.getVisibility());
        ((AdView) layout.getChildAt(1)).getAdListener().onAdFailedToLoad(3);
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void internetIsThereOnlyWithAConnectedNetwork() {
        // The shadow connectivity service starts with a connected network, and marking every
        // network disconnected must turn the check false.
        assertTrue(CommonUtilities.isConnectingToInternet(app));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(CommonUtilities.isConnectingToInternet(app));
    }

    @Test
    public void storeInstallNeedsAnInstaller() {
        // With no installer recorded, the check fails and toasts the reason. Recording
        // com.android.vending as the installer makes it pass.
        assertFalse(CommonUtilities.isDownloadFromStore(app));
        assertEquals("Application Not Downloaded from the Playstore.", ShadowToast.getTextOfLatestToast());

        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertTrue(CommonUtilities.isDownloadFromStore(app));
    }
}
