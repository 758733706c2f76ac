/*
 * Shows a Google Map centered on a position passed as string extras, with the traffic layer turned
 * on, and colors its views from the static theme values on lists. When lists.k_app_ads is "S", a
 * banner is added to the layout. Back, from the key or the header icon, goes through evaluaBack,
 * which may show the shared interstitial from lists once and finishes the activity when that
 * interstitial is dismissed. onMapReady runs after onCreate, through getMapAsync, and reads the
 * coordinates that onCreate parsed.
 */
package com.beltatia.lanuevaprensa;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draravel.sdk.android.model.TrafficDestination;
import com.draravel.sdk.android.view.banner.AdSize;
import com.draravel.sdk.android.view.banner.BBAdsBanner;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitial;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    double cLat=0;
    double cLong=0;
    /**
     * Static ad-campaign fields, shared by every instance of this class.
     */
    public static String K_TIPO_PUBLI="G"; //Tipo de publicidad que se muestra
    public static String K_CARRIER;

    public static String CAMP_Ads[]=null;
    public static String CAMP_AdsBanners[]=null;
    public static String CAMP_AdsInterstitials[]=null;
    public static String CAMP_APositions[]=null;
    public static String CAMP_Positions;
    public static String CAMP_Id;
    public static String CAMP_Category;
    public static String CAMP_Network;

    public static String CAMP_TieneInterstitial;
    public static String CAMP_CantidadInterstitials;
    public static String CAMP_CantBannersDistintos;
    public static String CAMP_TipoPujaMixta;
    public static String CAMP_JsonCampaign;
    public static String CAMP_JsonAds;

    //Variable que indica si se clickeo en el banner
    boolean k_clickee=false;

    public static AdView adViewAdmobBanner;
    public RelativeLayout layoutBannerPrincipal;

    //Puede ocurrir que se apreta el boton BACK y sale el interstitial, entonces aprieta BACK otra vez y saldría dobkle interstitial
    //entonces la detecta y evita que salga otro interstitial
    public boolean k_ya_mostre=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get tracker.
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        // Set screen name.
        t.setScreenName("Trafico");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        Intent inn = getIntent();
        // Both extras must be present and numeric. A missing extra makes parseDouble throw
        // NullPointerException, and a non-numeric one throws NumberFormatException, either of
        // which ends onCreate.
        cLat = Double.parseDouble(inn.getStringExtra("cLat"));
        cLong = Double.parseDouble(inn.getStringExtra("cLong"));

        setContentView(R.layout.activity_maps);

        LinearLayout layer1 =  (LinearLayout) findViewById(R.id.widget53);
        layer1.setBackgroundColor(lists.k_app_color_primary);
        // Recolors every text view under the header whose color matches one of the two theme
        // resources.
        CambioColoresTextsBySkin(layer1);

        // Only "S" adds the banner, while evaluaBack skips the interstitial only for "N", so any
        // other value gets no banner but still tries the interstitial.
        if(lists.k_app_ads.equals("S")) {

        MuestroAds();

        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A light primary color takes the text color for the status bar, and a dark one takes
            // the primary color itself.
            if(!lists.isColorDark(lists.k_app_color_primary)) {
                window.setStatusBarColor(lists.k_app_color_texts_primary);
            }else{ window.setStatusBarColor(lists.k_app_color_primary); }
        }

        ImageView imback = (ImageView) findViewById(R.id.backdetalle);
        imback.setColorFilter(lists.k_app_color_texts_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);

        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluaBack();

            }
        });

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Loads the map asynchronously; onMapReady is called on this activity once the map is
        // usable.
        mapFragment.getMapAsync(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker at the received position and move the camera
        LatLng posicion = new LatLng(cLat, cLong);
        mMap.setTrafficEnabled(true);
        // Animates to the received position at zoom level 14.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cLat, cLong), 14));
        mMap.addMarker(new MarkerOptions().position(posicion).title("Marker in Sydney"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming the Back key with true stops the default finish, so evaluaBack alone decides
        // whether to close now or after an interstitial.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            evaluaBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes at once if the interstitial was already shown or ads are off. Otherwise it shows
     * the loaded interstitial and finishes from the dismiss callback, or finishes at once when
     * none is loaded.
     */
    public void evaluaBack() {

        //Si ya mostre el fullscreen no lo vuelvo a mostrar
        if(k_ya_mostre ||lists.k_app_ads.equals("N")) {
            finish();
        }else
        {
            // The listener on the static interstitial is replaced on each call, so dismissing it
            // finishes whichever activity called this method last.
            lists.miAdInterstitial.setListener(new BBAdsInterstitial.BBAdsInterstitialListener() {
                @Override
                public void onInterstitialLoaded(BBAdsInterstitial interstitial) {

                }

                @Override
                public void onInterstitialLoadFailed(BBAdsInterstitial interstitial, String errorMessage) {

                }

                @Override
                public void onInterstitialShown(BBAdsInterstitial interstitial) {

                }

                @Override
                public void onInterstitialClicked(BBAdsInterstitial interstitial) {

                }

                @Override
                public void onInterstitialDismissed(BBAdsInterstitial interstitial) {
                    finish();
                }
            });

            if (lists.miAdInterstitial.isLoaded()) {

                lists.miAdInterstitial.show(MapsActivity.this);
                // Saved under "nCadaCuantoFull" so the reset counter survives a restart of the
                // app.
                lists.nCadaCuantoFull = 0; //Lo pongo en 0 asi seguro tiene que esperar para volver a sacarlo
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("nCadaCuantoFull", lists.nCadaCuantoFull).commit();
                k_ya_mostre = true;
            } else {
                finish();
            }
        }
    }

    /**
     * Builds the banner with the app id from lists and adds it to layoutCuadradoPrincipal; loadAd
     * runs before the view is attached.
     */
    public void MuestroAds() {

        BBAdsBanner adBBAds = new BBAdsBanner(MapsActivity.this,lists.k_app_bbads_app_id);

        adBBAds.setAdSize(AdSize.BANNER_300x250);
        // The adaptive width is the screen width in dp minus 2.
        adBBAds.setTryAdaptative(true,getWidth(2));
        adBBAds.setTrafficDestination(TrafficDestination.DIRECT_MONETIZATION);
        adBBAds.loadAd();

        layoutBannerPrincipal = (RelativeLayout) findViewById(R.id.layoutCuadradoPrincipal);
        layoutBannerPrincipal.addView(adBBAds);

    }

    /**
     * Screen width in dp, minus the given padding, for the {@link BBAdsBanner}
     *
     * @param padding Padding in dp to subtract
     * @return Available width in dp
     */
    private int getWidth(int padding) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        // The cast truncates. For example, 1080 px at density 2.75 is 392.7 dp, which gives 392,
        // and the caller then subtracts 2 to get 390.
        int adWidth = (int) (widthPixels / density);
        int finalWidth = adWidth - padding;
        return finalWidth;
    }

    /**
     * Walks the view tree depth first. A TextView whose default color equals colorTextsPrimary or
     * colorTextsOthers takes the matching theme color; other text colors are left unchanged.
     */
    public void CambioColoresTextsBySkin(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView){

                TextView text = (TextView) child;

                // Compares only the default color of the state list, so colors set for pressed or
                // other states are ignored.
                if( text.getTextColors().getDefaultColor()==(getResources().getColor(R.color.colorTextsPrimary) )) {
                    text.setTextColor(lists.k_app_color_texts_primary);
                }else if( text.getTextColors().getDefaultColor()==(getResources().getColor(R.color.colorTextsOthers) ) ) {
                    text.setTextColor(lists.k_app_color_texts_others);
                }

            }else if (child instanceof ViewGroup){
                CambioColoresTextsBySkin((ViewGroup)child);
            }
        }
    }


}
