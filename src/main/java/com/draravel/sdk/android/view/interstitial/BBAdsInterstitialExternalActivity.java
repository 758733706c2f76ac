/*
 * Reads the ad's id, link and advertising id from the starting intent, loads the tracking pixel,
 * then builds either the web view or the five-image flipper and reports one show. Taps on the ad
 * from either path end in abrir, which reports a click, tells the listener and starts an
 * ACTION_VIEW for the URL. reporte gives both reports the same payload. The listener's close call
 * comes from onDestroy.
 */
package com.draravel.sdk.android.view.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.draravel.sdk.android.R;
import com.draravel.sdk.android.api.RetrofitClient;
import com.draravel.sdk.android.security.EasyAESWrapper;
import com.bumptech.glide.Glide;

/**
 * Full-screen in-house interstitial (networks 20 and 99) started by BBAdsInterstitialExternal:
 * fires the pixel, shows the iframe or the image flipper, opens cLink on a tap and tells
 * BBAdsInterstitialExternal.listener when it closes.
 */
public class BBAdsInterstitialExternalActivity extends Activity {

    /**
     * Set once in onCreate and read again by reporte for each later click report.
     */
    private String cAdId;
    private String cLink;
    private String cAdvertisingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_interstitial_ad);

        Intent intent = getIntent();
        cAdId = intent.getStringExtra("cAdId");
        cLink = intent.getStringExtra("cLink");
        cAdvertisingId = intent.getStringExtra("AdvertisingId");

        ImageView pixel = new ImageView(this);
        // The pixel URL gets the current time in milliseconds in place of "[timestamp]", e.g.
        // "p?t=[timestamp]" becomes "p?t=1700000000000", and loads into a 1×1 view.
        Glide.with(this).load(intent.getStringExtra("cPixel").replace("[timestamp]", Long.toString(System.currentTimeMillis()))).into(pixel);
        ((FrameLayout) findViewById(R.id.ad_container)).addView(pixel, 1, 1);

        String cIframe = intent.getStringExtra("cIframe");
        // A non-empty cIframe takes precedence: the flipper is hidden and its images are never
        // loaded.
        if (cIframe != null && !cIframe.isEmpty()) {
            findViewById(R.id.ad_flipper).setVisibility(View.GONE);
            WebView webAd = new WebView(this);
            webAd.getSettings().setJavaScriptEnabled(true);
            webAd.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    abrir(url);
                    return true;
                }
            });
            webAd.loadUrl(cIframe);
            ((FrameLayout) findViewById(R.id.ad_container)).addView(webAd, 0);
        } else {
            ViewFlipper flipper = findViewById(R.id.ad_flipper);
            String imageInterval = intent.getStringExtra("imageInterval");
            if (imageInterval != null) flipper.setFlipInterval(Integer.parseInt(imageInterval));
            int[] imagenes = {R.id.ad_image, R.id.ad_image2, R.id.ad_image3, R.id.ad_image4, R.id.ad_image5};
            String[] urls = {"cUrlImagen", "cUrlImagen2", "cUrlImagen3", "cUrlImagen4", "cUrlImagen5"};
            // All five slots are loaded, and each one opens cLink rather than the URL of its own
            // image.
            for (int a = 0; a < imagenes.length; a++) {
                ImageView imagen = findViewById(imagenes[a]);
                Glide.with(this).load(intent.getStringExtra(urls[a])).into(imagen);
                imagen.setOnClickListener(v -> abrir(cLink));
            }
        }

        findViewById(R.id.close_button).setOnClickListener(v -> finish());

        RetrofitClient.Companion.reportShow(reporte());
    }

    private void abrir(String url) {
        RetrofitClient.Companion.reportClick(reporte());
        if (BBAdsInterstitialExternal.listener != null)
            BBAdsInterstitialExternal.listener.onBBAdsAdClick("BBAdsInterstitialExternal BBAdNetwork clicked");
        // With no app to view the URL, the click stays reported and the listener told; nothing
        // opens.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }

    private String reporte() {
        return EasyAESWrapper.Companion.encryptReportData("NO_APLICA", getPackageName(), cAdId, cAdvertisingId);
    }

    @Override
    protected void onDestroy() {
        // Sent from here so the listener hears of the close however the screen ends, by the close
        // button or otherwise.
        if (BBAdsInterstitialExternal.listener != null)
            BBAdsInterstitialExternal.listener.onBBAdsAdClose("BBAdsInterstitialExternal BBAdNetwork closed");
        super.onDestroy();
    }
}
