/*
 * Fills a RecyclerView from a mixed list in which LinearLayout items become ad banner rows,
 * BBAdsBanner items become exchange banner rows, and NoticiasItem items become small or large news
 * rows. getItemViewType picks each row's kind from the item's class, the position list in lists
 * and lists.vista. onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * When a news row's image address still needs a real photo, ArregloImagen fetches the article page
 * on a worker thread, takes an image from its meta tags, shows it, hands it to the item and
 * reports it to a server through ActualizarFoto. Static values in lists (canvas widths, colors,
 * the fix counter and its limit) are shared by every bind and drive sizing and how many fixes
 * start.
 */
package com.beltatia.lanuevaprensa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.draravel.sdk.android.model.TrafficDestination;
import com.draravel.sdk.android.view.banner.AdSize;
import com.draravel.sdk.android.view.banner.BBAdsBanner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import static com.beltatia.lanuevaprensa.NoticiasActivity.bCargaChica;
import static com.beltatia.lanuevaprensa.NoticiasActivity.bCargaGrande;
import static com.beltatia.lanuevaprensa.lists.k_app_bbads_app_id;
import static com.beltatia.lanuevaprensa.lists.k_app_color_lines;
import static com.beltatia.lanuevaprensa.lists.k_app_color_secundary;
import static com.beltatia.lanuevaprensa.lists.k_app_color_texts_others;
import static com.beltatia.lanuevaprensa.lists.k_app_nombre;
import static com.beltatia.lanuevaprensa.lists.k_app_rounded_borders;
import static com.beltatia.lanuevaprensa.lists.nCanvasW;
import static com.beltatia.lanuevaprensa.lists.nWidthTotal;

/**
 * The adapter keeps the caller's list by reference, so changes the caller makes to that list are
 * what getItemCount and each bind see.
 */
class NoticiasViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Holds LinearLayout, BBAdsBanner and NoticiasItem objects. getItemViewType decides a row's
     * kind from the item's class, and onBindViewHolder then casts the item to the class that kind
     * implies.
     */
    private final List<Object> recyclerViewItems;

    private OnItemClicked onClick;

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. RecyclerView only needs them to be distinct ints.
     */
    private static final int VACIO_VIEW_TYPE = 4;
    private static final int NOTICIA_ITEM_GR_VIEW_TYPE = 0;
    private static final int NOTICIA_ITEM_CH_VIEW_TYPE = 1;
    private static final int BANNER_AD_VIEW_TYPE = 2;
    private static final int BBADS_BANNER_AD_VIEW_TYPE = 6;
    /**
     * Copied from k_app_rounded_borders at every bind. It is static because
     * RoundedCornersTransform is a static nested class and reads it when Picasso runs the
     * transform. Only the value "S" turns on corner radii.
     */
    private static String redondeados = "N";


    public interface OnItemClicked {
        void onItemClick(int position);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public NoticiasViewAdapter(Context context, List<Object> recyclerViewItems) {
        this.context = context;
        this.recyclerViewItems = recyclerViewItems;
    }

    /**
     * Holder for both news layouts, rss_item_list_row_chico and rss_item_list_row_grande. Both
     * layouts must define every id looked up here, because title, pub_date, guardar, separador2
     * and contenedorrss are used right away and a missing one would be null.
     */
    public class NoticiasItemViewHolder extends RecyclerView.ViewHolder {
        private TextView page_url;
        private TextView title;
        private TextView pub_date;
        private TextView link;
        private ImageView cellimage;
        private TextView tiporegistro;
        private TextView idnoticia;
        private TextView guardar;
        private ImageView guardarimagen;
        private LinearLayout separador2;
        private RelativeLayout contenedorrss;
        private String urlImagen;

        NoticiasItemViewHolder(View itemView) {
            super(itemView);
            page_url = (TextView) itemView.findViewById(R.id.page_url);
            title = (TextView) itemView.findViewById(R.id.title);
            pub_date = (TextView) itemView.findViewById(R.id.pub_date);
            link = (TextView) itemView.findViewById(R.id.link);
            cellimage = (ImageView) itemView.findViewById(R.id.cellimage);
            tiporegistro = (TextView) itemView.findViewById(R.id.tiporegistro);
            idnoticia = (TextView) itemView.findViewById(R.id.idnoticia);
            guardar = (TextView) itemView.findViewById(R.id.guardar);
            guardarimagen = (ImageView) itemView.findViewById(R.id.guardaimagen);
            separador2 = (LinearLayout) itemView.findViewById(R.id.separador2);
            contenedorrss = (RelativeLayout) itemView.findViewById(R.id.contenedorrss);

            // Colors are applied once, when the holder is created. A later change to the lists
            // colors reaches only holders created after it.
            title.setTextColor(k_app_color_texts_others);

            pub_date.setTextColor(k_app_color_texts_others);
            link = (TextView) itemView.findViewById(R.id.link);

            guardar.setTextColor(k_app_color_texts_others);

            separador2.setBackgroundColor(k_app_color_lines);
            contenedorrss.setBackgroundColor(k_app_color_secundary);

        }

    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for banner_item_row. Its layoutCuadradoPrincipal container receives the item's
     * LinearLayout during the bind.
     */
    public class BannerItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout banner;
        private LinearLayout separador2;

        private RelativeLayout contenedorrss;

        BannerItemViewHolder(View view) {
            super(view);
            banner = (LinearLayout) view.findViewById(R.id.layoutCuadradoPrincipal);

            separador2 = (LinearLayout) itemView.findViewById(R.id.separador2);

            contenedorrss = (RelativeLayout) itemView.findViewById(R.id.contenedorrss);

            separador2.setBackgroundColor(k_app_color_lines);
            contenedorrss.setBackgroundColor(k_app_color_secundary);

        }

    }

    /**
     * Holder for bannerexchange_item_row. Its layoutCuadradoPrincipal container receives the
     * item's BBAdsBanner view during the bind.
     */
    public class BannerExchangeItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout bannerExchange;
        private LinearLayout separador2;

        private RelativeLayout contenedorrss;

        BannerExchangeItemViewHolder(View view) {
            super(view);
            bannerExchange = (LinearLayout) view.findViewById(R.id.layoutCuadradoPrincipal);

            separador2 = (LinearLayout) itemView.findViewById(R.id.separador2);

            contenedorrss = (RelativeLayout) itemView.findViewById(R.id.contenedorrss);

            separador2.setBackgroundColor(k_app_color_lines);
            contenedorrss.setBackgroundColor(k_app_color_secundary);

        }

    }

    @Override
    public int getItemCount() {
        // Counts every item, banners included, so positions passed to the other methods index this
        // same list.
        return recyclerViewItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every branch below overwrites this, so -1 is never returned.
        int dReturnInt = -1;
        if (recyclerViewItems.get(position) instanceof LinearLayout) {
            dReturnInt = BANNER_AD_VIEW_TYPE;
        } else if (Arrays.asList(lists.GRANDES_APositions).contains(Integer.toString(position))) {
            dReturnInt = NOTICIA_ITEM_GR_VIEW_TYPE;
        } else {

            //si la lista tiene el banner del exchange reportamos una publicidad del exchange
            if (recyclerViewItems.get(position) instanceof BBAdsBanner){
                dReturnInt = BBADS_BANNER_AD_VIEW_TYPE;
            }else {
                dReturnInt = NOTICIA_ITEM_CH_VIEW_TYPE;
            }

        }

        // Banner rows skip the view override. For every other row, vista 2 forces all
        // news rows small and vista 3 forces them all large.
        if(dReturnInt==BANNER_AD_VIEW_TYPE){
            // los banners mantienen su tipo sin importar la vista

        }else {
            // Any vista value other than 2 or 3 keeps the kind chosen above.
            if (lists.vista == 2) {
                dReturnInt = NOTICIA_ITEM_CH_VIEW_TYPE;
            }

            if (lists.vista == 3) {
                dReturnInt = NOTICIA_ITEM_GR_VIEW_TYPE;
            }


            //si la lista tiene el banner del exchange reportamos una publicidad del exchange
            if (recyclerViewItems.get(position) instanceof BBAdsBanner){
                dReturnInt = BBADS_BANNER_AD_VIEW_TYPE;
            }


        }

        return dReturnInt;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        switch (viewType) {
            // default shares this branch, so any view type not listed below gets a small news row.
            case NOTICIA_ITEM_CH_VIEW_TYPE:
            default:
                View newsCHMenuItemLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rss_item_list_row_chico, parent, false);
                return new NoticiasItemViewHolder(newsCHMenuItemLayoutView);

            case BANNER_AD_VIEW_TYPE:
                View bannerLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.banner_item_row, parent, false);
                return new BannerItemViewHolder(bannerLayoutView);

           case BBADS_BANNER_AD_VIEW_TYPE:
                View bannerExchangeLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.bannerexchange_item_row, parent, false);
                return new BannerExchangeItemViewHolder(bannerExchangeLayoutView);

            // This kind inflates the same large layout as NOTICIA_ITEM_GR_VIEW_TYPE.
            case VACIO_VIEW_TYPE:
                View newsGRMenuItemLayoutView2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rss_item_list_row_grande, parent, false);
                return new NoticiasItemViewHolder(newsGRMenuItemLayoutView2);

            case NOTICIA_ITEM_GR_VIEW_TYPE:
                View newsGRMenuItemLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rss_item_list_row_grande, parent, false);
                return new NoticiasItemViewHolder(newsGRMenuItemLayoutView);

        }

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Refreshed before any image load starts, so transforms queued by this bind read the
        // current setting.
        redondeados = k_app_rounded_borders;

        // Recomputed with the same rules onCreateViewHolder was given, so the casts below match
        // the holder's class as long as the list and lists.vista are unchanged.
        final int viewType = getItemViewType(position);

        switch (viewType) {

            case BANNER_AD_VIEW_TYPE:
            // default runs the ad banner code too. A failed cast or any other exception in it is
            // caught and logged below.
            default:
                try {
                    BannerItemViewHolder bannerHolder = (BannerItemViewHolder) holder;
                    LinearLayout bannerLayout = (LinearLayout) recyclerViewItems.get(position);
                    // Only a holder whose container is still empty gets the item's layout. A
                    // holder that already has a child is left as it is.
                    if (bannerHolder.banner.getChildCount() <= 0) {

                        // A View can have only one parent. If this layout still sits in another
                        // holder's container it is removed first, otherwise addView would throw.
                        if (bannerLayout.getParent() != null) {
                            ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
                        }
                        // The ad is created only the first time an empty layout is bound. Later
                        // binds reuse the layout together with the ad already loaded in it.
                        if (bannerLayout.getChildCount() <= 0) {
                            // Example: nCanvasW of 1000 gives a minimum height of 880 px.
                            int nLargo = (int) (nCanvasW * 0.88) ;

                            bannerLayout.setMinimumHeight(nLargo);
                            BBAdsBanner adView = new BBAdsBanner(context, k_app_bbads_app_id);
                            adView.setAdSize(AdSize.BANNER_300x250);
                            // The adaptive width is the total width less 16 px.
                            adView.setTryAdaptative(true, nWidthTotal - 16);
                            adView.setTrafficDestination(TrafficDestination.DIRECT_MONETIZATION);
                            adView.loadAd();
                            bannerLayout.addView(adView);
                        }


                        bannerHolder.banner.addView(bannerLayout);
                        // Adds 50 px above and below the banner inside the row.
                        bannerHolder.banner.setPadding(0, 50, 0, 50);
                    }

                } catch (Exception e) {
                    Log.d("reciclador", "reciclador " + e.getMessage().toString());
                }

                break;

            case BBADS_BANNER_AD_VIEW_TYPE:
                try {
                    BannerExchangeItemViewHolder bannerExchangeHolder = (BannerExchangeItemViewHolder) holder;
                    BBAdsBanner bannerExchangeLayout = (BBAdsBanner) recyclerViewItems.get(position);
                    // Clears whatever banner a recycled holder still shows, so the container holds
                    // only this item's banner.
                    if (bannerExchangeHolder.bannerExchange.getChildCount() > 0) {
                        bannerExchangeHolder.bannerExchange.removeAllViews();
                    }

                    // Detaches the banner view from its previous row, because a view can have only
                    // one parent.
                    if (bannerExchangeLayout.getParent() != null) {
                        ((ViewGroup) bannerExchangeLayout.getParent()).removeView(bannerExchangeLayout);
                    }

                    bannerExchangeHolder.bannerExchange.addView(bannerExchangeLayout);
                    bannerExchangeHolder.bannerExchange.setPadding(0, 50, 0, 50);

                } catch (Exception e) {
                    Log.d("reciclador", "reciclador " + e.getMessage().toString());
                }

                break;

            // Both news kinds share this code. Image size, fix handling, rounding and the saved
            // icon then differ by viewType.
            case NOTICIA_ITEM_CH_VIEW_TYPE:
            case NOTICIA_ITEM_GR_VIEW_TYPE:
                int nNewCanvasW;
                int nNewCanvasH;

                Log.d("imagen", "imagen posicion " + position);
                final NoticiasItemViewHolder noticiasItemHolder = (NoticiasItemViewHolder) holder;
                final NoticiasItem noticiaLista = (NoticiasItem) recyclerViewItems.get(position);
                noticiasItemHolder.page_url.setText(noticiaLista.getPage_url());
                noticiasItemHolder.title.setText(noticiaLista.getTitle());
                // String.replace removes every occurrence of the app name followed by a dot and a
                // space, not just a leading one.
                noticiasItemHolder.pub_date.setText(noticiaLista.getPub_date().replace(k_app_nombre + ". ", ""));
                noticiasItemHolder.link.setText(noticiaLista.getLink());
                noticiasItemHolder.tiporegistro.setText(noticiaLista.getTiporegistro());
                noticiasItemHolder.idnoticia.setText(noticiaLista.getIdnoticia());


            // Keeps the shown link at 200 characters at most. For example, a 250-character link
            // shows its first 197 characters plus "...", which is 200.
            if (noticiaLista.getLink().length() > 200) {
                    noticiasItemHolder.link.setText(noticiaLista.getLink().substring(0, 197) + "...");
                }


                String noticiaUrl = noticiaLista.getUrlImagen();
                Log.d("imagen", "imagen " + noticiaUrl);
                // A drag.png image marks the placeholder row. It shows the drag2 drawable and
                // hides the title and save controls, which a news row shows again. Its page_url of
                // "Drag" is also skipped by the click listener.
                // The image view is tagged with its row, so a late image fix lands only in its row.
                noticiasItemHolder.cellimage.setTag(noticiaLista);
                if (noticiaUrl.contains("drag.png")) {
                    noticiasItemHolder.cellimage.setImageResource(R.drawable.drag2);
                    noticiasItemHolder.title.setVisibility(View.GONE);
                    noticiasItemHolder.guardar.setVisibility(View.GONE);
                    noticiasItemHolder.guardarimagen.setVisibility(View.GONE);
                }else{
                    noticiasItemHolder.title.setVisibility(View.VISIBLE);
                    noticiasItemHolder.guardar.setVisibility(View.VISIBLE);
                    noticiasItemHolder.guardarimagen.setVisibility(View.VISIBLE);

                    // Any exception while sizing or starting an image load is swallowed by the
                    // empty catch below, and the view keeps what it showed before.
                    try {

                        // Large size example: nCanvasW of 1000 gives 1000 x 565.
                        nNewCanvasW = nCanvasW;
                        nNewCanvasH = (int) (nNewCanvasW * 0.565);

                        boolean bNecesitaArreglarFoto = false;


                        if (viewType==NOTICIA_ITEM_GR_VIEW_TYPE){

                            // Two address forms are sent for a fix: one containing vaciohttp, and
                            // one containing diario but not 111.
                            if(noticiaUrl.contains("vaciohttp")){
                                bNecesitaArreglarFoto = true;
                            }else if (noticiaUrl.contains("diario")){

                                if (!noticiaUrl.contains("111")){
                                    // imagen "diario" sin la marca 111: todavia no se busco la foto real
                                    bNecesitaArreglarFoto = true;
                                }

                            }


                            if(bNecesitaArreglarFoto){
                                Log.d("ARREGLANDO", noticiaUrl + " TITULO " + noticiaLista.getTitle());
                                //SI ESTA EN LA LISTA PARA SER ACTUALIZADA
                                if(lists.nCantidadImagenesArregladas<lists.nCantidadImagenesArreglar){
                                    // The counter goes up before the work runs and nothing here
                                    // lowers it. After nCantidadImagenesArreglar fixes have
                                    // started, later rows that need one take the else branch.
                                    lists.nCantidadImagenesArregladas++;
                                    // Created on the binding thread, so it posts back to that
                                    // thread's looper.
                                    final Handler hdl = new Handler();
                                    // Copied into finals because nNewCanvasW and nNewCanvasH are
                                    // reassigned later in this method and the anonymous classes
                                    // below may only capture effectively final locals.
                                    final int nNewCanvasWGR = nNewCanvasW;
                                    final int nNewCanvasHGR = nNewCanvasH;
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            // The worker thread does nothing but post back, so
                                            // ArregloImagen runs on the binding thread on a later
                                            // pass of its queue, after this bind returns.
                                            hdl.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ArregloImagen(noticiaLista.getPage_url(),noticiasItemHolder.cellimage,nNewCanvasWGR,nNewCanvasHGR,bCargaGrande,noticiaLista);


                                                }
                                            });
                                        }
                                    };

                                    new Thread(r).start();

                                }else{

                                    // Over the limit, the address is loaded as it is, with the
                                    // small placeholder and no rounding.
                                    Picasso.with(context).load(noticiaUrl).resize(nNewCanvasW, nNewCanvasH).
                                            placeholder(new BitmapDrawable(context.getResources(), bCargaChica)).centerCrop().into(noticiasItemHolder.cellimage);

                                }


                            }else {

                                // An address that needs no fix is loaded directly with the large
                                // placeholder and rounded by the "GR" transform.
                                Picasso.with(context).load(noticiaUrl).resize(nNewCanvasW, nNewCanvasH).
                                        placeholder(new BitmapDrawable(context.getResources(), bCargaGrande)).centerCrop().transform( new RoundedCornersTransform("GR")).into(noticiasItemHolder.cellimage);

                            }

                        }


                        if (viewType==NOTICIA_ITEM_CH_VIEW_TYPE){

                            // Small size example: nCanvasW of 1000 gives 357 (1000 / 2.8 = 357.14,
                            // truncated), and the height is 357 x 0.85 = 303.45, truncated to 303.
                            nNewCanvasW = (int) (nCanvasW / 2.8);
                            nNewCanvasH = (int) (nNewCanvasW * 0.85);
                            // Reset so the large branch's result can't carry over, although a row
                            // is only ever one of the two kinds.
                            bNecesitaArreglarFoto = false;


                            if(noticiaUrl.contains("vaciohttp")){
                                bNecesitaArreglarFoto = true;
                            }else if (noticiaUrl.contains("diario")){

                                if (!noticiaUrl.contains("111")){
                                    // imagen "diario" sin la marca 111: todavia no se busco la foto real
                                    bNecesitaArreglarFoto = true;
                                }

                            }


                            if(bNecesitaArreglarFoto){
                                //SI ESTA EN LA LISTA PARA SER ACTUALIZADA
                                if(lists.nCantidadImagenesArregladas<lists.nCantidadImagenesArreglar){

                                    lists.nCantidadImagenesArregladas++;
                                    final Handler hdl = new Handler();

                                    // Final copies for the anonymous Runnable, as in the large
                                    // branch.
                                    final int nNewCanvasWCH = nNewCanvasW;
                                    final int nNewCanvasHCH = nNewCanvasH;

                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            hdl.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    ArregloImagen(noticiaLista.getPage_url(),noticiasItemHolder.cellimage, nNewCanvasWCH, nNewCanvasHCH,bCargaChica,noticiaLista);

                                                }
                                            });
                                        }
                                    };

                                    new Thread(r).start();


                                }else{

                                    // Over the limit, the address is loaded as it is, with no
                                    // rounding.
                                    Picasso.with(context).load(noticiaUrl).resize(nNewCanvasW, nNewCanvasH).
                                            placeholder(new BitmapDrawable(context.getResources(), bCargaChica)).centerCrop().into(noticiasItemHolder.cellimage);

                                }


                            }else {

                                // An address that needs no fix is loaded directly and rounded by
                                // the "CH" transform.
                                Picasso.with(context).load(noticiaUrl).resize(nNewCanvasW, nNewCanvasH).
                                        placeholder(new BitmapDrawable(context.getResources(), bCargaChica)).centerCrop().transform( new RoundedCornersTransform("CH")).into(noticiasItemHolder.cellimage);

                            }


                        }


                } catch (Exception e) {

                }



                }



                //DAMOS EL DETALLE SEGUN SI ELLA YA FUE GUARDADA O NO
                if (NoticiasActivity.MisGuardadas.EstaGuardada(noticiaLista.getPage_url())){
                    // Saved state is looked up by page_url in NoticiasActivity.MisGuardadas each
                    // time the row is bound.
                    noticiasItemHolder.guardar.setText("Guardada");

                    // Large rows use the larger saved icon. The unsaved icon below is the same for
                    // both sizes.
                    if (viewType==NOTICIA_ITEM_GR_VIEW_TYPE){
                        noticiasItemHolder.guardarimagen.setImageResource(R.drawable.guardadabotongrande);
                    }else{
                        noticiasItemHolder.guardarimagen.setImageResource(R.drawable.guardadaboton);
                    }
                }else{
                    noticiasItemHolder.guardar.setText("Leer después");
                    noticiasItemHolder.guardarimagen.setImageResource(R.drawable.noguardadaboton);
                }


                // The listener asks the store at click time instead of trusting what the bind
                // showed, so each tap flips the current saved state.
                noticiasItemHolder.guardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //RECONOCEMOS SI ESTA EN LA BD O NO
                        if (NoticiasActivity.MisGuardadas.EstaGuardada(noticiaLista.getPage_url())){
                            // Removing a save also strips the " (↓)" marker that a save appends to
                            // the link text.
                            noticiasItemHolder.link.setText(noticiasItemHolder.link.getText().toString().replace(" (↓)", ""));

                            //SI ESTA PONEMOS LEER DESPUES
                            noticiasItemHolder.guardar.setText("Leer después");
                            noticiasItemHolder.guardarimagen.setImageResource(R.drawable.noguardadaboton);
                            //LA CAMBIAMOS
                            NoticiasActivity.MisGuardadas.DesGuardarNota(noticiaLista.getPage_url());
                            // The store is updated before the toast, so a bind right after already
                            // sees the change.
                            Toast.makeText(context,"Nota eliminada de \"Leer después\"...",Toast.LENGTH_LONG).show();
                        }else{
                            noticiasItemHolder.link.setText(noticiasItemHolder.link.getText().toString() + " (↓)");
                            //SI NO ESTA PONEMOS GUARDADA
                            noticiasItemHolder.guardar.setText("Guardada");
                            if (viewType==NOTICIA_ITEM_GR_VIEW_TYPE){
                                noticiasItemHolder.guardarimagen.setImageResource(R.drawable.guardadabotongrande);
                            }else{
                                noticiasItemHolder.guardarimagen.setImageResource(R.drawable.guardadaboton);
                            }

                            //LA AGREGAMOS
                            NoticiasActivity.MisGuardadas.GuardarNota(noticiaLista.getPage_url());
                            Toast.makeText(context,"Nota guardada para leer después...",Toast.LENGTH_LONG).show();

                        }

                    }
                });

                // The listener is set again at every bind, replacing the one from the row this
                // holder showed before.
                noticiasItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, MuestraContenido.class);
                            // Reads the values from the holder's views, which this bind filled
                            // from the item.
                            String page_url = noticiasItemHolder.page_url.getText().toString();
                            String idnoticia = noticiasItemHolder.idnoticia.getText().toString();
                            // Rows whose page_url is "Drag" open nothing.
                            if (!page_url.equals("Drag")) {
                                intent.putExtra("page_url", page_url);
                                intent.putExtra("idnoticia", idnoticia);
                                // Opens the article without a transition animation.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
        }
    }


    /**
     * Replaces any listener stored before.
     */
    public void setOnClick( OnItemClicked onClick){
        this.onClick = onClick;
    }


    /**
     * Blocking Jsoup GET of cUrl. It returns null when the request throws an IOException, and it
     * must run off the main thread, as it does in ArregloImagen.
     */
    public Document DameDocXHtml(String cUrl) {
        Document doc = null;

        try {
            doc = Jsoup.connect(cUrl).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Shows a loading image at once, then fetches cUrl on a worker thread and scans its meta tags
     * for an image address. The rest runs on the calling thread's looper: the view is updated only
     * if it is still tagged with noticiaLista, and each found address is stored on the item and
     * reported through ActualizarFoto.
     */
    public void ArregloImagen(final String cUrl, final ImageView mImageView, final int nAncho, final int nAlto, Bitmap carga, final NoticiasItem noticiaLista) {
        // The cargando drawable fills the view at the target size right away, with carga as
        // Picasso's placeholder while it loads.
        Picasso.with(context).load(R.drawable.cargando).resize(nAncho, nAlto).
                placeholder(new BitmapDrawable(context.getResources(), carga)).centerCrop().into(mImageView);

        //AHORA COMENZAMOS EL PROCEDIMIENTO PARA LEER LA PAGINA ORIGINAL DE LA NOTICIA Y OBTENER EL STRING CON LA IMAGEN
        Log.d("PONGO A CARGAR", noticiaLista.getTitle());
        try {
            // Bound to the calling thread. That is the main thread when the call comes from the
            // Handler created in onBindViewHolder.
            final Handler hdl = new Handler();
            new Thread(new Runnable() {
                public void run() {
                    // The network fetch runs on this worker thread. The parsing and view work are
                    // posted back through hdl.
                    final Document doc = DameDocXHtml(cUrl);
                    hdl.post(new Runnable() {
                        public void run() {
                            try {
                                Elements els = null;
                                // If the fetch failed, doc is null, this select throws, and the
                                // outer catch logs it, so the row keeps the loading image.
                                els = doc.select("meta");
                                // Every matching tag repeats the steps below, so with several
                                // matches the item and the view end up with the last one.
                                for (Element el : els) {
                                    try {
                                        String content = el.attr("content");
                                        String property = el.attr("property");

                                        // For example, a tag with property "og:image" and a
                                        // content address ending in ".jpg" matches. Tags that name
                                        // the image through the name attribute are skipped.
                                        if (property.contains("image")) {

                                            // The extension test is a substring test anywhere in
                                            // the address, so a query string containing "png" also
                                            // passes.
                                            if (content.contains("jpg") || content.contains("jpeg") || content.contains("png")) {
                                                final String imagenArreglada = content;

                                                // ActualizarFoto blocks on the network, so it runs
                                                // on its own thread. The Runnable it posts afterward
                                                // is empty.
                                                final Handler hdl = new Handler();
                                                Runnable r = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ActualizarFoto(cUrl, imagenArreglada, "appserver.example");

                                                        hdl.post(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                //ASI SALIO CUANDO TERMINO DE ACTUALIZAR LA FOTO EN LA BD

                                                            }
                                                        });

                                                    }
                                                };

                                                new Thread(r).start();


                                                // The view may show another row by now.
                                                if (mImageView.getTag() == noticiaLista) {
                                                    // Loads the found image at the same size and with
                                                    // the same placeholder, without rounding.
                                                    Picasso.with(context).load(content).resize(nAncho, nAlto).
                                                            placeholder(new BitmapDrawable(context.getResources(), carga)).centerCrop().into(mImageView);
                                                }
                                                // Saves the found address on the item, whether or
                                                // not the view still shows that item.
                                                noticiaLista.setUrlImagen(content);
                                                Log.d("arreglo", "arreglo " + content);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.d("salida ", "salida rel " + ex.getMessage().toString());
                                    }

                                }


                            } catch (Exception err) {
                                Log.d("salida ", "salida rel " + err.getMessage().toString());
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception ef) {
            // Reached only if creating the Handler or starting the thread throws. In that case a
            // fixed default image is reported for the page, and it is sent on this calling thread.
            Log.d("salida leido 23", "salida leido" + ef.getMessage());

            //SINO TENGO QUE PONERLE LA DEFAULT
            ActualizarFoto(cUrl,"http://www.static.example/fondos/diario8.jpg#111", "appserver.example");
        }

    }

    /**
     * Picasso transformation that clips an image to a rounded rectangle. The corner radius comes
     * from the shared redondeados value and tipo, which is "GR" or "CH".
     */
    public static class RoundedCornersTransform implements Transformation {


        String tipo;

        /**
         * Private, so only this file creates instances.
         */
        private RoundedCornersTransform(String tipo) {
            this.tipo = tipo;
        }

        /**
         * Returns a new ARGB_8888 bitmap of the same size in which the source shows only inside
         * the rounded path and everything outside is transparent. The caller keeps ownership of
         * the input.
         */
        private static Bitmap createRoundedRectBitmap(Bitmap bitmap, float topLeft, float topRight, float bottomRight, float bottomLeft) {
            Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);

            Path roundedRectPath = new Path();
            // Path.addRoundRect reads this array as an x and a y radius for each corner, clockwise
            // from the top-left. When all four arguments are equal, as transform passes them,
            // every corner gets the same radius.
            float [] rad = {topLeft, bottomLeft, topRight, topRight, bottomRight, bottomRight,  bottomLeft ,bottomLeft};

            paint.setAntiAlias(true);
            // Starts from fully transparent pixels so the corners outside the path stay clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);

            roundedRectPath.addRoundRect(rectF,rad, Path.Direction.CW);

            canvas.drawPath(roundedRectPath, paint);

            // SRC_IN keeps source pixels only where the white path was drawn, which clips the
            // image to the rounded shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(bitmap, rect, rect, paint);

            return roundedBitmap;
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

            int x = (bitmap.getWidth() - size) / 2;
            int y = (bitmap.getHeight() - size) / 2;

            // Copies the whole bitmap at its full size. Bitmap.createBitmap may return the same
            // object for an immutable source of unchanged size, which is why the identity check
            // follows.
            Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // In either case the input ends up recycled, here or below, as Picasso requires of a
            // transform that returns a new bitmap.
            if (squaredBitmap != bitmap) {
                bitmap.recycle();
            }

            float topLeft = 0;
            float topRight = 0;
            float bottomRight = 0;
            float bottomLeft = 0;

            // Any value other than "S" leaves all radii at 0, which yields a plain rectangle.
            if (redondeados.equals("S")){


                //SI ES UNA NOTICIA DESTACADA PONEMOS QUE TODOS ESOS SON LOS RADIOS DEL REDONDEO
                if (tipo.equals("CH")){
                    // Both types currently use a 30 px radius on every corner.
                    topLeft = 30;
                    topRight = topLeft;
                    bottomRight = topLeft;
                    bottomLeft = topLeft;

                }else{
                    topLeft = 30;
                    topRight = topLeft;
                    bottomRight = topLeft;
                    bottomLeft = topLeft;
                }



            }



            Bitmap bitmapRoundRect = createRoundedRectBitmap(squaredBitmap, topLeft, topRight, bottomRight,bottomLeft);
            // The intermediate copy is no longer needed once the rounded copy exists.
            squaredBitmap.recycle();
            return bitmapRoundRect;
        }

        @Override
        public String key() {
            // Picasso adds this key to the cache key of each request that uses the transform.
            return "rounded_corners";
        }


    }




    public void ActualizarFoto(String cPage, String cImagen, String cDominio) {

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://www." + cDominio + "/rssputimg_naas.php");

            HttpParams httpParameters = new BasicHttpParams();
            // Only the connection timeout is set, 7000 ms, so it limits connecting but not the
            // wait for the reply.
            int timeoutConnection = 7000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient client = new DefaultHttpClient(httpParameters);

            try {

                // The form carries three fields: t, url for the page address and img for the image
                // address.
                List nameValuePairs = new ArrayList(3);

                // Add your data
                nameValuePairs.add(new BasicNameValuePair("t", "YOUR_API_TOKEN"));
                nameValuePairs.add(new BasicNameValuePair("url", cPage));
                nameValuePairs.add(new BasicNameValuePair("img", cImagen));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                BasicHttpResponse response = (BasicHttpResponse) client.execute(httpPost);

                InputStream is = response.getEntity().getContent();
                final BufferedReader reader = new BufferedReader(new InputStreamReader(is));


                // Only the first line of the body is read, and its content is ignored.
                reader.readLine();

                reader.close();
            } catch (ClientProtocolException e) {
                Log.d("Guarde Log ", "Guarde Log NO " + e.getMessage().toString());
            } catch (IOException e) {
                Log.d("Guarde Log ", "Guarde Log NO " + e.getMessage().toString());
            } catch (Exception e) {
                Log.d("Guarde Log ", "Guarde Log NO " + e.getMessage().toString());
            }
        } catch (Exception d) {
            Log.d("Guarde Log ", "Guarde Log NO " + d.getMessage().toString());
        }

    }

}
