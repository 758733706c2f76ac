/*
 * Shows up to ten daily stories as full-screen pages in a ViewPager with a cube transition,
 * starting at the page index passed in the launching intent. onCreate copies the stories from
 * NoticiasActivity's static arrays into this class's static parallel HISTO_ arrays. Each
 * PlaceholderFragment reads those arrays by its page index to fill the title, date, main image,
 * neighbour thumbnails and a link that opens MuestraContenido. Leaving by the back key, the
 * on-screen back arrow or the no-internet dialog goes through evaluaBack, which may first show the
 * interstitial held in lists and finish only when it is dismissed. Fragments reach activity state
 * through static fields (pager, context, screen size, origin flag), so those fields reflect the
 * most recently created instance.
 */
package com.beltatia.lanuevaprensa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitial;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropTransformation;

import java.util.ArrayList;

public class MuestraHistoriasV2 extends AppCompatActivity {

    /**
     * Page transformers offered to the pager; the static block adds only CubeOutTransformer, and
     * onCreate instantiates entry 0.
     */
    private static final ArrayList<TransformerItem> TRANSFORM_CLASSES = new ArrayList<TransformerItem>();
    static {
        TRANSFORM_CLASSES.add(new TransformerItem(CubeOutTransformer.class));
    }

    public static InterstitialAd interstitial;

    public static ViewPager mPager;
    /**
     * Raw "indice" extra from the intent; onCreate parses it with Integer.valueOf, so it must be a
     * decimal integer string, for example "3" opens the fourth page.
     */
    static String cIndice;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static TextView siguiente;
    public static TextView anterior;

    /**
     * Parallel arrays: slot i in all eight describes one story, and the page at pager position i
     * reads slot i; PasoHistoriasALocal allocates them with 99 slots.
     */
    public static String[] HISTO_LINK;
    public static String[] HISTO_TITLE;
    public static String[] HISTO_PUB_DATE;
    public static String[] HISTO_DESCRIPCION;
    public static String[] HISTO_IMAGEN;
    public static String[] HISTO_FECHA_CARGA;
    public static String[] HISTO_TAG;
    // R = Recorre Centro,  L = RecorreLeft,  F = LLENA, C = CENTER FIT
    public static String[] HISTO_TIPO_IMAGEN;

    public int nCantHistorias = 0;
    public static RelativeLayout layoutBannerPrincipal;

    /**
     * Ad mediator code read from the cAdMediador preference in onCreate, or "G" when that
     * preference is unset.
     */
    static String LOCAL_K_AD_MEDIADIOR = "";

    private static final String KEY_SELECTED_PAGE = "KEY_SELECTED_PAGE";
    private static final String KEY_SELECTED_CLASS = "KEY_SELECTED_CLASS";

    private int mSelectedItem;
    private PageAdapter mAdapter;
    /**
     * Application context, so it stays valid after this activity finishes; fragments use it for
     * preferences, Picasso loads and the intent to MuestraContenido.
     */
    private static Context context;

    AdRequest adRequest;

    /**
     * Most recently created instance; evaluaBack finishes this one, including from the
     * interstitial's dismiss callback.
     */
    static Activity activity;
    /**
     * Static, so it outlives the instance: evaluaBack sets it after showing the interstitial, and
     * the next call, even from a new instance, skips the ad and clears it.
     */
    public static boolean k_ya_mostre = false;
    /**
     * Screen size in pixels, read by fragments to match crops to the screen's aspect ratio and to
     * size "F" images.
     */
    public static int nCanvasW;
    public static int nCanvasH;

    /**
     * After onCreate this holds either "noti" or "", never null, so the fragment's equals check on
     * it cannot throw.
     */
    static String desde = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes come before setContentView; requestWindowFeature throws once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (savedInstanceState != null) {
            mSelectedItem = savedInstanceState.getInt(KEY_SELECTED_CLASS);
            int clasePosition = savedInstanceState.getInt(KEY_SELECTED_PAGE);
        }
        activity = this;


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Historias_Ingreso", "Historias_Ingreso");
        // onCreate runs again after a configuration change, so this event is logged once per
        // creation, not once per visit.
        mFirebaseAnalytics.logEvent("historias_ingreso", bundle);

        int nCadaCuantoFull = 10;
        // Overwrites the stored value with 10 on every entry, replacing whatever was saved before.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("nCadaCuantoFull", nCadaCuantoFull).commit();
        LOCAL_K_AD_MEDIADIOR = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("cAdMediador", "G");

        // commit writes synchronously, so the flag is stored before the rest of onCreate
        // continues.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mostretutohis", true).commit();

        idadFull = "ca-app-pub-0000000000000000/0000000000";


        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(idadFull);
        adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        Intent intent = getIntent();
        cIndice = intent.getStringExtra("indice");

        desde = intent.getStringExtra("desde");
        // Any value other than exactly "noti", including a missing extra, collapses to "".
        if (desde != null && desde.equals("noti")) {
            desde = "noti";
        } else {
            desde = "";
        }

        setContentView(R.layout.muestra_historias_v2);
        context = getApplicationContext();


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixel width and height of the default display, e.g. 1080 by 1920 on a portrait phone.
        nCanvasW = metrics.widthPixels;

        nCanvasH = metrics.heightPixels;

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        mTracker.setScreenName("Muestra Historias");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The adapter is attached before the story arrays are filled; the pager creates pages when
        // it lays out, after onCreate returns, by which time PasoHistoriasALocal below has run.
        mAdapter = new PageAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.container);
        mPager.setAdapter(mAdapter);

        // Throws NumberFormatException if the extra is missing or not an integer.
        int indexEntero = Integer.valueOf(cIndice);

        mPager.setCurrentItem(indexEntero);

        try {
            // Instantiated reflectively through the no-arg constructor; any failure is rethrown
            // unchecked and ends onCreate. The true argument reverses drawing order.
            mPager.setPageTransformer(true, TRANSFORM_CLASSES.get(0).clazz.newInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        PasoHistoriasALocal(desde);
        // Slot 0 is null when NoticiasActivity held no stories, so an empty copy triggers the
        // alert.
        if (HISTO_LINK[0] == null) {
           AvisaNoInternet();
        }

    }

    /**
     * The alert cannot be cancelled, so Ok is the only way out; it goes through evaluaBack, which
     * may show an interstitial before finishing.
     */
    public void AvisaNoInternet(){
        AlertDialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
        } else {
            dialog = new AlertDialog.Builder(this).create();
        }
        dialog.setTitle(lists.k_app_nombre);
        dialog.setCancelable(false);
        dialog.setMessage("Sin acceso a Internet no podemos mostrar las historias del día.");
        dialog.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                evaluaBack();
            }
        });
        dialog.show();
    }

    /**
     * Returns the application context stored in onCreate; null until an instance has been created.
     */
    public static Context getAppContext() {
        return context;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_CLASS, mSelectedItem);
        // The current page is saved under KEY_SELECTED_PAGE next to mSelectedItem; onCreate reads
        // both back as ints.
        outState.putInt(KEY_SELECTED_PAGE, mPager.getCurrentItem());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed; other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            evaluaBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Alternates between showing an ad and exiting directly. Example: first exit with the ad
     * loaded shows it, sets k_ya_mostre and finishes on dismissal; the next exit takes the else
     * branch, clears the flag and finishes at once. If the ad is not loaded, the activity finishes
     * and the flag stays false.
     */
    public static void evaluaBack() {
        if (!k_ya_mostre && !lists.k_app_ads.equals("N")) {
            // The listener is set before show, replacing any earlier one, so dismissing the ad
            // finishes whichever instance activity points to; the other callbacks do nothing.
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
                public void onInterstitialClicked(BBAdsInterstitial bbAdsInterstitial) {

                }

                @Override
                public void onInterstitialDismissed(BBAdsInterstitial bbAdsInterstitial) {
                    activity.finish();
                }
            });



            if (lists.miAdInterstitial.isLoaded()) {
                Bundle bundle = new Bundle();
                bundle.putString("Historias_Mostro_Interstitial", "Historias_Mostro_Interstitial");
                mFirebaseAnalytics.logEvent("historias_mostro_interstitial", bundle);
                lists.miAdInterstitial.show(activity);

                // Set only after show is called, so an ad that was never loaded does not suppress
                // the next attempt.
                k_ya_mostre = true;
            } else {
                activity.finish();
            }

        } else {
            k_ya_mostre = false;
            activity.finish();
        }
    }



    /**
     * Pairs a transformer class with its simple name, which toString returns.
     */
    private static final class TransformerItem {
        final Class<? extends ViewPager.PageTransformer> clazz;
        final String title;

        public TransformerItem(Class<? extends ViewPager.PageTransformer> clazz) {
            this.clazz = clazz;
            title = clazz.getSimpleName();
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String EXTRA_POSITION = "EXTRA_POSITION";
        private static final int[] COLORS = {0xFF33B5E5, 0xFFAA66CC, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444};

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // The adapter stores 1-based positions, so subtracting 1 gives the 0-based story slot:
            // pager position 0 carries argument 1 and reads slot 0.
            int nIndiceActual = getArguments().getInt(EXTRA_POSITION)-1;

            // Applies to slots 4 and 8 among the ten pages. The check runs when the fragment's
            // view is created, which the pager may do for a neighbour before it is shown. This
            // path requires k_app_ads to be "S", whereas evaluaBack only excludes "N".
            if (nIndiceActual%4==0 && nIndiceActual>1) {
                if (lists.miAdInterstitial.isLoaded()) {
                    if (lists.k_app_ads.equals("S")){
                        Bundle bundle = new Bundle();
                        bundle.putString("Historias_Mostro_Interstitial", "Historias_Mostro_Interstitial");
                        mFirebaseAnalytics.logEvent("historias_mostro_interstitial", bundle);
                        lists.miAdInterstitial.show(getAppContext());
                    }
                }
            }

            LinearLayout sview = (LinearLayout) inflater.inflate(R.layout.historia, container, false);

            ImageView backdetalle = (ImageView) sview.findViewById(R.id.backdetalle);
            // Tints the back arrow with the app's primary text colour, keeping its shape.
            backdetalle.setColorFilter(lists.k_app_color_texts_primary, PorterDuff.Mode.SRC_ATOP);
            backdetalle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluaBack();
                }
            });
            TextView logo = (TextView) sview.findViewById(R.id.logo);
            logo.setText(lists.k_app_nombre);
            TextView titlepre = (TextView) sview.findViewById(R.id.titlepre);
            titlepre.setText(MuestraHistoriasV2.HISTO_TITLE[nIndiceActual]);
            TextView pub_date = (TextView) sview.findViewById(R.id.pub_datepre);
            TextView verNota = (TextView) sview.findViewById(R.id.vernota);
            // Screen aspect ratio, e.g. 1080 / 1920 = 0.5625, used below to size crops.
            double ncanvasFull = ((double) nCanvasW / (double) nCanvasH);
            final boolean mostretutodentrohis = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mostretutodentrohis", false);

            // The tutorial overlay appears only until the preference is written. Every page
            // created before then schedules its own show and fade.
            if (mostretutodentrohis==false){
                final RelativeLayout tuto = (RelativeLayout) sview.findViewById(R.id.tutorial);
                // The no-argument Handler posts to the current thread's looper; the overlay
                // appears and fades in after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    // Using handler with postDelayed called runnable run method

                    @Override
                    public void run() {

                        tuto.setVisibility(View.VISIBLE);
                        tuto.animate().alpha(1.0f);

                    }
                }, 2*1000);

                // Fades out at 4500 ms, 2.5 s after it appeared, and only then records the
                // tutorial as seen.
                new Handler().postDelayed(new Runnable() {
                    // Using handler with postDelayed called runnable run method

                    @Override
                    public void run() {

                        tuto.animate().alpha(0.0f);
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("mostretutodentrohis", true).commit();

                    }
                }, 2*1000+2500);
            }

            ImageView cellimage = (ImageView) sview.findViewById(R.id.cellimagepre);
            // A slot that was not copied has a null type, so the page keeps only its title and the
            // back arrow; date, images and the link are all set inside this block.
            if (MuestraHistoriasV2.HISTO_TIPO_IMAGEN[nIndiceActual] != null) {
                TextView siguiente = (TextView) sview.findViewById(R.id.siguiente);
                TextView anterior = (TextView) sview.findViewById(R.id.anterior);
                ImageView imahistoant = (ImageView) sview.findViewById(R.id.imahistoant);
                ImageView imahistosig = (ImageView) sview.findViewById(R.id.imahistosig);

                ImageView fondoant = (ImageView) sview.findViewById(R.id.fondoant);
                ImageView fondosig = (ImageView) sview.findViewById(R.id.fondosig);
                // Defaults point at the first and last of the ten pages and stay in use only at
                // those ends.
                int nAnt = 0;
                int nSig = 9;
                // Example: slot 5 gets neighbours 4 and 6; slot 0 hides its previous controls, and
                // its own image is still loaded into the hidden thumbnail.
                if (nIndiceActual>0){
                    nAnt=nIndiceActual-1;
                }else{
                    imahistoant.setVisibility(View.GONE);
                    fondoant.setVisibility(View.GONE);
                    anterior.setVisibility(View.GONE);
                }
                // Thumbnails are requested at 400 by 400, centre-cropped, then passed through
                // CircleTransform.
                Picasso.with(context).load(MuestraHistoriasV2.HISTO_IMAGEN[nAnt]).resize(400, 400).centerCrop().transform(new CircleTransform()).into(imahistoant);


                // Slot 9 hides its next controls and logs historias_vio_todas each time its view
                // is built.
                if (nIndiceActual<9) {
                    nSig=nIndiceActual+1;
                }else{
                    imahistosig.setVisibility(View.GONE);
                    fondosig.setVisibility(View.GONE);
                    siguiente.setVisibility(View.GONE);

                    Bundle bundle = new Bundle();
                    bundle.putString("Historias_Vio_Todas", "Historias_Vio_Todas");
                    mFirebaseAnalytics.logEvent("historias_vio_todas", bundle);
                }
                // Moves relative to the pager's current item rather than nIndiceActual, and jumps
                // without the smooth scroll.
                imahistosig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPager.setCurrentItem(mPager.getCurrentItem()+1, false);
                    }
                });
                imahistoant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPager.setCurrentItem(mPager.getCurrentItem()-1, false);
                    }
                });
                Picasso.with(context).load(MuestraHistoriasV2.HISTO_IMAGEN[nSig]).resize(400, 400).centerCrop().transform(new CircleTransform()).into(imahistosig);

                anterior.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPager.setCurrentItem(mPager.getCurrentItem()-1, false);
                    }
                });
                siguiente.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPager.setCurrentItem(mPager.getCurrentItem()+1, false);
                    }
                });
                // Codes are compared case-sensitively. "R" crops to 500 pixels wide and 500 /
                // ratio high, anchored right and centred vertically: at 0.5625 that is 500 by 888,
                // matching the screen's shape.
                if (MuestraHistoriasV2.HISTO_TIPO_IMAGEN[nIndiceActual].equals("R")) {

                    Picasso.with(context).load(MuestraHistoriasV2.HISTO_IMAGEN[nIndiceActual]).
                            transform(new CropTransformation(500, (int) (500 / ncanvasFull), CropTransformation.GravityHorizontal.RIGHT, CropTransformation.GravityVertical.CENTER)).
                            into(cellimage);
                }
                // Same crop as "R" but anchored to the left edge.
                if (MuestraHistoriasV2.HISTO_TIPO_IMAGEN[nIndiceActual].equals("L")) {
                    Picasso.with(getAppContext()).load(MuestraHistoriasV2.HISTO_IMAGEN[nIndiceActual])
                            .transform(new CropTransformation(500, (int) (500 / ncanvasFull), CropTransformation.GravityHorizontal.LEFT, CropTransformation.GravityVertical.CENTER))
                            .into(cellimage);
                }
                // "F" scales to 1.3 times the screen width with height 0, which lets Picasso keep
                // the aspect ratio: 1080 becomes 1404. Codes other than R, L, F and C load no main
                // image.
                if (MuestraHistoriasV2.HISTO_TIPO_IMAGEN[nIndiceActual].equals("F")) {
                    Picasso.with(getAppContext()).load(MuestraHistoriasV2.HISTO_IMAGEN[nIndiceActual]).resize((int) (1.3 * MuestraHistoriasV2.nCanvasW), 0)
                            .into(cellimage);
                }
                // "C": fit waits until the ImageView has a size, then centerCrop fills it; both
                // callbacks are empty.
                if (MuestraHistoriasV2.HISTO_TIPO_IMAGEN[nIndiceActual].equals("C")) {
                    Picasso.with(getAppContext()).load(MuestraHistoriasV2.HISTO_IMAGEN[nIndiceActual]).centerCrop().fit()
                            .into(cellimage, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                }
            // Concatenating with "" turns a null date into the text "null" instead of passing
            // null.
            pub_date.setText(""+ MuestraHistoriasV2.HISTO_PUB_DATE[nIndiceActual]);
                verNota.setText("Ver Nota");
                verNota.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String idNoticia ="" ;
                        // Packs date, title, link, image and description into one "~"-separated
                        // string, with line breaks in title and description flattened to spaces.
                        idNoticia=(MuestraHistoriasV2.HISTO_PUB_DATE[nIndiceActual] + "~"+
                                MuestraHistoriasV2.HISTO_TITLE[nIndiceActual].replace("<br />"," ").replace("<br>"," ").replace("\n"," ") + "~"+
                                MuestraHistoriasV2.HISTO_LINK[nIndiceActual] + "~"+
                                MuestraHistoriasV2.HISTO_IMAGEN[nIndiceActual] + "~"+
                                MuestraHistoriasV2.HISTO_DESCRIPCION[nIndiceActual].replace("<br />"," ").replace("<br>"," ").replace("\n"," ").replace("\n"," "));

                        Intent intent = new Intent(context.getApplicationContext(), MuestraContenido.class);
                        // "sinad" is added only when the activity was not opened from a
                        // notification.
                        if (!desde.equals("noti")) {
                            intent.putExtra("sinad", "S");
                        }

                        intent.putExtra("page_url", MuestraHistoriasV2.HISTO_LINK[nIndiceActual]);
                        intent.putExtra("idnoticia", idNoticia);
                        // The content screen opens without a transition animation.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                });

            }

            return sview;
        }
    }

    /**
     * Allocates fresh 99-slot arrays on each call and copies the first
     * NoticiasActivity.nCantHistorias entries by reference, so that count must not exceed 99. With
     * a count of 0, every slot stays null, which triggers the alert in onCreate.
     */
    public void PasoHistoriasALocal(String donde) {
        nCantHistorias = 0;

        HISTO_LINK = new String[99];
        HISTO_TITLE = new String[99];
        HISTO_PUB_DATE = new String[99];
        HISTO_DESCRIPCION = new String[99];
        HISTO_IMAGEN = new String[99];
        HISTO_FECHA_CARGA = new String[99];
        HISTO_TAG = new String[99];
        HISTO_TIPO_IMAGEN = new String[99];

        for (int m = 0; m < NoticiasActivity.nCantHistorias; m++) {

            HISTO_LINK[m] = NoticiasActivity.HISTO_LINK[m];
            HISTO_TITLE[m] = NoticiasActivity.HISTO_TITLE[m];
            HISTO_PUB_DATE[m] = NoticiasActivity.HISTO_PUB_DATE[m];
            HISTO_DESCRIPCION[m] = NoticiasActivity.HISTO_DESCRIPCION[m];
            HISTO_IMAGEN[m] = NoticiasActivity.HISTO_IMAGEN[m];
            HISTO_FECHA_CARGA[m] = NoticiasActivity.HISTO_FECHA_CARGA[m];
            HISTO_TAG[m] = NoticiasActivity.HISTO_TAG[m];
            HISTO_TIPO_IMAGEN[m] = NoticiasActivity.HISTO_TIPO_IMAGEN[m];


        }
    }

    String idadFull ="";

    private static final class PageAdapter extends FragmentStatePagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Passed as position + 1; the fragment subtracts 1 to get the slot.
            args.putInt(PlaceholderFragment.EXTRA_POSITION, position+1);
            Fragment fragment = new PlaceholderFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at ten pages, matching the 9 used for the last neighbour, whatever number of
            // stories was copied; pages beyond that number have null slots.
            return 10;
        }

    }
}
