/*
 * Shows a weather detail screen with three parts: the current conditions passed in by the
 * launching intent, a strip of up to five upcoming three-hour slots, and a strip of up to five
 * daily forecasts. The two strips are fetched from OpenWeatherMap for coordinates kept in the
 * default shared preferences. onCreate fills the current-conditions views first. CargoHoraHora and
 * CargoPronostico then each start a worker thread that downloads raw JSON into a static string and
 * posts back to the main thread. There a LeoJson method parses the JSON into static five-element
 * arrays, and a Gestiono method copies those arrays into fixed views, or hides the section when
 * its first slot is still empty. The two downloads run independently, so either strip may appear
 * first, and ads are added only according to the lists settings.
 */
package com.beltatia.lanuevaprensa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draravel.sdk.android.model.TrafficDestination;
import com.draravel.sdk.android.view.banner.AdSize;
import com.draravel.sdk.android.view.banner.BBAdsBanner;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitial;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MuestraClima extends Activity {

    /**
     * Decoded from R.drawable.cargando and rescaled in onCreate to 70% and 56.5% of the screen
     * width; both sides come from the width alone, so the bitmap keeps the same aspect on any
     * screen.
     */
    public Bitmap bCargaGrande;
    /**
     * Screen size in pixels, read once in onCreate from the default display; only the width is
     * used, to scale bCargaGrande.
     */
    public int nCanvasW, nCanvasH;
    /**
     * Raw response bodies: WEA_Json from the daily request and WEAH_Json from the three-hour
     * request. Being static, each keeps the last body it received across activity instances, and a
     * request that throws leaves the previous value in place.
     */
    public static String WEA_Json, WEAH_Json;
    /**
     * Parsed results, five slots each, reallocated by CargoPronostico (WEA_*) and CargoHoraHora
     * (WEAH_*) before their download starts. Index i in every array of a group describes the same
     * day or slot, and the Gestiono methods test slot 0 of the day or hour array to decide whether
     * to show the section.
     */
    public static String[] WEA_Dia, WEA_Icono, WEA_MinMax, WEAH_Hora, WEAH_Icono,WEAH_Temp;
    /**
     * Coordinates kept as text and spliced directly into both request URLs; onCreate loads them
     * from preferences, with fixed defaults when the keys are absent.
     */
    public static String cLat,cLong;

    public static String K_CARRIER;

    /**
     * The container that receives the banner; assigned only inside MuestroAds, so it stays null
     * when ads are off.
     */
    public RelativeLayout layoutBannerPrincipal;

    private static final int EDIT_CONTACT = 0;
    private static final int DELETE_CONTACT = EDIT_CONTACT + 1;

    /**
     * Set once the interstitial has been shown, so any later back press in this instance finishes
     * directly instead of trying to show it again.
     */
    public boolean k_ya_mostre = false;

    private InterstitialAd interstitial;

    AdRequest adRequest;

    String idad = "", idadFull = "", page_url = "", desde = "";

    /**
     * Builds the screen in a fixed order. The layout is inflated first, because every later
     * findViewById and the skin recoloring need R.layout.detalle_clima in place. The static
     * current-conditions part is filled from the intent next, and the two background loads are
     * started last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TelephonyManager tmg = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        K_CARRIER = tmg.getNetworkOperatorName();

        // Both coordinates are read as strings and sent unchanged, so whatever text was saved
        // under cLat and cLong goes into the URLs as is.
        cLat = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cLat", "-33.447487");
        cLong = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cLong", "-70.673676");

        setContentView(R.layout.detalle_clima);

        LinearLayout lytClima = (LinearLayout) findViewById(R.id.widget53);

        // The root layout takes the primary color from lists; the text colors are adjusted right
        // after so they match it.
        lytClima.setBackgroundColor(lists.k_app_color_primary);

        // Walks the whole view tree under lytClima and swaps the two resource text colors for the
        // lists colors; it must run after setContentView because it inspects the inflated views.
        CambioColoresTextsBySkin(lytClima);

        // Setting the status bar color needs API 21. Translucency is cleared and system-bar
        // backgrounds are enabled so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // When lists.isColorDark reports the primary color is not dark, the status bar takes
            // the primary text color; otherwise it takes the primary color itself.
            if (!lists.isColorDark(lists.k_app_color_primary))
                window.setStatusBarColor( lists.k_app_color_texts_primary );
            else
                window.setStatusBarColor( lists.k_app_color_primary );
        }

        ImageView back = (ImageView) findViewById(R.id.backdetalle);

        // SRC_ATOP draws the tint only where the arrow image has pixels, so its transparent area
        // stays transparent.
        back.setColorFilter(lists.k_app_color_texts_primary, PorterDuff.Mode.SRC_ATOP);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The on-screen arrow goes through the same evaluaBack path as the hardware back
                // key, so either of them may bring up the interstitial.
                evaluaBack();
            }
        });

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        nCanvasW = displaymetrics.widthPixels ;
        nCanvasH = displaymetrics.heightPixels;

        bCargaGrande = BitmapFactory.decodeResource(getResources(), R.drawable.cargando);
        // Example: on a screen 1080 px wide the bitmap becomes 756 by 610 px, since 1080 × 0.565 =
        // 610.2 and the int cast truncates it.
        bCargaGrande = Bitmap.createScaledBitmap(bCargaGrande, (int) (nCanvasW * 0.7), (int) (nCanvasW * 0.565), true);

        // Only the exact value "S" adds the banner, while evaluaBack tests for anything other than
        // "N" before trying the interstitial, so the two tests can disagree for other values.
        if (lists.k_app_ads.equals("S"))
            MuestroAds();

        // Capturo el intent.
        Intent i = getIntent();
        // getStringExtra returns null when the extra is absent, and the split below would then
        // throw; the launcher must always send "dataclima".
        String valores = i.getStringExtra("dataclima");

        // The extra is expected as temperature;time;city;icon. For example, "18°;14:30;Ciudad;10d"
        // gives temp "18°", hora "14:30", ciudad "Ciudad" and icono "10d". Fewer than four fields
        // throws ArrayIndexOutOfBoundsException, and fields after the fourth are ignored.
        String[] separarvalores = valores.split(";");
        String temp = separarvalores[0];
        String hora = separarvalores[1];
        String ciudad = separarvalores[2];
        String icono = separarvalores[3];

        // The cast requires the Application to be an AnalyticsApplication, or it throws; the
        // tracker is shared app-wide, so the screen name set here stays on it for later hits.
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        // Set screen name.
        t.setScreenName("Clima");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Stays empty when the icon code contains none of the tested pairs, and the detail text is
        // then blank.
        String descripcion = "";

        // The checks are independent ifs run from top to bottom, so when a code contains several
        // tested pairs, the last matching check wins. For "10n" only the "10" test matches, giving
        // "lluvia"; for "09d" only "09" matches, giving "llovizna".
        if(icono.contains("01"))
            descripcion="despejado";

        if(icono.contains("02"))
            descripcion="algunas nubes";

        if(icono.contains("03"))
            descripcion="nubes dispersas";

        if(icono.contains("04"))
            descripcion="nubes rotas";

        if(icono.contains("11"))
            descripcion="tormenta";

        if(icono.contains("13"))
            descripcion="nieve";

        if(icono.contains("50"))
            descripcion="niebla";


        if(icono.contains("09"))
            descripcion="llovizna";

        if(icono.contains("10"))
            descripcion="lluvia";

        if(icono.contains("13"))
            descripcion="nieve";


        if(icono.contains("50"))
            descripcion="niebla";

        TextView detalle = (TextView) findViewById(R.id.detalle);
        detalle.setText(descripcion);

        ImageView fondo = (ImageView) findViewById(R.id.fondoclima);

        // The background is chosen by exact match on the full code, including its d or n suffix; a
        // code not listed keeps whatever image the layout gave the view.
        if(icono.equals("01d"))
        {
            fondo.setImageResource(R.drawable.a01d);
        }

        if(icono.equals("01n"))
        {
            fondo.setImageResource(R.drawable.a01n);
        }

        if(icono.equals("02d"))
        {
            fondo.setImageResource(R.drawable.a02d);
        }

        if(icono.equals("02n"))
        {
            fondo.setImageResource(R.drawable.a02n);
        }

        if(icono.equals("03d"))
        {
            fondo.setImageResource(R.drawable.a03d);
        }

        if(icono.equals("03n"))
        {
            fondo.setImageResource(R.drawable.a03n);
        }


        if(icono.equals("04d"))
        {
            fondo.setImageResource(R.drawable.a04d);
        }

        if(icono.equals("04n"))
        {
            fondo.setImageResource(R.drawable.a04n);
        }


        if(icono.equals("09d"))
        {
            fondo.setImageResource(R.drawable.a09d);
        }

        if(icono.equals("09n"))
        {
            fondo.setImageResource(R.drawable.a09n);
        }


        if(icono.equals("10d"))
        {
            fondo.setImageResource(R.drawable.a10d);
        }

        if(icono.equals("10n"))
        {
            fondo.setImageResource(R.drawable.a10n);
        }


        if(icono.equals("11d"))
        {
            fondo.setImageResource(R.drawable.a11d);
        }

        if(icono.equals("11n"))
        {
            fondo.setImageResource(R.drawable.a11n);
        }


        if(icono.equals("13d"))
        {
            fondo.setImageResource(R.drawable.a13d);
        }

        if(icono.equals("13n"))
        {
            fondo.setImageResource(R.drawable.a13n);
        }


        if(icono.equals("50n"))
        {
            fondo.setImageResource(R.drawable.a50n);
        }

        if(icono.equals("50d"))
        {
            fondo.setImageResource(R.drawable.a50d);
        }

        TextView ciu = (TextView) findViewById(R.id.ciudad);
        ciu.setText(ciudad);

        TextView tem = (TextView) findViewById(R.id.temp);
        tem.setText(temp);

        TextView hor = (TextView) findViewById(R.id.climahora2);
        // Example: a time of "14:30" is shown as "  (14:30)", with two leading spaces.
        hor.setText("  ("+hora+")");

        // Cargo la evolucion horahora.
        CargoHoraHora();

        // Both loaders return as soon as their threads start, so onCreate finishes before any
        // forecast arrives and the two sections fill in later.
        CargoPronostico();

        ScrollView sp = (ScrollView) findViewById(R.id.scrollpre);

        // Letting the scroll view take focus before its children means focus is not handed first
        // to a descendant view when the screen opens.
        sp.setFocusableInTouchMode(true);
        sp.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Resets the hour arrays and marks slot 0 empty before the download, so a failed fetch or
     * parse leaves GestionoHoraHora with an empty first slot and it hides the section. The Handler
     * is bound to the calling thread; onCreate calls this method on the main thread, so the posted
     * parse and display steps run there too, which they must because they touch views.
     */
    public void CargoHoraHora()
    {
        WEAH_Hora = new String[5];
        WEAH_Icono = new String[5];
        WEAH_Temp = new String[5];

        // Only the hour array gets empty strings, because it is the one GestionoHoraHora tests.
        for (int i=0;i<5;i++)
            WEAH_Hora[i]="";

        final Handler hdl = new Handler();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // Runs on the worker thread. It blocks on the HTTP request, within the 5000 ms
                // connection and read timeouts, and leaves the body in WEAH_Json.
                PedirHoraHoraServer();

                // Posting to hdl moves parsing and view updates back to the handler's thread; they
                // run in this order so the arrays are filled before they are displayed.
                hdl.post(new Runnable() {
                    public void run() {

                        LeoJsonHoraHoraV2();

                        GestionoHoraHora();
                    }
                });
            }
        });

        t.start(); // Start the operation.
    }


    /**
     * Copies the five hour labels, temperatures and icon codes into the fixed views diahor1..5,
     * temphor1..5 and fondoclimahor1..5. It then makes the section, its separator and its title
     * visible. If WEAH_Hora[0] is empty, no slot was accepted and the same three views are set to
     * GONE instead.
     */
    public void GestionoHoraHora()
    {
        TextView H1,H2,H3,H4,H5;

        if(!WEAH_Hora[0].isEmpty()) {

            H1 = (TextView) findViewById(R.id.diahor1);
            H1.setText(WEAH_Hora[0]);

            H2 = (TextView) findViewById(R.id.diahor2);
            H2.setText(WEAH_Hora[1]);

            H3 = (TextView) findViewById(R.id.diahor3);
            H3.setText(WEAH_Hora[2]);

            H4 = (TextView) findViewById(R.id.diahor4);
            H4.setText(WEAH_Hora[3]);

            H5 = (TextView) findViewById(R.id.diahor5);
            H5.setText(WEAH_Hora[4]);

            TextView T1,T2,T3,T4,T5;

            T1 = (TextView) findViewById(R.id.temphor1);
            T1.setText(WEAH_Temp[0]);

            T2 = (TextView) findViewById(R.id.temphor2);
            T2.setText(WEAH_Temp[1]);

            T3 = (TextView) findViewById(R.id.temphor3);
            T3.setText(WEAH_Temp[2]);

            T4 = (TextView) findViewById(R.id.temphor4);
            T4.setText(WEAH_Temp[3]);

            T5 = (TextView) findViewById(R.id.temphor5);
            T5.setText(WEAH_Temp[4]);

            ImageView IH1 = (ImageView) findViewById(R.id.fondoclimahor1);

            // Each icon code maps one to one onto a drawable with an 'a' prefix, e.g. "04n" to
            // R.drawable.a04n; an unlisted code leaves the view's current image. The same mapping
            // is repeated for IH2 to IH5 below.
            if(WEAH_Icono[0].equals("01d"))
                IH1.setImageResource(R.drawable.a01d);

            if(WEAH_Icono[0].equals("01n"))
                IH1.setImageResource(R.drawable.a01n);

            if(WEAH_Icono[0].equals("02d"))
                IH1.setImageResource(R.drawable.a02d);

            if(WEAH_Icono[0].equals("02n"))
                IH1.setImageResource(R.drawable.a02n);

            if(WEAH_Icono[0].equals("03d"))
                IH1.setImageResource(R.drawable.a03d);

            if(WEAH_Icono[0].equals("03n"))
                IH1.setImageResource(R.drawable.a03n);

            if(WEAH_Icono[0].equals("04d"))
                IH1.setImageResource(R.drawable.a04d);

            if(WEAH_Icono[0].equals("04n"))
                IH1.setImageResource(R.drawable.a04n);

            if(WEAH_Icono[0].equals("09d"))
                IH1.setImageResource(R.drawable.a09d);

            if(WEAH_Icono[0].equals("09n"))
                IH1.setImageResource(R.drawable.a09n);

            if(WEAH_Icono[0].equals("10d"))
                IH1.setImageResource(R.drawable.a10d);

            if(WEAH_Icono[0].equals("10n"))
                IH1.setImageResource(R.drawable.a10n);

            if(WEAH_Icono[0].equals("11d"))
                IH1.setImageResource(R.drawable.a11d);

            if(WEAH_Icono[0].equals("11n"))
                IH1.setImageResource(R.drawable.a11n);

            if(WEAH_Icono[0].equals("13d"))
                IH1.setImageResource(R.drawable.a13d);

            if(WEAH_Icono[0].equals("13n"))
                IH1.setImageResource(R.drawable.a13n);

            if(WEAH_Icono[0].equals("50n"))
                IH1.setImageResource(R.drawable.a50n);

            if(WEAH_Icono[0].equals("50d"))
                IH1.setImageResource(R.drawable.a50d);




            ImageView IH2 = (ImageView) findViewById(R.id.fondoclimahor2);


            if(WEAH_Icono[1].equals("01d"))
                IH2.setImageResource(R.drawable.a01d);

            if(WEAH_Icono[1].equals("01n"))
                IH2.setImageResource(R.drawable.a01n);

            if(WEAH_Icono[1].equals("02d"))
                IH2.setImageResource(R.drawable.a02d);

            if(WEAH_Icono[1].equals("02n"))
                IH2.setImageResource(R.drawable.a02n);

            if(WEAH_Icono[1].equals("03d"))
                IH2.setImageResource(R.drawable.a03d);

            if(WEAH_Icono[1].equals("03n"))
                IH2.setImageResource(R.drawable.a03n);

            if(WEAH_Icono[1].equals("04d"))
                IH2.setImageResource(R.drawable.a04d);

            if(WEAH_Icono[1].equals("04n"))
                IH2.setImageResource(R.drawable.a04n);

            if(WEAH_Icono[1].equals("09d"))
                IH2.setImageResource(R.drawable.a09d);

            if(WEAH_Icono[1].equals("09n"))
                IH2.setImageResource(R.drawable.a09n);

            if(WEAH_Icono[1].equals("10d"))
                IH2.setImageResource(R.drawable.a10d);

            if(WEAH_Icono[1].equals("10n"))
                IH2.setImageResource(R.drawable.a10n);

            if(WEAH_Icono[1].equals("11d"))
                IH2.setImageResource(R.drawable.a11d);

            if(WEAH_Icono[1].equals("11n"))
                IH2.setImageResource(R.drawable.a11n);

            if(WEAH_Icono[1].equals("13d"))
                IH2.setImageResource(R.drawable.a13d);

            if(WEAH_Icono[1].equals("13n"))
                IH2.setImageResource(R.drawable.a13n);

            if(WEAH_Icono[1].equals("50n"))
                IH2.setImageResource(R.drawable.a50n);

            if(WEAH_Icono[1].equals("50d"))
                IH2.setImageResource(R.drawable.a50d);



            ImageView IH3 = (ImageView) findViewById(R.id.fondoclimahor3);


            if(WEAH_Icono[2].equals("01d"))
                IH3.setImageResource(R.drawable.a01d);

            if(WEAH_Icono[2].equals("01n"))
                IH3.setImageResource(R.drawable.a01n);

            if(WEAH_Icono[2].equals("02d"))
                IH3.setImageResource(R.drawable.a02d);

            if(WEAH_Icono[2].equals("02n"))
                IH3.setImageResource(R.drawable.a02n);

            if(WEAH_Icono[2].equals("03d"))
                IH3.setImageResource(R.drawable.a03d);

            if(WEAH_Icono[2].equals("03n"))
                IH3.setImageResource(R.drawable.a03n);

            if(WEAH_Icono[2].equals("04d"))
                IH3.setImageResource(R.drawable.a04d);

            if(WEAH_Icono[2].equals("04n"))
                IH3.setImageResource(R.drawable.a04n);

            if(WEAH_Icono[2].equals("09d"))
                IH3.setImageResource(R.drawable.a09d);

            if(WEAH_Icono[2].equals("09n"))
                IH3.setImageResource(R.drawable.a09n);

            if(WEAH_Icono[2].equals("10d"))
                IH3.setImageResource(R.drawable.a10d);

            if(WEAH_Icono[2].equals("10n"))
                IH3.setImageResource(R.drawable.a10n);

            if(WEAH_Icono[2].equals("11d"))
                IH3.setImageResource(R.drawable.a11d);

            if(WEAH_Icono[2].equals("11n"))
                IH3.setImageResource(R.drawable.a11n);

            if(WEAH_Icono[2].equals("13d"))
                IH3.setImageResource(R.drawable.a13d);

            if(WEAH_Icono[2].equals("13n"))
                IH3.setImageResource(R.drawable.a13n);

            if(WEAH_Icono[2].equals("50n"))
                IH3.setImageResource(R.drawable.a50n);

            if(WEAH_Icono[2].equals("50d"))
                IH3.setImageResource(R.drawable.a50d);



            ImageView IH4 = (ImageView) findViewById(R.id.fondoclimahor4);


            if(WEAH_Icono[3].equals("01d"))
                IH4.setImageResource(R.drawable.a01d);

            if(WEAH_Icono[3].equals("01n"))
                IH4.setImageResource(R.drawable.a01n);

            if(WEAH_Icono[3].equals("02d"))
                IH4.setImageResource(R.drawable.a02d);

            if(WEAH_Icono[3].equals("02n"))
                IH4.setImageResource(R.drawable.a02n);

            if(WEAH_Icono[3].equals("03d"))
                IH4.setImageResource(R.drawable.a03d);

            if(WEAH_Icono[3].equals("03n"))
                IH4.setImageResource(R.drawable.a03n);

            if(WEAH_Icono[3].equals("04d"))
                IH4.setImageResource(R.drawable.a04d);

            if(WEAH_Icono[3].equals("04n"))
                IH4.setImageResource(R.drawable.a04n);

            if(WEAH_Icono[3].equals("09d"))
                IH4.setImageResource(R.drawable.a09d);

            if(WEAH_Icono[3].equals("09n"))
                IH4.setImageResource(R.drawable.a09n);

            if(WEAH_Icono[3].equals("10d"))
                IH4.setImageResource(R.drawable.a10d);

            if(WEAH_Icono[3].equals("10n"))
                IH4.setImageResource(R.drawable.a10n);

            if(WEAH_Icono[3].equals("11d"))
                IH4.setImageResource(R.drawable.a11d);

            if(WEAH_Icono[3].equals("11n"))
                IH4.setImageResource(R.drawable.a11n);

            if(WEAH_Icono[3].equals("13d"))
                IH4.setImageResource(R.drawable.a13d);

            if(WEAH_Icono[3].equals("13n"))
                IH4.setImageResource(R.drawable.a13n);

            if(WEAH_Icono[3].equals("50n"))
                IH4.setImageResource(R.drawable.a50n);

            if(WEAH_Icono[3].equals("50d"))
                IH4.setImageResource(R.drawable.a50d);


            ImageView IH5 = (ImageView) findViewById(R.id.fondoclimahor5);


            if(WEAH_Icono[4].equals("01d"))
                IH5.setImageResource(R.drawable.a01d);

            if(WEAH_Icono[4].equals("01n"))
                IH5.setImageResource(R.drawable.a01n);

            if(WEAH_Icono[4].equals("02d"))
                IH5.setImageResource(R.drawable.a02d);

            if(WEAH_Icono[4].equals("02n"))
                IH5.setImageResource(R.drawable.a02n);

            if(WEAH_Icono[4].equals("03d"))
                IH5.setImageResource(R.drawable.a03d);

            if(WEAH_Icono[4].equals("03n"))
                IH5.setImageResource(R.drawable.a03n);

            if(WEAH_Icono[4].equals("04d"))
                IH5.setImageResource(R.drawable.a04d);

            if(WEAH_Icono[4].equals("04n"))
                IH5.setImageResource(R.drawable.a04n);

            if(WEAH_Icono[4].equals("09d"))
                IH5.setImageResource(R.drawable.a09d);

            if(WEAH_Icono[4].equals("09n"))
                IH5.setImageResource(R.drawable.a09n);

            if(WEAH_Icono[4].equals("10d"))
                IH5.setImageResource(R.drawable.a10d);

            if(WEAH_Icono[4].equals("10n"))
                IH5.setImageResource(R.drawable.a10n);

            if(WEAH_Icono[4].equals("11d"))
                IH5.setImageResource(R.drawable.a11d);

            if(WEAH_Icono[4].equals("11n"))
                IH5.setImageResource(R.drawable.a11n);

            if(WEAH_Icono[4].equals("13d"))
                IH5.setImageResource(R.drawable.a13d);

            if(WEAH_Icono[4].equals("13n"))
                IH5.setImageResource(R.drawable.a13n);

            if(WEAH_Icono[4].equals("50n"))
                IH5.setImageResource(R.drawable.a50n);

            if(WEAH_Icono[4].equals("50d"))
                IH5.setImageResource(R.drawable.a50d);

            // The grid, its separator and its title are switched together, so the section is
            // either fully visible or fully gone.
            LinearLayout CA = (LinearLayout) findViewById(R.id.horahora);
            CA.setVisibility(View.VISIBLE);

            LinearLayout CS = (LinearLayout) findViewById(R.id.separadorhorahora);
            CS.setVisibility(View.VISIBLE);

            TextView TI = (TextView) findViewById(R.id.tithorahora);
            TI.setVisibility(View.VISIBLE);

        }
        else
        {
            // Reached when the download or parse failed before any slot was stored, or when no
            // slot passed the time filter.
            LinearLayout CA = (LinearLayout) findViewById(R.id.horahora);
            CA.setVisibility(View.GONE);

            LinearLayout CS = (LinearLayout) findViewById(R.id.separadorhorahora);
            CS.setVisibility(View.GONE);

            TextView TI = (TextView) findViewById(R.id.tithorahora);
            TI.setVisibility(View.GONE);
        }

    }


    /**
     * Parses the three-hour forecast in WEAH_Json. For each entry of "list" it rounds main.temp,
     * takes the first weather icon and reads the UTC dt_txt. An entry is kept only if its time is
     * no earlier than two hours before now. Kept entries fill the arrays in list order from index
     * 0, and any parse error, such as a missing key, stops the loop with the entries stored so far
     * left in place.
     */
    public void LeoJsonHoraHoraV2() {

        int NroDia=0;

        try {

            JSONObject jsonRootObject = new JSONObject(WEAH_Json);

            JSONArray jsonArray = (JSONArray) jsonRootObject.get("list");  // reading the contents.

            // One formatter serves both for today and for parsing dt_txt; its zone is switched to
            // UTC below, before any parse happens.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = Calendar.getInstance().getTime();
            String today = sdf.format(date);
            // The server's "dt_txt" is in UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            for (int m = 0; m < jsonArray.length(); m++) {
                JSONObject nodo = jsonArray.getJSONObject(m);
                JSONObject objmain = (JSONObject) nodo.get("main");

                String t = objmain.getString("temp");

                // Double.parseDouble accepts the server's decimal text, and round then maps e.g.
                // 17.5 to 18 and -0.4 to 0, shown as "18°" and "0°".
                final double t_d = Double.parseDouble(t);
                int t_f = round(t_d);

                String letras_temp = Integer.toString(t_f) + "°";

                // The temperature is written before the time filter, so a skipped entry's value is
                // overwritten by the next entry and only kept entries retain theirs. After five
                // entries are kept, the next write to index 5 throws
                // ArrayIndexOutOfBoundsException, the catch absorbs it, and so at most five slots
                // are filled.
                WEAH_Temp[NroDia] = letras_temp;

                JSONArray weatherA = (JSONArray) nodo.get("weather");
                // Only the first element of the weather array supplies the icon; an entry with an
                // empty weather array throws and ends the parsing.
                String icono = weatherA.getJSONObject(0).getString("icon");

                String dt_texto = nodo.getString("dt_txt");
                // Parsing as UTC turns dt_txt into an absolute instant, so it can be compared
                // directly with the device clock below.
                Date fecha_server = sdf.parse(dt_texto);

                Date currentTime = new Date();

                // Resto 2 Horas.

                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                // The two-hour margin lets the current three-hour slot pass the comparison
                // instead of being dropped as soon as it starts.
                cal.add(Calendar.HOUR, -2);
                Date fechac = cal.getTime();

                Log.d("horahora ", "horahora "+fechac + " >= " + fecha_server);

                // Example: at local 13:30 the threshold fechac is 11:30, so a slot at 12:00 local
                // passes (12:00 >= 11:30) while one at 09:00 is skipped. A slot exactly at the
                // threshold also passes.
                if (fecha_server.compareTo(fechac) >= 0) {

                    // The slot's local "HH:mm"; "15:00" is turned into "3 pm" below.
                    String hor = new SimpleDateFormat("HH:mm").format(fecha_server);

                    // The replacements turn the eight three-hour marks into 12-hour labels, e.g.
                    // "21:00" becomes "9 pm". A local time that is not one of these marks, as in a
                    // zone whose offset is not a multiple of three hours, stays in "HH:mm" form,
                    // such as "13:00".
                    hor = hor.replace("00:00", "12 am");
                    hor = hor.replace("03:00", "3 am");
                    hor = hor.replace("06:00", "6 am");
                    hor = hor.replace("09:00", "9 am");
                    hor = hor.replace("12:00", "12 pm");
                    hor = hor.replace("15:00", "3 pm");
                    hor = hor.replace("18:00", "6 pm");
                    hor = hor.replace("21:00", "9 pm");
                    hor = hor.replace("24:00", "12 am");

                    // Hour, icon and the temperature written above all share index NroDia, and
                    // incrementing NroDia only here keeps the three aligned.
                    WEAH_Hora[NroDia] = hor;

                    WEAH_Icono[NroDia] = icono;
                    NroDia++;
                }
            }

        } catch (Exception e) {

            // Failures are only printed; GestionoHoraHora still runs afterwards and shows whatever
            // was stored.
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as CargoHoraHora for the daily forecast. It clears WEA_Dia so that
     * an empty first slot means no data, fetches on a worker thread, then parses and displays on
     * the handler's thread. It shares nothing with the hourly load except the coordinates, so the
     * two can finish in either order.
     */
    public void CargoPronostico()
    {
        WEA_Dia = new String[5];
        WEA_Icono = new String[5];
        WEA_MinMax = new String[5];

        for (int i=0;i<5;i++)
            WEA_Dia[i]="";

        final Handler hdl = new Handler();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                PedirPronosticoServer();

                hdl.post(new Runnable() {
                    public void run() {

                        LeoJsonPronosticoV2();

                        GestionoPronostico();

                    }
                });
            }
        });

        t.start(); // Start the operation.
    }

    /**
     * Daily counterpart of GestionoHoraHora. Day labels go to diapro1..5, "min° / max°" texts to
     * temppro1..5 and icons to fondoclima1..5. The pronostico section, its separator and its title
     * become visible, and an empty WEA_Dia[0] hides all three instead.
     */
    public void GestionoPronostico()
    {
        TextView D1,D2,D3,D4,D5;

        if(!WEA_Dia[0].isEmpty()) {

            D1 = (TextView) findViewById(R.id.diapro1);
            D1.setText(WEA_Dia[0]);

            D2 = (TextView) findViewById(R.id.diapro2);
            D2.setText(WEA_Dia[1]);

            D3 = (TextView) findViewById(R.id.diapro3);
            D3.setText(WEA_Dia[2]);

            D4 = (TextView) findViewById(R.id.diapro4);
            D4.setText(WEA_Dia[3]);

            D5 = (TextView) findViewById(R.id.diapro5);
            D5.setText(WEA_Dia[4]);

            TextView T1, T2, T3, T4, T5;

            T1 = (TextView) findViewById(R.id.temppro1);
            T1.setText(WEA_MinMax[0]);

            T2 = (TextView) findViewById(R.id.temppro2);
            T2.setText(WEA_MinMax[1]);

            T3 = (TextView) findViewById(R.id.temppro3);
            T3.setText(WEA_MinMax[2]);

            T4 = (TextView) findViewById(R.id.temppro4);
            T4.setText(WEA_MinMax[3]);

            T5 = (TextView) findViewById(R.id.temppro5);
            T5.setText(WEA_MinMax[4]);

            ImageView ID1 = (ImageView) findViewById(R.id.fondoclima1);

            // Uses the same code-to-drawable mapping as the hourly icons, repeated for ID2 to ID5
            // below.
            if (WEA_Icono[0].equals("01d"))
                ID1.setImageResource(R.drawable.a01d);

            if (WEA_Icono[0].equals("01n"))
                ID1.setImageResource(R.drawable.a01n);

            if (WEA_Icono[0].equals("02d"))
                ID1.setImageResource(R.drawable.a02d);

            if (WEA_Icono[0].equals("02n"))
                ID1.setImageResource(R.drawable.a02n);

            if (WEA_Icono[0].equals("03d"))
                ID1.setImageResource(R.drawable.a03d);

            if (WEA_Icono[0].equals("03n"))
                ID1.setImageResource(R.drawable.a03n);

            if (WEA_Icono[0].equals("04d"))
                ID1.setImageResource(R.drawable.a04d);

            if (WEA_Icono[0].equals("04n"))
                ID1.setImageResource(R.drawable.a04n);

            if (WEA_Icono[0].equals("09d"))
                ID1.setImageResource(R.drawable.a09d);

            if (WEA_Icono[0].equals("09n"))
                ID1.setImageResource(R.drawable.a09n);

            if (WEA_Icono[0].equals("10d"))
                ID1.setImageResource(R.drawable.a10d);

            if (WEA_Icono[0].equals("10n"))
                ID1.setImageResource(R.drawable.a10n);

            if (WEA_Icono[0].equals("11d"))
                ID1.setImageResource(R.drawable.a11d);

            if (WEA_Icono[0].equals("11n"))
                ID1.setImageResource(R.drawable.a11n);

            if (WEA_Icono[0].equals("13d"))
                ID1.setImageResource(R.drawable.a13d);

            if (WEA_Icono[0].equals("13n"))
                ID1.setImageResource(R.drawable.a13n);

            if (WEA_Icono[0].equals("50n"))
                ID1.setImageResource(R.drawable.a50n);

            if (WEA_Icono[0].equals("50d"))
                ID1.setImageResource(R.drawable.a50d);


            ImageView ID2 = (ImageView) findViewById(R.id.fondoclima2);


            if (WEA_Icono[1].equals("01d"))
                ID2.setImageResource(R.drawable.a01d);

            if (WEA_Icono[1].equals("01n"))
                ID2.setImageResource(R.drawable.a01n);

            if (WEA_Icono[1].equals("02d"))
                ID2.setImageResource(R.drawable.a02d);

            if (WEA_Icono[1].equals("02n"))
                ID2.setImageResource(R.drawable.a02n);

            if (WEA_Icono[1].equals("03d"))
                ID2.setImageResource(R.drawable.a03d);

            if (WEA_Icono[1].equals("03n"))
                ID2.setImageResource(R.drawable.a03n);

            if (WEA_Icono[1].equals("04d"))
                ID2.setImageResource(R.drawable.a04d);

            if (WEA_Icono[1].equals("04n"))
                ID2.setImageResource(R.drawable.a04n);

            if (WEA_Icono[1].equals("09d"))
                ID2.setImageResource(R.drawable.a09d);

            if (WEA_Icono[1].equals("09n"))
                ID2.setImageResource(R.drawable.a09n);

            if (WEA_Icono[1].equals("10d"))
                ID2.setImageResource(R.drawable.a10d);

            if (WEA_Icono[1].equals("10n"))
                ID2.setImageResource(R.drawable.a10n);

            if (WEA_Icono[1].equals("11d"))
                ID2.setImageResource(R.drawable.a11d);

            if (WEA_Icono[1].equals("11n"))
                ID2.setImageResource(R.drawable.a11n);

            if (WEA_Icono[1].equals("13d"))
                ID2.setImageResource(R.drawable.a13d);

            if (WEA_Icono[1].equals("13n"))
                ID2.setImageResource(R.drawable.a13n);

            if (WEA_Icono[1].equals("50n"))
                ID2.setImageResource(R.drawable.a50n);

            if (WEA_Icono[1].equals("50d"))
                ID2.setImageResource(R.drawable.a50d);


            ImageView ID3 = (ImageView) findViewById(R.id.fondoclima3);


            if (WEA_Icono[2].equals("01d"))
                ID3.setImageResource(R.drawable.a01d);

            if (WEA_Icono[2].equals("01n"))
                ID3.setImageResource(R.drawable.a01n);

            if (WEA_Icono[2].equals("02d"))
                ID3.setImageResource(R.drawable.a02d);

            if (WEA_Icono[2].equals("02n"))
                ID3.setImageResource(R.drawable.a02n);

            if (WEA_Icono[2].equals("03d"))
                ID3.setImageResource(R.drawable.a03d);

            if (WEA_Icono[2].equals("03n"))
                ID3.setImageResource(R.drawable.a03n);

            if (WEA_Icono[2].equals("04d"))
                ID3.setImageResource(R.drawable.a04d);

            if (WEA_Icono[2].equals("04n"))
                ID3.setImageResource(R.drawable.a04n);

            if (WEA_Icono[2].equals("09d"))
                ID3.setImageResource(R.drawable.a09d);

            if (WEA_Icono[2].equals("09n"))
                ID3.setImageResource(R.drawable.a09n);

            if (WEA_Icono[2].equals("10d"))
                ID3.setImageResource(R.drawable.a10d);

            if (WEA_Icono[2].equals("10n"))
                ID3.setImageResource(R.drawable.a10n);

            if (WEA_Icono[2].equals("11d"))
                ID3.setImageResource(R.drawable.a11d);

            if (WEA_Icono[2].equals("11n"))
                ID3.setImageResource(R.drawable.a11n);

            if (WEA_Icono[2].equals("13d"))
                ID3.setImageResource(R.drawable.a13d);

            if (WEA_Icono[2].equals("13n"))
                ID3.setImageResource(R.drawable.a13n);

            if (WEA_Icono[2].equals("50n"))
                ID3.setImageResource(R.drawable.a50n);

            if (WEA_Icono[2].equals("50d"))
                ID3.setImageResource(R.drawable.a50d);


            ImageView ID4 = (ImageView) findViewById(R.id.fondoclima4);


            if (WEA_Icono[3].equals("01d"))
                ID4.setImageResource(R.drawable.a01d);

            if (WEA_Icono[3].equals("01n"))
                ID4.setImageResource(R.drawable.a01n);

            if (WEA_Icono[3].equals("02d"))
                ID4.setImageResource(R.drawable.a02d);

            if (WEA_Icono[3].equals("02n"))
                ID4.setImageResource(R.drawable.a02n);

            if (WEA_Icono[3].equals("03d"))
                ID4.setImageResource(R.drawable.a03d);

            if (WEA_Icono[3].equals("03n"))
                ID4.setImageResource(R.drawable.a03n);

            if (WEA_Icono[3].equals("04d"))
                ID4.setImageResource(R.drawable.a04d);

            if (WEA_Icono[3].equals("04n"))
                ID4.setImageResource(R.drawable.a04n);

            if (WEA_Icono[3].equals("09d"))
                ID4.setImageResource(R.drawable.a09d);

            if (WEA_Icono[3].equals("09n"))
                ID4.setImageResource(R.drawable.a09n);

            if (WEA_Icono[3].equals("10d"))
                ID4.setImageResource(R.drawable.a10d);

            if (WEA_Icono[3].equals("10n"))
                ID4.setImageResource(R.drawable.a10n);

            if (WEA_Icono[3].equals("11d"))
                ID4.setImageResource(R.drawable.a11d);

            if (WEA_Icono[3].equals("11n"))
                ID4.setImageResource(R.drawable.a11n);

            if (WEA_Icono[3].equals("13d"))
                ID4.setImageResource(R.drawable.a13d);

            if (WEA_Icono[3].equals("13n"))
                ID4.setImageResource(R.drawable.a13n);

            if (WEA_Icono[3].equals("50n"))
                ID4.setImageResource(R.drawable.a50n);

            if (WEA_Icono[3].equals("50d"))
                ID4.setImageResource(R.drawable.a50d);


            ImageView ID5 = (ImageView) findViewById(R.id.fondoclima5);


            if (WEA_Icono[4].equals("01d"))
                ID5.setImageResource(R.drawable.a01d);

            if (WEA_Icono[4].equals("01n"))
                ID5.setImageResource(R.drawable.a01n);

            if (WEA_Icono[4].equals("02d"))
                ID5.setImageResource(R.drawable.a02d);

            if (WEA_Icono[4].equals("02n"))
                ID5.setImageResource(R.drawable.a02n);

            if (WEA_Icono[4].equals("03d"))
                ID5.setImageResource(R.drawable.a03d);

            if (WEA_Icono[4].equals("03n"))
                ID5.setImageResource(R.drawable.a03n);

            if (WEA_Icono[4].equals("04d"))
                ID5.setImageResource(R.drawable.a04d);

            if (WEA_Icono[4].equals("04n"))
                ID5.setImageResource(R.drawable.a04n);

            if (WEA_Icono[4].equals("09d"))
                ID5.setImageResource(R.drawable.a09d);

            if (WEA_Icono[4].equals("09n"))
                ID5.setImageResource(R.drawable.a09n);

            if (WEA_Icono[4].equals("10d"))
                ID5.setImageResource(R.drawable.a10d);

            if (WEA_Icono[4].equals("10n"))
                ID5.setImageResource(R.drawable.a10n);

            if (WEA_Icono[4].equals("11d"))
                ID5.setImageResource(R.drawable.a11d);

            if (WEA_Icono[4].equals("11n"))
                ID5.setImageResource(R.drawable.a11n);

            if (WEA_Icono[4].equals("13d"))
                ID5.setImageResource(R.drawable.a13d);

            if (WEA_Icono[4].equals("13n"))
                ID5.setImageResource(R.drawable.a13n);

            if (WEA_Icono[4].equals("50n"))
                ID5.setImageResource(R.drawable.a50n);

            if (WEA_Icono[4].equals("50d"))
                ID5.setImageResource(R.drawable.a50d);

            LinearLayout PR = (LinearLayout) findViewById(R.id.pronostico);
            PR.setVisibility(View.VISIBLE);

            LinearLayout PS = (LinearLayout) findViewById(R.id.separadorpronostico);
            PS.setVisibility(View.VISIBLE);

            TextView TP = (TextView) findViewById(R.id.titpronostico);
            TP.setVisibility(View.VISIBLE);

        }
        else
        {
            LinearLayout CA = (LinearLayout) findViewById(R.id.pronostico);
            CA.setVisibility(View.GONE);

            LinearLayout CS = (LinearLayout) findViewById(R.id.separadorpronostico);
            CS.setVisibility(View.GONE);

            TextView TI = (TextView) findViewById(R.id.titpronostico);
            TI.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the daily forecast in WEA_Json. Each entry of "list" gives a rounded temp.min and
     * temp.max, the first weather icon and a time dt in seconds, from which a three-letter weekday
     * label is built. That label is replaced by "hoy" when the entry falls on the device's current
     * local date. Entries are stored in list order without filtering, and, as in the hourly
     * parser, a sixth entry throws on index 5 so the catch ends the loop with five stored.
     */
    public void LeoJsonPronosticoV2() {

        int NroDia=0;

        try {

            JSONObject jsonRootObject = new JSONObject(WEA_Json);

            JSONArray jsonArray = (JSONArray) jsonRootObject.get("list");  // reading the contents.

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = Calendar.getInstance().getTime();
            // today is a plain local yyyy-MM-dd date, which is the same shape as the first ten
            // characters of fecha, so the two can be compared as strings.
            String today = sdf.format(date);

            for (int m = 0; m < jsonArray.length(); m++) {
                JSONObject nodo = jsonArray.getJSONObject(m);
                JSONObject objmain = (JSONObject) nodo.get("temp");

                String tmn = objmain.getString("min");
                String tmx = objmain.getString("max");

                final double tmin_d = Double.parseDouble(tmn);
                final double tmax_d = Double.parseDouble(tmx);

                int tmin_f = round(tmin_d);
                int tmax_f = round(tmax_d);

                // Example: a min of 11.6 and a max of 20.2 give "12° / 20°".
                String letras_temp = Integer.toString(tmin_f) + "° / " + Integer.toString(tmax_f) + "°";

                WEA_MinMax[NroDia]=letras_temp;

                JSONArray weatherA = (JSONArray) nodo.get("weather");
                String icono = weatherA.getJSONObject(0).getString("icon");

                // dt counts seconds, and multiplying by 1000L converts it to the milliseconds that
                // Date expects while keeping the product a long.
                Long dt = Long.valueOf(nodo.getString("dt"));

                Date d = new Date(dt* 1000L);

                // Reassigning sdf does not affect today, which was already formatted. fecha uses
                // the default zone, so its first ten characters are the local calendar date of dt.
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                String fecha = sdf.format(d);

                // DameDiaDeSemana reads only the leading date part of fecha and returns the full
                // weekday name in the default locale; the first three characters become the label,
                // so its language follows the device.
                String dsemana = DameDiaDeSemana(fecha).substring(0,3);

                WEA_Dia[NroDia] = dsemana;

                if(fecha.substring(0,10).equals(today)) {
                    WEA_Dia[NroDia] = "hoy";
                }

                WEA_Icono[NroDia] = icono;

                Log.d("pronostico ", "pronostico "+WEA_MinMax[NroDia] + " " + WEA_Icono[NroDia] + " " + WEA_Dia[NroDia]);

                NroDia++;

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds a five-day summary from three-hour entries (main.temp_min, main.temp_max and dt_txt)
     * instead of from daily entries. It tracks a minimum and a maximum per day by grouping
     * consecutive entries on their date prefix. Each day's label and icon come from the entry
     * whose dt_txt contains 12:00:00, and the results go into the same WEA_* arrays that
     * LeoJsonPronosticoV2 fills.
     */
    public void LeoJsonPronostico() {

        try {

            JSONObject jsonRootObject = new JSONObject(WEA_Json);

            JSONArray jsonArray = (JSONArray) jsonRootObject.get("list");  // reading the contents.


            double tmn[] = new double[5];
            double tmx[] = new double[5];

            for(int i=0;i<5;i++)
            {
                // 100 and -100 act as starting bounds, so the first reading strictly between them
                // replaces both the minimum and the maximum of that slot.
                tmn[i]=100;
                tmx[i]=-100;
            }

            // Stays false until the first entry whose date differs from today; that first change
            // only records the new date, and each later change advances NroDia.
            boolean primera_vez = false;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = Calendar.getInstance().getTime();
            String today = sdf.format(date);

            int NroDia=0;
            int NroPronostico=0;

            for (int m = 0; m < jsonArray.length(); m++) {
                JSONObject nodo = jsonArray.getJSONObject(m);
                JSONObject objmain = (JSONObject) nodo.get("main");

                String tmin = objmain.getString("temp_min");
                String tmax = objmain.getString("temp_max");

                JSONArray weatherA = (JSONArray) nodo.get("weather");
                String icono = weatherA.getJSONObject(0).getString("icon");

                String rep = nodo.getString("dt_txt");

                if(rep.substring(0,10).equals(today))
                {

                    final double tmin_d = Double.parseDouble(tmin);
                    Log.d("pronostico ", "pronostico "+NroDia);
                    if(tmin_d<tmn[NroDia])
                        tmn[NroDia]=tmin_d;

                    final double tmax_d = Double.parseDouble(tmax);
                    if(tmax_d>tmx[NroDia])
                        tmx[NroDia]=tmax_d;

                } else
                {
                    if(primera_vez)
                    {
                        // NroDia stops at 4 so it always indexes within the five-slot arrays; any
                        // days past the fifth keep feeding slot 4.
                        if(NroDia<4)
                            NroDia++;
                    }

                    today = rep.substring(0,10);
                    primera_vez=true;
                }

                // The midday entry of each date supplies its weekday label and icon; NroPronostico
                // counts these separately from NroDia.
                if(rep.contains("12:00:00"))
                {
                    String fecha = rep;
                    String dsemana = DameDiaDeSemana(fecha).substring(0,3);

                    WEA_Dia[NroPronostico]=dsemana;
                    WEA_Icono[NroPronostico]=icono;
                    NroPronostico++;
                }
            }

            // Rounding happens after the loop because a day's min and max are final only once
            // every entry has been seen.
            for(int i=0;i<5;i++)
            {
                double d =tmn[i];
                double e =tmx[i];

                int tt1 = round(d);
                int tt2 = round(e);

                String letras_temp = Integer.toString(tt1)+"° / "+Integer.toString(tt2)+"°";
                WEA_MinMax[i]=letras_temp;

                Log.d("pronostico ", "pronostico "+WEA_MinMax[i] + " " + WEA_Icono[i] + " " + WEA_Dia[i]);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    //estamos redondeando
    private int round(double n) {
        // Rounds half away from zero by working on the absolute value: 2.5 gives 3, -2.5 gives -3,
        // -2.4 gives -2, and 2.49 gives 2. For -0.4 the result is -0, which as an int is plain 0,
        // so no "-0°" label appears.
        double abs = Math.abs(n);
        int entero = (int) abs;
        if (abs - entero < 0.5)
            return n < 0 ? -entero : entero;
        else
            return n < 0 ? -(entero + 1) : entero + 1;
    }

    /**
     * Parses the leading yyyy-MM-dd of the text (SimpleDateFormat.parse ignores anything after it)
     * and formats it with pattern EEEE, the full weekday name in the default locale. Returns an
     * empty string when the text does not start with a parsable date.
     */
    public String DameDiaDeSemana(String texto)
    {
        String nameOfDay = "";

        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");

        Date fecha = null;
        try {
            fecha = formatoDelTexto.parse(texto);

            SimpleDateFormat formatoDeFecha = new SimpleDateFormat("EEEE");

            nameOfDay = formatoDeFecha.format(fecha);

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return nameOfDay;
    }



    /**
     * Blocking GET of the daily forecast with units=metric, so temperatures come back in Celsius;
     * it must run off the main thread, as CargoPronostico does. The body is stored in WEA_Json
     * whatever the HTTP status, and on any exception, such as a timeout or no network, WEA_Json
     * keeps its previous value.
     */
    public void PedirPronosticoServer()
    {

        String pagin = "http://api.openweathermap.org/data/2.5/forecast/daily?lat="+cLat+"&lon="+cLong+"&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric";

        try
        {

            HttpClient cliente = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(pagin);

            HttpParams parameters = new BasicHttpParams();
            // Both limits are 5000 ms: one for opening the connection and one for the wait between
            // incoming data, so a slow but steady response can take longer than five seconds in
            // total.
            int timeoutSocket = 5000;
            int timeoutConnection = 5000;
            HttpConnectionParams.setSoTimeout(parameters, timeoutSocket);
            HttpConnectionParams.setConnectionTimeout(parameters, timeoutConnection);
            getRequest.setParams(parameters);

            HttpResponse getResponse = cliente.execute(getRequest);

            HttpEntity getResponseEntity = getResponse.getEntity();
            WEA_Json = EntityUtils.toString(getResponseEntity);

        } catch(Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Does the same as PedirPronosticoServer for the three-hour forecast endpoint, storing the
     * body in WEAH_Json instead.
     */
    public void PedirHoraHoraServer()
    {

        String pagin = "http://api.openweathermap.org/data/2.5/forecast/?lat="+cLat+"&lon="+cLong+"&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric";

        try
        {

            HttpClient cliente = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(pagin);

            HttpParams parameters = new BasicHttpParams();
            int timeoutSocket = 5000;
            int timeoutConnection = 5000;
            HttpConnectionParams.setSoTimeout(parameters, timeoutSocket);
            HttpConnectionParams.setConnectionTimeout(parameters, timeoutConnection);
            getRequest.setParams(parameters);

            HttpResponse getResponse = cliente.execute(getRequest);

            HttpEntity getResponseEntity = getResponse.getEntity();
            WEAH_Json = EntityUtils.toString(getResponseEntity);

        } catch(Exception e) {

            e.printStackTrace();
        }


    }



    /**
     * Creates a 300x250 banner with the app id from lists and lets it adapt to the screen width in
     * dp minus 2, as returned by getWidth. The banner is added to layoutCuadradoPrincipal, which
     * must exist in R.layout.detalle_clima.
     */
    public void MuestroAds()
    {
        // ADS
        BBAdsBanner adView = new BBAdsBanner(this,lists.k_app_bbads_app_id);

        adView.setAdSize(AdSize.BANNER_300x250);

        adView.setTryAdaptative(true , getWidth(2) );

        adView.setTrafficDestination(TrafficDestination.DIRECT_MONETIZATION);

        adView.loadAd();

        layoutBannerPrincipal = (RelativeLayout) findViewById(R.id.layoutCuadradoPrincipal);
        layoutBannerPrincipal.addView(adView);

    }

    /**
     * Converts the screen width from pixels to dp and subtracts the given margin: 1080 px at
     * density 3.0 gives 360 dp, and minus 2 that is 358. The division is done in float and then
     * truncated by the int cast.
     */
    private int getWidth(int margen_left_right)
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float widthPixels = outMetrics.widthPixels;
        int ancho = (int)(widthPixels/density)-margen_left_right;

        return ancho;
    }

    /**
     * Returning true consumes the back key, so the system does not also finish the activity while
     * the interstitial is showing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through evaluaBack so the interstitial can be shown before leaving. Other
        // keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            evaluaBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves the screen, first trying the shared interstitial once per instance when ads are not
     * switched off with "N". If the ad is loaded, it is shown and finish is deferred to its
     * dismissed callback; otherwise the activity finishes at once. After a show, k_ya_mostre sends
     * any later back press straight to finish.
     */
    public void evaluaBack()
    {
        if ((!k_ya_mostre)&&(!lists.k_app_ads.equals("N")))
        {
            // The listener is set again on the shared lists.miAdInterstitial on every call, so the
            // dismissal finishes this activity; only the dismissal callback does anything.
            lists.miAdInterstitial.setListener(new BBAdsInterstitial.BBAdsInterstitialListener() {
                @Override
                public void onInterstitialShown(BBAdsInterstitial bbAdsInterstitialAd) {

                }

                @Override
                public void onInterstitialLoaded(BBAdsInterstitial bbAdsInterstitialAd) {

                }

                @Override
                public void onInterstitialLoadFailed(BBAdsInterstitial bbAdsInterstitialAd, String s) {

                }

                @Override
                public void onInterstitialClicked(BBAdsInterstitial bbAdsInterstitialAd) {

                }

                @Override
                public void onInterstitialDismissed(BBAdsInterstitial bbAdsInterstitialAd) {
                    finish();
                }
            });

            // Mostrar el intersticial
            if (lists.miAdInterstitial.isLoaded()) {
                lists.miAdInterstitial.show(this);
                // A show resets the shared counter nCadaCuantoFull to 0 and saves it with commit,
                // which writes synchronously, so the stored value is up to date before the method
                // continues.
                lists.nCadaCuantoFull = 0;
                SharedPreferences guarda_preferencias = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor obj_editor = guarda_preferencias.edit();
                obj_editor.putInt("nCadaCuantoFull", lists.nCadaCuantoFull);
                obj_editor.commit();
                k_ya_mostre=true;
            }
            else
                finish();
        }
        else
        {
            finish();
        }
    }

    /**
     * Recursively visits every descendant of vg. TextViews, including subclasses such as Button,
     * whose default text color equals colorTextsPrimary or colorTextsOthers get the matching lists
     * color, and any other color is left unchanged. Only the default color is compared, so state
     * colors such as pressed are not examined.
     */
    public void CambioColoresTextsBySkin(ViewGroup vg) {

        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof TextView) {

                TextView tex = (TextView) child;

                if (tex.getTextColors().getDefaultColor() == getResources().getColor( R.color.colorTextsPrimary ))
                    tex.setTextColor( lists.k_app_color_texts_primary );
                else if (tex.getTextColors().getDefaultColor() == getResources().getColor( R.color.colorTextsOthers ))
                    tex.setTextColor( lists.k_app_color_texts_others );

            }
            else
            if (child instanceof ViewGroup)
                CambioColoresTextsBySkin ((ViewGroup)child);

        }
    }

}
