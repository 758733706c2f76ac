package com.draravel.sdk.android;

import static com.draravel.sdk.android.AdServerSupport.ad;
import static com.draravel.sdk.android.AdServerSupport.serve;
import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.draravel.sdk.android.view.banner.BBAdsNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BBAdsNativeTest {

    @Test
    public void loadAdFillsTheFieldsFromTheAdAndReportsAShow() throws Exception {
        AdServer server = serve(ad("ad", "401", "40", "40;0;0", ""));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BBAdsNative ad = new BBAdsNative(host, "APPKEY1");
        ad.loadAd();
        waitFor(() -> server.shows.size() == 1);
        assertEquals("401", ad.adId);
        assertEquals("Titulo", ad.getTitle());
        assertEquals("Descripcion", ad.getDescription());
        assertEquals("Comprar", ad.getCallToAction());
        assertEquals("http://127.0.0.1:1/c.png", ad.getImage3());
        assertEquals("https://www.example.com/promo", ad.getLink());
        assertEquals(2500, ad.getImagesInterval());
    }
}
