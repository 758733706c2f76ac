/*
 * Shows a preview of one news item, which arrives in the launching intent as a "~"-separated
 * string, behind a 2.5 second splash, and controls how the screen is left, with an optional
 * interstitial ad. onCreate colors the views from the skin values in lists, splits the item into
 * published date, title, link, image URL and optional description, fills the views, and wires up
 * the description tap and the share button. When lists.k_app_ads is "S", a banner is added under
 * the content. The hardware back key and the on-screen arrow both go through evaluaBack, where
 * k_ya_mostre limits the interstitial to at most one showing per activity instance before finish.
 */
package com.beltatia.lanuevaprensa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draravel.sdk.android.model.TrafficDestination;
import com.draravel.sdk.android.view.banner.AdSize;
import com.draravel.sdk.android.view.banner.BBAdsBanner;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitial;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PreMuestraContenido extends Activity {

    /**
     * Loading placeholders decoded and scaled to the screen width in onCreate; only bCargaGrande
     * is used, as the placeholder while the header image loads.
     */
    public Bitmap bCargaGrande,bCargaChica;
    /**
     * Screen size in physical pixels from the default display, read once in onCreate.
     */
    public int nCanvasW,nCanvasH;

    /**
     * Set once evaluaBack has shown an interstitial; after that, each back press finishes
     * directly.
     */
    public boolean k_ya_mostre=false;
    public RelativeLayout layoutBannerPrincipal;
    public static BBAdsInterstitial miAdInterstitial;

    /**
     * Static, so every instance shares this one list and it outlives activity recreation; here it
     * is only returned by getRecyclerViewItems.
     */
    public static List<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Static values filled in onCreate: the network operator name, and latitude/longitude strings
     * from preferences with fixed defaults when none are stored.
     */
    public static String K_CARRIER,cLat,cLong;

    public ProgressBar pbHeaderProgressAd;

    /**
     * Copy of the link piece of the received item, set only if parsing gets that far.
     */
    public String KK_LOCAL_LINK="";

    /**
     * Target page of the item; whether it contains "http" or "twitter" decides what a tap on the
     * description does.
     */
    String page_url="";
    /**
     * Origin tag from the intent, possibly null; evaluaBack handles the value "notiSSS"
     * separately.
     */
    String desde="";

    public void onCreate(Bundle savedInstanceState) {

        // Stores 10 under "nCadaCuantoFull" on every creation; commit() writes synchronously.
        // evaluaBack writes 0 there after showing an interstitial.
        SharedPreferences.Editor editor  =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putInt("nCadaCuantoFull", 10).commit();

        super.onCreate(savedInstanceState);

        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        K_CARRIER = tm.getNetworkOperatorName();

        cLat     = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cLat",  "-33.447487");
        cLong     = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cLong",  "-70.673676");

        // Window features must be requested before setContentView or Android throws; the
        // fullscreen flag hides the status bar area.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.pre_detalle_noticia);
        LinearLayout laFilal = (LinearLayout)findViewById(R.id.titulo);
        laFilal.setBackgroundColor(lists.k_app_color_primary);

        LinearLayout layout_master = (LinearLayout)findViewById(R.id.widget53);
        layout_master.setBackgroundColor(lists.k_app_color_secundary);
        // Recolors every text view in the layout tree whose color is still one of the theme
        // defaults.
        CambioColoresTextsBySkin(layout_master);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // A light primary color gives the status bar the primary text color; a dark one reuses
            // the primary color itself.
            if (! lists.isColorDark(lists.k_app_color_primary)) {
                // finally change the color
                window.setStatusBarColor(lists.k_app_color_texts_primary);
            } else {
                // finally change the color
                window.setStatusBarColor(lists.k_app_color_primary);
            }
        }

        TextView logo = (TextView) findViewById(R.id.logo);
        logo.setText(lists.k_app_nombre);

        final ImageView ibback    = (ImageView)findViewById(R.id.backdetalle);
        // SRC_ATOP tints only the arrow's opaque pixels, so its transparent background stays
        // transparent.
        ibback.setColorFilter(lists.k_app_color_texts_primary,android.graphics.PorterDuff.Mode.SRC_ATOP);

        ibback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                evaluaBack();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        nCanvasW = metrics.widthPixels;
        nCanvasH = metrics.heightPixels;

        bCargaGrande = BitmapFactory.decodeResource(getResources(), R.drawable.cargando);
        // The large placeholder is 70% of the screen width, with a height of 56.5% of the width;
        // for example, 1080 px wide gives 756 x 610.
        bCargaGrande = Bitmap.createScaledBitmap(bCargaGrande, (int)(nCanvasW*0.70), (int)(nCanvasW*0.565), true);

        bCargaChica = BitmapFactory.decodeResource(getResources(), R.drawable.cargandochico);
        // nCanvasW/2.8 is a double division, so 1080 gives 385.7, cast to 385 wide and
        // (int)(385.7*0.85) = 327 high.
        bCargaChica = Bitmap.createScaledBitmap(bCargaChica, (int)(nCanvasW/2.8), (int)((nCanvasW/2.8)*0.85), true);

        Intent i       = getIntent();

        page_url = i.getStringExtra("page_url");

        String idnoticia	= i.getStringExtra("idnoticia");
        // "vacio" means no id was sent, and the full item string then comes in "string_noticia";
        // equals is called before any null check, so the "idnoticia" extra must be present.
        if (idnoticia.equals("vacio")) {
            idnoticia = i.getStringExtra("string_noticia");
        }

        desde   = i.getStringExtra("desde");

        layoutBannerPrincipal = (RelativeLayout)findViewById(R.id.layoutCuadradoPrincipal);
        pbHeaderProgressAd = (ProgressBar) findViewById(R.id.pbHeaderProgressAd);
        // The ad progress bar stays visible until MuestroAds runs or ads turn out to be off.
        pbHeaderProgressAd.setVisibility(View.VISIBLE);

        // One screen-view hit is sent per creation, using the tracker held by the application
        // class.
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        t.setScreenName("Pantalla Previa");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Any exception while parsing or filling views, for example fewer than four pieces or a
        // null page_url, is swallowed and the rest of this block is skipped; the splash, ads and
        // back handling below still run.
        try {
            // Example: "P~T~L~U~D" gives published P, title T, link L, image URL U and description
            // D. split drops trailing empty strings, so "P~T~L~U~" yields four pieces and an empty
            // description.
            String[] cPiezas=idnoticia.split("~");
            String K_LOCAL_PUBLISHED=cPiezas[0];
            String K_LOCAL_TITLE=cPiezas[1];
            String K_LOCAL_LINK=cPiezas[2];
            String K_LOCAL_URL=cPiezas[3];


            String K_LOCAL_DESCRIPTION="";

            if (cPiezas.length>4) {
                K_LOCAL_DESCRIPTION=cPiezas[4];
            }

            // An event is logged with the raw title as both category and action.
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Notific "+K_LOCAL_TITLE)
                    .setAction("Notific "+K_LOCAL_TITLE)
                    .build());


            KK_LOCAL_LINK=K_LOCAL_LINK;

            // the share text keeps the title as received
            final String finalK_LOCAL_TITLE = cPiezas[1];

            // All "?" are removed only when the title has no "¿"; "Que paso?" becomes "Que paso",
            // while "¿Que paso?" stays unchanged.
            if (K_LOCAL_TITLE.contains("?") && !K_LOCAL_TITLE.contains("¿")) {
                K_LOCAL_TITLE = K_LOCAL_TITLE.replace("?","");
            }

            ImageView imageView = (ImageView)findViewById(R.id.cellimagepre);

            // A target height of 0 lets Picasso scale to full screen width while keeping the
            // aspect ratio; the scaled loading bitmap shows until the download finishes.
            Picasso.with(this).load(K_LOCAL_URL).resize(nCanvasW, 0).placeholder(new BitmapDrawable(getResources(), bCargaGrande)).into(imageView);

            TextView textView = (TextView)findViewById(R.id.titlepre);
            textView.setText(K_LOCAL_TITLE);

            TextView puebdate = (TextView)findViewById(R.id.pub_datepre);
            puebdate.setText(K_LOCAL_PUBLISHED);

            // A published text longer than 49 characters adds a trailing line break to the title.
            if (puebdate.getText().toString().length()>49) {
                textView.setText(textView.getText().toString()+"\n");
            }

            // Anonymous listeners can only capture final locals, hence this copy.
            final String finalK_LOCAL_LINK = K_LOCAL_LINK;

            // The description view is set only when a description piece exists; otherwise it keeps
            // its layout text.
            if (!K_LOCAL_DESCRIPTION.isEmpty()){
                TextView des      = (TextView)findViewById(R.id.linkpre);
                // Only an "http" page_url turns the description into a link; the "(Ver nota
                // completa...)" suffix is appended to show it.
                if (page_url.contains("http")) {
                    des.setText(K_LOCAL_DESCRIPTION + " (Ver nota completa...)");
                    des.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            // URLs containing "twitter" go to whatever app handles ACTION_VIEW,
                            // and this preview stays open; any other URL replaces this preview
                            // with MuestraContenido.
                            if (page_url.contains("twitter")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(page_url));

                                startActivity(intent);
                            }else {
                                // finish only schedules the close, so the startActivity call below
                                // still runs from this activity.
                                finish();
                                Intent intent = new Intent(getApplicationContext(), MuestraContenido.class);
                                intent.putExtra("page_url", page_url);
                                intent.putExtra("desde", "noti");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                            }

                        }
                    });
                } else {
                    des.setText(K_LOCAL_DESCRIPTION);
                }
                // For image URLs containing "blueblood", the image, title and date are hidden and
                // the description becomes a card with fixed colors, showing the bold title and
                // then the description as HTML; any click listener set above stays attached.
                if (K_LOCAL_URL.contains("blueblood")) {
                    imageView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    puebdate.setVisibility(View.GONE);

                    des.setTextColor(Color.rgb(255, 255, 255));
                    des.setBackgroundColor(Color.rgb(146, 28, 1));
                    des.setTextSize(21);
                    RelativeLayout reltilla = (RelativeLayout)findViewById(R.id.tituloadentropre);
                    reltilla.setBackgroundColor(Color.rgb(146, 28, 1));

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        // The flag overload exists only from API 24 (N), hence the branch.
                        des.setText(Html.fromHtml("<b>"+ K_LOCAL_TITLE + "</b>.<br><br>" + K_LOCAL_DESCRIPTION + "<br>",Html.FROM_HTML_MODE_COMPACT));
                    }else {
                        des.setText(Html.fromHtml("<b>"+ K_LOCAL_TITLE + "</b>.<br><br>" + K_LOCAL_DESCRIPTION + "<br>"));
                    }
                }
            }


            // A "twitter" page_url replaces the description text even when no description arrived;
            // a click listener exists only if a description was present and page_url contains
            // "http".
            if (page_url.contains("twitter")) {
                TextView des      = (TextView)findViewById(R.id.linkpre);
                des.setText("Ver en Twitter...");
            }

            ScrollView scrollpre    = (ScrollView)findViewById(R.id.scrollpre);
            // Lets the scroll view itself take focus ahead of its children.
            scrollpre.setFocusableInTouchMode(true);
            scrollpre.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            ImageView share 	  = (ImageView)findViewById(R.id.sharear);
            share.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The share text uses the title before "?" stripping, the link, and a fixed
                    // sentence naming the app, with a store link built from this package name.
                    intent.putExtra(Intent.EXTRA_TEXT, ""+finalK_LOCAL_TITLE+" "+ finalK_LOCAL_LINK +"\n\nMantente al día con las ultimas noticias. Descarga "+lists.k_app_nombre+" https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    intent.setType("text/plain");
                    startActivity(intent);

                }
            });

        } catch (Exception ax){

        }

        // Content stays hidden behind the splash until the delayed runnable below swaps them.
        ScrollView scrollpre    = (ScrollView)findViewById(R.id.scrollpre);
        scrollpre.setVisibility(View.GONE);

        final RelativeLayout  splash    = (RelativeLayout)findViewById(R.id.splash);
        splash.setVisibility(View.VISIBLE);
        splash.setBackgroundColor(lists.k_app_color_secundary);

        // Only exactly "S" adds the banner, while evaluaBack only skips interstitials on exactly
        // "N", so any other value still allows the interstitial.
        if (lists.k_app_ads.equals("S")) {
            MuestroAds();
        }else{
            pbHeaderProgressAd.setVisibility(View.GONE);
        }

        final ScrollView scrollpre10  = (ScrollView)findViewById(R.id.scrollpre);

        // A Handler built on the main thread posts to the main looper, so the runnable can touch
        // views; it fires after 2500 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.setVisibility(View.GONE);
                scrollpre10.setVisibility(View.VISIBLE);
                return;
            }
        }, 2500);

    }

    /**
     * Adds a 300x250 banner with adaptive width getWidth(2) dp, sent to direct monetization;
     * loadAd is called before the view is attached to layoutBannerPrincipal.
     */
    public void MuestroAds() {
        pbHeaderProgressAd.setVisibility(View.GONE);

        BBAdsBanner adsBanner = new BBAdsBanner(this, lists.k_app_bbads_app_id);
        adsBanner.setAdSize(AdSize.BANNER_300x250);
        adsBanner.setTryAdaptative(true, getWidth(2));
        adsBanner.setTrafficDestination(TrafficDestination.DIRECT_MONETIZATION);
        adsBanner.loadAd();

        layoutBannerPrincipal.addView(adsBanner);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only when evaluaBack calls
        // finish; other keys get the default handling.
        if((keyCode == KeyEvent.KEYCODE_BACK)) {
            evaluaBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void evaluaBack() {

        // In the "notiSSS" branch, "nCadaCuantoFullSplash" is also zeroed, and the screen closes
        // when the ad fails to load or is clicked, not only when it is dismissed.
        if ((this.desde!=null && this.desde.equals("notiSSS"))) {

            if (!k_ya_mostre && !lists.k_app_ads.equals("N")) {
                SharedPreferences.Editor editorSplash = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editorSplash.putInt("nCadaCuantoFullSplash", 0).commit();
                // The listener is replaced before show, so the ad's callbacks close this activity
                // rather than an earlier one.
                lists.miAdInterstitial.setListener(new BBAdsInterstitial.BBAdsInterstitialListener() {
                    @Override
                    public void onInterstitialLoaded(BBAdsInterstitial bbAdsInterstitial) {

                    }

                    @Override
                    public void onInterstitialLoadFailed(BBAdsInterstitial bbAdsInterstitial, String s) {
                        finish();
                    }

                    @Override
                    public void onInterstitialShown(BBAdsInterstitial bbAdsInterstitial) {

                    }

                    @Override
                    public void onInterstitialDismissed(BBAdsInterstitial bbAdsInterstitial) {
                        finish();
                    }

                    @Override
                    public void onInterstitialClicked(BBAdsInterstitial bbAdsInterstitial) {
                        finish();
                    }
                });
                // If an ad is ready, it is shown, the counter is reset both in lists and in
                // preferences, and k_ya_mostre is set; the activity then waits for a listener
                // callback to finish. Without a ready ad, it closes at once.
                if (lists.miAdInterstitial.isLoaded()) {
                    lists.miAdInterstitial.show(this);
                    lists.nCadaCuantoFull = 0;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putInt("nCadaCuantoFull", lists.nCadaCuantoFull).commit();
                    k_ya_mostre = true;
                } else {
                    finish();
                }
            } else {
                finish();
            }

        } else {

            // Here only dismissal closes the screen; a click leaves the preview open behind the
            // ad.
            if (!k_ya_mostre && !lists.k_app_ads.equals("N")) {
                lists.miAdInterstitial.setListener(new BBAdsInterstitial.BBAdsInterstitialListener() {
                    @Override
                    public void onInterstitialLoaded(BBAdsInterstitial bbAdsInterstitial) {

                    }

                    @Override
                    public void onInterstitialLoadFailed(BBAdsInterstitial bbAdsInterstitial, String s) {

                    }

                    @Override
                    public void onInterstitialShown(BBAdsInterstitial bbAdsInterstitial) {

                    }

                    @Override
                    public void onInterstitialDismissed(BBAdsInterstitial bbAdsInterstitial) {
                        finish();
                    }

                    @Override
                    public void onInterstitialClicked(BBAdsInterstitial bbAdsInterstitial) {

                    }
                });
                if (lists.miAdInterstitial.isLoaded()) {
                    lists.miAdInterstitial.show(this);
                    lists.nCadaCuantoFull = 0;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putInt("nCadaCuantoFull", lists.nCadaCuantoFull).commit();
                    k_ya_mostre = true;
                } else {
                    finish();
                }
            } else {
                finish();
            }

        }
    }

    /**
     * Returns the screen width in dp minus padding; 1080 px at density 3.0 gives 360 - 2 = 358.
     */
    private int getWidth(int padding) {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = outMetrics.density;

        float widthPixels  =  outMetrics.widthPixels;

        return ((int)(widthPixels / density)) - padding;
    }

    public List<Object> getRecyclerViewItems() {
        // Returns the static shared list itself, not a copy.
        return this.mRecyclerViewItems;
    }

    /**
     * Recurses through nested groups; any TextView, including subclasses such as Button, whose
     * default-state color equals colorTextsPrimary or colorTextsOthers gets the matching skin
     * color, and other colors are left alone.
     */
    public void CambioColoresTextsBySkin(ViewGroup vg){

        for (int i=0; i<vg.getChildCount(); i++){
            View v = vg.getChildAt(i);
            if(v instanceof TextView){
                TextView et = (TextView)v;

                if (et.getTextColors().getDefaultColor() == getResources().getColor(R.color.colorTextsPrimary)){
                    et.setTextColor(lists.k_app_color_texts_primary);
                } else if (et.getTextColors().getDefaultColor() == getResources().getColor(R.color.colorTextsOthers)){
                    et.setTextColor(lists.k_app_color_texts_others);
                }

            } else if( v instanceof ViewGroup){
                this.CambioColoresTextsBySkin((ViewGroup)v);
            }
        }
    }

}
