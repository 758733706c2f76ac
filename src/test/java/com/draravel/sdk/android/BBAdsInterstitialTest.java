/*
 * Robolectric tests of BBAdsInterstitial and its activities against the AdServer stub started by
 * serve(). One test shows an ad through its waterfall and follows it from the show report to a
 * click and a dismissal. One loads twice and counts location requests. One starts
 * BBAdsInterstitialActivity from a parceled InterstitialBundle. Listeners write event names into
 * heard, and the asserts check which events came and in what order, next to the reports the server
 * recorded.
 */
package com.draravel.sdk.android;

import static com.draravel.sdk.android.AdServerSupport.ad;
import static com.draravel.sdk.android.AdServerSupport.serve;
import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcel;

import com.draravel.sdk.android.api.dto.AdResponse;
import com.draravel.sdk.android.model.Ad;
import com.draravel.sdk.android.model.TrafficDestination;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitial;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitialActivity;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitialExternalActivity;
import com.draravel.sdk.android.view.interstitial.InterstitialBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BBAdsInterstitialTest {

    /**
     * Static and shared by all tests, so each test that listens clears it before it starts.
     */
    static final List<String> heard = new ArrayList<>();

    @Test
    public void showRunsTheWaterfallToTheInHouseActivityAndTellsTheListener() throws Exception {
        // The waterfall lists three entries, 1, 2 and 99, each with its own semicolon-separated
        // identifiers, and the show below must end at BBAdsInterstitialExternalActivity.
        AdServer server = serve(ad("ad", "301", "1,2,99", "1;ca-app-pub-0~0;ca-app-pub-0/0,2;0;1_2,99;0;0", ""));
        heard.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BBAdsInterstitial interstitial = new BBAdsInterstitial("APPKEY1", TrafficDestination.CROSS_PROMOTION);
        interstitial.setListener(new BBAdsInterstitial.BBAdsInterstitialListener() {
            public void onInterstitialLoaded(BBAdsInterstitial i) { heard.add("loaded"); }
            public void onInterstitialLoadFailed(BBAdsInterstitial i, String error) {}
            public void onInterstitialShown(BBAdsInterstitial i) { heard.add("shown"); }
            public void onInterstitialDismissed(BBAdsInterstitial i) { heard.add("dismissed"); }
            public void onInterstitialClicked(BBAdsInterstitial i) { heard.add("clicked"); }
        });
        interstitial.loadAd(host);
        waitFor(() -> heard.contains("loaded"));

        interstitial.show(host);
        // Shown is heard as soon as show returns, while the activity has only been recorded as
        // started, not run.
        assertTrue(heard.contains("shown"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBAdsInterstitialExternalActivity.class.getName(), started.getComponent().getClassName());
        // The image interval travels as a string extra, so it is compared as "2500".
        assertEquals("2500", started.getStringExtra("imageInterval"));

        ActivityController<BBAdsInterstitialExternalActivity> shown =
                Robolectric.buildActivity(BBAdsInterstitialExternalActivity.class, started).setup();
        waitFor(() -> server.shows.size() == 1);
        shown.get().findViewById(R.id.ad_image2).performClick();
        // The second image opens an intent whose data is the ad's link, and the click report and
        // the listener's clicked follow it.
        assertEquals("https://www.example.com/promo", shadowOf(shown.get()).getNextStartedActivity().getDataString());
        waitFor(() -> server.clicks.size() == 1);
        assertTrue(heard.contains("clicked"));
        // Closing only finishes the activity; dismissed is asserted after destroy, as the last
        // event heard.
        shown.get().findViewById(R.id.close_button).performClick();
        assertTrue(shown.get().isFinishing());
        shown.destroy();
        assertEquals("dismissed", heard.get(heard.size() - 1));
        assertEquals(1, Collections.frequency(heard, "loaded")); // once, when the in-house network was ready
    }

    @Test
    public void loadingAgainKeepsOneLocationListener() throws Exception {
        serve();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BBAdsInterstitial interstitial = new BBAdsInterstitial("APPKEY1", TrafficDestination.CROSS_PROMOTION);
        interstitial.loadAd(host);
        // The second load on the same object must not add a location listener: with coarse
        // location granted, exactly one network-provider request is expected.
        interstitial.loadAd(host);
        LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void interstitialActivityShowsTheBundledAdAndTellsTheListener() throws Exception {
        AdServer server = serve();
        heard.clear();
        // Built by hand rather than fetched, so the server here only collects reports. The
        // arguments follow AdServer's inventory order: five images, link, interval 4000, waterfall
        // 99, its identifiers, empty pixel and iframe, then title, description and call to action.
        AdResponse response = new AdResponse("302", "OK", new Ad("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png",
                "http://127.0.0.1:1/c.png", "http://127.0.0.1:1/d.png", "http://127.0.0.1:1/e.png", "https://www.example.com/app",
                4000, "99", "99;0;0", "", "", "Titulo", "Descripcion", "Comprar"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBAdsInterstitialActivity.class)
                .putExtras(new InterstitialBundle(response, "APPKEY1", "advertising-id", new BBAdsInterstitialActivity.BBAdsInterstitialActivityListener() {
                    public void onAdDismissed() { heard.add("dismissed"); }
                    public void onAdClicked() { heard.add("clicked"); }
                }).build());
        // Android parcels the extras on the way to the activity
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start of what was written, not from its end.
        parcel.setDataPosition(0);
        ActivityController<BBAdsInterstitialActivity> shown = Robolectric.buildActivity(BBAdsInterstitialActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        waitFor(() -> server.shows.size() == 1);
        shown.recreate(); // turned: the same ad, still shown
        // Recreating produced no listener event, and the final single show shows that no second
        // show report was sent.
        assertTrue(heard.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens the link
        // With activity checking on, opening this link finds no activity, yet the click is still
        // reported and heard, which is why two clicks are awaited.
        shown.get().findViewById(R.id.ad_image5).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        shown.get().findViewById(R.id.ad_image4).performClick();
        assertEquals("https://www.example.com/app", shadowOf(shown.get()).getNextStartedActivity().getDataString());
        waitFor(() -> server.clicks.size() == 2);
        shown.get().findViewById(R.id.close_button).performClick();
        assertTrue(shown.get().isFinishing());
        shown.destroy();
        // Both clicks reached the listener that went through the parcel, and dismissed came once,
        // last.
        assertEquals(List.of("clicked", "clicked", "dismissed"), heard);
        assertEquals(1, server.shows.size());
    }
}
