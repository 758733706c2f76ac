/*
 * Builds a settings screen where the user turns news sources and interest topics on or off, with
 * each choice saved back to the text files it was read from. On create, ArmoDiarios first loads a
 * saved display order with CargoOrden (it must run before CargoFuentes, whose sort keys come from
 * aOrden) and then the sources from fuentes.txt. The sources are kept twice: sorted for the tiles
 * and in file order for saving. ArmoIntereses then loads intereses.txt through CargoIntereses and
 * lays out the topic tiles. Each tap toggles the shared arrays in memory, rewrites the whole file
 * at once and repaints that tile. The header arrow and the back key both go through evaluaBack,
 * which resets preferences and closes the screen.
 */
package com.beltatia.lanuevaprensa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;

public class ConfiguraV2 extends Activity {

    /**
     * Screen width in pixels, read once in onCreate from the default display metrics.
     */
    int nCanvasW = 0;
    /**
     * Number of source lines actually read by CargoFuentes, and the bound for every source loop
     * and for the tile loop in ArmoDiarios.
     */
    public int nCantFuentes = 0;
    /**
     * Added to nCantFuentes as the bound for the loops over the sorted arrays; this class only
     * ever gives it its initial 0.
     */
    public int nCantFuentesServer = 0;
    /**
     * Number of interest lines actually read by CargoIntereses; it replaces the count from the
     * file header once the read ends.
     */
    int nCantIntereses;
    /**
     * FUE arrays hold the sources in display order (after the sort in CargoFuentes), with accents
     * added to the names; index c matches tile c.
     */
    public String [] FUEcNombre;
    public String [] FUEcLatLong;
    public String [] FUEcSeleccionada;
    public int [] FUEnId;
    /**
     * NO_ORD arrays hold the same sources in the order of fuentes.txt with the names unchanged, so
     * GuardoFuentes can write the file back in that order.
     */
    public String [] NO_ORD_FUEcNombre;
    public String [] NO_ORD_FUEcLatLong;
    public String [] NO_ORD_FUEcSeleccionada;
    public int [] NO_ORD_FUEnId;
    /**
     * Each file line with a five-digit order key and a ';' prepended, so that sorting the strings
     * sorts the sources by the chosen order.
     */
    public String [] TIRA_FUENTES;
    /**
     * Interest names after CargoIntereses has tidied them; GuardoIntereses writes these tidied
     * names back to intereses.txt.
     */
    public String [] INTcNombre;
    /**
     * Selection flag of each interest: "S" or "+" counts as selected, and anything else (a toggle
     * writes "N") as not selected.
     */
    public String [] INTcSeleccionada;
    public int [] INTnId;
    public int [] FUEcOrden;
    /**
     * Saved order as 99 entries, where aOrden[position] holds a source id minus one; DameOrden
     * searches it to find a source's position.
     */
    public int [] aOrden;

    /**
     * Sets up the layout, theme colours and analytics screen name, then builds both tile groups.
     * The two links to the ordering screen are wired last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configurav2);

        // The back arrow in the header takes the same path as the hardware back key, so both reset
        // preferences the same way.
        ImageView backdetalle = (ImageView) findViewById(R.id.backdetalle);
        backdetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluaBack();
            }
        });

        // The title bar gets the skin's primary colour, and every text under widget53 is
        // recoloured to match the skin.
        LinearLayout widget53 = (LinearLayout) findViewById(R.id.widget53);
        LinearLayout titulo = (LinearLayout) findViewById(R.id.titulo);
        titulo.setBackgroundColor(lists.k_app_color_primary);
        CambioColoresTextsBySkin(widget53);

        // Status bar colouring uses APIs from Lollipop on, so older devices keep the default bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A light primary colour would make a poor status bar, so the primary text colour is
            // used for it instead.
            if(!lists.isColorDark(lists.k_app_color_primary)){
                window.setStatusBarColor(lists.k_app_color_texts_primary);
            }else{
                window.setStatusBarColor(lists.k_app_color_primary);
            }
        }

        // Fills a DisplayMetrics from the default display to get the screen width in pixels.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        nCanvasW = displaymetrics.widthPixels;

        // Reports one screen view under the name "Configuracion" through the application's default
        // Google Analytics tracker.
        Tracker mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("Configuracion");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The sources must be built before the interests: ArmoDiarios also loads the order that
        // the source sort depends on.
        ArmoDiarios() ;
        ArmoIntereses();

        // finish() runs before startActivity, so this screen leaves the back stack; when it is
        // opened again, ArmoDiarios reloads the order saved under "ordenfuentes".
        TextView orden = (TextView)findViewById(R.id.orden) ;
        orden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent1 = new Intent(getApplicationContext(), OrdenFuentesActivity.class);
                startActivity(intent1);
            }
        });


        // The second way into the ordering screen, with the same finish-then-start sequence as the
        // text link above.
        ImageView ordenyprio = (ImageView)findViewById(R.id.ordenyprio) ;
        ordenyprio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent1 = new Intent(getApplicationContext(), OrdenFuentesActivity.class);
                startActivity(intent1);
            }
        });

    }

    /**
     * Loads the order and the sources, then binds up to 33 tiles laid out as 11 rows of 3. It
     * shows as many rows as the source count needs and sets up the collapse and expand controls
     * for the outer container.
     */
    public void ArmoDiarios(){
        TextView titdiarios ;
        LinearLayout lineardiariosfuera ;
        // The layout has 11 rows of 3 tiles, for 33 in all; the tile loop below relies on
        // nCantFuentes being at most 33.
        LinearLayout [] lineardiarios = new LinearLayout[11] ;
        LinearLayout masmenosdiarios ;
        RelativeLayout [] reladiario = new RelativeLayout[33] ;
        ImageView [] selediario = new ImageView[33] ;
        TextView [] textodiario = new TextView[33] ;

        // CargoOrden must come first, because CargoFuentes calls DameOrden, which reads aOrden.
        CargoOrden();
        CargoFuentes();

        titdiarios = (TextView)findViewById(R.id.titdiarios) ;
        lineardiariosfuera = (LinearLayout)findViewById(R.id.lineardiariosfuera) ;

        masmenosdiarios = (LinearLayout)findViewById(R.id.masmenosdiarios) ;
        lineardiarios[0] = (LinearLayout)findViewById(R.id.lineardiariosrengolon1) ;
        lineardiarios[1] = (LinearLayout)findViewById(R.id.lineardiariosrengolon2) ;
        lineardiarios[2] = (LinearLayout)findViewById(R.id.lineardiariosrengolon3) ;
        lineardiarios[3] = (LinearLayout)findViewById(R.id.lineardiariosrengolon4) ;
        lineardiarios[4] = (LinearLayout)findViewById(R.id.lineardiariosrengolon5) ;
        lineardiarios[5] = (LinearLayout)findViewById(R.id.lineardiariosrengolon6) ;
        lineardiarios[6] = (LinearLayout)findViewById(R.id.lineardiariosrengolon7) ;
        lineardiarios[7] = (LinearLayout)findViewById(R.id.lineardiariosrengolon8) ;
        lineardiarios[8] = (LinearLayout)findViewById(R.id.lineardiariosrengolon9) ;
        lineardiarios[9] = (LinearLayout)findViewById(R.id.lineardiariosrengolon10) ;
        lineardiarios[10] = (LinearLayout)findViewById(R.id.lineardiariosrengolon11) ;

        // The expand control starts hidden and only appears when a third row is needed.
        masmenosdiarios.setVisibility(View.GONE);
        // The row at index k is shown once there are more than 3k sources; for example, 8 sources
        // show rows 1 and 2 as well as row 0, and the control for more.
        if(nCantFuentes > 3){lineardiarios[1].setVisibility(View.VISIBLE);}
        if(nCantFuentes > 6){lineardiarios[2].setVisibility(View.VISIBLE);masmenosdiarios.setVisibility(View.VISIBLE);}
        if(nCantFuentes > 9){lineardiarios[3].setVisibility(View.VISIBLE);}
        if(nCantFuentes > 12){lineardiarios[4].setVisibility(View.VISIBLE);}
        if(nCantFuentes > 15){lineardiarios[5].setVisibility(View.VISIBLE);}
        if(nCantFuentes > 18){lineardiarios[6].setVisibility(View.VISIBLE);}
        if(nCantFuentes > 21){lineardiarios[7].setVisibility(View.VISIBLE);}
        if(nCantFuentes > 24){lineardiarios[8].setVisibility(View.VISIBLE);}
        if(nCantFuentes > 27){lineardiarios[9].setVisibility(View.VISIBLE);}
        if(nCantFuentes > 30){lineardiarios[10].setVisibility(View.VISIBLE);}


        reladiario[0] = (RelativeLayout)findViewById(R.id.reladiario1) ;
        reladiario[1] = (RelativeLayout)findViewById(R.id.reladiario2) ;
        reladiario[2] = (RelativeLayout)findViewById(R.id.reladiario3) ;
        reladiario[3] = (RelativeLayout)findViewById(R.id.reladiario4) ;
        reladiario[4] = (RelativeLayout)findViewById(R.id.reladiario5) ;
        reladiario[5] = (RelativeLayout)findViewById(R.id.reladiario6) ;
        reladiario[6] = (RelativeLayout)findViewById(R.id.reladiario7) ;
        reladiario[7] = (RelativeLayout)findViewById(R.id.reladiario8) ;
        reladiario[8] = (RelativeLayout)findViewById(R.id.reladiario9) ;
        reladiario[9] = (RelativeLayout)findViewById(R.id.reladiario10) ;
        reladiario[10] = (RelativeLayout)findViewById(R.id.reladiario11) ;
        reladiario[11] = (RelativeLayout)findViewById(R.id.reladiario12) ;
        reladiario[12] = (RelativeLayout)findViewById(R.id.reladiario13) ;
        reladiario[13] = (RelativeLayout)findViewById(R.id.reladiario14) ;
        reladiario[14] = (RelativeLayout)findViewById(R.id.reladiario15) ;
        reladiario[15] = (RelativeLayout)findViewById(R.id.reladiario16) ;
        reladiario[16] = (RelativeLayout)findViewById(R.id.reladiario17) ;
        reladiario[17] = (RelativeLayout)findViewById(R.id.reladiario18) ;
        reladiario[18] = (RelativeLayout)findViewById(R.id.reladiario19) ;
        reladiario[19] = (RelativeLayout)findViewById(R.id.reladiario20) ;
        reladiario[20] = (RelativeLayout)findViewById(R.id.reladiario21) ;
        reladiario[21] = (RelativeLayout)findViewById(R.id.reladiario22) ;
        reladiario[22] = (RelativeLayout)findViewById(R.id.reladiario23) ;
        reladiario[23] = (RelativeLayout)findViewById(R.id.reladiario24) ;
        reladiario[24] = (RelativeLayout)findViewById(R.id.reladiario25) ;
        reladiario[25] = (RelativeLayout)findViewById(R.id.reladiario26) ;
        reladiario[26] = (RelativeLayout)findViewById(R.id.reladiario27) ;
        reladiario[27] = (RelativeLayout)findViewById(R.id.reladiario28) ;
        reladiario[28] = (RelativeLayout)findViewById(R.id.reladiario29) ;
        reladiario[29] = (RelativeLayout)findViewById(R.id.reladiario30) ;
        reladiario[30] = (RelativeLayout)findViewById(R.id.reladiario31) ;
        reladiario[31] = (RelativeLayout)findViewById(R.id.reladiario32) ;
        reladiario[32] = (RelativeLayout)findViewById(R.id.reladiario33) ;

        selediario[0] = (ImageView)findViewById(R.id.selediario1) ;
        selediario[1] = (ImageView)findViewById(R.id.selediario2) ;
        selediario[2] = (ImageView)findViewById(R.id.selediario3) ;
        selediario[3] = (ImageView)findViewById(R.id.selediario4) ;
        selediario[4] = (ImageView)findViewById(R.id.selediario5) ;
        selediario[5] = (ImageView)findViewById(R.id.selediario6) ;
        selediario[6] = (ImageView)findViewById(R.id.selediario7) ;
        selediario[7] = (ImageView)findViewById(R.id.selediario8) ;
        selediario[8] = (ImageView)findViewById(R.id.selediario9) ;
        selediario[9] = (ImageView)findViewById(R.id.selediario10) ;
        selediario[10] = (ImageView)findViewById(R.id.selediario11) ;
        selediario[11] = (ImageView)findViewById(R.id.selediario12) ;
        selediario[12] = (ImageView)findViewById(R.id.selediario13) ;
        selediario[13] = (ImageView)findViewById(R.id.selediario14) ;
        selediario[14] = (ImageView)findViewById(R.id.selediario15) ;
        selediario[15] = (ImageView)findViewById(R.id.selediario16) ;
        selediario[16] = (ImageView)findViewById(R.id.selediario17) ;
        selediario[17] = (ImageView)findViewById(R.id.selediario18) ;
        selediario[18] = (ImageView)findViewById(R.id.selediario19) ;
        selediario[19] = (ImageView)findViewById(R.id.selediario20) ;
        selediario[20] = (ImageView)findViewById(R.id.selediario21) ;
        selediario[21] = (ImageView)findViewById(R.id.selediario22) ;
        selediario[22] = (ImageView)findViewById(R.id.selediario23) ;
        selediario[23] = (ImageView)findViewById(R.id.selediario24) ;
        selediario[24] = (ImageView)findViewById(R.id.selediario25) ;
        selediario[25] = (ImageView)findViewById(R.id.selediario26) ;
        selediario[26] = (ImageView)findViewById(R.id.selediario27) ;
        selediario[27] = (ImageView)findViewById(R.id.selediario28) ;
        selediario[28] = (ImageView)findViewById(R.id.selediario29) ;
        selediario[29] = (ImageView)findViewById(R.id.selediario30) ;
        selediario[30] = (ImageView)findViewById(R.id.selediario31) ;
        selediario[31] = (ImageView)findViewById(R.id.selediario32) ;
        selediario[32] = (ImageView)findViewById(R.id.selediario33) ;

        textodiario[0] = (TextView)findViewById(R.id.textodiario1) ;
        textodiario[1] = (TextView)findViewById(R.id.textodiario2) ;
        textodiario[2] = (TextView)findViewById(R.id.textodiario3) ;
        textodiario[3] = (TextView)findViewById(R.id.textodiario4) ;
        textodiario[4] = (TextView)findViewById(R.id.textodiario5) ;
        textodiario[5] = (TextView)findViewById(R.id.textodiario6) ;
        textodiario[6] = (TextView)findViewById(R.id.textodiario7) ;
        textodiario[7] = (TextView)findViewById(R.id.textodiario8) ;
        textodiario[8] = (TextView)findViewById(R.id.textodiario9) ;
        textodiario[9] = (TextView)findViewById(R.id.textodiario10) ;
        textodiario[10] = (TextView)findViewById(R.id.textodiario11) ;
        textodiario[11] = (TextView)findViewById(R.id.textodiario12) ;
        textodiario[12] = (TextView)findViewById(R.id.textodiario13) ;
        textodiario[13] = (TextView)findViewById(R.id.textodiario14) ;
        textodiario[14] = (TextView)findViewById(R.id.textodiario15) ;
        textodiario[15] = (TextView)findViewById(R.id.textodiario16) ;
        textodiario[16] = (TextView)findViewById(R.id.textodiario17) ;
        textodiario[17] = (TextView)findViewById(R.id.textodiario18) ;
        textodiario[18] = (TextView)findViewById(R.id.textodiario19) ;
        textodiario[19] = (TextView)findViewById(R.id.textodiario20) ;
        textodiario[20] = (TextView)findViewById(R.id.textodiario21) ;
        textodiario[21] = (TextView)findViewById(R.id.textodiario22) ;
        textodiario[22] = (TextView)findViewById(R.id.textodiario23) ;
        textodiario[23] = (TextView)findViewById(R.id.textodiario24) ;
        textodiario[24] = (TextView)findViewById(R.id.textodiario25) ;
        textodiario[25] = (TextView)findViewById(R.id.textodiario26) ;
        textodiario[26] = (TextView)findViewById(R.id.textodiario27) ;
        textodiario[27] = (TextView)findViewById(R.id.textodiario28) ;
        textodiario[28] = (TextView)findViewById(R.id.textodiario29) ;
        textodiario[29] = (TextView)findViewById(R.id.textodiario30) ;
        textodiario[30] = (TextView)findViewById(R.id.textodiario31) ;
        textodiario[31] = (TextView)findViewById(R.id.textodiario32) ;
        textodiario[32] = (TextView)findViewById(R.id.textodiario33) ;

        LinearLayout lineardiariosContenedor = (LinearLayout)findViewById(R.id.lineardiarios) ;
        // Tile c shows the sorted source c, so the tiles follow the chosen order and not the order
        // of the file.
        for(int c=0;c < nCantFuentes;c++){

            Log.d("nCantFuentes",""+nCantFuentes);

            textodiario[c].setText(FUEcNombre[c]);

            reladiario[c].setVisibility(View.VISIBLE);
            // A selected tile gets a filled background in the primary colour with white text and
            // an icon tinted with the text colour; an unselected one gets a transparent fill with
            // primary-coloured text and icon.
            if(FUEcSeleccionada[c].equals("S")) {
                reladiario[c].setBackground(ContextCompat.getDrawable(this, R.drawable.borderbotonseleccionon));
                selediario[c].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.seleccionada)) ;
                textodiario[c].setTextColor(Color.WHITE);
                // The cast to GradientDrawable needs the two border drawables to be shape
                // drawables; the stroke and fill set here override the colours in those resources.
                GradientDrawable drawable = (GradientDrawable) reladiario[c].getBackground();
                drawable.setStroke(1,lists.k_app_color_primary);                                           // set stroke width and stroke color
                drawable.setColor(lists.k_app_color_primary);
                selediario[c].setColorFilter(lists.k_app_color_texts_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);
            }else{
                reladiario[c].setBackground(ContextCompat.getDrawable(this, R.drawable.borderbotonseleccion));
                selediario[c].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.seleccionar)) ;
                GradientDrawable drawable = (GradientDrawable) reladiario[c].getBackground();
                drawable.setStroke(1,lists.k_app_color_primary);                                           // set stroke width and stroke color
                drawable.setColor(Color.TRANSPARENT);
                selediario[c].setColorFilter(lists.k_app_color_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);
                textodiario[c].setTextColor(lists.k_app_color_primary);
            }

            // The loop index is copied into a final local so each click listener keeps the index
            // of its own tile.
            final int position = c ;
            reladiario[c].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean puedoseleccionar = true ;
                    // Only a new selection is limited: with 10 already selected, the 11th tap is
                    // refused, while taking a source off is always allowed.
                    if(FUEcSeleccionada[position].equals("N") && CantFuentesSeleccionadas() > 9) {
                        puedoseleccionar = false ;
                    }

                    if(puedoseleccionar) {
                        // Toggles the flag in both arrays by id and rewrites fuentes.txt; the
                        // repaint below then reads the new flag.
                        SeleccionaONo(FUEnId[position],FUEcNombre[position]);
                        if(FUEcSeleccionada[position].equals("S")) {
                            reladiario[position].setBackground(ContextCompat.getDrawable(ConfiguraV2.this, R.drawable.borderbotonseleccionon));
                            selediario[position].setImageDrawable(ContextCompat.getDrawable(ConfiguraV2.this, R.drawable.seleccionada));
                            textodiario[position].setTextColor(Color.WHITE);
                            GradientDrawable drawable = (GradientDrawable) reladiario[position].getBackground();
                            drawable.setStroke(1,lists.k_app_color_primary);                                           // set stroke width and stroke color
                            drawable.setColor(lists.k_app_color_primary);
                            selediario[position].setColorFilter(lists.k_app_color_texts_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        }else{
                            reladiario[position].setBackground(ContextCompat.getDrawable(ConfiguraV2.this, R.drawable.borderbotonseleccion));
                            selediario[position].setImageDrawable(ContextCompat.getDrawable(ConfiguraV2.this, R.drawable.seleccionar));
                            GradientDrawable drawable = (GradientDrawable) reladiario[position].getBackground();
                            drawable.setStroke(1,lists.k_app_color_primary);                                           // set stroke width and stroke color
                            drawable.setColor(Color.TRANSPARENT);
                            selediario[position].setColorFilter(lists.k_app_color_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);
                            textodiario[position].setTextColor(lists.k_app_color_primary);
                        }

                        // The "agregueundiario" flag is set only once "cargueprimera" is true, so
                        // a change is recorded only after that first load.
                        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cargueprimera", false)) {
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("agregueundiario", true).commit();
                        }

                    }else{
                        Toast.makeText(ConfiguraV2.this, "Se pueden seleccionar como máximo 10 diarios...", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // Tapping the title saves the expanded state and makes the outer container 57*5 = 285 dp
        // tall, converted to pixels (570 px at a density of 2.0).
        titdiarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("expandidofuentes", "S").commit();

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)lineardiariosfuera.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57*5, getResources().getDisplayMetrics());
                lineardiariosfuera.setLayoutParams(layoutParams);
                masmenosdiarios.setVisibility(View.GONE);
            }
        });

        // The expand control opens the container further, to 57*7 = 399 dp, and hides itself; the
        // saved flag is still just "S", so a later open comes back at 285 dp.
        masmenosdiarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("expandidofuentes", "S").commit();

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)lineardiariosfuera.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57*7, getResources().getDisplayMetrics());
                lineardiariosfuera.setLayoutParams(layoutParams);
                masmenosdiarios.setVisibility(View.GONE);
            }
        });

        // Restores the expanded height when a previous tap saved "S"; evaluaBack resets the flag
        // to "N", so after back the screen opens collapsed.
        String cExpandido = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("expandidofuentes", "N");
        if(cExpandido.equals("S")){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)lineardiariosfuera.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57*5, getResources().getDisplayMetrics());
            lineardiariosfuera.setLayoutParams(layoutParams);
            masmenosdiarios.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the interests and binds up to 14 tiles laid out as 7 rows of 2, with toggle listeners
     * and the controls that expand the container to 490 dp.
     */
    public void ArmoIntereses(){
        TextView titintereses ;
        LinearLayout linearinteresesfuera ;
        // 7 rows of 2 tiles, for 14 in all; the tile loop relies on nCantIntereses being at most
        // 14.
        LinearLayout [] linearintereses = new LinearLayout[7] ;
        LinearLayout masmenosinteress ;
        RelativeLayout[] relainteres = new RelativeLayout[14] ;
        ImageView [] seleinteres = new ImageView[14] ;
        TextView [] textointeres =  new TextView[14];

        CargoIntereses();

        titintereses = (TextView)findViewById(R.id.titintereses) ;
        linearinteresesfuera = (LinearLayout)findViewById(R.id.linearinteresesfuera) ;

        masmenosinteress = (LinearLayout)findViewById(R.id.masmenosintereses) ;
        linearintereses[0] = (LinearLayout)findViewById(R.id.linearinteresesrengolon1) ;
        linearintereses[1] = (LinearLayout)findViewById(R.id.linearinteresesrengolon2) ;
        linearintereses[2] = (LinearLayout)findViewById(R.id.linearinteresesrengolon3) ;
        linearintereses[3] = (LinearLayout)findViewById(R.id.linearinteresesrengolon4) ;
        linearintereses[4] = (LinearLayout)findViewById(R.id.linearinteresesrengolon5) ;
        linearintereses[5] = (LinearLayout)findViewById(R.id.linearinteresesrengolon6) ;
        linearintereses[6] = (LinearLayout)findViewById(R.id.linearinteresesrengolon7) ;

        relainteres[0] = (RelativeLayout)findViewById(R.id.relainteres1) ;
        relainteres[1] = (RelativeLayout)findViewById(R.id.relainteres2) ;
        relainteres[2] = (RelativeLayout)findViewById(R.id.relainteres3) ;
        relainteres[3] = (RelativeLayout)findViewById(R.id.relainteres4) ;
        relainteres[4] = (RelativeLayout)findViewById(R.id.relainteres5) ;
        relainteres[5] = (RelativeLayout)findViewById(R.id.relainteres6) ;
        relainteres[6] = (RelativeLayout)findViewById(R.id.relainteres7) ;
        relainteres[7] = (RelativeLayout)findViewById(R.id.relainteres8) ;
        relainteres[8] = (RelativeLayout)findViewById(R.id.relainteres9) ;
        relainteres[9] = (RelativeLayout)findViewById(R.id.relainteres10) ;
        relainteres[10] = (RelativeLayout)findViewById(R.id.relainteres11) ;
        relainteres[11] = (RelativeLayout)findViewById(R.id.relainteres12) ;
        relainteres[12] = (RelativeLayout)findViewById(R.id.relainteres13) ;
        relainteres[13] = (RelativeLayout)findViewById(R.id.relainteres14) ;

        masmenosinteress.setVisibility(View.GONE);
        // Interest rows hold 2 tiles each; a row is shown once the interests before it fill the
        // rows above.
        if(nCantIntereses > 2){linearintereses[1].setVisibility(View.VISIBLE);}
        // More than 4 interests need a third row, so this is also when the expand control appears.
        if(nCantIntereses > 4){linearintereses[2].setVisibility(View.VISIBLE);masmenosinteress.setVisibility(View.VISIBLE);}
        if(nCantIntereses > 6){linearintereses[3].setVisibility(View.VISIBLE);}
        if(nCantIntereses > 8){linearintereses[4].setVisibility(View.VISIBLE);}
        if(nCantIntereses > 10){linearintereses[5].setVisibility(View.VISIBLE);}
        if(nCantIntereses > 12){linearintereses[6].setVisibility(View.VISIBLE);}

        seleinteres[0] = (ImageView)findViewById(R.id.seleinteres1) ;
        seleinteres[1] = (ImageView)findViewById(R.id.seleinteres2) ;
        seleinteres[2] = (ImageView)findViewById(R.id.seleinteres3) ;
        seleinteres[3] = (ImageView)findViewById(R.id.seleinteres4) ;
        seleinteres[4] = (ImageView)findViewById(R.id.seleinteres5) ;
        seleinteres[5] = (ImageView)findViewById(R.id.seleinteres6) ;
        seleinteres[6] = (ImageView)findViewById(R.id.seleinteres7) ;
        seleinteres[7] = (ImageView)findViewById(R.id.seleinteres8) ;
        seleinteres[8] = (ImageView)findViewById(R.id.seleinteres9) ;
        seleinteres[9] = (ImageView)findViewById(R.id.seleinteres10) ;
        seleinteres[10] = (ImageView)findViewById(R.id.seleinteres11) ;
        seleinteres[11] = (ImageView)findViewById(R.id.seleinteres12) ;
        seleinteres[12] = (ImageView)findViewById(R.id.seleinteres13) ;
        seleinteres[13] = (ImageView)findViewById(R.id.seleinteres14) ;

        textointeres[0] = (TextView)findViewById(R.id.textointeres1) ;
        textointeres[1] = (TextView)findViewById(R.id.textointeres2) ;
        textointeres[2] = (TextView)findViewById(R.id.textointeres3) ;
        textointeres[3] = (TextView)findViewById(R.id.textointeres4) ;
        textointeres[4] = (TextView)findViewById(R.id.textointeres5) ;
        textointeres[5] = (TextView)findViewById(R.id.textointeres6) ;
        textointeres[6] = (TextView)findViewById(R.id.textointeres7) ;
        textointeres[7] = (TextView)findViewById(R.id.textointeres8) ;
        textointeres[8] = (TextView)findViewById(R.id.textointeres9) ;
        textointeres[9] = (TextView)findViewById(R.id.textointeres10) ;
        textointeres[10] = (TextView)findViewById(R.id.textointeres11) ;
        textointeres[11] = (TextView)findViewById(R.id.textointeres12) ;
        textointeres[12] = (TextView)findViewById(R.id.textointeres13) ;
        textointeres[13] = (TextView)findViewById(R.id.textointeres14) ;

        // cuenta starts at 0 and goes up once per pass, so it always equals c; both index the same
        // tile.
        int cuenta = 0 ;
        for(int c=0;c < nCantIntereses;c++){

            textointeres[cuenta].setText(INTcNombre[c]);
            relainteres[c].setVisibility(View.VISIBLE);

            // "S" and "+" both show as selected, since a toggle writes "+" instead of "S".
            if(INTcSeleccionada[c].equals("S")||(INTcSeleccionada[c].equals("+"))) {
                relainteres[c].setBackground(ContextCompat.getDrawable(this, R.drawable.borderbotonseleccionon));
                seleinteres[c].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.seleccionada)) ;
                textointeres[c].setTextColor(Color.WHITE);
                GradientDrawable drawable = (GradientDrawable) relainteres[c].getBackground();
                drawable.setStroke(1,lists.k_app_color_primary);                                           // set stroke width and stroke color
                drawable.setColor(lists.k_app_color_primary);
                seleinteres[c].setColorFilter(lists.k_app_color_texts_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);
            }else{
                relainteres[c].setBackground(ContextCompat.getDrawable(this, R.drawable.borderbotonseleccion));
                seleinteres[c].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.seleccionar)) ;
                GradientDrawable drawable = (GradientDrawable) relainteres[c].getBackground();
                drawable.setStroke(1,lists.k_app_color_primary);                                           // set stroke width and stroke color
                drawable.setColor(Color.TRANSPARENT);
                seleinteres[c].setColorFilter(lists.k_app_color_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);
                textointeres[c].setTextColor(lists.k_app_color_primary);
            }

            final int position = c ;
            // The listener toggles by id, which matches tile position because the interests are
            // shown in file order without a sort.
            relainteres[cuenta].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SeleccionaONoInteres(INTnId[position]);
                    if(INTcSeleccionada[position].equals("S")||(INTcSeleccionada[position].equals("+"))) {
                        relainteres[position].setBackground(ContextCompat.getDrawable(ConfiguraV2.this, R.drawable.borderbotonseleccionon));
                        seleinteres[position].setImageDrawable(ContextCompat.getDrawable(ConfiguraV2.this, R.drawable.seleccionada)) ;
                        textointeres[position].setTextColor(Color.WHITE);
                        GradientDrawable drawable = (GradientDrawable) relainteres[position].getBackground();
                        drawable.setStroke(1,lists.k_app_color_primary);                                           // set stroke width and stroke color
                        drawable.setColor(lists.k_app_color_primary);
                        seleinteres[position].setColorFilter(lists.k_app_color_texts_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    }else{
                        relainteres[position].setBackground(ContextCompat.getDrawable(ConfiguraV2.this, R.drawable.borderbotonseleccion));
                        seleinteres[position].setImageDrawable(ContextCompat.getDrawable(ConfiguraV2.this, R.drawable.seleccionar)) ;
                        GradientDrawable drawable = (GradientDrawable) relainteres[position].getBackground();
                        drawable.setStroke(1,lists.k_app_color_primary);                                           // set stroke width and stroke color
                        drawable.setColor(Color.TRANSPARENT);
                        seleinteres[position].setColorFilter(lists.k_app_color_primary, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        textointeres[position].setTextColor(lists.k_app_color_primary);
                    }
                    // Like the source tiles, a change is recorded as "agregueuninteres" only once
                    // "cargueprimera" is true.
                    if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cargueprimera", false)) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("agregueuninteres", true).commit();
                    }
                }
            });

            cuenta++ ;
        }

        // The title and the expand control both set the container to 490 dp and hide the control;
        // unlike the sources, this state is not saved to a preference.
        titintereses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearinteresesfuera.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490.0f, getResources().getDisplayMetrics());
                linearinteresesfuera.setLayoutParams(layoutParams);
                masmenosinteress.setVisibility(View.GONE);
            }
        });

        masmenosinteress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearinteresesfuera.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490.0f, getResources().getDisplayMetrics());
                linearinteresesfuera.setLayoutParams(layoutParams);
                masmenosinteress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Counts the sources flagged "S" in the sorted array; the 10-source limit in ArmoDiarios is
     * checked against this count.
     */
    public int CantFuentesSeleccionadas(){
        int cCuentaSel = 0 ;
        // The bound includes nCantFuentesServer, so the FUE arrays must be at least that long
        // whenever it is not zero.
        for(int c=0;c<(nCantFuentes + nCantFuentesServer);c++){
            if(FUEcSeleccionada[c].equals("S")){
                cCuentaSel++ ;
            }
        }
        return cCuentaSel;
    }

    public void SeleccionaONo(int nId,String cNombre){
        // Both the sorted and the file-ordered arrays are matched by id: the shown name may carry
        // accents (Nación, Olé, Opinión) that the file's name lacks.
        for(int c=0;c<(nCantFuentes + nCantFuentesServer);c++){
            if(FUEnId[c] == nId){
                // Any value other than "S" becomes "S" on a toggle, so an unexpected flag in the
                // file counts as unselected.
                if(FUEcSeleccionada[c].equals("S")) {
                    FUEcSeleccionada[c] = "N";
                }else{
                    FUEcSeleccionada[c] = "S";
                }
            }
        }

        // The file-ordered copy gets the same toggle, because GuardoFuentes saves this copy and
        // not the sorted one.
        for(int c=0;c<nCantFuentes;c++){
            if(NO_ORD_FUEnId[c] == nId){
                if(NO_ORD_FUEcSeleccionada[c].equals("S")) {
                    NO_ORD_FUEcSeleccionada[c] = "N";
                }else{
                    NO_ORD_FUEcSeleccionada[c] = "S";
                }
            }
        }

        // Rewrites the whole file after every toggle, so a tap is stored at once with no separate
        // save step.
        GuardoFuentes();
    }

    /**
     * Writes fuentes.txt again in the format CargoFuentes reads: the count, then one
     * id;name;latlong;flag line per source, each ending in CRLF. A write error is swallowed and
     * leaves the file as the failed write left it.
     */
    public void GuardoFuentes(){
        // The folder is the parent of getFilesDir() joined with "/files/", which gives the app's
        // own files folder.
        File file = new File(getFilesDir().getParent() + "/files/", "fuentes.txt");
        try {
            FileWriter fstream = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(nCantFuentes + "\r\n");

            for(int c=0;c<nCantFuentes;c++){
                // Names come from the NO_ORD arrays, so the accents added for display never reach
                // the file.
                out.write(NO_ORD_FUEnId[c] + ";" + NO_ORD_FUEcNombre[c] + ";" + NO_ORD_FUEcLatLong[c] + ";" + NO_ORD_FUEcSeleccionada[c] + "\r\n");
            }
            out.close();
        } catch (Exception e) {

        }
    }

    /**
     * Fills aOrden from the "ordenfuentes" preference; with nothing saved, the default string
     * "0,1,...,98" makes each position hold its own index.
     */
    public void CargoOrden(){
        String cOrden = "0" ;
        // Builds 99 comma-separated values, 0 through 98, to match the 99 slots read below.
        for(int c=1;c<99;c++){
            cOrden = cOrden + "," + c ;
        }

        // A saved string must have at least 99 integer entries: fewer, or one that is not a
        // number, throws here outside any try.
        cOrden = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("ordenfuentes", cOrden);
        String [] aSep = cOrden.split(",");
        aOrden = new int[99];
        for(int c=0;c<99;c++){
            // Only the first 99 entries are read; any extra entries are ignored.
            aOrden[c] = Integer.valueOf(aSep[c]) ;
        }
        Log.d("orden ","orden " + cOrden);
    }

    /**
     * Reads fuentes.txt (a count line, then id;name;latlong;flag lines), gives each line a sort
     * key from the saved order, and builds both the file-ordered and the sorted arrays.
     */
    public void CargoFuentes(){
        File file = new File(getFilesDir().getParent() + "/files/", "fuentes.txt");

        try {
            FileReader fstream = new FileReader(file);
            BufferedReader bread = new BufferedReader(fstream);
            String strLine = null;
            String [] SeparoPuntoyComa = null ;
            int cual = 0;

            // The header count only sizes TIRA_FUENTES; nCantFuentes is set again from the lines
            // actually read.
            nCantFuentes = Integer.valueOf(bread.readLine());
            // If the file is missing, the exception is swallowed before this line and nCantFuentes
            // keeps its previous value, which is 0 on first use, so no source tiles appear.
            TIRA_FUENTES = new String[nCantFuentes];
            strLine = bread.readLine();
            SeparoPuntoyComa = strLine.split(";");
            // antepongo el orden elegido como clave para ordenar las lineas
            int llave = 10000 + DameOrden(Integer.valueOf(SeparoPuntoyComa[0]));
            // Keys run from 10000 to 10098 for sources found in aOrden and are 20000 for the rest,
            // always five digits, so string order equals numeric order. For example, id 7 with
            // aOrden[2] == 6 gets the key 10002 and the line "10002;7;...".
            TIRA_FUENTES[0] = Integer.toString(llave) + ";" + strLine;

            cual++;
            // Reads the remaining lines until readLine returns null, adding the key to each line
            // as was done for the first.
            while(strLine != null){
                strLine = bread.readLine();
                if(strLine != null){
                    SeparoPuntoyComa = strLine.split(";");
                    llave = 10000 + DameOrden(Integer.valueOf(SeparoPuntoyComa[0]));
                    TIRA_FUENTES[cual] = Integer.toString(llave) + ";" + strLine ;
                    cual++;
                }
            }

            // The final count is the number of data lines read.
            nCantFuentes = cual ;
            bread.close(); //cerramos el archivo
        } catch (Exception e) {

        }

        // The file-ordered arrays are filled before the sort, while TIRA_FUENTES is still in file
        // order.
        NO_ORD_FUEnId = new int[nCantFuentes];
        NO_ORD_FUEcNombre = new String[nCantFuentes];
        NO_ORD_FUEcLatLong = new String[nCantFuentes];
        NO_ORD_FUEcSeleccionada = new String[nCantFuentes];
        for(int c=0;c<nCantFuentes;c++){
              // Field 0 is the added key, so the file's own fields start at index 1: id, name,
              // latlong and flag.
              String [] aDatos = TIRA_FUENTES[c].split(";");

            NO_ORD_FUEnId[c] = Integer.valueOf(aDatos[1]);
            NO_ORD_FUEcNombre[c] = aDatos[2];
            NO_ORD_FUEcLatLong[c] = aDatos[3];
            NO_ORD_FUEcSeleccionada[c] = aDatos[4];
        }

        // Sorts the keyed lines as strings; two equal keys, such as two sources at 20000, fall
        // back to comparing the rest of the line, starting with the id text.
        Arrays.sort(TIRA_FUENTES);
        FUEnId = new int[nCantFuentes];
        FUEcNombre = new String[nCantFuentes];
        FUEcLatLong = new String[nCantFuentes];
        FUEcSeleccionada = new String[nCantFuentes];
        for(int c=0;c<nCantFuentes;c++){
            String [] aDatos = TIRA_FUENTES[c].split(";");

            // The sorted arrays are indexed by display position; tile c in ArmoDiarios shows
            // FUEcNombre[c].
            FUEnId[c] = Integer.valueOf(aDatos[1]);
            FUEcNombre[c] = aDatos[2];
            // Accents are added only to the display names; SeleccionaONo matches by id, so the
            // changed names don't affect toggling.
            FUEcNombre[c] = FUEcNombre[c].replace("Nacion","Nación");
            FUEcNombre[c] = FUEcNombre[c].replace("Ole","Olé");
            FUEcNombre[c] = FUEcNombre[c].replace("Opinion","Opinión");
            FUEcLatLong[c] = aDatos[3];
            FUEcSeleccionada[c] = aDatos[4];
        }

    }

    /**
     * Returns the position of a source id in the saved order, or 10000 when the id isn't in
     * aOrden; CargoFuentes adds 10000 to this to make the sort key.
     */
    public int DameOrden(int nId){
        int nOrden = 10000 ;
        // aOrden stores ids less one, so id 1 is looked up as 0.
        nId = nId - 1 ;
        for(int c=0;c<99;c++){
            // The search runs over all 99 slots without stopping, so if an id appears more than
            // once, the last position wins.
            if(aOrden[c] == nId){
                nOrden = c ;
            }
        }

        return nOrden ;
    }

    /**
     * Toggles one interest by id and rewrites intereses.txt at once.
     */
    public void SeleccionaONoInteres(int nId){
        for(int c=0;c<nCantIntereses;c++){
            if(INTnId[c] == nId){
                // "S" and "+" both count as selected and become "N".
                if( (INTcSeleccionada[c].equals("S")) || (INTcSeleccionada[c].equals("+")) ) {
                    INTcSeleccionada[c] = "N";
                }else{
                    // A new selection is written as "+" instead of "S"; every check in this class
                    // treats the two as equal.
                    INTcSeleccionada[c] = "+";
                }
            }
        }

        // The rewrite stores the tidied names from CargoIntereses, not the text first read from
        // the file.
        GuardoIntereses();
    }


    /**
     * Reads intereses.txt (a count line, then id;name;flag lines), tidies the names for display
     * and sets nCantIntereses to the number of lines read. Any exception, including a missing
     * file, is swallowed.
     */
    public void CargoIntereses(){
        // Only the first 14 slots get views; they are the same tiles that ArmoIntereses binds.
        RelativeLayout[] relainteres = new RelativeLayout[22] ;

        relainteres[0] = (RelativeLayout)findViewById(R.id.relainteres1) ;
        relainteres[1] = (RelativeLayout)findViewById(R.id.relainteres2) ;
        relainteres[2] = (RelativeLayout)findViewById(R.id.relainteres3) ;
        relainteres[3] = (RelativeLayout)findViewById(R.id.relainteres4) ;
        relainteres[4] = (RelativeLayout)findViewById(R.id.relainteres5) ;
        relainteres[5] = (RelativeLayout)findViewById(R.id.relainteres6) ;
        relainteres[6] = (RelativeLayout)findViewById(R.id.relainteres7) ;
        relainteres[7] = (RelativeLayout)findViewById(R.id.relainteres8) ;
        relainteres[8] = (RelativeLayout)findViewById(R.id.relainteres9) ;
        relainteres[9] = (RelativeLayout)findViewById(R.id.relainteres10) ;
        relainteres[10] = (RelativeLayout)findViewById(R.id.relainteres11) ;
        relainteres[11] = (RelativeLayout)findViewById(R.id.relainteres12) ;
        relainteres[12] = (RelativeLayout)findViewById(R.id.relainteres13) ;
        relainteres[13] = (RelativeLayout)findViewById(R.id.relainteres14) ;

        File file = new File(getFilesDir().getParent() + "/files/", "intereses.txt");

        try {
            Log.d("lacarpeta ","lacarpeta " + getFilesDir().getParent().toString());
            FileReader fstream = new FileReader(file);
            BufferedReader bread = new BufferedReader(fstream);
            String strLine = null;
            String [] SeparoPuntoyComa = null ;
            int cual = 0;

            // The header count sizes the three arrays, so a file with more data lines than the
            // header says stops at the first extra line, where the exception is caught.
            nCantIntereses = Integer.valueOf(bread.readLine());
            INTnId = new int[nCantIntereses];
            INTcNombre = new String[nCantIntereses];
            INTcSeleccionada = new String[nCantIntereses];
            // The first data line is stored as read; the name tidying below runs only on the lines
            // after it.
            strLine = bread.readLine();
            SeparoPuntoyComa = strLine.split(";");
            INTnId[cual] = Integer.valueOf(SeparoPuntoyComa[0]);
            INTcNombre[cual] = SeparoPuntoyComa[1];
            INTcSeleccionada[cual] = SeparoPuntoyComa[2];
            cual++;
            while(strLine != null){
                strLine = bread.readLine();
                if(strLine == null){
                    break;
                }
                Log.d("LINEA",strLine);
                SeparoPuntoyComa = strLine.split(";");
                INTnId[cual] = Integer.valueOf(SeparoPuntoyComa[0]);
                INTcNombre[cual] = SeparoPuntoyComa[1];
                INTcSeleccionada[cual] = SeparoPuntoyComa[2];
                if(INTcNombre[cual].contains("Ciencia")){
                    INTcNombre[cual] = INTcNombre[cual].replace("Tecnologia y Ciencia","Tec. y Ciencia");
                }
                if(INTcNombre[cual].contains("Deportes")){
                    INTcNombre[cual] = INTcNombre[cual].replace("Deportes Todos","Deportes");
                    INTcNombre[cual] = INTcNombre[cual].replace("Deportes ","");
                    INTcNombre[cual] = INTcNombre[cual].replace("   ","");
                }
                // These replacements add accents, and "Rural" is shown as "Campo"; the space runs
                // and the non-breaking space pattern are then removed.
                INTcNombre[cual] = INTcNombre[cual].replace("Politica","Política");
                INTcNombre[cual] = INTcNombre[cual].replace("Economia","Economía");
                INTcNombre[cual] = INTcNombre[cual].replace("Espectaculos","Espectáculos");
                INTcNombre[cual] = INTcNombre[cual].replace("Musica","Música");
                INTcNombre[cual] = INTcNombre[cual].replace("Rural","Campo");
                INTcNombre[cual] = INTcNombre[cual].replace("    ","");
                INTcNombre[cual] = INTcNombre[cual].replace("  ","");
                INTcNombre[cual] = INTcNombre[cual].replace("   ","");
                INTcNombre[cual] = INTcNombre[cual].replace("\u00a0 \u00a0 ","");

                // Gives the tile before the current line a default background; ArmoIntereses later
                // sets the background of every shown tile again.
                relainteres[(cual-1)].setBackground(ContextCompat.getDrawable(this, R.drawable.seleccionar));

                cual++;
            }
            // The final count is the number of data lines read, and GuardoIntereses writes it as
            // the new header.
            nCantIntereses = cual ;

            bread.close(); //cerramos el archivo
        } catch (Exception e) {
        }
    }

    /**
     * Writes intereses.txt in the format CargoIntereses reads: the count, then one id;name;flag
     * line per interest, each ending in CRLF. Write errors are swallowed.
     */
    public void GuardoIntereses(){
        File file = new File(getFilesDir().getParent() + "/files/", "intereses.txt");
        try {
            FileWriter fstream = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(nCantIntereses + "\r\n");
            for(int c=0;c<nCantIntereses;c++){
                Log.d("interes ","interes " + INTnId[c] + ";" + INTcNombre[c] + ";" + INTcSeleccionada[c] + "\r\n");
                // Each written line is also logged in full.
                out.write(INTnId[c] + ";" + INTcNombre[c] + ";" + INTcSeleccionada[c] + "\r\n");
            }
            out.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the flag of the interest with this id, or "S" when no interest has it; if the id
     * appears more than once, the last match wins.
     */
    public String InteresSeleccionada(int nId){
        String cSeleccionada = "S" ;
        for(int c=0;c<nCantIntereses;c++){
            if(INTnId[c] == nId){
                cSeleccionada = INTcSeleccionada[c] ;
            }
        }
        return cSeleccionada;
    }

    /**
     * The back key is consumed by returning true, so the default finish doesn't run and
     * evaluaBack's preference writes always happen first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            evaluaBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets the saved expansion to "N" so the sources open collapsed next time, sets the
     * "vengodeconfig" flag to true, and closes the screen.
     */
    public void evaluaBack(){
        // commit() writes synchronously, so both values are stored before finish() runs.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("expandidofuentes", "N").commit();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("vengodeconfig", true).commit();
        finish();
    }

    /**
     * Walks a view tree depth first and recolours TextViews whose default colour equals one of the
     * two colour resources. Any other colour is left unchanged.
     */
    public void CambioColoresTextsBySkin(ViewGroup viewParent) {
        for(int n = 0; n < viewParent.getChildCount(); n++) {
            View view = viewParent.getChildAt(n);
            // A TextView is checked before the ViewGroup branch; it is never searched for
            // children.
            if(view instanceof TextView) {
                TextView ta = (TextView) view;
                // Matching is by exact colour: text from colorTextsPrimary gets the skin's primary
                // text colour, and text from colorTextsOthers gets its other text colour.
                if(ta.getTextColors().getDefaultColor() == getResources().getColor(R.color.colorTextsPrimary)){
                    ta.setTextColor(lists.k_app_color_texts_primary);
                }else if(ta.getTextColors().getDefaultColor() == getResources().getColor(R.color.colorTextsOthers)){
                    ta.setTextColor(lists.k_app_color_texts_others);
                }
            } else if(view instanceof ViewGroup) {
                CambioColoresTextsBySkin((ViewGroup) view);
            }
        }
    }

}
