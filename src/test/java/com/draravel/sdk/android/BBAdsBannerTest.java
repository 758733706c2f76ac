/*
 * Robolectric tests of BBAdsBanner against the local ad server. Each test writes its inventory,
 * builds a 300x250 banner in a bare Activity, calls loadAd, and waits for the flipper or an
 * external WebView to appear and for the server to log a show. The tests cover cross promotion
 * with clicks and the listener, a waterfall ending in an iframe, and constructor ints used in
 * place of setters. They also cover monetization falling back to the image flipper, and the
 * exceptions for an empty key or for settings changed after loading.
 */
package com.draravel.sdk.android;

import static com.draravel.sdk.android.AdServerSupport.ad;
import static com.draravel.sdk.android.AdServerSupport.serve;
import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.draravel.sdk.android.exception.AdSizeException;
import com.draravel.sdk.android.exception.AppKeyException;
import com.draravel.sdk.android.exception.TrafficDestinationException;
import com.draravel.sdk.android.model.TrafficDestination;
import com.draravel.sdk.android.view.banner.AdSize;
import com.draravel.sdk.android.view.banner.BBAdsBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BBAdsBannerTest {

    /**
     * Size and destination are set before the banner is attached and before loadAd; the last test
     * shows they cannot change after loading.
     */
    private static BBAdsBanner banner(String appKey, TrafficDestination destination) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BBAdsBanner banner = new BBAdsBanner(host, appKey);
        banner.setAdSize(AdSize.BANNER_300x250);
        banner.setTrafficDestination(destination);
        host.setContentView(banner);
        return banner;
    }

    /**
     * Depth-first search for the first WebView in the tree, returning null if there is none.
     * Callers poll it because the WebView appears only after loading starts.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void crossPromotionShowsTheImagesOpensTheLinkAndReports() throws Exception {
        AdServer server = serve(ad("ad", "101", "40", "40;0;0", ""));
        BBAdsBanner banner = banner("APPKEY1", TrafficDestination.CROSS_PROMOTION);
        List<String> heard = new ArrayList<>();
        banner.setListener(new BBAdsBanner.BBAdsBannerListener() {
            public void onBannerLoaded(BBAdsBanner b) { heard.add("loaded"); }
            public void onBannerLoadFailed(BBAdsBanner b, String message) {}
            public void onBannerClicked(BBAdsBanner b) { heard.add("clicked"); }
        });
        // Android 11 and later without READ_PHONE_STATE
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        banner.loadAd();
        ViewFlipper flipper = banner.findViewById(R.id.ad_flipper);
        // Waits until both the flipper is visible and the server has logged the show.
        waitFor(() -> flipper.getVisibility() == View.VISIBLE && !server.shows.isEmpty());
        assertEquals(List.of("loaded"), heard);
        assertEquals("101", banner.adId);
        // 2500 comes from the inventory line that ad() builds.
        assertEquals(2500, banner.getImageInterval());
        assertTrue(flipper.isFlipping());
        assertEquals(1, server.shows.size());

        // Tapping the third image opens the promo link from the inventory. The click report
        // reaches the server later, hence the wait.
        banner.findViewById(R.id.ad_image3).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.example.com/promo", opened.getDataString());
        waitFor(() -> server.clicks.size() == 1);
    }

    @Test
    public void directMonetizationWalksTheWaterfallToTheInHouseIframe() throws Exception {
        // A naas line with a four-step waterfall and an iframe URL. The banner is expected to end
        // by showing that URL in a WebView inside the external container.
        AdServer server = serve(ad("naas", "201", "17,18,30,40", "17;ca-app-pub-0~0;ca-app-pub-0/0,18;0;1_2,30;0;84242,40;0;0",
                "http://127.0.0.1:1/iframe.html"));
        BBAdsBanner banner = banner("APPKEY1", TrafficDestination.DIRECT_MONETIZATION);
        banner.loadAd();
        RelativeLayout external = banner.findViewById(R.id.banner_external_300x250);
        waitFor(() -> findWebView(external) != null && !server.shows.isEmpty());
        assertEquals(View.GONE, banner.findViewById(R.id.ad_flipper).getVisibility());
        assertEquals(View.VISIBLE, external.getVisibility());
        assertEquals("http://127.0.0.1:1/iframe.html", shadowOf(findWebView(external)).getLastLoadedUrl());
    }

    @Test
    public void sizeAndDestinationFromTheConstructorAndATeadsEntryWithoutPlacement() throws Exception {
        // The 30 entry has one field fewer than the 40 entry, and loading must still reach the
        // iframe.
        AdServer server = serve(ad("naas", "203", "30,40", "30;0,40;0;0", "http://127.0.0.1:1/iframe.html"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The two ints choose size and destination in place of the setters that banner() uses.
        BBAdsBanner banner = new BBAdsBanner(host, "APPKEY1", 1, 3); // BANNER_300x250, DIRECT_MONETIZATION
        host.setContentView(banner);
        banner.loadAd();
        RelativeLayout external = banner.findViewById(R.id.banner_external_300x250);
        waitFor(() -> findWebView(external) != null && !server.shows.isEmpty());
    }

    @Test
    public void monetizationWithoutIframeHandsTheAdBackToTheFlipper() throws Exception {
        AdServer server = serve(ad("ad", "202", "40", "40;0;0", ""));
        BBAdsBanner banner = banner("APPKEY1", TrafficDestination.MONETIZATION);
        banner.loadAd();
        // Only the show is awaited; by then the flipper is visible with ad 202.
        waitFor(() -> !server.shows.isEmpty());
        assertEquals("202", banner.adId);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.ad_flipper).getVisibility());
    }

    @Test
    public void refusesMissingKeysLateSettingsAndReportsServerErrors() throws Exception {
        // An empty inventory, so every request finds no ad.
        serve();
        // An empty app key makes loadAd throw at once instead of reporting through the listener.
        assertThrows(AppKeyException.class, () -> banner("", TrafficDestination.CROSS_PROMOTION).loadAd());

        BBAdsBanner banner = banner("APPKEY1", TrafficDestination.CROSS_PROMOTION);
        banner.loadAd();
        // Once loadAd has run, both setters throw rather than change the banner.
        assertThrows(AdSizeException.class, () -> banner.setAdSize(AdSize.BANNER_320x50));
        assertThrows(TrafficDestinationException.class, () -> banner.setTrafficDestination(TrafficDestination.MONETIZATION));

        List<String> failures = new ArrayList<>();
        // The listener is set after loadAd and still hears the failure, because the answer comes
        // back asynchronously.
        banner.setListener(new BBAdsBanner.BBAdsBannerListener() {
            public void onBannerLoaded(BBAdsBanner b) {}
            public void onBannerLoadFailed(BBAdsBanner b, String message) { failures.add(message); }
            public void onBannerClicked(BBAdsBanner b) {}
        });
        waitFor(() -> !failures.isEmpty());
        // The message names the endpoint that cross promotion uses, 'ad'.
        assertEquals("No ad for ad", failures.get(0));
    }
}
