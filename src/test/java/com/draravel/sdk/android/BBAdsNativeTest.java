/*
 * Robolectric tests of BBAdsNative against the AdServer stub. One checks that a loaded ad exposes
 * the served ad's fields and image interval. The other uses the destination constructor, hears
 * loads through the listener and counts location requests after two loads.
 */
package com.draravel.sdk.android;

import static com.draravel.sdk.android.AdServerSupport.ad;
import static com.draravel.sdk.android.AdServerSupport.serve;
import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.draravel.sdk.android.view.banner.BBAdsNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BBAdsNativeTest {

    @Test
    public void loadAdFillsTheFieldsFromTheAdAndReportsAShow() throws Exception {
        AdServer server = serve(ad("ad", "401", "40", "40;0;0", ""));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BBAdsNative ad = new BBAdsNative(host, "APPKEY1");
        ad.loadAd();
        // The fields are checked once the show report has arrived, by which point the served ad
        // has been applied.
        waitFor(() -> server.shows.size() == 1);
        assertEquals("401", ad.adId);
        assertEquals("Titulo", ad.getTitle());
        assertEquals("Descripcion", ad.getDescription());
        assertEquals("Comprar", ad.getCallToAction());
        assertEquals("http://127.0.0.1:1/c.png", ad.getImage3());
        assertEquals("https://www.example.com/promo", ad.getLink());
        assertEquals(2500, ad.getImagesInterval());
    }

    @Test
    public void theDestinationConstructorTheListenerAndOneLocationListenerPerView() throws Exception {
        // The ad is listed for the naas endpoint, which AdServer answers at ad001_naas_v3.php, so
        // getting 402 back shows that the constructor with destination 3 asks that endpoint.
        serve(ad("naas", "402", "40", "40;0;0", ""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BBAdsNative ad = new BBAdsNative(host, "APPKEY1", 3); // DIRECT_MONETIZATION
        List<String> heard = new ArrayList<>();
        ad.setListener(new BBAdsNative.BBAdsNativeListener() {
            public void onNativeLoaded(BBAdsNative n) { heard.add(n.adId); }
            public void onNativeLoadFailed(BBAdsNative n, String message) { heard.add(message); }
            public void onNativeClicked(BBAdsNative n) {}
        });
        ad.loadAd();
        ad.loadAd();
        // AdServer picks ads in turn, and with one naas ad turn % 1 is 0 both times, so both loads
        // report 402 and no failure message.
        waitFor(() -> heard.size() == 2);
        assertEquals(List.of("402", "402"), heard);
        LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        // Two loads on one view leave a single network-provider location request.
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }
}
