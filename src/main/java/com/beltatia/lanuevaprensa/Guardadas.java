/*
 * Shows the news items saved in a tilde-separated file in the app's data directory and lets the
 * user remove them. onCreate applies the skin colors from lists and scales the loading bitmaps. It
 * then calls CargoGuardadas, which reads the file through CargarArchivoGuardadas into the parallel
 * GUARDA_* arrays, keeps the rows that pass a filter and builds MyAdapter. Tapping a row's remove
 * text asks for confirmation. On yes, DesGuardarNota clears the saved marker in noticiaslocal.dat,
 * rewrites noticiasguardadas.dat without that link, reloads the arrays and updates the tab badge,
 * and then the list is rebuilt. The file writers rely on the GUARDA_* arrays and nCantGuardadas
 * having been loaded first.
 */
package com.beltatia.lanuevaprensa;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Guardadas extends ListActivity
{
	private static final int EDIT_CONTACT = 0;
    private static final int DELETE_CONTACT = 1;

    ListView lv;

    /**
     * Screen width in pixels, set once in onCreate and used to size the loading bitmaps.
     */
    int nCanvasW = 0;

    /**
     * One map per shown record, keyed by the TAG_* strings; CargoGuardadas replaces it on each
     * reload and the adapter reads from it.
     */
    ArrayList<HashMap<String, String>> rssItemList = new ArrayList<HashMap<String, String>>();

    /**
     * Keys into each row map; MyAdapter binds TAG_LINK, TAG_TITLE, TAG_IMAGEN, TAG_PUB_DATE,
     * TAG_K_TIPO and TAG_K_ID to views of the row layout.
     */
    private static String TAG_ITEM = "item";
    private static String TAG_TITLE = "title";
    private static String TAG_LINK = "link";
    private static String TAG_CONTENT = "content";
    private static String TAG_PUB_DATE = "pubDate";
    private static String TAG_GUID = "guid";
    private static String TAG_DESRIPTION = "description";
    private static String TAG_ENCLOSURE = "enclosure";
    private static String TAG_LANGUAGE = "language";
    private static String TAG_CHANNEL = "channel";
    private static String TAG_IMAGEN = "imagen";
    private static String TAG_MEDIA = "media";
    private static String TAG_K_ID = "id_noticia";
    private static String TAG_K_TIPO = "tipo_reg";
    /**
     * Single slot holding the list adapter; each reload first sets it to null and CargoGuardadas
     * puts a new MyAdapter in it.
     */
    ListAdapter adapter[];
    /**
     * Small loading image that getView uses as the Picasso placeholder while a thumbnail loads.
     */
    public Bitmap bCargaChica;
    public Bitmap bCargaGrande;

    /**
     * Parallel arrays for noticiaslocal.dat: index i across all six arrays is one record, and only
     * indexes below TEMP_nCantLocales are valid.
     */
    public String[] TEMP_LOCAL_LINK ;
    public String[] TEMP_LOCAL_TITLE ;
    public String[] TEMP_LOCAL_PUB_DATE ;
    public String[] TEMP_LOCAL_DESCRIPCION ;
    public String[] TEMP_LOCAL_IMAGEN ;
    public String[] TEMP_LOCAL_FECHA_CARGA;
    public int TEMP_nCantLocales = 0;
    /**
     * Parallel arrays for noticiasguardadas.dat, filled by CargarArchivoGuardadas; only indexes
     * below nCantGuardadas are valid, and both file writers iterate over them.
     */
    public String[] GUARDA_LINK ;
    public String[] GUARDA_TITLE ;
    public String[] GUARDA_PUB_DATE ;
    public String[] GUARDA_DESCRIPCION ;
    public String[] GUARDA_IMAGEN ;
    public String[] GUARDA_FECHA_CARGA;
    public int nCantGuardadas = 0;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guardadas);
        LinearLayout boxContenidoLayout = (LinearLayout) findViewById(R.id.widget53);
        boxContenidoLayout.setBackgroundColor(lists.k_app_color_secundary);
        LinearLayout boxTop = (LinearLayout) findViewById(R.id.titulo);
        boxTop.setBackgroundColor(lists.k_app_color_primary);

        // Recolors the static texts of the screen once; list rows get their colors on each bind in
        // getView instead.
        CambioColoresTextsBySkin(boxContenidoLayout);

        ImageView iback = (ImageView) findViewById(R.id.backdetalle);
        iback.setColorFilter(lists.k_app_color_texts_primary,PorterDuff.Mode.SRC_ATOP);
        iback.setOnClickListener(new View.OnClickListener()
                                  {
                                      @Override
                                      public void onClick(View v)
                                      {
                                          evaluaBack();
                                      }
                                  }
        );

        // When the primary color is light, the status bar takes the primary text color so it still
        // contrasts; when it is dark, the bar takes the primary color itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(!lists.isColorDark(lists.k_app_color_primary)) {
                window.setStatusBarColor(lists.k_app_color_texts_primary);
            }
            else
            {
                window.setStatusBarColor(lists.k_app_color_primary);
            }
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen width, fixed for this activity instance; both loading bitmaps below are scaled
        // from it.
        nCanvasW = displaymetrics.widthPixels;

        bCargaChica = BitmapFactory.decodeResource(getResources(), R.drawable.cargandochico);
        // Scaled to width/2.1 by half of that; for example, 1080 px gives 514 by 257.
        bCargaChica  = Bitmap.createScaledBitmap(bCargaChica, (int)(nCanvasW / 2.1), (int)((nCanvasW / 2.1)/2), true);
        bCargaGrande = BitmapFactory.decodeResource(getResources(), R.drawable.cargando);
        // Full width by 0.565 of it; for example, 1080 px gives 1080 by 610.
        bCargaGrande  = Bitmap.createScaledBitmap(bCargaGrande, nCanvasW, (int)(nCanvasW * .565), true);
        adapter = new ListAdapter[1];
        adapter[0] = null;
        // CargoGuardadas must run before setListAdapter, because it is what puts the adapter into
        // adapter[0].
        CargoGuardadas();
        setListAdapter(adapter[0]);
    }
    /**
     * Writes every loaded saved record back to noticiasguardadas.dat, one per line, with CRLF
     * endings. The file is truncated first, so calling this before the arrays are loaded leaves it
     * empty. An IOException is swallowed.
     */
    public void GuardoArchivoGuardadas()
    {
        String linea = "";
        // The file sits in the parent of the files directory, which is the app's data directory;
        // every reader and writer here uses the same location.
        File file = new File(this.getFilesDir().getParent() + "/", "noticiasguardadas.dat");
        try {
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            for(int f = 0; f<nCantGuardadas;f++)
            {
                Log.d("locales guarda", "locales guarda " + GUARDA_TITLE[f]);
                // Line breaks and br tags in the title and description become spaces, so each
                // record stays on one line and keeps the six-field layout that the reader expects.
                linea = GUARDA_PUB_DATE[f] + "~" + GUARDA_TITLE[f].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + GUARDA_LINK[f] + "~" + GUARDA_IMAGEN[f] + "~" + GUARDA_DESCRIPCION[f].replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ") + "~" + GUARDA_FECHA_CARGA[f];
                bw.write(linea + "\r\n");
            }
            bw.close();
        } catch (IOException ioe) {
            ;
        }
    }
    /**
     * Reloads the saved records from disk and turns the ones that pass the filter into rssItemList
     * rows. It then leaves a new adapter in adapter[0]; callers must still hand that adapter to
     * setListAdapter.
     */
    public void CargoGuardadas()
    {
        CargarArchivoGuardadas();
        adapter[0]=null;
        rssItemList = new ArrayList<HashMap<String, String>>();
        for(int i = 0; i<nCantGuardadas; i++)
        {
            try
            {
                // Keeps only entries whose title and description contain neither "ç" nor "õ" and
                // whose description contains "(↓)". A null field throws, and the catch below skips
                // only that entry.
                if(!GUARDA_TITLE[i].contains("ç") && !GUARDA_TITLE[i].contains("õ") && !GUARDA_DESCRIPCION[i].contains("ç") && !GUARDA_DESCRIPCION[i].contains("õ") && GUARDA_DESCRIPCION[i].contains("(↓)"))
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_PUB_DATE, GUARDA_PUB_DATE[i]);
                    map.put(TAG_TITLE, GUARDA_TITLE[i]);
                    map.put(TAG_LINK, GUARDA_LINK[i]);
                    map.put(TAG_IMAGEN, GUARDA_IMAGEN[i]);
                    map.put(TAG_DESRIPTION, GUARDA_DESCRIPCION[i]);
                    map.put(TAG_K_TIPO, "CH");
                    Log.d("guardada ", "guardada  " + GUARDA_TITLE[i]);
                    // The row id is the record rejoined with tildes, without the load-date field;
                    // getView passes it to MuestraContenido as "idnoticia".
                    String linea = GUARDA_PUB_DATE[i] + "~" + GUARDA_TITLE[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + GUARDA_LINK[i] + "~" + GUARDA_IMAGEN[i] + "~" + GUARDA_DESCRIPCION[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ");
                    map.put(TAG_K_ID, linea );

                    rssItemList.add(map);
                }
            }
            catch(Exception e)
            {}
        }
        // adapter[0] was set to null above, so a fresh MyAdapter over the new rssItemList is built
        // here.
        if (adapter[0]==null)
        {
            adapter[0] = new MyAdapter(
                    this,
                    rssItemList,
                    R.layout.rss_item_list_row_guardadas,
                    new String[]{TAG_LINK, TAG_TITLE, TAG_IMAGEN, TAG_PUB_DATE,TAG_K_TIPO,TAG_K_ID},
                    new int[]{R.id.guarda_page_url, R.id.guarda_titlechi, R.id.guarda_imagechi, R.id.guarda_pub_date, R.id.guarda_tiporegistro,R.id.guarda_idnoticia}
            );
            Log.d("MyAdapter ","MyAdapter de CargoNoticiasRepartir completo " + 0 );
            ((MyAdapter)adapter[0]).notifyDataSetChanged();
        }
        else
        {
            Log.d("MyAdapter ","MyAdapter de CargoNoticiasRepartir solo notifico " + 0);
            ((MyAdapter)adapter[0]).notifyDataSetChanged();
        }
    }
    /**
     * Reads noticiasguardadas.dat into new GUARDA_* arrays of 2999 slots each and sets
     * nCantGuardadas to the number of records stored. A missing file ends in the catch with a
     * count of zero. Past 2999 records, the next store throws, reading stops and the count stays
     * at 2999.
     */
    public void CargarArchivoGuardadas()
    {
        int i = 0;
        nCantGuardadas=0;
        GUARDA_LINK = new String[2999];
        GUARDA_TITLE = new String[2999];
        GUARDA_PUB_DATE = new String[2999];
        GUARDA_DESCRIPCION = new String[2999];
        GUARDA_IMAGEN = new String[2999];
        GUARDA_FECHA_CARGA = new String[2999];
        String currentLine;
        File file = new File(this.getFilesDir().getParent() + "/", "noticiasguardadas.dat");
        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            currentLine = bufferedReader.readLine();
            // An empty file makes readLine return null, so this split throws and the count stays
            // zero.
            String [] row = currentLine.split("~");
            // Only lines that split into exactly six fields are stored; split drops trailing empty
            // strings, so a record with an empty last field is skipped as well.
            if (row.length == 6) {
                GUARDA_PUB_DATE[i] = row[0];
                GUARDA_TITLE[i] = row[1];
                GUARDA_LINK[i] = row[2];
                GUARDA_IMAGEN[i] = row[3];
                GUARDA_DESCRIPCION[i] = row[4];
                GUARDA_FECHA_CARGA[i] = row[5];
                i++;
            }
            while (currentLine != null) {
                currentLine = bufferedReader.readLine();
                if (currentLine != null) {
                    row = currentLine.split("~");
                    if (row.length == 6) {
                        GUARDA_PUB_DATE[i] = row[0];
                        GUARDA_TITLE[i] = row[1];
                        GUARDA_LINK[i] = row[2];
                        GUARDA_IMAGEN[i] = row[3];
                        GUARDA_DESCRIPCION[i] = row[4];
                        GUARDA_FECHA_CARGA[i] = row[5];
                        i++;
                    }
                }
            }
            bufferedReader.close();
        } catch (Exception es) {
            ;
        }
        // The index reached so far is kept even when an exception cut the read short, so the
        // records read before the failure remain usable.
        nCantGuardadas=i;
    }
    /**
     * Same reader as CargarArchivoGuardadas, but it fills the TEMP_LOCAL_* arrays and
     * TEMP_nCantLocales from noticiaslocal.dat, which lives in the same directory. Only
     * DesGuardarNota uses it, just before rewriting that file.
     */
    public void CargoNoticiasLocalSoloArchivo()
    {
        int i = 0;
        TEMP_nCantLocales=0;
        TEMP_LOCAL_LINK = new String[2999];
        TEMP_LOCAL_TITLE = new String[2999];
        TEMP_LOCAL_PUB_DATE = new String[2999];
        TEMP_LOCAL_DESCRIPCION = new String[2999];
        TEMP_LOCAL_IMAGEN = new String[2999];
        TEMP_LOCAL_FECHA_CARGA = new String[2999];
        String currentLine;
        File file = new File(this.getFilesDir().getParent() + "/", "noticiaslocal.dat");
        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader))
        {
            currentLine = bufferedReader.readLine();
            String [] row = currentLine.split("~");
            if (row.length == 6)
            {
                TEMP_LOCAL_PUB_DATE[i] = row[0];
                TEMP_LOCAL_TITLE[i] = row[1] ;
                TEMP_LOCAL_LINK[i] = row[2];
                TEMP_LOCAL_IMAGEN[i] = row[3] ;
                TEMP_LOCAL_DESCRIPCION[i] = row[4];
                TEMP_LOCAL_FECHA_CARGA[i] = row[5];
                Log.d("locales error", "locales error " + TEMP_LOCAL_TITLE[i]);
                i++;
            }
            while (currentLine != null)
            {
                currentLine = bufferedReader.readLine();
                if (currentLine != null)
                {
                    row = currentLine.split("~");
                    if (row.length == 6)
                    {
                        TEMP_LOCAL_PUB_DATE[i] = row[0];
                        TEMP_LOCAL_TITLE[i] = row[1] ;
                        TEMP_LOCAL_LINK[i] = row[2];
                        TEMP_LOCAL_IMAGEN[i] = row[3] ;
                        TEMP_LOCAL_DESCRIPCION[i] = row[4];
                        TEMP_LOCAL_FECHA_CARGA[i] = row[5];
                        i++;
                    }
                }
            }
            bufferedReader.close();
            Log.d("locales error", "sali por erroro");
        } catch (Exception es) {
            ;
        }
        TEMP_nCantLocales=i;
    }

    /**
     * Back closes the screen; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            evaluaBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Shared exit path for both the back arrow and the hardware back key; it closes this screen.
     */
    public void evaluaBack()
    {
        finish();
    }

    /**
     * Walks the view tree depth first. Each TextView whose default color equals the
     * colorTextsPrimary resource gets the skin's primary text color, and each one matching
     * colorTextsOthers gets the skin's other text color. Any other text view keeps its color.
     */
    public void CambioColoresTextsBySkin(ViewGroup root)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View child = root.getChildAt(i);
            if (child instanceof TextView)
            {
                TextView childTxt = (TextView)child;
                // Only the default color of the color state list is compared, so the match depends
                // on the color set in the layout.
                if (childTxt.getTextColors().getDefaultColor() == getResources().getColor(R.color.colorTextsPrimary))
                {
                    childTxt.setTextColor(lists.k_app_color_texts_primary);
                } else if  (childTxt.getTextColors().getDefaultColor() == getResources().getColor(R.color.colorTextsOthers))
                {
                    childTxt.setTextColor(lists.k_app_color_texts_others);
                }
            }
            else if (child instanceof ViewGroup)
            {
                CambioColoresTextsBySkin((ViewGroup) child);
            }
        }
    }

    /**
     * SimpleAdapter that binds the mapped text fields, then adds the thumbnail, the tap target,
     * the remove dialog and the skin colors on each getView.
     */
    public class MyAdapter extends SimpleAdapter
    {
        public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Log.d("MyAdapter ","MyAdapter Cargo Foto "  );
            // The superclass binds the map values to the ids listed in CargoGuardadas, and the
            // steps below read those bound texts back from the row.
            final View row = super.getView(position, convertView, parent);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            int phoneType = height/width;
            ImageView temp = (ImageView)row.getTag();

            Map<String, Object> infodata = (Map<String, Object>) getItem(position);
            String temppathLoaded = (String) infodata.get(TAG_IMAGEN);
                ImageView image = (ImageView) row.findViewById(R.id.guarda_imagechi);
                // The row's tag holds its thumbnail view.
                row.setTag(image);
                // Thumbnail size from the screen width. For example, 1080 px gives 385 wide and
                // 327 high.
                int anchoMiniatura = (int) (width / (2.8));
                int altoMiniatura = (int) (anchoMiniatura * 0.85);
                TextView guarda_pub_date = (TextView) row.findViewById(R.id.guarda_pub_date);
                // Strips section names from the date text. "Tecnologia y Ciencia" is removed
                // before "Tecno"; in the other order, "Tecno" would match first and leave "logia y
                // Ciencia" behind.
                guarda_pub_date.setText(guarda_pub_date.getText().toString().replace("Ultimas Noticias", "").replace("Politica", "").replace("Economia", "").replace("nternacionales", "").replace("Policiales", "").replace("Espectaculos", "").replace("Cine", "").replace("TV", "").replace("Teatro", "").replace("Musica", "").replace("El Pais", "").replace("Tecnologia y Ciencia", "").replace("Tecno", "").replace("Cultura", "").replace("Sociedad", "").replace("Deportes", "").replace("Futbol", "").replace("Basquet", "").replace("Tenis", "").replace("Box", "").replace("Automovilismo", "").replace("Hockey", "").replace("Rugby", "").replace("Gimnasia", "").replace("Handball", "").replace("Rural", "").replace("Turismo", ""));
                TextView guardar2 = (TextView) row.findViewById(R.id.guardar2);
                final TextView page_url = (TextView) row.findViewById(R.id.guarda_page_url);
                // The listener is set again on each bind, so a recycled row reads whichever URL
                // its page_url view holds at the time of the tap.
                guardar2.setOnClickListener(new View.OnClickListener()
                                      {
                                          @Override
                                          public void onClick(View v)
                                          {
                                              Log.d("guardodesguardo ", "guardodesguardo lanzo desguardo");
                                              AlertDialog alertDialog;
                                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                  alertDialog = new AlertDialog.Builder(Guardadas.this, AlertDialog.THEME_HOLO_LIGHT).create();
                                              }
                                              else
                                              {
                                                  alertDialog = new AlertDialog.Builder(Guardadas.this).create();
                                              }
                                              alertDialog.setTitle(lists.k_app_nombre);
                                              alertDialog.setCancelable(false);
                                              alertDialog.setMessage("¿Quitar la noticia de esta lista?");

                                              // On yes, removes the item from both files, then
                                              // builds and sets a new adapter over the reloaded
                                              // records.
                                              alertDialog.setButton("Si", new DialogInterface.OnClickListener()
                                              {
                                                  public void onClick(DialogInterface dialog, int which)
                                                  {
                                                      DesGuardarNota(page_url.getText().toString());
                                                      adapter[0]=null;
                                                      CargoGuardadas();
                                                      setListAdapter(adapter[0]);
                                                  }
                                              });
                                              // On "Mantener", the dialog just closes; it cannot
                                              // be dismissed any other way because it is not
                                              // cancelable.
                                              alertDialog.setButton2("Mantener", new DialogInterface.OnClickListener()
                                              {
                                                  public void onClick(DialogInterface dialog, int which)
                                                  {
                                                  }
                                              });
                                              alertDialog.show();
                                          }
                                      }
                );
                Log.d("adapter ", "adapter " + temppathLoaded);
                // A thumbnail and tap target are set up only when the image path is non-empty and
                // contains "http"; all other paths take the else branch.
                if (!temppathLoaded.isEmpty() && temppathLoaded.contains("http"))
                {
                    try
                    {
                        // Loads the thumbnail with the small loading bitmap as placeholder,
                        // resized and center-cropped to the thumbnail size; any exception thrown
                        // while starting the load is ignored.
                        Picasso
                                .with(Guardadas.this)
                                .load(temppathLoaded)
                                .resize(anchoMiniatura, altoMiniatura)
                                .centerCrop()
                                .placeholder(new BitmapDrawable(getResources(),bCargaChica))
                                .into(image);
                    } catch (Exception e) {
                    }
                    TextView guarda_link_chico = (TextView) row.findViewById(R.id.guarda_link_chico);
                    guarda_link_chico.setVisibility(View.GONE);
                    // Paths containing "vaciohttp" show the vacio drawable and the small link text
                    // with no image margin; other paths hide the link text and keep a 30 px right
                    // margin.
                    if (temppathLoaded.contains("vaciohttp"))
                    {
                        image.setImageResource(R.drawable.vacio);
                        guarda_link_chico.setVisibility(View.VISIBLE);
                        ImageView imaLayout = (ImageView) row.findViewById(R.id.guarda_imagechi);
                        LinearLayout.LayoutParams mainParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mainParam2.setMargins(0, 0, 0, 0);
                        imaLayout.setLayoutParams(mainParam2);
                    }
                    else
                    {
                        ImageView imaLayout = (ImageView) row.findViewById(R.id.guarda_imagechi);
                        LinearLayout.LayoutParams mainParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mainParam2.setMargins(0, 0, 30, 0);
                        imaLayout.setLayoutParams(mainParam2);
                    }
                    // Both values are read from the texts bound by the superclass, so the tap
                    // opens MuestraContenido with this row's URL and its tilde-joined id, without
                    // an animation.
                    final String idnoticia = ((TextView) row.findViewById(R.id.guarda_idnoticia)).getText().toString();
                    final String page_url_link = ((TextView) row.findViewById(R.id.guarda_page_url)).getText().toString();
                    LinearLayout articulochico = (LinearLayout) row.findViewById(R.id.guarda_articulochico) ;
                    articulochico.setOnClickListener(new View.OnClickListener()
                                                      {
                                                          @Override
                                                          public void onClick(View v)
                                                          {
                                                              Intent nextActivity = new Intent(getApplicationContext(), MuestraContenido.class);
                                                              nextActivity.putExtra("page_url", page_url_link);
                                                              nextActivity.putExtra("idnoticia", idnoticia );
                                                              nextActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION );
                                                              startActivity(nextActivity);
                                                          }
                                                      }
                    );
                }
                else
                {
                    // A recycled row drops the image, any pending load and the tap of its last entry.
                    Picasso.with(Guardadas.this).cancelRequest(image);
                    image.setImageDrawable(null);
                    row.findViewById(R.id.guarda_articulochico).setOnClickListener(null);
                    // The literal path "drag.png" shows the bundled drag drawable instead of an
                    // empty image.
                    if (temppathLoaded.equals("drag.png"))
                    {
                        image.setImageResource(R.drawable.drag);
                    }
                }

            // Skin colors are applied on every bind, because inflated or recycled rows carry the
            // layout's own colors.
            TextView titlechi = (TextView) row.findViewById(R.id.guarda_titlechi);
            titlechi.setTextColor(lists.k_app_color_texts_others);
            guarda_pub_date.setTextColor(lists.k_app_color_texts_others);
            guardar2.setTextColor(lists.k_app_color_texts_others);
            LinearLayout separador2 = (LinearLayout) row.findViewById(R.id.separador2);
            separador2.setBackgroundColor(lists.k_app_color_lines);

            RelativeLayout contenedorrss = (RelativeLayout) row.findViewById(R.id.contenedorrss);
            contenedorrss.setBackgroundColor(lists.k_app_color_secundary);
            return row;
        }

        /**
         * Unsaves one item by link. It clears the marker in noticiaslocal.dat, removes the record
         * from noticiasguardadas.dat, then updates the saved-count badge on the tab host.
         */
        public void DesGuardarNota(String link)
        {
            Log.d("guardar notas", "guardar notas desguardo " + link);
            CargoNoticiasLocalSoloArchivo();
            File file = new File(Guardadas.this.getFilesDir().getParent() + "/", "noticiaslocal.dat");
            try
            {
                FileWriter fw = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(fw);
                String linea = "";
                for (int i = 0; i < TEMP_nCantLocales; i++)
                {
                    Log.d("locales guarda", "locales guarda " + TEMP_LOCAL_PUB_DATE[i]);
                    // Every local record with this link loses " (↓)" from its description; the
                    // saved list only keeps entries whose description has "(↓)".
                    if (link.equals( TEMP_LOCAL_LINK[i]))
                    {
                        TEMP_LOCAL_DESCRIPCION[i] = TEMP_LOCAL_DESCRIPCION[i].replace(" (↓)", "");
                    }
                    // Every local record is rewritten, changed or not. If the local file could not
                    // be read, the count is zero and the file is rewritten empty.
                    linea = TEMP_LOCAL_PUB_DATE[i] + "~" + TEMP_LOCAL_TITLE[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_LINK[i] + "~" + TEMP_LOCAL_IMAGEN[i] + "~" + TEMP_LOCAL_DESCRIPCION[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_FECHA_CARGA[i];
                    bw.write(linea + "\r\n");
                }
                bw.close();
            } catch (IOException ioe) {
                ;
            }
            // Must run before the badge update: it reloads the GUARDA_* arrays, so nCantGuardadas
            // below is the count after the removal.
            EliminoNotaGuardadaArchivo(link);
            Log.d("guardodesguardo ", "guardodesguardo desguarde");
            // The badge shows the count on the guardadacon2 background; at zero it shows no text
            // on guardada2.
            TextView misguardados = (TextView) lists.tabHost.findViewById(R.id.misguardados);
            misguardados.setText(Integer.toString(nCantGuardadas));
            if (nCantGuardadas > 0)
            {
                misguardados.setBackgroundResource(R.drawable.guardadacon2);
                misguardados.setText(Integer.toString(nCantGuardadas));
            } else
            {
                misguardados.setBackgroundResource(R.drawable.guardada2);
                misguardados.setText("");
            }
        }
        /**
         * Rewrites noticiasguardadas.dat from the currently loaded GUARDA_* arrays, leaving out
         * every record whose link equals the given one, duplicates included. It writes the
         * unfiltered arrays, so records hidden by the CargoGuardadas filter stay in the file.
         */
        public void EliminoNotaGuardadaArchivo(String link)
        {
            File file = new File(Guardadas.this.getFilesDir().getParent() + "/", "noticiasguardadas.dat");
            String linea = "";
            try {
                FileWriter fw = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(fw);
                for(int f = 0; f<nCantGuardadas ;f++)
                {
                    // A null loaded link throws here and is not caught by the IOException handler.
                    if (!GUARDA_LINK[f].equals( link))
                    {
                        linea = GUARDA_PUB_DATE[f] + "~" + GUARDA_TITLE[f].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + GUARDA_LINK[f] + "~" + GUARDA_IMAGEN[f] + "~" + GUARDA_DESCRIPCION[f].replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ") + "~" + GUARDA_FECHA_CARGA[f];
                        bw.write(linea + "\r\n");
                    }
                }
                bw.close();
            } catch (IOException ioe) {
                ;
            }
            // Reloads the arrays from the rewritten file, so GUARDA_* and nCantGuardadas match the
            // disk again before the caller reads them.
            CargarArchivoGuardadas();
        }
    }
}
