/*
 * Shows one news article in a WebView, with a themed toolbar, a share button and a way back that
 * may show an interstitial ad before the screen closes. onCreate reads page_url, sinad and a
 * "~"-separated idnoticia from the launching Intent, logs a screen view and wires the share
 * button. It then clears cache and cookies and loads page_url with a WebViewClient that sends some
 * links and schemes to outside apps. The toolbar back icon and the hardware back key both go
 * through evaluaBack, which uses the shared lists.miAdInterstitial and the k_ya_mostre flag so the
 * ad is offered only once per screen.
 */
package com.beltatia.lanuevaprensa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravel.sdk.android.view.interstitial.BBAdsInterstitial;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MuestraContenido extends Activity {
    private static final int EDIT_CONTACT = 0;
    private static final int DELETE_CONTACT = 1;

    Bitmap bmap;
    String idad="";
    String idadFull="";
    String page_url="";
    /**
     * Set once an interstitial has been shown; the next back press then finishes directly instead
     * of offering another ad.
     */
    boolean k_ya_mostre=false;
    String desde="";
    /**
     * "S" skips the interstitial on back; any other value, including the default used when the
     * extra is missing, allows it.
     */
    String sinad="N";
    String LOCAL_K_AD_MEDIADIOR ="G";
    // Ad request object.
    AdRequest adRequest;
    int nCantSinFoto =0;
    int[] FOTO_FUENTE;
    String[] FOTO_URL;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_noticia);
        TextView txtlogo=(TextView)findViewById(R.id.logo);
        txtlogo.setText(lists.k_app_nombre);
        LinearLayout detalle = (LinearLayout)findViewById(R.id.widget53);
        detalle.setBackgroundColor( lists.k_app_color_primary);
        CambioColoresTextsBySkin(detalle);
        ImageView botonback = (ImageView)findViewById(R.id.backdetalle);
        botonback.setColorFilter(lists.k_app_color_texts_primary, PorterDuff.Mode.SRC_ATOP);
        botonback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view){
                evaluaBack();
            }});
        // Read from default preferences, falling back to "G" when the key has never been written.
        LOCAL_K_AD_MEDIADIOR = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cAdMediador", "G");
        // Status bar colour can only be set from API 21. A light primary colour puts the primary
        // text colour on the bar, and a dark one reuses the primary colour itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (!lists.isColorDark(lists.k_app_color_primary)){
                window.setStatusBarColor(lists.k_app_color_texts_primary);
            }else{
                window.setStatusBarColor(lists.k_app_color_primary);
            }
        }

        // get the intent
        final Intent mIntent = getIntent();
        // get the data sent
        page_url = mIntent.getStringExtra("page_url");
        desde =  mIntent.getStringExtra("desde");
        sinad =  mIntent.getStringExtra("sinad");
        // getStringExtra returns null when the extra was not sent, and evaluaBack calls equals on
        // sinad, so null is replaced by the default here.
        if(sinad==null) {
            sinad ="N";  //default
        }
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        // The article URL itself is the screen name, so each article is counted as a separate
        // screen.
        t.setScreenName(page_url);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        ImageView sharear = (ImageView)findViewById(R.id.sharear2);
        try{
            String K_LOCAL_LINK = "";
            String K_LOCAL_TITLE = "";
            String resto = "";
            String k_id = "";
            String K_LOCAL_DATE ="";
            // idnoticia is id~title~link~date with an optional fifth field; for "7~Title~L~D" the
            // title becomes "Title" and the link "L". Fewer than four fields, or a missing extra,
            // throws, and the catch below wires a share button that sends page_url instead.
            String datos[] =  mIntent.getStringExtra("idnoticia").split("~");
            k_id = datos[0];
            K_LOCAL_TITLE = datos[1];
            K_LOCAL_LINK = datos[2];
            K_LOCAL_DATE = datos[3];
            if(datos.length>4){
                resto = datos[4];
            }
            // Copies into final locals so the anonymous listener can capture them.
            final String K_LOCAL_TITLE_EXTERNO = K_LOCAL_TITLE;
            final String K_LOCAL_LINK_EXTERNO = K_LOCAL_LINK;

            sharear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the title, a space and the link, then a blank line and a
                    // promotional sentence with the app name and its store page, built from this
                    // package name.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, K_LOCAL_TITLE_EXTERNO + " " + K_LOCAL_LINK_EXTERNO + "\n\n" +"Mantenete al día con las ultimas noticias. Descarga "+lists.k_app_nombre+" https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    sharingIntent.setType("text/plain");
                    startActivity(sharingIntent);
                }
            });
            // Only this success path tints the share icon; after a parse failure the icon keeps
            // its original colour.
            sharear.setColorFilter(lists.k_app_color_texts_primary, PorterDuff.Mode.SRC_ATOP);
        }catch(Exception error){
            sharear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, page_url + " "+"\n\nMantenete al día con las ultimas noticias. Descarga "+lists.k_app_nombre+" https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    sharingIntent.setType("text/plain");
                    startActivity(sharingIntent);
                }
            });
        }

        WebView webview = (WebView) findViewById(R.id.webpage);
        webview.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // page_url must be non-null here, since contains is called on it. Any URL containing
        // "strategi" is loaded with JavaScript switched off.
        if(page_url.contains("strategi")){
            webview.getSettings().setJavaScriptEnabled(false);
        }

        // Cache, history and all cookies are removed before loading, so each article opens without
        // state left by earlier pages. CookieSyncManager is created and synced around the removal
        // so it is flushed on older WebView versions.
        webview.clearCache(true);
        webview.clearHistory();

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().stopSync();
        CookieSyncManager.getInstance().sync();



        webview.loadUrl(page_url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tested on page_url, not on the clicked url, so when the article itself is on
                // that domain every link opens in an outside app.
                boolean esSamsung= page_url.contains("samsung.com");

                String host = Uri.parse(url).getHost();
                // The facebook names end in "SS" and so never match real hosts; in practice only
                // hosts containing "google" open page_url externally and reload it here, and the
                // link itself is not loaded.
                if (host != null && (host.equals("m.facebook.comSS") || host.equals("www.facebook.comSS") || host.contains("google"))) {
                    // Opens page_url, not the clicked url, outside the app, then reloads the
                    // article and returns true so the WebView never follows the link.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(page_url));
                    startActivity(browserIntent);
                    // vuelvo a noticia
                    webview.loadUrl(page_url);
                    return true;
                }
                // Returning true after starting the external view stops the WebView from also
                // loading the link; the else branch leaves the decision to the default client
                // behaviour.
                if (esSamsung){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } else {
                    // Stay within this webview and load url
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // These schemes are matched anywhere in any loaded resource URL, handed to an
                // external app if one is installed, and the article is reloaded so the view does
                // not stay on the intercepted address.
                if(url.contains("whatsapp:") || url.contains("mailto:") || url.contains("tg:")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // ActivityNotFoundException is caught so a scheme with no installed
                        // handler only reloads the article instead of crashing.
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                    // vuelvo a noticia
                    webview.loadUrl(page_url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url){
            }
        });
    }


    /**
     * Back is consumed (returns true) so that leaving goes through evaluaBack and can show an
     * interstitial first; other keys get their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the back button is pressed.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            evaluaBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes straight away when the launcher passed sinad "S" or ads are globally "N". Otherwise
     * the first press shows the interstitial if it is loaded, and the activity closes when the ad
     * is dismissed. If no ad is ready it finishes at once.
     */
    public void  evaluaBack(){
        if(!sinad.equals("S") && !lists.k_app_ads.equals("N")) {

            if (k_ya_mostre == true) {
                finish();
            } else {
                // The interstitial is a shared static object, so the listener is set again on
                // every attempt; that way dismissal finishes this activity and not one that set it
                // earlier.
                lists.miAdInterstitial.setListener(new BBAdsInterstitial.BBAdsInterstitialListener() {
                    @Override
                    public void onInterstitialLoaded(BBAdsInterstitial bbAdsInterstitial) {
                    }

                    @Override
                    public void onInterstitialLoadFailed(BBAdsInterstitial bbAdsInterstitial, String error) {
                        //the interstitial was not loaded, error contains the error message
                    }

                    @Override
                    public void onInterstitialShown(BBAdsInterstitial bbAdsInterstitial) {
                        //the interstitial has been shown
                    }

                    @Override
                    public void onInterstitialClicked(BBAdsInterstitial bbAdsInterstitial) {
                        //the user has interacted with the interstitial
                    }

                    @Override
                    public void onInterstitialDismissed(BBAdsInterstitial bbAdsInterstitial) {
                        // Finishing here rather than right after show keeps the article behind the
                        // ad until the user closes it.
                        finish();
                    }
                });
                if (lists.miAdInterstitial.isLoaded()){
                    lists.miAdInterstitial.show(this);
                    //reseteo contador ads full  o banner
                    lists.nCadaCuantoFull = 0;
                    // Writes the reset counter with commit, a synchronous write, so the zero is
                    // stored before the ad is on screen.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("nCadaCuantoFull",lists.nCadaCuantoFull).commit();
                    k_ya_mostre = true;
                }else{
                    finish();
                }
            }
        }else{
            finish();
        }
    }


    /**
     * Walks the view tree depth first and repaints only TextViews whose default colour equals one
     * of two layout colours: colorTextsPrimary becomes the skin's primary text colour and
     * colorTextsOthers the skin's other text colour. Any other colour is left as it is. Child
     * ViewGroups are recursed into, and views that are neither are skipped.
     */
    public void CambioColoresTextsBySkin(ViewGroup layout) {
        int numberOfChildren = layout.getChildCount();

        for (int i = 0; i < numberOfChildren; i++) {
            View child = layout.getChildAt(i);
            if(child instanceof TextView){
                TextView txt2=(TextView)child;
                if(  txt2.getTextColors().getDefaultColor()==getResources().getColor(R.color.colorTextsPrimary)   ){
                    txt2.setTextColor(lists.k_app_color_texts_primary);
                }else{
                    if(  txt2.getTextColors().getDefaultColor()==getResources().getColor(R.color.colorTextsOthers)   ){
                        txt2.setTextColor(lists.k_app_color_texts_others);
                    }
                }

            } else {
                if (child instanceof ViewGroup) {

                    CambioColoresTextsBySkin((ViewGroup) child);

                }
            }
        }
    }
}
