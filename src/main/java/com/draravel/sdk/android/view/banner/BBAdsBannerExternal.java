/*
 * Fills one banner slot from several ad networks that are requested in parallel, and shows the
 * highest-priority one that loads. The constructor parses the comma-separated network ids and
 * identifiers and arms a 5000 ms timeout. load() then calls loadDirect for each id in list order;
 * each call counts a request and starts that network's ad. Each network callback marks its id as
 * answered, adds to a shared response counter and calls EvaluaCargaTotal, which runs showBanner
 * once responses reach requests. showBanner walks the ids again in priority order, and
 * showBannerDirect adds the first loaded view, reporting shows and clicks through encrypted
 * RetrofitClient calls.
 */
package com.draravel.sdk.android.view.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draravel.sdk.android.api.RetrofitClient;
import com.draravel.sdk.android.api.dto.AdResponse;
import com.draravel.sdk.android.security.EasyAES;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.sql.Timestamp;

import tv.teads.sdk.android.AdFailedReason;
import tv.teads.sdk.android.InReadAdView;
import tv.teads.sdk.android.TeadsListener;

public class BBAdsBannerExternal extends RelativeLayout {

    /**
     * Entries of the form id;appId;adUnit, one per network, split from the comma-separated
     * constructor argument; loadDirect matches them by the leading id.
     */
    private String[] identifiers;
    /**
     * Network ids in priority order: earlier entries win in showBanner and decide the count in
     * getCantidadASumarParaCompletar.
     */
    private int[] adNetwork;
    /**
     * Indexed by network id rather than by position, so every id must lie in 0..98; an entry
     * becomes true once that network has answered, whether it succeeded or failed.
     */
    private boolean[] respuestasAdNetwork;

    /**
     * Fixed size used by the AdMob slots only when bAdaptative is false.
     */
    private AdSize adSize;
    private String cAdvertisingId;
    private boolean bAdaptative = false;
    /**
     * Width passed to the anchored adaptive AdMob size when bAdaptative is set; the constructor
     * always overwrites this default.
     */
    private int nWidhtAdaptative = 300;

    private BBAdsBanner bbadsBanner;

    public AdView bannerAdmob, bannerAdmob2;
    public com.facebook.ads.AdView bannerFacebook;
    public InReadAdView bannerTeads;
    /**
     * The AdMob view most recently loaded or shown, either bannerAdmob or bannerAdmob2;
     * getAdmobBanner returns it.
     */
    public AdView admobBanner;

    /**
     * cPixel is a tracking image URL whose [timestamp] token is replaced on show; cIframe is the
     * page URL for the id 40 WebView, and an empty value falls back to BBAdsBanner.ShowDirect.
     */
    private String cPixel, cIframe;

    private BBAdsExternalListener listener = null;

    /**
     * Set once a banner has been added; EvaluaCargaTotal checks it so the timeout and late
     * callbacks don't show a second banner.
     */
    public boolean k_mostre_el_mejor_banner = false;
    /**
     * Set by a successful load from id 17, 18, 21 or 30; id 40 never sets it.
     */
    public boolean isLoaded = false;
    public FrameLayout.LayoutParams layoutParams = null;

    private boolean admobTestMode = false;
    private AdResponse adResponse;
    public AdRequest adRequestAdmob;
    public AdRequest adRequestAdmob2;
    /**
     * Requests are counted as loadDirect starts each network, and responses as callbacks arrive;
     * EvaluaCargaTotal shows a banner when responses reach requests. A success can add more than
     * one response, see getCantidadASumarParaCompletar.
     */
    private int nCantRequestsAdNetwork = 0;
    private int nCantRespuestasAdNetwork = 0;

    private boolean bannerAdmobIsLoaded = false;
    public boolean bannerAdmob2IsLoaded = false;
    public boolean bannerFacebookIsLoaded = false;
    public boolean bannerTeadsIsLoaded = false;

    public String idbannerAdmob, idbannerAdmob2;

    public Context context;

    /**
     * Stores the display settings and parses adNetwork, e.g. "17,18" into {17, 18}. A non-numeric
     * id throws NumberFormatException here, and an id of 99 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public BBAdsBannerExternal(Context context, String adNetwork, AttributeSet attrs, int defStyle, String identifiers, String cPixel, String cIframe,
                               boolean adaptative, int widthAdaptative, String advertisingId, AdSize adSize, AdResponse adResponse, BBAdsBanner bbadsbanner) {
        super(context, attrs, defStyle);

        this.context = context;
        this.adResponse = adResponse;
        this.bbadsBanner = bbadsbanner;
        this.cPixel = cPixel;
        this.cIframe = cIframe;
        this.bAdaptative = adaptative;
        this.nWidhtAdaptative = widthAdaptative;
        this.cAdvertisingId = advertisingId;
        this.adSize = adSize;

        String[] sAdNetwork = adNetwork.split(",");
        int[] iAdnetwork = new int[sAdNetwork.length];
        // The fixed size of 99 lets respuestasAdNetwork be indexed by the raw network id; the loop
        // only resets the listed ids to false, which is already their default.
        this.respuestasAdNetwork = new boolean[99];
        for (int a = 0; a < sAdNetwork.length; a++) {

            iAdnetwork[a] = Integer.parseInt(sAdNetwork[a]);
            respuestasAdNetwork[Integer.parseInt(sAdNetwork[a])] = false;
        }
        this.adNetwork = iAdnetwork;

        // Copied as-is; the id;appId;adUnit fields are split later in loadDirect.
        String[] sIds = identifiers.split(",");
        String[] ids = new String[sIds.length];
        for (int a = 0; a < sIds.length; a++) {
            ids[a] = sIds[a];
        }
        this.identifiers = ids;

        this.setGravity(Gravity.CENTER);

        // After 5 seconds, treat every pending request as answered and show the best loaded banner
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Forcing responses up to the current request count makes EvaluaCargaTotal show
                // whatever has loaded by now, and the shown flag blocks a second show. The
                // no-argument Handler binds to the constructing thread's Looper, so this view must
                // be built on a thread that has one, such as the main thread.
                nCantRespuestasAdNetwork = nCantRequestsAdNetwork;
                EvaluaCargaTotal();
            }
        }, 5000);
    }

    /**
     * Set this before load() so that early callbacks reach the listener; while it is null, the
     * callbacks are skipped.
     */
    public void setBBAdsExternalListener(BBAdsExternalListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return this.isLoaded;
    }

    /**
     * Starts every configured network in priority order; the requests run in parallel, and results
     * arrive through the callbacks set up in loadDirect.
     */
    public void load() {
        for (int a = 0; a < adNetwork.length; a++) {

            Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Request " + adNetwork[a]);

            loadDirect(adNetwork[a]);
        }
    }

    /**
     * Looks up the identifier entry for cpmId, counts one request and starts that network's ad.
     * Ids other than 17, 18, 21, 30 and 40 fall through the switch without being counted.
     */
    public void loadDirect(int cpmId) {

        String app_id = "";

        String adunit = "";

        // The loop doesn't stop at a match, so when there are duplicate entries for one id the
        // last one wins.
        for (int b = 0; b < identifiers.length; b++) {
            String[] ident_temp = identifiers[b].split(";");

            // Integer.valueOf throws on a non-numeric first field and that exception isn't caught,
            // which ends load() before later networks are requested.
            if (Integer.valueOf(ident_temp[0]) == cpmId) {

                // An entry with fewer than three fields leaves the missing values empty: "18;123"
                // sets app_id to "123" and leaves adunit as "".
                try {

                    app_id = ident_temp[1];
                    adunit = ident_temp[2];

                } catch (Exception ex) {

                }

            }
        }
        switch (cpmId) {
            case 18:
                nCantRequestsAdNetwork++;
                if (!AudienceNetworkAds.isInitialized(context)) {
                    AudienceNetworkAds.initialize(context);
                }

                // Always requests a rectangle 250 high, whatever adSize or bAdaptative hold.
                bannerFacebook = new com.facebook.ads.AdView(context, adunit, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                bannerFacebook.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {

                        // A failure counts exactly one response and never completes the round
                        // early on its own; showing still waits for the remaining networks or the
                        // timeout.
                        nCantRespuestasAdNetwork++;
                        respuestasAdNetwork[cpmId] = true;
                        Log.d("breakeador", "breakeador sumo 1");

                        Log.d("cadid", "cadid respuesta " + System.currentTimeMillis());
                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Facebook Failed " + error.getErrorMessage());

                        if (listener != null) {
                            listener.onBBAdsAdFaildeToLoad("BBAdsBannerExternal Facebook Failed " + error.getErrorMessage());
                        }

                        EvaluaCargaTotal();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        respuestasAdNetwork[cpmId] = true;
                        // On success this may add the full list length, which lets
                        // EvaluaCargaTotal show at once when no higher-priority network is still
                        // pending.
                        nCantRespuestasAdNetwork += getCantidadASumarParaCompletar(cpmId);

                        Log.d("cadid", "cadid respuesta ok 18 " + System.currentTimeMillis());

                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Facebook Loaded");

                        if (listener != null) {
                            listener.onBBAdsAdLoad("BBAdsBannerExternal Facebook Loaded");
                        }

                        bannerFacebookIsLoaded = true;
                        isLoaded = true;

                        EvaluaCargaTotal();

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Facebook Clicked");
                        // Clicks are reported to the backend under this network's id.
                        reportClick(cpmId);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Facebook Shown");
                    }
                });
                bannerFacebook.loadAd();

                break;
            case 17:

                nCantRequestsAdNetwork++;
                // app_id comes from the second field of the matching identifier entry.
                MobileAds.initialize(context, app_id);

                this.idbannerAdmob = adunit;
                // In test mode a fixed ad unit replaces the configured one; admobTestMode must be
                // set before load() for this to apply.
                if (admobTestMode)
                    idbannerAdmob = "ca-app-pub-3940256099942544/6300978111";
                bannerAdmob = new AdView(context);

                // Adaptive mode ignores adSize and sizes the banner to nWidhtAdaptative for the
                // current orientation. Otherwise adSize is mapped to the matching fixed AdMob
                // size, and a null adSize throws NullPointerException in the switch.
                if (bAdaptative) {
                    com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, nWidhtAdaptative);
                    bannerAdmob.setAdSize(adSize);
                } else {
                    switch (adSize) {
                        case BANNER_300x250:
                            bannerAdmob.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                            break;
                        case BANNER_320x50:
                            bannerAdmob.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                            break;
                        case BANNER_320x100: {
                            bannerAdmob.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);

                        }
                        break;
                    }
                }

                bannerAdmob.setAdUnitId(idbannerAdmob);
                adRequestAdmob = new AdRequest.Builder().build();
                bannerAdmob.loadAd(adRequestAdmob);
                bannerAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Pointing admobBanner at this view lets getAdmobBanner return it even
                        // before it is shown.
                        admobBanner = bannerAdmob;

                        respuestasAdNetwork[cpmId] = true;
                        nCantRespuestasAdNetwork += getCantidadASumarParaCompletar(cpmId);

                        if (listener != null) {
                            listener.onBBAdsAdLoad("BBAdsBannerExternal Admob Loaded ");
                        }
                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Admob Loaded");
                        Log.d("cadid", "cadid respuesta ok 17 " + System.currentTimeMillis());
                        bannerAdmobIsLoaded = true;
                        isLoaded = true;

                        EvaluaCargaTotal();

                    }

                    @Override
                    public void onAdOpened() {
                        // An opened AdMob ad is reported as a click for this id.
                        super.onAdOpened();

                        reportClick(cpmId);

                    }

                    @Override
                    public void onAdFailedToLoad(int error) {

                        // Same one-response accounting as the other failure paths, so a failed
                        // AdMob request never makes the slot wait beyond the remaining networks.
                        nCantRespuestasAdNetwork++;
                        respuestasAdNetwork[cpmId] = true;
                        Log.d("breakeador", "breakeador sumo 1");

                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Admob Failed " + error);

                        if (listener != null) {
                            listener.onBBAdsAdFaildeToLoad("BBAdsBannerExternal Admob Faied " + error);
                        }

                        EvaluaCargaTotal();
                    }

                    @Override
                    public void onAdClosed() {

                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Admob Closed");

                        // After the ad's overlay closes, the same view requests a fresh ad, so the
                        // slot keeps serving without another load().
                        adRequestAdmob = new AdRequest.Builder().build();
                        bannerAdmob.loadAd(adRequestAdmob);

                        if (listener != null) {
                            listener.onBBAdsAdClose("BBAdsBannerExternal Admob closed");
                        }

                    }


                });
                break;
            case 21:
                nCantRequestsAdNetwork++;
                // Second AdMob slot with its own ad unit; it initializes MobileAds again with this
                // entry's app_id and otherwise mirrors id 17.
                MobileAds.initialize(context, app_id);

                this.idbannerAdmob2 = adunit;
                if (admobTestMode)
                    idbannerAdmob2 = "ca-app-pub-3940256099942544/6300978111";
                bannerAdmob2 = new AdView(context);

                if (bAdaptative) {
                    com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, nWidhtAdaptative);
                    bannerAdmob2.setAdSize(adSize);
                } else {
                    switch (adSize) {
                        case BANNER_300x250:
                            bannerAdmob2.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                            break;
                        case BANNER_320x50:
                            bannerAdmob2.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                            break;
                        case BANNER_320x100: {
                            bannerAdmob2.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);

                        }
                        break;
                    }
                }

                bannerAdmob2.setAdUnitId(idbannerAdmob2);
                adRequestAdmob2 = new AdRequest.Builder().build();
                bannerAdmob2.loadAd(adRequestAdmob2);
                bannerAdmob2.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        respuestasAdNetwork[cpmId] = true;
                        nCantRespuestasAdNetwork += getCantidadASumarParaCompletar(cpmId);

                        bannerAdmob2IsLoaded = true;
                        // Overwrites admobBanner even if bannerAdmob loaded first;
                        // showBannerDirect later points it at the view it actually adds.
                        admobBanner = bannerAdmob2;

                        if (listener != null) {
                            listener.onBBAdsAdLoad("BBAdsBannerExternal Admob Loaded ");
                        }

                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Admob Loaded");
                        Log.d("cadid", "cadid respuesta ok 21 " + System.currentTimeMillis());

                        isLoaded = true;

                        EvaluaCargaTotal();

                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        reportClick(cpmId);

                    }

                    @Override
                    public void onAdFailedToLoad(int error) {

                        nCantRespuestasAdNetwork++;
                        respuestasAdNetwork[cpmId] = true;
                        Log.d("breakeador", "breakeador sumo 1");

                        Log.d("cadid", "cadid respuesta " + System.currentTimeMillis());
                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Admob Failed " + error);

                        if (listener != null) {
                            listener.onBBAdsAdFaildeToLoad("BBAdsBannerExternal Admob Faied " + error);
                        }

                        EvaluaCargaTotal();
                    }

                    @Override
                    public void onAdClosed() {

                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Admob Closed");

                        adRequestAdmob2 = new AdRequest.Builder().build();
                        bannerAdmob2.loadAd(adRequestAdmob2);

                        if (listener != null) {
                            listener.onBBAdsAdClose("BBAdsBannerExternal Admob closed");
                        }

                    }


                });
                break;
            case 30:
                nCantRequestsAdNetwork++;
                // The placement id comes from adunit; every Teads answer goes through
                // mTeadsListener, which books it under id 30.
                bannerTeads = new InReadAdView(context);
                // Integer.valueOf throws on an empty or non-numeric Teads placement id; the
                // request counted just above then gets no answer until the 5000 ms timeout, and
                // the networks after it are still requested.
                try {
                    bannerTeads.setPid(Integer.valueOf(adunit));
                    bannerTeads.setListener(mTeadsListener);
                    bannerTeads.load();
                } catch (NumberFormatException e) {
                }
                break;
            case 40:

                // This network needs no remote load, so its request and response are counted
                // together. When it is first in priority, that completes the round immediately.
                nCantRequestsAdNetwork++;

                respuestasAdNetwork[cpmId] = true;
                nCantRespuestasAdNetwork += getCantidadASumarParaCompletar(cpmId);

                Log.d("cadid", "cadid respuesta ok 40 " + System.currentTimeMillis());


                // The Handler binds to the calling thread's Looper, so the posted onBBAdsAdLoad
                // runs there only after this call returns, after any show triggered by the
                // EvaluaCargaTotal below.
                Handler hdl = new Handler();

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        hdl.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onBBAdsAdLoad("BBAdsBannerExternal BBAdNetwork Loaded ");
                                }

                            }
                        });

                    }
                });

                thread.start();

                EvaluaCargaTotal();

                break;
        }

    }

    /**
     * Shows the best banner once responses reach requests and nothing has been shown yet. Example
     * with ids 17,18,30: 18 fails (1/3), then 30 loads and adds 1 because 17 is pending (2/3),
     * then 17 fails (3/3), and showBanner adds the Teads view. Exceptions from showing are
     * swallowed, so a failed show leaves k_mostre_el_mejor_banner false and a later call may try
     * again.
     */
    public void EvaluaCargaTotal() {
        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Responses/Requests " + nCantRespuestasAdNetwork + "/" + nCantRequestsAdNetwork);

        try {
            if (nCantRespuestasAdNetwork >= nCantRequestsAdNetwork) {
                if (!k_mostre_el_mejor_banner) {
                    showBanner();
                }
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Returns null until one of the AdMob slots has loaded or been shown.
     */
    public AdView getAdmobBanner() {
        return this.admobBanner;
    }

    /**
     * Tries ids in priority order and stops after the first showBannerDirect that sets
     * k_mostre_el_mejor_banner. Because the flag is reset first, a direct call bypasses the guard
     * in EvaluaCargaTotal.
     */
    public void showBanner() {
        k_mostre_el_mejor_banner = false;

        for (int a = 0; a < adNetwork.length; a++) {
            if (!k_mostre_el_mejor_banner) {
                showBannerDirect(adNetwork[a]);
            }


        }
    }

    // Returns how many responses to count: 1 while a network earlier in priority order is still pending,
    // otherwise all of them so the best loaded banner can be shown right away
    public int getCantidadASumarParaCompletar(int cpmId) {
        Log.d("breakeador", "breakeador evaluo " + cpmId);
        // The caller has already marked cpmId as answered. With ids 17,18,30: if 18 loads while 17
        // is pending, the loop stops at 17 and returns 1. If 17 loads first, the loop reaches 17
        // with nothing pending and returns 3, so responses reach the request count and the banner
        // shows without waiting for 18 and 30.
        int ret_temp = adNetwork.length;
        for (int a = 0; a < adNetwork.length; a++) {

            Log.d("breakeador", "breakeador recorro " + adNetwork[a] + " que esta " + respuestasAdNetwork[adNetwork[a]]);

            if (!respuestasAdNetwork[adNetwork[a]]) {
                ret_temp = 1;
                break;
            }

            // Networks after cpmId have lower priority, so whether they are still pending doesn't
            // matter.
            if (adNetwork[a] == cpmId) {
                break;
            }
        }
        Log.d("breakeador", "breakeador sumo " + ret_temp);
        return ret_temp;
    }

    /**
     * Adds the view for cpmId if it has loaded and marks the slot shown. An addView failure, such
     * as a view that already has a parent, is swallowed and leaves the flag unset, so showBanner
     * moves on to the next id.
     */
    public void showBannerDirect(int cpmId) {

        switch (cpmId) {
            case 18:

                if (bannerFacebookIsLoaded) {
                    try {

                        addView(bannerFacebook);
                        Log.d("breakeador", "breakeador mostrado");
                        k_mostre_el_mejor_banner = true;
                        reportShow(cpmId);


                    } catch (Exception ex) {

                    }

                }

                break;
            case 17:

                if (bannerAdmobIsLoaded) {
                    try {

                        addView(bannerAdmob);
                        Log.d("breakeador", "breakeador mostrado");
                        // admobBanner now names the view actually displayed.
                        admobBanner = bannerAdmob;
                        k_mostre_el_mejor_banner = true;
                        reportShow(cpmId);

                    } catch (Exception ex) {

                    }
                }
                break;
            case 21:

                if (bannerAdmob2IsLoaded) {
                    try {

                        addView(bannerAdmob2);
                        Log.d("breakeador", "breakeador mostrado");
                        admobBanner = bannerAdmob2;
                        k_mostre_el_mejor_banner = true;
                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Show " + cpmId);
                        reportShow(cpmId);


                    } catch (Exception ex) {

                    }

                }
                break;
            case 30:
                if (bannerTeadsIsLoaded) {
                    try {

                        addView(bannerTeads);
                        Log.d("breakeador", "breakeador mostrado");
                        k_mostre_el_mejor_banner = true;
                        Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Show " + cpmId);
                        reportShow(cpmId);


                    } catch (Exception ex) {

                    }

                    // Set again outside the try, so a loaded Teads ad ends the search even if
                    // adding its view failed.
                    k_mostre_el_mejor_banner = true;
                }
                break;
            case 40:

                // Id 40 is treated as shown with no loaded check, so it ends showBanner's search
                // wherever it appears in the order.
                k_mostre_el_mejor_banner = true;

                Log.d("breakeador", "breakeador mostrado");

                Handler hdl = new Handler();

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        hdl.post(new Runnable() {
                            @Override
                            public void run() {

                                if (listener != null) {
                                    listener.onBBAdsAdShown("BBAdsBannerExternal BBAdNetwork Shown ");
                                }

                            }
                        });

                    }
                });

                thread.start();

                // Glide fetches the tracking pixel into this ImageView, which is added to the
                // layout. The current millisecond time replaces every [timestamp] in cPixel; since
                // cPixel itself is overwritten, a later show sends the same value.
                ImageView imageView = new ImageView(context);
                imageView.setVisibility(VISIBLE);

                String timestamp = Long.toString(new Timestamp(System.currentTimeMillis()).getTime());

                cPixel = cPixel.replace("[timestamp]",timestamp);

                Glide.with(context).load(cPixel).into(imageView);

                addView(imageView);

                // With no iframe URL, the ad content goes to BBAdsBanner.ShowDirect and no show is
                // reported here. Otherwise a JavaScript-enabled WebView loads cIframe, and the
                // show is reported as soon as loading starts.
                if (cIframe.isEmpty()) {
                    bbadsBanner.ShowDirect(adResponse);
                } else {

                    LinearLayout ll2 = new LinearLayout(context);
                    ll2.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    WebView webAd = new WebView(context);

                    webAd.getSettings().setJavaScriptEnabled(true); // enable javascript

                    // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT.
                    webAd.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

                    webAd.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            webAd.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                        }
                    });

                    webAd.loadUrl(cIframe);

                    reportShow(cpmId);

                    // Replaces the client set above. Link taps in the ad open in an outside app
                    // and count as a click, and returning true keeps the WebView on the ad page.
                    webAd.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing component and selector leaves the target to the system's
                            // resolution of a browsable VIEW intent.
                            i.setComponent(null);
                            i.setSelector(null);

                            try {
                                // If no app can handle the URL, the exception is dropped and the
                                // click is still reported.
                                context.startActivity(i);
                            } catch (ActivityNotFoundException e) {
                            }

                            reportClick(cpmId);

                            return true;
                        }
                    });

                    ll2.addView(webAd);

                    addView(ll2);

                }
                break;
        }
    }

    /**
     * Must be called before load(); it only changes which AdMob ad unit ids loadDirect uses.
     */
    public void setAdmobTestMode(boolean test) {
        this.admobTestMode = test;
    }

    /**
     * Receives page HTML from the injected script and only logs it; the annotation is what makes
     * processHTML callable from JavaScript.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            Log.d("micontenido", "micontenido " + html);
        }

    }

    /**
     * Serves the Teads view created in loadDirect and fixes id 30 in the response bookkeeping,
     * matching that case.
     */
    private final TeadsListener mTeadsListener = new TeadsListener() {
        @Override
        public void onAdLoaded(float adRatio) {

            // adRatio is not used; success follows the same accounting as the other networks.
            respuestasAdNetwork[30] = true;
            nCantRespuestasAdNetwork += getCantidadASumarParaCompletar(30);

            if (listener != null) {
                listener.onBBAdsAdLoad("BBAdsBanner Teads Loaded ");
            }
            Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Teads Loaded");
            bannerTeadsIsLoaded = true;
            isLoaded = true;

            EvaluaCargaTotal();

        }

        @Override
        public void onAdFailedToLoad(AdFailedReason adFailedReason) {

            // onAdFailedToLoad and onError both use the one-response accounting of the other
            // failure paths.
            nCantRespuestasAdNetwork++;
            respuestasAdNetwork[30] = true;
            Log.d("breakeador", "breakeador sumo 1");

            if (listener != null) {
                listener.onBBAdsAdFaildeToLoad("BBAdsBanner Teads Failed " + adFailedReason);
            }
            Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Teads Failed " + adFailedReason);

            EvaluaCargaTotal();

        }

        @Override
        public void onError(String description) {

            nCantRespuestasAdNetwork++;
            respuestasAdNetwork[30] = true;
            Log.d("breakeador", "breakeador sumo 1");

            if (listener != null) {
                listener.onBBAdsAdFaildeToLoad("BBAdsBanner Teads Failed " + description);
            }
            Log.d("BBAdsBannerExternal", "BBAdsBannerExternal Teads Failed " + description);

            EvaluaCargaTotal();

        }

        // Display and close events from Teads are ignored; shows are reported from
        // showBannerDirect instead.
        @Override
        public void onAdDisplayed() {

        }

        @Override
        public void closeAd() {

        }

        @Override
        public void onAdPlaybackChange(int i) {
            super.onAdPlaybackChange(i);
        }
    };

    /**
     * Builds a query string from the package name, a fixed AppKey, the ad id, the advertising id
     * and cpmId. It encrypts that string with EasyAES and removes line breaks before passing it to
     * RetrofitClient. Requires a non-null adResponse, or getAdId throws.
     */
    private void reportShow(int cpmId) {

        String contenidoFinal = EasyAES.encryptString("AppPackage=" + context.getPackageName() +
                "&AppKey=NO_APLICA&AdId=" + adResponse.getAdId() +
                "&AdvertisingId=" + cAdvertisingId +
                "&cpmId=" + cpmId).replace("\n", "");

        RetrofitClient.Companion.reportShow(contenidoFinal);

    }

    /**
     * Same payload as reportShow, sent through the click call; it is triggered by network click or
     * open callbacks and by link taps in the id 40 WebView.
     */
    private void reportClick(int cpmId) {
        String contenidoFinal = EasyAES.encryptString("AppPackage=" + context.getPackageName() +
                "&AppKey=NO_APLICA&AdId=" + adResponse.getAdId() +
                "&AdvertisingId=" + cAdvertisingId +
                "&cpmId=" + cpmId).replace("\n", "");

        RetrofitClient.Companion.reportClick(contenidoFinal);
    }

    /**
     * Callbacks the host can set to follow each network's result; each one receives a readable log
     * message naming the network and outcome.
     */
    public interface BBAdsExternalListener {
        public void onBBAdsAdLoad(String log);

        public void onBBAdsAdFaildeToLoad(String error);

        public void onBBAdsAdClose(String log);

        public void onBBAdsAdShown(String log);

        public void onBBAdsAdClick(String log);
    }
}
