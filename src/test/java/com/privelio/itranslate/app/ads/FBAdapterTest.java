/*
 * Loads FBAdapter by class name and calls requestBannerAd the way an ad mediation host would,
 * while AdNetwork's static fields set what the ads library returns. A successful load hands the
 * inflated native ad layout to the host listener only after the main looper idles. Clicks on its
 * button reach the host as onClick, and once laid out the ad reports its container and header
 * heights through FBAdManager's layout callback. A load error, or a label other than the one the
 * adapter serves, ends in onFailedToReceiveAd. AdNetwork and the FBAdManager singleton are cleared
 * after each test.
 */
package com.privelio.itranslate.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdNetwork;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FBAdapterTest {

    /** The mediation host's listener: keeps what it is told. */
    static class HostListener implements CustomEventBannerListener {
        /**
         * ad is the view given to onReceivedAd, and told logs each callback in call order, so one
         * string comparison checks both which callbacks ran and how often.
         */
        View ad;
        String told = "";

        public void onReceivedAd(View view) { ad = view; told += "received "; }
        public void onFailedToReceiveAd() { told += "failed "; }
        public void onClick() { told += "click "; }
    }

    /** Does the mediation host's part: creates the custom event by class name and asks for a banner. */
    private HostListener requestBanner(String label) throws Exception {
        // A plain started Activity supplies the context the ad is inflated with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomEventBanner banner = (CustomEventBanner)
                Class.forName("com.privelio.itranslate.app.ads.FBAdapter").newInstance();
        HostListener listener = new HostListener();
        // Asks for a 320 by 50 banner, with null server parameter and extras.
        banner.requestBannerAd(listener, activity, label, null, new AdSize(320, 50),
                new MediationAdRequest(), null);
        return listener;
    }

    @After
    public void emptyAdNetwork() {
        AdNetwork.clear();
        FBAdManager.killInstance();
    }

    @Test
    public void loadedAdIsBuiltIntoTheLayoutAndHandedToTheHost() throws Exception {
        AdNetwork.title = "Learn Spanish";
        AdNetwork.body = "Five minutes a day";
        AdNetwork.callToAction = "Install";

        final int[] heights = new int[2];
        FBAdManager.getInstance().setOnLayoutChangeCallback((adContainer, adContainerHeight, adHeaderHeight) -> {
            heights[0] = adContainerHeight;
            heights[1] = adHeaderHeight;
        });
        HostListener listener = requestBanner("Facebook Native");
        // Nothing is reported synchronously; the load answers only once the main looper runs.
        assertEquals("", listener.told);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("received ", listener.told);
        assertEquals("Learn Spanish", ((TextView) listener.ad.findViewById(R.id.ad_title_text_view)).getText().toString());
        assertEquals("Five minutes a day", ((TextView) listener.ad.findViewById(R.id.ad_main_text_view)).getText().toString());
        assertEquals("Install", ((TextView) listener.ad.findViewById(R.id.ad_button)).getText().toString());
        // The call-to-action button must forward its click to the host as onClick.
        listener.ad.findViewById(R.id.ad_button).performClick();
        assertEquals("received click ", listener.told);

        // laid out in the host's screen, the ad tells its heights and shows
        ((Activity) listener.ad.getContext()).setContentView(listener.ad);
        shadowOf(Looper.getMainLooper()).idle();
        // After layout both heights must be positive and the ad visible.
        assertTrue(heights[0] > 0 && heights[1] > 0);
        assertEquals(View.VISIBLE, listener.ad.getVisibility());
    }

    @Test
    public void failedLoadAndOtherLabelReachOnFailedToReceiveAd() throws Exception {
        // An error set on AdNetwork makes the load fail, and the host gets exactly one failure.
        AdNetwork.error = new AdError(1000, "Network error");
        HostListener failed = requestBanner("Facebook Native");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed ", failed.told);

        AdNetwork.clear();
        AdNetwork.title = "Learn Spanish";
        HostListener refused = requestBanner("AdMob Banner");
        // With the other label the adapter refuses at once: the failure is there before any
        // idling, no second report follows, and no view is received.
        assertEquals("failed ", refused.told);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed ", refused.told);
        assertNull(refused.ad);
    }
}
