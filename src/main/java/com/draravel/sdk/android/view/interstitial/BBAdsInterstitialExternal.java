/*
 * Runs several interstitial ad networks side by side and shows the first ready one, in the
 * priority order given to Initialize. Initialize parses the network ID list and the identifier
 * strings, then calls inicializeDirect for each ID to build that network's ad object and listener.
 * Load results from each network update a shared request/response tally, and EvaluaCargaTotal
 * reloads every network when the tally balances exactly. showInterstitial walks the priority list,
 * and showInterstitialDirect either shows a loaded network ad or starts
 * BBAdsInterstitialExternalActivity with the fields of the AdResponse. Shows and clicks are
 * reported through RetrofitClient as an encrypted query string.
 */
package com.draravel.sdk.android.view.interstitial;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draravel.sdk.android.api.RetrofitClient;
import com.draravel.sdk.android.api.dto.AdResponse;
import com.draravel.sdk.android.security.EasyAES;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class BBAdsInterstitialExternal extends RelativeLayout {

    private BBAdsInterstitial bbadsinterstitial;
    /**
     * Provider IDs in the order they appear in the comma list passed to Initialize. This order is
     * the priority that showInterstitial and getCantidadASumarParaCompletar both follow.
     */
    private int[] adNetwork;
    /**
     * Indexed directly by provider ID, so it has 100 slots and IDs must fall in 0 to 99. A slot
     * turns true once that network has answered, whether it loaded or failed; IDs 20 and 99 answer
     * at once.
     */
    private boolean respuestasAdNetwork[];
    /**
     * Each entry has the form "providerId;appId;adUnit", as split by inicializeDirect.
     */
    private String[] identifiers;
    private String cPixel;
    private String cIframe;
    private String cAdvertisingId;
    public Context context;
    private AdResponse adResponse;

    /**
     * Static, so one listener is shared by every instance. The constructor resets it to null, so a
     * listener set before a later instance is built is lost.
     */
    public static BBAdsInterstitialExternalListener listener;

    /*************************/
    /*ADMOB */
    /************************/
    public InterstitialAd interstitialAdmob, interstitialAdmob2, interstitialAdmob3;
    public AdRequest adRequestAdmob, adRequestAdmob2, adRequestAdmob3;
    public String idinterstitialAdmob, idinterstitialAdmob2, idinterstitialAdmob3;
    /*************************/
    /*FACEBOOK */
    /************************/
    public com.facebook.ads.InterstitialAd interstitialFacebook;

    /**
     * Music stream level saved before a Facebook ad lowers it, restored in
     * onInterstitialDismissed.
     */
    public int nVolumenPrevioAlAd;


    /**
     * Incremented once for each recognized provider ID in inicializeDirect; IDs that reach the
     * default case are not counted.
     */
    private int nCantRequestsAdNetwork = 0;
    /**
     * Grows by 1 on each failure and by getCantidadASumarParaCompletar on each success.
     * EvaluaCargaTotal compares it with the request count.
     */
    private int nCantRespuestasAdNetwork = 0;
    public FrameLayout.LayoutParams layoutParams;

    /**
     * Read only while inicializeDirect builds the Admob ads, so setAdmobTestMode has to be called
     * before Initialize to have any effect.
     */
    private boolean admobTestMode = false;


    /**
     * Set by showInterstitialDirect once an ad has been shown; showInterstitial checks it to stop
     * after the first one.
     */
    public boolean k_mostre_la_mejor_interstitial = false ;
    public boolean isLoaded = false;
    public boolean interstitialAdmobIsLoaded = false;
    public boolean interstitialAdmob2IsLoaded = false;
    public boolean interstitialAdmob3IsLoaded = false;
    public boolean interstitialFacebookIsLoaded = false;

    public BBAdsInterstitialExternal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Records the current music level as the starting value for the restore done when a
        // Facebook ad is dismissed.
        nVolumenPrevioAlAd = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        k_mostre_la_mejor_interstitial=false;
        layoutParams = null;

        listener = null;

        this.context = context;
    }

    /*
     * Los identifiers tienen el siguiente formato
     * adnetworkID;app_id;bloque_id
     *
     * Los provider IDs son
     * 99 =   BBAdNetwork
     * 1  =   Admob
     * 2  =   Facebook
     * 15 =   Admob 3
     * 14 =   Admob 2
     */
    public void Initialize(String q_adnetworks , String identifiers, String cPixel, String cIframe, String cAdvertisingId, AdResponse adResponse, BBAdsInterstitial bbadsinterstitial){
        this.adResponse=adResponse;
        this.bbadsinterstitial=bbadsinterstitial;
        this.cPixel=cPixel;
        this.cIframe=cIframe;
        this.cAdvertisingId=cAdvertisingId;

        // Integer.parseInt throws NumberFormatException on a non-numeric entry, and an ID of 100
        // or more throws ArrayIndexOutOfBoundsException on the write into respuestasAdNetwork.
        String[] q_adnetworksaux = q_adnetworks.split(",");
        int q_adnetworkutilizado[] = new int[q_adnetworksaux.length];
        // A fresh array on each call, so every slot starts false and earlier answers are forgotten
        // when Initialize runs again.
        respuestasAdNetwork = new boolean[100];

        for(int a=0;a< q_adnetworksaux.length;a++){
            q_adnetworkutilizado[a] = Integer.parseInt(q_adnetworksaux[a]);
            respuestasAdNetwork[Integer.parseInt(q_adnetworksaux[a])] = false;
        }
        adNetwork = q_adnetworkutilizado;

        // The identifier list is split on commas only; each entry is split on ';' later, in
        // inicializeDirect.
        String[] identifiersaux = identifiers.split(",");
        String[] identifierstutilizados = new String[identifiersaux.length];
        for(int b=0;b< identifiersaux.length;b++)
            identifierstutilizados[b] = identifiersaux[b];
        this.identifiers = identifierstutilizados;

        setGravity(Gravity.CENTER);

        // Networks are set up in priority order. This matters because
        // getCantidadASumarParaCompletar checks which earlier entries have already answered.
        for(int a=0;a< adNetwork.length;a++){
            inicializeDirect(adNetwork[a]);
        }

    }

    /**
     * Writes the static field, so the listener applies to every instance.
     */
    public void setBBAdsExternalListener(BBAdsInterstitialExternalListener listener) {
        this.listener = listener;
    }

    /**
     * Builds one network's ad object and attaches its callbacks. Admob ads are only created here,
     * and their loading starts from loadAd or loadDirect. The Facebook ad starts loading right
     * away, and IDs 20 and 99 count as answered immediately.
     */
    public void inicializeDirect(int provider_id){

        String app_id = "";
        String adunit = "";

        // When several identifiers match the same provider, the last one wins. Integer.valueOf on
        // a non-numeric first field throws and is not caught.
        for(int i=0;i<identifiers.length;i++){
            String substring[] = identifiers[i].split(";");
            if(Integer.valueOf(substring[0])==provider_id){
                // An entry with fewer than three fields throws inside the try and is ignored.
                // app_id may then already be set while adunit keeps its earlier value.
                try {
                    app_id = substring[1];
                    adunit = substring[2];
                } catch (Exception e) {
                }
            }
        }
        // Case 20 and case 99 have no third-party network; IDs not listed fall to default and
        // change nothing.
        switch (provider_id){
            case 1:
                nCantRequestsAdNetwork++;
                MobileAds.initialize(context, app_id);
                idinterstitialAdmob = adunit;
                if(admobTestMode )
                    idinterstitialAdmob ="ca-app-pub-3940256099942544/1033173712";
                interstitialAdmob = new InterstitialAd(context);
                interstitialAdmob.setAdUnitId(idinterstitialAdmob);
                // Sets the volume of Admob ad audio to 20 percent of the app volume.
                MobileAds.setAppVolume(0.2f);
                interstitialAdmob.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The slot is marked before the call on the next line, so that the scan
                        // there finds this provider already answered.
                        respuestasAdNetwork[provider_id] = true;
                        nCantRespuestasAdNetwork = nCantRespuestasAdNetwork + getCantidadASumarParaCompletar(provider_id);
                        EvaluaCargaTotal();
                        if(listener!=null)
                            listener.onBBAdsAdLoad("BBAdsInterstitialExternal Admob Loaded ");
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Admob Loaded");
                        interstitialAdmobIsLoaded = true;
                        isLoaded = true;
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        reportClick(provider_id);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure adds exactly 1, unlike a success, which may add the whole list
                        // length.
                        nCantRespuestasAdNetwork++;
                        respuestasAdNetwork[provider_id] = true;
                        Log.d("breakeadorintertstitial", "breakeadorintertstitial sumo " +"1");
                        EvaluaCargaTotal();
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Admob Failed " + errorCode);
                        if(listener!=null)
                            listener.onBBAdsAdFaildeToLoad("BBAdsInterstitialExternal Admob Faied "+errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Admob Closed");
                        // Reloads with a new request after each close, so the ad can be ready
                        // again for the next showInterstitial.
                        adRequestAdmob = new AdRequest.Builder().build();
                        interstitialAdmob.loadAd(adRequestAdmob);
                        if(listener!=null)
                            listener.onBBAdsAdClose("BBAdsInterstitialExternal Admob closed");
                    }
                });
                break;
            case 2:
                nCantRequestsAdNetwork++;
                // The Facebook ad takes its placement from the adunit field only; app_id is not
                // used for this network.
                interstitialFacebook = new com.facebook.ads.InterstitialAd(context, adunit);
                interstitialFacebook.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        Log.d("BBAdsInterstitial", "BBAdsInterstitial Facebook Shown");
                        if(listener!=null)
                            listener.onBBAdsAdShown("BBAdsInterstitial Facebook Shown");
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Log.d("BBAdsInterstitial", "BBAdsInterstitial Facebook Closed");
                        if(listener!=null)
                            listener.onBBAdsAdClose("BBAdsInterstitial Facebook closed");
                        // Reloading here keeps a Facebook ad ready for the next show. The music
                        // volume lowered in showInterstitialDirect is then put back to the level
                        // saved there.
                        interstitialFacebook.loadAd();
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        am.setStreamVolume(AudioManager.STREAM_MUSIC,nVolumenPrevioAlAd,0);

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Counted as an answer, the same as the Admob failure path, so the tally
                        // can balance and trigger a reload of all networks.
                        nCantRespuestasAdNetwork++;
                        respuestasAdNetwork[provider_id ] = true;
                        Log.d("breakeadorintertstitial", "breakeadorintertstitial sumo " +"1");
                        EvaluaCargaTotal();
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Facebook Failed " + adError.getErrorMessage());
                        if(listener!=null)
                            listener.onBBAdsAdFaildeToLoad("BBAdsInterstitialExternal Facebook Failed "+adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        respuestasAdNetwork[provider_id ] = true;
                        nCantRespuestasAdNetwork = nCantRespuestasAdNetwork + getCantidadASumarParaCompletar(provider_id );
                        EvaluaCargaTotal();
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Facebook Loaded");
                        if (listener != null)
                            listener.onBBAdsAdLoad("BBAdsInterstitialExternal Facebook Loaded");
                        interstitialFacebookIsLoaded = true;
                        isLoaded = true;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Facebook Clicked");
                        reportClick(provider_id);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Facebook Shown");
                    }
                });
               // Facebook loads as soon as it is set up, unlike the Admob cases in this switch.
               interstitialFacebook.loadAd();
            break;
            case 14:
                nCantRequestsAdNetwork++;
                // Admob 2 and Admob 3 repeat the setup of case 1 on their own fields, sharing the
                // same initialize and app volume calls.
                MobileAds.initialize(context, app_id);
                idinterstitialAdmob2 = adunit;
                if(admobTestMode )
                    idinterstitialAdmob2 ="ca-app-pub-3940256099942544/1033173712";
                interstitialAdmob2 = new InterstitialAd(context);
                interstitialAdmob2.setAdUnitId(idinterstitialAdmob2);
                MobileAds.setAppVolume(0.2f);
                interstitialAdmob2.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        respuestasAdNetwork[provider_id] = true;
                        nCantRespuestasAdNetwork = nCantRespuestasAdNetwork + getCantidadASumarParaCompletar(provider_id);
                        EvaluaCargaTotal();
                        if(listener!=null)
                            listener.onBBAdsAdLoad("BBAdsInterstitialExternal Admob Loaded ");
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Admob Loaded");
                        interstitialAdmob2IsLoaded = true;
                        isLoaded = true;
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        reportClick(provider_id);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        nCantRespuestasAdNetwork++;
                        respuestasAdNetwork[provider_id] = true;
                        Log.d("breakeadorintertstitial", "breakeadorintertstitial sumo " +"1");
                        EvaluaCargaTotal();
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Admob 2 Failed " + errorCode);
                        if(listener!=null)
                            listener.onBBAdsAdFaildeToLoad("BBAdsInterstitialExternal Admob 2 Faied "+errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Admob Closed");
                        adRequestAdmob2 = new AdRequest.Builder().build();
                        interstitialAdmob2.loadAd(adRequestAdmob2);
                        if(listener!=null)
                            listener.onBBAdsAdClose("BBAdsInterstitialExternal Admob 2 closed");
                    }
                });
                break;
            case 15:
                nCantRequestsAdNetwork++;
                MobileAds.initialize(context, app_id);
                idinterstitialAdmob3 = adunit;
                if(admobTestMode )
                    idinterstitialAdmob3 ="ca-app-pub-3940256099942544/1033173712";
                interstitialAdmob3 = new InterstitialAd(context);
                interstitialAdmob3.setAdUnitId(idinterstitialAdmob3);
                MobileAds.setAppVolume(0.2f);
                interstitialAdmob3.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        respuestasAdNetwork[provider_id] = true;
                        nCantRespuestasAdNetwork = nCantRespuestasAdNetwork + getCantidadASumarParaCompletar(provider_id);
                        EvaluaCargaTotal();
                        if(listener!=null)
                            listener.onBBAdsAdLoad("BBAdsInterstitialExternal Admob Loaded ");
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Admob Loaded");
                        interstitialAdmob3IsLoaded = true;
                        isLoaded = true;
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        reportClick(provider_id);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        nCantRespuestasAdNetwork++;
                        respuestasAdNetwork[provider_id] = true;
                        Log.d("breakeadorintertstitial", "breakeadorintertstitial sumo " +"1");
                        EvaluaCargaTotal();
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Admob 3 Failed " + errorCode);
                        if(listener!=null)
                            listener.onBBAdsAdFaildeToLoad("BBAdsInterstitialExternal Admob 3 Faied "+errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Admob 3 Closed");
                        adRequestAdmob3 = new AdRequest.Builder().build();
                        interstitialAdmob3.loadAd(adRequestAdmob3);
                        if(listener!=null)
                            listener.onBBAdsAdClose("BBAdsInterstitialExternal Admob 3 closed");
                    }
                });
                break;
            case 20:
                nCantRequestsAdNetwork++;
                // Marked as answered at once, since there is no network request to wait for.
                respuestasAdNetwork[provider_id] = true;
                nCantRespuestasAdNetwork = nCantRespuestasAdNetwork + getCantidadASumarParaCompletar(provider_id);
                // The Handler binds to the calling thread's Looper, so this needs a thread that
                // has one. Posting delays onBBAdsAdLoad to a later pass of that loop, after
                // Initialize has returned.
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener!=null)
                                    listener.onBBAdsAdLoad("BBAdsInterstitialExternal BBAdNetwork Loaded ");
                            }
                        });
                    }
                }).start();
                // Evaluated after the tally update on the lines above, so an exact balance here
                // reloads every network.
                EvaluaCargaTotal();
                break;
            case 99:
                nCantRequestsAdNetwork++;
                // Same flow as case 20. The two IDs differ only in what showInterstitialDirect
                // sends to the activity.
                respuestasAdNetwork[provider_id] = true;
                nCantRespuestasAdNetwork = nCantRespuestasAdNetwork + getCantidadASumarParaCompletar(provider_id);
                final Handler handler2 = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                if(listener!=null)
                                    listener.onBBAdsAdLoad("BBAdsInterstitialExternal BBAdNetwork Loaded ");
                            }
                        });
                    }
                }).start();
                EvaluaCargaTotal();
                break;
            default:
                break;
        }
    }



    /**
     * Returns 1 if any network ahead of the current one in priority order has not answered yet.
     * Otherwise it returns the full list length. For the list [2,99], ID 99 answers first while 2
     * is pending, so it adds 1: responses become 1 against 2 requests. If Facebook (2) then loads,
     * the scan stops at 2 and adds 2, giving 3. If Facebook fails instead, responses reach 2,
     * which equals requests.
     */
    public int getCantidadASumarParaCompletar(int ActualProvider_id) {
        Log.d("breakeadorintertstitial", "breakeadorintertstitial evaluo " +ActualProvider_id);

        // Also the result if the provider does not appear in adNetwork at all, since the loop then
        // finishes without hitting a pending entry.
        int cantidad=adNetwork.length;
        for(int b=0 ; b< adNetwork.length;b++){
            Log.d("breakeadorintertstitial", "breakeadorintertstitial recorro " +adNetwork[b]+" que esta "+respuestasAdNetwork[adNetwork[b]]);

            if(!respuestasAdNetwork[adNetwork[b]]){
                cantidad=1;
                break;
            }else{
                if(adNetwork[b]==ActualProvider_id){
                    break;
                }
            }
        }
        Log.d("breakeadorintertstitial", "breakeadorintertstitial sumo "+cantidad);
        return cantidad;
    }



    /**
     * Reloads every network only when responses equal requests exactly. A total that jumps past
     * the request count does not trigger it. Any exception from the reload is caught and ignored.
     */
    public void EvaluaCargaTotal(){
        Log.d("BBAdsBannerExternal","BBAdsBannerExternal Responses/Requests "+nCantRespuestasAdNetwork + "/"+nCantRequestsAdNetwork);
        try{
            if(nCantRespuestasAdNetwork==nCantRequestsAdNetwork )
                loadAd();
        }catch (Exception e){}
    }

    /**
     * Runs loadDirect over the whole priority list. It is the only place in this class that starts
     * the first Admob loads.
     */
    public void loadAd() {
        for (int a = 0; a < adNetwork.length; a++) {
            loadDirect(adNetwork[a]);
        }
    }

    /**
     * Takes effect on the next Initialize; ad objects already built keep their ad unit ID.
     */
    public void setAdmobTestMode(boolean onOff){
        admobTestMode = onOff;
    }

    /**
     * Sends a new request for networks whose ad object exists. IDs 20 and 99 have nothing to load
     * and only reach the log line.
     */
    public void loadDirect(int provider_id){
        switch (provider_id){
            case 1:
                if (interstitialAdmob != null){
                    adRequestAdmob= new AdRequest.Builder().build();
                    interstitialAdmob.loadAd(adRequestAdmob);
                }
                break;
            case 14:
                if (interstitialAdmob2 != null){
                    adRequestAdmob2= new AdRequest.Builder().build();
                    interstitialAdmob2.loadAd(adRequestAdmob2);
                }
                break;
            case 15:
                if (interstitialAdmob3 != null){
                    adRequestAdmob3= new AdRequest.Builder().build();
                    interstitialAdmob3.loadAd(adRequestAdmob3);
                }
                break;
            case 2:
                if (interstitialFacebook != null){
                    interstitialFacebook.loadAd();
                }
                break;
        }
        Log.d("BBAdsIntersExternal", "BBAdsIntersExternal Show "+ provider_id);
    }

    /**
     * Resets the flag and then tries the networks in priority order. For [1,2], Facebook is only
     * tried when the Admob ad is not loaded.
     */
    public void showInterstitial() {
        k_mostre_la_mejor_interstitial=false;
        for(int a=0;a< adNetwork.length;a++){
            if(!k_mostre_la_mejor_interstitial)
                showInterstitialDirect(adNetwork[a],  context);
        }
    }

    /**
     * Each network case shows its ad only if it is ready, and sets k_mostre_la_mejor_interstitial
     * when it does. Only the Admob and Facebook cases call reportShow here.
     */
    public void showInterstitialDirect(int provider_id, Context context) {

        switch (provider_id){
            case 1:
                if (interstitialAdmob != null && interstitialAdmob.isLoaded()){
                    interstitialAdmob.show();
                    reportShow(provider_id);
                    k_mostre_la_mejor_interstitial=true;
                }
                break;
            case 14:
                if (interstitialAdmob2 != null && interstitialAdmob2.isLoaded()){
                    interstitialAdmob2.show();
                    reportShow(provider_id);
                    k_mostre_la_mejor_interstitial=true;
                }
                break;
            case 15:
                if (interstitialAdmob3 != null && interstitialAdmob3.isLoaded()){
                    interstitialAdmob3.show();
                    reportShow(provider_id);
                    k_mostre_la_mejor_interstitial=true;
                }
                break;
            case 20:
                // The ad ID must parse as an integer greater than 0; a non-numeric ID throws
                // NumberFormatException out of this method.
                if(Integer.valueOf(adResponse.getAdId()) > 0) {
                    Intent intent = new Intent(context.getApplicationContext(), BBAdsInterstitialExternalActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("cPixel",cPixel);
                    intent.putExtra("cIframe",cIframe);
                    intent.putExtra("cAdId", adResponse.getAdId());
                    intent.putExtra("cUrlImagen", adResponse.getAd().getImage());
                    intent.putExtra("cUrlImagen2", adResponse.getAd().getImage2());
                    intent.putExtra("cUrlImagen3", adResponse.getAd().getImage3());
                    intent.putExtra("cUrlImagen4", adResponse.getAd().getImage4());
                    intent.putExtra("cUrlImagen5", adResponse.getAd().getImage5());
                    intent.putExtra("cLink", adResponse.getAd().getLink());
                    intent.putExtra("AdvertisingId", cAdvertisingId);
                    // The activity is started from the application context, which requires
                    // FLAG_ACTIVITY_NEW_TASK, added to the no-animation flag above.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    (context.getApplicationContext()).startActivity(intent);
                    k_mostre_la_mejor_interstitial = true;
                }
                break;
            case 99:
                // Sends the same extras as case 20, plus imageInterval as a string.
                if(Integer.valueOf(adResponse.getAdId()) > 0) {
                    Intent intent = new Intent(context.getApplicationContext(), BBAdsInterstitialExternalActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("cPixel",cPixel);
                    intent.putExtra("cIframe",cIframe);
                    intent.putExtra("cAdId", adResponse.getAdId());
                    intent.putExtra("cUrlImagen", adResponse.getAd().getImage());
                    intent.putExtra("cUrlImagen2", adResponse.getAd().getImage2());
                    intent.putExtra("cUrlImagen3", adResponse.getAd().getImage3());
                    intent.putExtra("cUrlImagen4", adResponse.getAd().getImage4());
                    intent.putExtra("cUrlImagen5", adResponse.getAd().getImage5());
                    intent.putExtra("cLink", adResponse.getAd().getLink());
                    intent.putExtra("AdvertisingId", cAdvertisingId);
                    intent.putExtra("imageInterval", Integer.toString(adResponse.getAd().getImageInterval()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    (context.getApplicationContext()).startActivity(intent);
                    k_mostre_la_mejor_interstitial = true;
                }
                break;
            case 2:
                // Facebook uses isAdLoaded, while the Admob cases check isLoaded on their own ad
                // objects.
                if (interstitialFacebook != null && interstitialFacebook.isAdLoaded()){

                    interstitialFacebook.show();
                    reportShow(provider_id);
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Lowers the music stream while the Facebook ad plays. onInterstitialDismissed
                    // restores the level saved here.
                    nVolumenPrevioAlAd = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // The level 2 is a stream index on the music stream's own scale, not a
                    // fraction. The 0 flag shows no volume UI.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC,2,0);
                    k_mostre_la_mejor_interstitial=true;
                }
                break;
        }
        Log.d("BBAdsInterstitial", "BBAdsInterstitial Show "+ provider_id);




    }

    /**
     * Builds the query string from the package name, the fixed key NO_APLICA, the AdResponse ad
     * ID, the advertising ID and the provider ID. It needs adResponse to be set by Initialize
     * first.
     */
    private void reportShow(int provider_id){

        String app_key="NO_APLICA";
        String app_package=context.getPackageName();
        String adid = adResponse.getAdId();

        String nota = "AppPackage=" + app_package + "&AppKey=" + app_key + "&AdId=" + adid + "&AdvertisingId=" + this.cAdvertisingId + "&cpmId=" + provider_id;

        // Newlines are removed from the encrypted text so the payload goes out as a single line.
        nota = EasyAES.encryptString(nota).replace("\n", "");

        RetrofitClient.Companion.reportShow(nota);

    }
    /**
     * Same payload as reportShow, sent to the click endpoint. All three Admob listeners and the
     * Facebook listener call it.
     */
    private void reportClick(int provider_id){
        String app_key="NO_APLICA";
        String app_package=context.getPackageName();
        String adid = adResponse.getAdId();

        String nota = "AppPackage=" + app_package + "&AppKey=" + app_key + "&AdId=" + adid + "&AdvertisingId=" + this.cAdvertisingId + "&cpmId=" + provider_id;

        nota = EasyAES.encryptString(nota).replace("\n", "");

        RetrofitClient.Companion.reportClick(nota);
    }

    /*********************************************************/
    /* Interfaz del Listener para los Callbacks              */
    /********************************************************/
    public interface BBAdsInterstitialExternalListener {
        /**
         * Each callback gets a readable message naming the network and the event. onBBAdsAdShown
         * is called in this class only from the Facebook listener.
         */
        public void onBBAdsAdLoad(String message);
        public void onBBAdsAdFaildeToLoad(String message);
        public void onBBAdsAdShown(String message);
        public void onBBAdsAdClose(String message);
        public void onBBAdsAdClick(String message);

    }
}
