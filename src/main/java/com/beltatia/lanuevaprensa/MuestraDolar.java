/*
 * Shows the current dollar buy and sell quote and a five-point line graph of recent values, with
 * optional banner ads and an interstitial on back. onCreate themes the screen and stores the
 * carrier name and saved coordinates in static fields. CargoDolarFull then runs PedirDolarServer
 * on a background thread and posts PasoAPantalla to the main thread. The fetch fills the DOL*
 * fields and nCantDolar, which the display step reads afterwards, and the Handler post is what
 * orders the two. evaluaBack, reached from the back icon and the back key, offers the shared
 * interstitial once per screen.
 */
package com.beltatia.lanuevaprensa;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.sdk.android.model.TrafficDestination;
import com.draravel.sdk.android.view.banner.AdSize;
import com.draravel.sdk.android.view.banner.BBAdsBanner;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitial;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MuestraDolar extends Activity{
    /**
     * Screen size in pixels, taken in onCreate and used to scale the loading bitmap.
     */
    public int nCanvasW;
    public int nCanvasH;
    public Bitmap bCargaGrande;
    public RelativeLayout layoutBannerPrincipal;
    public static String K_CARRIER;
    public static String cLat;
    public static String cLong;

    /**
     * Buy and sell prices from the first response line, each shown with a "$" prefix.
     */
    public String DOLcCompra;
    public String DOLcVenta;
    /**
     * One entry per response line, with index 0 holding the first line; CargoDolarFull sizes both
     * arrays to 5.
     */
    public String DOLcFecha[];
    public String DOLcValor[];
    public boolean k_ya_mostre=false;


    /**
     * Number of response lines stored so far; PasoAPantalla draws nothing unless it reaches 5.
     */
    public int nCantDolar =0;

    @Override
    public void    onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The carrier name and coordinates go into static fields. The coordinates come from
        // default preferences, with fixed fallback strings when the keys were never saved.
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        K_CARRIER = manager.getNetworkOperatorName();
        cLat = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cLat", "-34.583211");
        cLong = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cLong", "-58.405701");
        setContentView(R.layout.activity_dolar);
        LinearLayout principal = (LinearLayout)findViewById(R.id.widget53);
        principal.setBackgroundColor( lists.k_app_color_primary);
        CambioColoresTextsBySkin(principal);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = MuestraDolar.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (!lists.isColorDark(lists.k_app_color_primary)){
                window.setStatusBarColor(lists.k_app_color_texts_primary);
            }else{
                window.setStatusBarColor(lists.k_app_color_primary);
            }
        }
        ImageView botonback = (ImageView)findViewById(R.id.backdetalle);
        botonback.setColorFilter(lists.k_app_color_texts_primary, PorterDuff.Mode.SRC_ATOP);
        botonback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view){
                evaluaBack();
            }});


        botonback.setColorFilter(lists.k_app_color_texts_primary, PorterDuff.Mode.SRC_ATOP);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        nCanvasW = metrics.widthPixels;
        nCanvasH = metrics.heightPixels;
        bCargaGrande = BitmapFactory.decodeResource(getResources(), R.drawable.cargando);
        // Scales the loading image to 70% by 56.5% of the screen width; a screen 1080 px wide
        // gives 756 by 610 (610.2 truncated).
        bCargaGrande = Bitmap.createScaledBitmap(bCargaGrande, (int)(nCanvasW *.7), (int)(nCanvasW *.565), true);

        // Banners need k_app_ads to be exactly "S", while evaluaBack skips the interstitial only
        // on "N", so any other value allows the interstitial without banners.
        if(lists.k_app_ads.equals("S")){
            MuestroAds();
        }

        ScrollView scroll = (ScrollView)findViewById(R.id.scrollpre);
        // FOCUS_BEFORE_DESCENDANTS, together with touch-mode focus, lets the ScrollView take focus
        // itself before any child, so a focusable child does not grab focus when the layout opens.
        scroll.setFocusableInTouchMode(true);
        scroll.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        CargoDolarFull();

    }

    /**
     * Must be called on the main thread, because the Handler binds to the calling thread's Looper,
     * and that is where PasoAPantalla then runs and touches views. The arrays and counter are
     * reset before the thread starts so rows from an earlier call are not shown.
     */
    public void CargoDolarFull(){
        DOLcValor = new String[5];
        DOLcFecha = new String[5];
        nCantDolar =0;
        final Handler hdl = new Handler();
        new Thread(new Runnable() {
            public void run() {

                PedirDolarServer();
                hdl.post(new Runnable(){
                    public void run(){
                        PasoAPantalla();
                    }
                });
            }
        }).start();
    }

    /**
     * Needs all five rows; after a failed or short fetch it only says the quote is not available.
     */
    public void PasoAPantalla(){
        // With fewer than five rows the arrays may still hold nulls, so the screen keeps its
        // layout values and only a toast is shown.
        if (nCantDolar < 5) {
            Toast.makeText(this, "La cotización del dólar no está disponible, intente más tarde", Toast.LENGTH_LONG).show();
            return;
        }

        TextView compra = (TextView)findViewById(R.id.compra);
        compra.setText("$" + DOLcCompra);
        TextView venta = (TextView)findViewById(R.id.venta);
        venta.setText("$" + DOLcVenta);


        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
        Date fechaDate4 = new Date();
        try {
            // Each date is parsed as yyyy-MM-dd; on a ParseException the variable keeps the
            // current date from new Date().
            fechaDate4 = formato.parse(DOLcFecha[0]);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }

        Date fechaDate3 = new Date();
        try {
            fechaDate3 = formato.parse(DOLcFecha[1]);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        Date fechaDate2 = new Date();
        try {
            fechaDate2 = formato.parse(DOLcFecha[2]);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        Date fechaDate1 = new Date();
        try {
            fechaDate1 = formato.parse(DOLcFecha[3]);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }
        Date fechaDate0 = new Date();
        try {
            fechaDate0 = formato.parse(DOLcFecha[4]);
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
        }


        GraphView graph = (GraphView) findViewById(R.id.graph);
        // Rows are plotted in reverse, row 4 at x 0 and row 0 at x 4, so the first response line
        // is the rightmost point. Each value must parse as a double, such as "1010.5".
        LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(new DataPoint[] {
                new DataPoint(0, Double.valueOf(DOLcValor[4])),
                new DataPoint(1, Double.valueOf(DOLcValor[3])),
                new DataPoint(2, Double.valueOf(DOLcValor[2])),
                new DataPoint(3, Double.valueOf(DOLcValor[1])),
                new DataPoint(4, Double.valueOf(DOLcValor[0]))

        });
        graph.addSeries(series);
        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
        // Labels follow the same reversed order so each date sits under its own point.
        staticLabelsFormatter.setHorizontalLabels(new String[] {DOLcFecha[4],DOLcFecha[3], DOLcFecha[2], DOLcFecha[1], DOLcFecha[0]});
        graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
        series.setColor(lists.k_app_color_texts_primary );


        graph.getGridLabelRenderer().setVerticalLabelsColor(lists.k_app_color_texts_primary );
        graph.getGridLabelRenderer().setHorizontalLabelsColor(lists.k_app_color_texts_primary );
        graph.getGridLabelRenderer().setVerticalLabelsColor(lists.k_app_color_texts_primary );
        graph.getGridLabelRenderer().setHorizontalLabelsColor(lists.k_app_color_texts_primary );
        // reloadStyles applies the label colours set above to the renderer.
        graph.getGridLabelRenderer().reloadStyles();
    }


    /**
     * POSTs the form fields t and aid to k_app_server_dolar plus k_app_url_dolar_full, with a 7000
     * ms connection timeout. Each response line is value~value~date. The first line also sets
     * DOLcCompra from field 0 and DOLcVenta from field 1, and every line stores field 1 and field
     * 2 at index nCantDolar. For "980.5~1010~D" the row gets value 1010 and date D, so the graph
     * plots the second field.
     */
    public void PedirDolarServer() {
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(lists.k_app_server_dolar + "/" + lists.k_app_url_dolar_full);

        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 7000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Only this client, built with the timeout params, executes the request.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("t", "YOUR_API_TOKEN"));
            nameValuePairs.add(new BasicNameValuePair("aid", lists.k_app_id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httppost);
            HttpEntity entity = response.getEntity();
            String line="";
            try {
                BufferedReader reader;
                InputStream inputStream = response.getEntity().getContent();
                reader = new BufferedReader(new InputStreamReader( inputStream));
                // More than five lines overflow the arrays; that exception, like any other, is
                // swallowed and leaves the rows read so far, which PasoAPantalla checks.
                while ((line = reader.readLine())!=null) {
                    String arr[]= line.split("~");
                    // Only the first line sets buy and sell; later lines feed just the history
                    // arrays.
                    if(nCantDolar==0){
                        //la primera es la que tiene el compraydvend
                        DOLcCompra = arr[0];
                        DOLcVenta = arr[1];
                    }
                        DOLcValor[nCantDolar] = arr[1];
                        DOLcFecha[nCantDolar] = arr[2];
                    nCantDolar++;
                }

                reader.close();

            }  catch (Exception e){

            }
        } catch (ClientProtocolException e) {
        } catch (Exception e) {
        }
    }


    /**
     * Rounds half away from zero by working on the magnitude: 2.5 gives 3 and 2.4 gives 2, while
     * -2.5 becomes 2.5, rounds to 3 and returns -3.
     */
    private int round(double x){
        boolean negative=false;
        if(x<0){
            negative=true;
            x=-x;
        }
        int integerPart=(int) x; // truncates fraction digits
        if(x-integerPart<0.5){
            if(negative){
                return -integerPart;
            } else {
                return integerPart;
            }
        } else {
            if(negative){
                return -(integerPart+1);
            }else{
                return integerPart+1;
            }
        }
    }


    /**
     * Returns the full weekday name in the default locale for a yyyy-MM-dd string. When parsing
     * fails it returns an empty string, because dia keeps its initial value.
     */
    public String DameDiaDeSemana(String dateString){

        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
        String dia="";
        Date elDate = null;
        try {
            elDate = formatoDelTexto.parse(dateString);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
            dia = simpleDateformat.format(elDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  dia;
    }


    public void MuestroAds(){
        // Adds two banners: a 300x250 monetization banner in layoutCuadradoPrincipal that may
        // adapt to the screen width in dp, and a 320x50 cross-promotion banner in crossdolar.
        final BBAdsBanner mBannerAd = new BBAdsBanner(this, lists.k_app_bbads_app_id);
        mBannerAd.setAdSize(AdSize.BANNER_300x250);
        mBannerAd.setTryAdaptative(true, getWidth(0));
        mBannerAd.setTrafficDestination(TrafficDestination.DIRECT_MONETIZATION);
        mBannerAd.loadAd();
        layoutBannerPrincipal = (RelativeLayout) findViewById(R.id.layoutCuadradoPrincipal);
        layoutBannerPrincipal.addView(mBannerAd);

        final LinearLayout layoutCross = (LinearLayout) findViewById(R.id.crossdolar);
        final BBAdsBanner layoutCross_add = new BBAdsBanner(this, lists.k_app_bbads_app_id);
        layoutCross_add.setAdSize(AdSize.BANNER_320x50);
        layoutCross_add.setTrafficDestination(TrafficDestination.CROSS_PROMOTION);
        layoutCross_add.loadAd();
        layoutCross.addView(layoutCross_add);

    }

    /**
     * Converts the screen width to dp: 1080 px at density 3.0 gives 360, less padding.
     */
    private int getWidth(int padding) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        return (int) (widthPixels / density) - padding;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the back button is pressed.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // Consumes back so that leaving always passes through evaluaBack.
            evaluaBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void  evaluaBack(){
        // Unlike the article screen there is no per-launch opt-out. The ad is offered unless ads
        // are "N" or one was already shown, and in both of those cases the activity finishes at
        // once.
        if(k_ya_mostre == false && !lists.k_app_ads.equals("N")) {
            // The listener is set again on the shared interstitial each time so that its dismissal
            // finishes this activity.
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
                    finish();
                }
            });
            if (lists.miAdInterstitial.isLoaded()){
                lists.miAdInterstitial.show(this);
                //reseteo contador ads full  o banner
                lists.nCadaCuantoFull = 0;
                // Persists the reset counter synchronously with commit before the flag is set.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("nCadaCuantoFull",lists.nCadaCuantoFull).commit();
                k_ya_mostre = true;
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    /**
     * Same depth-first recolouring as the article screen. TextViews with either layout text colour
     * switch to the skin colours, nested groups are recursed into, and other views are left
     * untouched.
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
