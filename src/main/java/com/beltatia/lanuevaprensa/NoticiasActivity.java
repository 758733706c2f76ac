/*
 * Shows news stories in a ViewPager with one page per selected interest, then one page per saved
 * text filter, above a row of ten "stories of the day" thumbnails. CargoNoticias loads on a
 * background thread: it rereads the source, interest and RSS tables from files, posts to the news
 * server, turns each "~"-separated record into the parallel LOCAL_* arrays, and then writes or
 * merges them into noticiaslocal.dat. CargoNoticiasLocalRepartirV2 reads that file back after
 * Depurar prunes it, sorts the stories by a per-interest source rotation built by
 * armoOrdenesPorInteres and dameOrdenEnInteres, and builds one NoticiasViewAdapter per page in
 * adapterNew, which MyPagesAdapter binds. State is shared through many public and static fields
 * and through static fields of lists. SharedPreferences keys such as cargueprimera, ultimacarga,
 * filtrointeres, arrancaen and tiporepartija decide which load the next onCreate runs and which
 * page it opens.
 */
package com.beltatia.lanuevaprensa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.jsoup.Jsoup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Registered in onCreate as the SwipeRefreshLayout listener, so a pull on any page ends in
 * onRefresh.
 */
public class NoticiasActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	private static String TAG_TITLE = "title";
	private static String TAG_GUID = "guid";
	private static String TAG_DESRIPTION = "description";

	private static String TAG_ITEM = "item";
	private static String TAG_K_ID = "id_noticia";
	private static String TAG_K_TIPO = "tipo_reg";

	private static String TAG_ENCLOSURE = "enclosure";
	private static String TAG_PUB_DATE = "pubDate";

	private static String TAG_MEDIA = "media";
	private static String TAG_IMAGEN = "imagen";
	private static String TAG_CONTENT = "content";

	private static String TAG_CHANNEL = "channel";

	private static String TAG_LANGUAGE = "language";
	private static String TAG_LINK = "link";
	private static SharedPreferences mSharedPreferences;

	UnifiedNativeAdView adView;

	public AdRequest adRequest, adRequestBanner;
	/**
	 * Placeholder bitmaps scaled in onCreate to the screen width. On a 1080-pixel-wide screen the
	 * small one is 385 by 327 (1080/2.8, times 0.85) and the large one is 1080 by 610 (1080 times
	 * 0.565).
	 */
	public static Bitmap bCargaChica,bCargaGrande;
	public Runnable run;
	/**
	 * Raw server records, one per story, split on "~" as source id, interest id, date, title,
	 * link, description and image. DameNoticiasServer appends them from index
	 * nCantRegistrosNoticias up to the 2999 slots that CargoNoticias allocates.
	 */
	public String[] K_REG_NOTICIA;
	/**
	 * Reset to false at the start of each server read and set when any record's source id equals
	 * k_id_fuente_bb; esDeMisFuentes rejects one fixed source name while this is false.
	 */
	public boolean k_tengo_noticia_de_bb=false;
	/**
	 * Compared with field 0 of every server record, and in dameOrdenEnInteres it gives that source
	 * a fixed list position instead of a rotation slot.
	 */
	public int k_id_fuente_bb=36;
	/**
	 * When true and no interest filter is set, the next load takes the records already held in
	 * lists.K_REG_NOTICIA instead of posting to the server; the background thread clears it after
	 * that single use.
	 */
	public boolean k_carga_full=false;


	/**
	 * Parallel arrays written by GuardoNoticiasLocalPrioritarias, indexes 0 to
	 * nCantPrioritarias-1, one story per index.
	 */
	public String[] PRIOR_PUB_DATE,PRIOR_TITLE,PRIOR_LINK,PRIOR_IMAGEN,PRIOR_DESCRIPCION,PRIOR_FECHA_CARGA;
	public static int nCantPrioritarias;
	public static int nCantPalabrasABuscar;

	public String[] TEMP_LOCAL_FECHA_CARGA;
	public int K_POSITION_ACTUAL=0;
	/**
	 * One story per index across all six arrays, count in nCantLocales. CargoNoticias fills up to
	 * 2999 fresh stories; CargoNoticiasLocalRepartirV2 replaces them with up to 999 stories read
	 * from noticiaslocal.dat, sorted by rotation slot.
	 */
	public String[] LOCAL_PUB_DATE,LOCAL_TITLE,LOCAL_LINK,LOCAL_IMAGEN,LOCAL_DESCRIPCION,LOCAL_FECHA_CARGA;
	/**
	 * The contents of noticiaslocal.dat as read by CargoNoticiasLocalSoloArchivo, count in
	 * TEMP_nCantLocales; used to merge fresh stories and to prune the file.
	 */
	public String[] TEMP_LOCAL_PUB_DATE,TEMP_LOCAL_TITLE,TEMP_LOCAL_LINK,TEMP_LOCAL_IMAGEN,TEMP_LOCAL_DESCRIPCION;


	public int[] TWITnId,TWITnInteres;
	public String[] TWITcNombre;

	public int[] PRE_TWITnId,PRE_TWITnInteres;
	public String[] PRE_TWITcNombre;

	/**
	 * Static arrays of the stories of the day, 99 slots, filled by CargoHistoriasServer with the
	 * count in nCantHistorias; MuestroHistorias reads indexes 0 to 9.
	 */
	public static String[] HISTO_PUB_DATE,HISTO_TITLE,HISTO_LINK,HISTO_IMAGEN,HISTO_DESCRIPCION,HISTO_FECHA_CARGA,HISTO_TAG,HISTO_TIPO_IMAGEN;

	/**
	 * Source table from fuentes.txt plus server extras (FUE*), interest table from intereses.txt
	 * (INT*), and RSS rows from rsss.txt (RSS*), each as parallel arrays sharing one index.
	 */
	public int[] FUEnId,INTnId,RSSnId,RSSnFUEnId,RSSnINTnId,INTERERESagregados;
	public String[] FUEcNombre,FUEcLatLong,FUEcSeleccionada;
	public String[] INTcNombre,INTcSeleccionada;
	public String[] RSScUrl,RSSnINTByString;

	public int[] INTSTRINGnId;
	public String[] INTSTRINGstring;
	/**
	 * One row per interest index, 999 slots per row, each "sourceIndex;N" while free or
	 * "sourceIndex;S" once dameOrdenEnInteres hands it out. Rows of unselected interests stay
	 * null.
	 */
	public String[][] ORDEN_X_INTERES;
	public String cLat="";
	public String cLong="";
	public LocationManager mLocationManager;

	public int nCantRegistrosNoticias=0;
	public int nInteresPrimeraCarga=0;
	public int nFuentePrimeraCarga=0;

	/**
	 * Comma-separated ids of the selected sources, sent as the fids form field by
	 * DameNoticiasServer.
	 */
	public String cTiraFuentes="";
	public int nCantFuentes=0;
	public int nCantLocales=0;
	public int TEMP_nCantLocales=0;

	public static int nCantHistorias=0;
	/**
	 * Starts as "9999", then gets ",n" appended for each interest page n that ended up with no
	 * stories; the page listener skips element 0 when it splits the text.
	 */
	public String solapasVacias;



	/**
	 * Page count returned by MyPagesAdapter: saved filters plus selected interests, for example 2
	 * filters and 5 interests give 7 pages.
	 */
	static int nTotalSolapas;
	static ViewPager vp;
	String[] yaCargados;

	public int nCantUrlcrawleadas;
	public String[] cUrlcrawleadas,cUrlcrawleadasImagen;

	LayoutInflater inflater;
	private SwipeRefreshLayout swipeContainer;

	/**
	 * Page index to interest id and name, for interest pages only; onRefresh and RefreshPorVacia
	 * read them to set the filtrointeres preferences.
	 */
	int[] lvPosicionesInteres;
	String[] lvPosicionesInteresString;
	int nCantIntereses,nCantInteresesAgregados;
	public static   ListView lv;
	public static ListAdapter[] adapter;

	/**
	 * 99 slots, interest pages first in page order, then filter pages; MyPagesAdapter binds slot n
	 * to page n.
	 */
	public static RecyclerView.Adapter<RecyclerView.ViewHolder>[] adapterNew;
	private RecyclerView recyclerView;
	private LinearLayout adContainer;
	public static LinearLayout layoutBannerPrincipal;
	TextView txtanuncio,titulohistorias;
	/**
	 * Which title border MyTimer shows: 1 is the plain border with text, 2 the alternate border
	 * with no text.
	 */
	int titulohistoriasBorde = 1;
	public boolean K_BANNER_PRENDIDO = false,k_mostre_publi=false;
	public boolean k_busco_recien=false;
	public static NotasGuardadas MisGuardadas;
	BitmapDrawable bCargaChicaFaceDrawable;
	public Bitmap bCargaChicaFace;
	public String k_texto_filtro = "",cTituloCargando="";
	public String cFiltroInteres,cFiltroInteresTexto = "";
	public int nInteresFiltrado;
	/**
	 * k_refrescando_por_interes makes CargoNoticias show its progress dialog with the update
	 * message. The other three mirror preferences that onCreate reads to decide on a reload.
	 */
	public boolean k_refrescando_por_interes = false,k_agregue_un_diario=false,k_agregue_un_interes=false,k_cambie_orden_fuentes=false;
	public int nCantAdmobMostre = 0;
	/**
	 * Set once the exchange banner has been loaded and inserted on the first page, so later
	 * rebuilds in the same instance skip it.
	 */
	public boolean k_ya_hice_exchange=false;


	public int nSolapaActual = 0;
	public String[] REFRESH_LOCAL_TITLE = new String[19];
	public String[] REFRESH_LOCAL_IMAGEN = new String[19];
	public int nRefreshActual = 0, EstoyEn = 1;
	/**
	 * Current tutorial step; onCreate sets it to 2 before the first tap, so the first Seguir tap
	 * shows step 3.
	 */
	int idTutorial = 1,nCanvasW=0,nCanvasH=0;
	/**
	 * Slots each of the first ten ordered sources gets in one rotation cycle: 3, 2, 2, then 1 each
	 * for the rest, 14 in all. armoOrdenesPorInteres repeats this cycle.
	 */
	int nCantDelPrimerDiario = 3, nCantDelSegundoDiario = 2, nCantDelTercerDiario = 2,
			nCantDelCuartoDiario = 1, nCantDelQuintoDiario = 1, nCantDelSextoDiario = 1,
			nCantDelSeptimoDiario = 1, nCantDelOctavoDiario = 1;
	String seleccionGenero = "",seleccionEdad = "";
	int nCantDelNovenoDiario = 1,nCantDelDecimoDiario=1;

	private String consumerKey = null;
	private String consumerSecret = null;

	int nCantRSS=0;

	String rss_feed_xml = "";
	/**
	 * The list being filled for the page under construction; each page's adapter receives a new
	 * list, so pages don't share one.
	 */
	List<Object> rssItemListNew = new ArrayList<Object>();
	ArrayList<HashMap<String, String>> rssItemList= new ArrayList<>();
	int nCantYaCargados=0;

	/**
	 * Receives network fixes requested in onResume and saves latitude and longitude as text under
	 * cLat and cLong in the default preferences. Saving and unregistering both need the latitude
	 * text to lack "0.0"; the test is on a substring, so 0.0 and also a value such as 10.05 are
	 * not saved and updates keep coming. After a saved fix the manager is set to null, so later
	 * onResume calls in this instance request nothing.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			cLat = Double.toString(location.getLatitude());
			cLong = Double.toString(location.getLongitude());
			if (!cLat.contains("0.0")) {
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("cLat", cLat).commit();
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("cLong", cLong).commit();
			}
			if (!cLat.contains("0.0")) {
				try {
					mLocationManager.removeUpdates(mLocationListener);
					mLocationManager = null;
				} catch (Exception ex) {
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Tries every start position from the last possible one down to 0 with a case-insensitive
	 * regionMatches. Null on either side gives false; an empty search text gives true. For "Hola
	 * Mundo" and "mun", i starts at 7 and matches at 5.
	 */
	public static boolean containsIgnoreCase(String str, String searchStr)    {
		if(str == null || searchStr == null) return false;

		final int length = searchStr.length();
		if (length == 0)
			return true;

		for (int i = str.length() - length; i >= 0; i--) {
			if (str.regionMatches(true, i, searchStr, 0, length))
				return true;
		}
		return false;
	}

	/**
	 * The back key never falls through to the default; other keys do. On the first tab at the top of the list it
	 * asks before closing. From a story it scrolls home and reloads the tab. From any other tab it
	 * jumps to tab 0.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(lists.nBotonActual == 0) {
				if (K_POSITION_ACTUAL < 1 && !lists.k_vengo_de_noti)
				{
					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.salir_dialog);



					LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.salir_dialog, null);
					dialog.setContentView(view);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					LinearLayout layoutBannerPrincipal = (LinearLayout) view.findViewById(R.id.salirdialog);
					// The shared banner view may still sit in another layout; it is detached first
					// because a view can have only one parent and addView would throw otherwise.
					if(lists.k_app_ads.equals("S")) {
						if (lists.miBannerOtrasPantallas.getParent() != null) {
							((ViewGroup) lists.miBannerOtrasPantallas.getParent()).removeView(lists.miBannerOtrasPantallas);
						}
						layoutBannerPrincipal.addView(lists.miBannerOtrasPantallas);
					}



					Button salirahora = view.findViewById(R.id.salirahora);
					salirahora.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					});
					Button nosalir = view.findViewById(R.id.nosalir);
					nosalir.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.setCancelable(true);
					dialog.show();
				} else {
							lists.k_vengo_de_noti = false;
							NestedScrollView scrollView = lists.tabHost.findViewById(R.id.nested);
							AppBarLayout appBarLayout = lists.tabHost.findViewById(R.id.appbar);
							scrollView.fullScroll(View.FOCUS_UP);
							scrollView.scrollTo(0, 0);
							appBarLayout.setExpanded(true);
							NoticiasActivity.vp.setCurrentItem(0);
							// Selects host tab 1 and then 0 so that tab 0 is selected anew; the
							// same pair of calls follows every completed load.
							lists.tabHost.setCurrentTab(1);
							lists.tabHost.setCurrentTab(0);

				}
			} else
			{
				// Any page other than the first goes back to page 0 instead of leaving.
				NoticiasActivity.vp.setCurrentItem(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EstoyEn = 1;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		cUrlcrawleadas = new String[99];
		cUrlcrawleadasImagen = new String[99];
		nCantUrlcrawleadas=0;

		Tracker t = ((AnalyticsApplication) getApplication())
				.getDefaultTracker();
		t.setScreenName("Lista de Noticias");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// Must run before the page count below, since it fills INTcSeleccionada and
		// nCantIntereses.
		CargoIntereses();
		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The screen width also sets the tab strip scroll step, a third of the width per page.
		nCanvasW = metrics.widthPixels;
		nCanvasH = metrics.heightPixels;

		bCargaChica = BitmapFactory.decodeResource(this.getResources(), R.drawable.cargandochico);
		bCargaChica = Bitmap.createScaledBitmap(bCargaChica,(int)(nCanvasW/2.8),(int)((nCanvasW/2.8)*0.85),true);

		bCargaGrande = BitmapFactory.decodeResource(this.getResources(), R.drawable.cargando);
		bCargaGrande = Bitmap.createScaledBitmap(bCargaGrande,nCanvasW,(int)(nCanvasW*0.565),true);

		bCargaChicaFace = BitmapFactory.decodeResource(this.getResources(), R.drawable.cargandochicoface);
		bCargaChicaFace = Bitmap.createScaledBitmap(bCargaChicaFace,nCanvasW,nCanvasW/4 ,true);

		bCargaChicaFaceDrawable = new BitmapDrawable(getResources(), bCargaChicaFace);

		boolean arrancanomas = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("arrancanomas", false);
		MisGuardadas = new NotasGuardadas(getApplicationContext());
		setContentView(R.layout.rss_item_list);

	    swipeContainer = (SwipeRefreshLayout)findViewById(R.id.srlContainer);
	    swipeContainer.setOnRefreshListener(this);
	String todoslosfiltros=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("todoslosfiltros", "");
		// Saved filter texts are joined with "~"; splitting an empty string still gives one
		// element, hence the override to 0 just below.
		int nCantBotonesFiltro =todoslosfiltros.split("~").length;
		if(todoslosfiltros.isEmpty()) {
			nCantBotonesFiltro = 0;
		}

		int nCantInteresesSeleccionados = 0;
		for (int i = 0; i < nCantIntereses; i++) {
			if (INTcSeleccionada[i].equals("S")) {
				nCantInteresesSeleccionados = nCantInteresesSeleccionados + 1;
			}
		}
		nTotalSolapas = nCantBotonesFiltro + nCantInteresesSeleccionados;

		// Every slot starts null; CargoNoticiasLocalRepartirV2 fills the used ones later in this
		// method.
		adapter = new ListAdapter[99];
		adapterNew = new RecyclerView.Adapter[99];

		for(int ik=0; ik<99 ; ik++) {
			adapter[ik] = null;
			adapterNew[ik] = null;
		}

		// On the very first run only CargoNoticias(0) runs: the tutorial, the pager setup and the
		// reload checks all sit in the else block. After that load cargueprimera is stored as
		// true, so later launches take the else path.
		if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cargueprimera", false)) {
			CargoNoticias(0);
		} else {

			boolean mostretutoV2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mostretutoV2", false);

			// The tutorial shows once; mostretutoV2 is stored as true right after the overlay is
			// made visible.
			if(!mostretutoV2) {
				final RelativeLayout topLevelLayout = (RelativeLayout) lists.tabHost.findViewById(R.id.tutorial);
				final ImageView tutodenuevo = (ImageView) lists.tabHost.findViewById(R.id.tutodenuevo);
				final ImageView tutoconfig = (ImageView) lists.tabHost.findViewById(R.id.tutoconfig);
				final ImageView tutodrag = (ImageView) lists.tabHost.findViewById(R.id.tutodrag);
				final ImageView tutodolar = (ImageView) lists.tabHost.findViewById(R.id.tutodolar);
				final ImageView dots = (ImageView) lists.tabHost.findViewById(R.id.dots);

				final RelativeLayout tutorialhistorias = (RelativeLayout) lists.tabHost.findViewById(R.id.tutorialhistorias);
				Button omitir = (Button) lists.tabHost.findViewById(R.id.omitir);
				final Button seguir = (Button) lists.tabHost.findViewById(R.id.seguir);

				tutorialhistorias.setVisibility(View.VISIBLE);
				idTutorial = 2;

				omitir.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						topLevelLayout.setVisibility(View.GONE);
						((lists) getParent()).PidePermisos();
					}
				});

				seguir.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each tap advances one step: 3 shows one hint, 4 logs completion and
						// shows the last hint with the button relabelled, 5 hides the overlay and
						// asks the parent for permissions. Steps 1 and 2 are never reached by a
						// tap, because idTutorial starts at 2.
						idTutorial = idTutorial + 1;

						if(idTutorial == 1) {
							tutoconfig.setVisibility(View.VISIBLE);
							tutodenuevo.setVisibility(View.GONE);
							dots.setImageResource(R.drawable.dots);
						}
						if(idTutorial == 2) {
							tutoconfig.setVisibility(View.GONE);
							tutorialhistorias.setVisibility(View.VISIBLE);
							topLevelLayout.setBackgroundColor(Color.TRANSPARENT);
							dots.setImageResource(R.drawable.dots);
						}
						if(idTutorial == 3) {
							tutorialhistorias.setVisibility(View.GONE);
							topLevelLayout.setBackgroundColor(Color.parseColor("#aa000000"));
							tutodolar.setVisibility(View.VISIBLE);
							dots.setImageResource(R.drawable.dots2);
						}
						if(idTutorial == 4) {
							Tracker t = ((AnalyticsApplication) getApplication())
									.getDefaultTracker();
							t.send(new HitBuilders.EventBuilder().setCategory("CompletoTutorial").setAction("CompletoTutorial").build());

							tutodolar.setVisibility(View.GONE);
							tutodrag.setVisibility(View.VISIBLE);
							seguir.setText("    Entendido   ");
							dots.setImageResource(R.drawable.dots3);
						}
						if(idTutorial == 5) {
							tutorialhistorias.setVisibility(View.GONE);
							topLevelLayout.setVisibility(View.GONE);
							((lists) getParent()).PidePermisos();
						}
					}
				});

				topLevelLayout.setVisibility(View.VISIBLE);

				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mostretutoV2", true).commit();
			}

		((lists)getParent()).ArmoSelectorInteres(0, "");
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vp = (ViewPager) findViewById(R.id.viewpager);

		// ViewPager inflates its pages on its first layout pass, after onCreate returns, so the
		// adapters built further down are in place when MyPagesAdapter reads them.
		vp.setAdapter(new MyPagesAdapter());

		vp.setNestedScrollingEnabled(true);



   		// On each page change: the banner-loaded flags are reset, every button is painted
   		// unselected and the chosen one selected, the strip is scrolled, and an empty interest
   		// page gets one automatic reload.
   		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                       @Override
                                       public void onPageSelected(int nBotonActual) {
                                           k_mostre_publi = false;
                                           K_BANNER_PRENDIDO=true;
                                           try {
                                               lists.miBBAdsBannerPos1Cargado = false;
                                               lists.miBBAdsBannerPos2Cargado = false;
                                               lists.miBBAdsBannerPos3Cargado = false;
                                           } catch (Exception ex1) {
                                           }

											// With no saved filters the split still gives one
											// element; the try/catch around each button absorbs an
											// index with no button behind it.
											int nCantBotonesFiltro2 =PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("todoslosfiltros", "").split("~").length;


                                           int nCantBotonesInteres = 0;
                                           for (int i = 0; i < nCantIntereses; i++) {
                                               if (INTcSeleccionada[i].equals("S")) {
                                                   lists.btnInteres[nCantBotonesInteres].setBackgroundColor(lists.k_app_color_tabs);

                                                   nCantBotonesInteres = nCantBotonesInteres + 1;
                                               }
                                           }
										   	for (int ik = 0; ik < nCantBotonesFiltro2; ik++) {
										   		try {
													lists.btnFiltro[ik].setBackgroundColor(lists.k_app_color_tabs);
												} catch (Exception ex) { }
										   	}

                                           // Pages below nCantBotonesInteres are interest pages;
                                           // the rest map to filter button nBotonActual -
                                           // nCantBotonesInteres. With 5 interest pages, page 6 is
                                           // filter 1 and the strip scrolls to 6 times a third of
                                           // the width, 2160 pixels on a 1080-pixel screen.
                                           if(nBotonActual<nCantBotonesInteres) {
											   lists.btnInteres[nBotonActual].setBackgroundColor(lists.k_app_color_tab_selecction);

											   lists.HSView.scrollTo((nCanvasW/3)*nBotonActual, 0);
                                               lists.nBotonActual=nBotonActual;
                                           } else {
                                               // la solapa seleccionada es de un filtro
												try {
													// Set when onCreate opened on the last filter page
													// (arrancaen 1000); the strip is scrolled fully
													// right 100 ms later, once, and the flag cleared.
													if(k_busco_recien) {
														k_busco_recien=false;
														lists.HSView.postDelayed(new Runnable() {
															@Override
															public void run() {

                                                            	lists.HSView.fullScroll(View.FOCUS_RIGHT);
															}
														},100);
														}
													lists.btnFiltro[nBotonActual-nCantBotonesInteres].setBackgroundColor(lists.k_app_color_tab_selecction);
													lists.HSView.scrollTo((nCanvasW/3)*nBotonActual, 0);
													lists.nBotonActual=nBotonActual;
												} catch(Exception ex) {

												}
                                           }
										// Element 0 is the "9999" head and is skipped. With
										// "9999,2" and page 2 in view, page 2 reloads through
										// RefreshPorVacia unless lists.solapasYaRecargadas already
										// lists it, and it is then added there so it reloads only
										// once.
										String[] vSolapasVacias=solapasVacias.split(",");
                                           for (int ii = 1; ii < vSolapasVacias.length; ii++) {

                                           	if(Integer.valueOf(vSolapasVacias[ii])==lists.nBotonActual) {
													if(!RefresquePorVacia(Integer.valueOf(vSolapasVacias[ii])) ) {
														RefreshPorVacia();
														lists.solapasYaRecargadas[lists.nCantSolapasYaRecargas] = Integer.valueOf(vSolapasVacias[ii]);
														lists.nCantSolapasYaRecargas+=1;
													}

												}
											}



                                       }

                                       @Override
                                       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                       }

                                       @Override
                                       public void onPageScrollStateChanged(int state) {
                                       }
                                   }

        );



		// Filled in page order, so entry n is the interest behind page n; adapter slots are
		// cleared by interest index, not by page.
		lvPosicionesInteres = new int[99];
		lvPosicionesInteresString= new String[99];

		int nBoton=0;
		for (int i = 0; i < nCantIntereses; i++) {
			if (INTcSeleccionada[i].equals("S")) {
				lvPosicionesInteres[nBoton] = INTnId[i];
				lvPosicionesInteresString[nBoton] = INTcNombre[i];
				adapter[i] = null;
				adapterNew[i] = null;
				rssItemList = new ArrayList<>();
				nBoton=nBoton+1;
			}
		}
		// The source table must exist before the stories are distributed, since dameIdFuente and
		// esDeMisFuentes read it.
		CargoFuentesServer();
Log.d("perfoserver","perfoserver arranco repartija :"+System.currentTimeMillis());
// "F" runs the full pass: prune the file, rebuild the rotation, reread, sort, then build the
// pages. Any other value builds pages from the LOCAL_* arrays as they stand. The preference is set
// back to "F" just after.
CargoNoticiasLocalRepartirV2(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("tiporepartija", "F"));
MuestroHistorias();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("tiporepartija", "F").commit();
	Log.d("perfoserver","perfoserver termine repartija:"+System.currentTimeMillis());

vp.setCurrentItem(lists.nBotonActual);
	// While a finger is on the pager, pull-to-refresh is disabled and only ACTION_UP turns it back
	// on; returning false leaves the touch to the pager.
	vp.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			swipeContainer.setEnabled(false);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				swipeContainer.setEnabled(true);
			}

			return false;
		}
	});

		// Time of the last load as a yyyyMMddHHmmss number, with 20001212020303 as the default.
		long ultimacarga = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("ultimacarga", 20001212020303L);

        SimpleDateFormat anny = new SimpleDateFormat("yyyyMMddHHmmss");
        Date anyo = Calendar.getInstance().getTime();
        long anyn = Long.valueOf(anny.format(anyo));

		// The difference of two such numbers is not seconds: from 12:00:59 to 12:01:00 it is 41,
		// so any change of minute or of a larger field passes 30 at once. The second test excludes
		// the default value, so a reload needs a recorded earlier load.
		if ((anyn-ultimacarga>30) && (ultimacarga>20011212020303L))
		{
			Tracker t2 = ((AnalyticsApplication) getApplication())
					.getDefaultTracker();
			t2.send(new HitBuilders.EventBuilder().setCategory("Recarga").setAction("Abrir R.").build());

			// A timed reload clears the interest filter and sets k_carga_full, so CargoNoticias
			// takes the records held in lists when the filter is 0.
			k_refrescando_por_interes = true;
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointeres", "").commit();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointerestexto", "").commit();
			k_carga_full = true;
			CargoNoticias(1);
		}
		else
		{
			boolean notifique = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notifique", false);
			k_agregue_un_diario = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("agregueundiario", false);
			 k_cambie_orden_fuentes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cambieordenfuentes", false);
			// A source added or the source order changed: the list of already reloaded pages is
			// cleared, both flags are cleared, and a mode 1 reload runs; the interest filter is
			// cleared only for an order change.
			if(k_agregue_un_diario || k_cambie_orden_fuentes)
			{	lists.solapasYaRecargadas = new int[30];
				for (int ii = 0; ii < 30; ii++) {
					lists.solapasYaRecargadas[ii] = 0;
				}
				lists.nCantSolapasYaRecargas = 0;

				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("agregueundiario", false).commit();
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("cambieordenfuentes", false).commit();
				k_refrescando_por_interes = true;
				if(k_cambie_orden_fuentes) {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointeres", "").commit();
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointerestexto", "").commit();
				}
				CargoNoticias(1);
			}
			else
			{
				// An interest added: mode 2 limits the RSS selection to the interests
				// CargoIntereses collected in INTERERESagregados.
				k_agregue_un_interes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("agregueuninteres", false);
				if(k_agregue_un_interes)
				{	lists.solapasYaRecargadas = new int[30];
					for (int ii = 0; ii < 30; ii++) {
						lists.solapasYaRecargadas[ii] = 0;
					}
					lists.nCantSolapasYaRecargas = 0;
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("agregueuninteres", false).commit();
					k_refrescando_por_interes = true;
					CargoNoticias(2);
				}
			}

		}
		// One-shot starting page, reset to "0" right away. A value past the interest buttons
		// scrolls the strip fully right and 0 scrolls it to the start.
		int arrancaen = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("arrancaen", "0"));
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("arrancaen", "0").commit();
		if (arrancaen>lists.nCantBotonesInteres) {
			lists.HSView.fullScroll(View.FOCUS_RIGHT);
		}
		if (arrancaen==0) {
			lists.HSView.scrollTo(0, 0);
		}
		// 1000 stands for the last filter page: with 5 interest buttons and 3 filter buttons it
		// becomes page 7.
		if(arrancaen==1000) {
			k_busco_recien=true;
			arrancaen=lists.nCantBotonesInteres+lists.nCantBotonesFiltro-1;
		}

		vp.setCurrentItem(arrancaen);

		// Another one-shot page request, stored by other screens; it overrides arrancaen when
		// above 0 and is reset to 0.
		int nVengoDeBoton= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("vengodeboton", 0);
		if(nVengoDeBoton>0) {
			lists.nBotonActual=nVengoDeBoton;
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("vengodeboton", 0).commit();
			vp.setCurrentItem(lists.nBotonActual);
		}


		int vecesusuadas = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("vecesusuadas", 0);


	}
	}

	/**
	 * With the location permission granted (the tutorial asks for it), mLocationListener gets the
	 * fixes until it stores one and drops mLocationManager.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mLocationManager != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
	}

	/**
	 * Linear scan of the first nCantSolapasYaRecargas entries of lists.solapasYaRecargadas; true
	 * when nSolapa is among them.
	 */
	public boolean RefresquePorVacia(int nSolapa)
	{	boolean RefresquePorVacia=false;

		for (int ii = 0; ii < lists.nCantSolapasYaRecargas; ii++) {
		if(lists.solapasYaRecargadas[ii] == nSolapa) {
			RefresquePorVacia = true;
		}
		}
		return RefresquePorVacia;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reads fuentes.txt: a count line, then rows "id;name;latlong;flag". Server extras in
	 * lists.K_SERVER_TIRA_FUENTES, "count~row~row", are added after the file rows. Selected ids go
	 * into cTiraFuentes. Any exception, including a missing file, sets lists.K_SIN_SERVER.
	 */
	public void CargoFuentesServer() {
		cTiraFuentes = "";

		File inputFile = new File(this.getFilesDir().getParent()
				+ "/files/", "fuentes.txt");
		try {
			FileReader fileReader = new FileReader(inputFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String linea = bufferedReader.readLine();

			nCantFuentes = Integer.valueOf(linea);

			try {
			String[] split_tira_fuentes = lists.K_SERVER_TIRA_FUENTES.split("~");
			// The arrays are sized to the file count plus the server count, for example 3 plus 1
			// gives 4; if the server count can't be parsed the size stays at the file count.
			if(Integer.valueOf(split_tira_fuentes[0]) >0) {
			nCantFuentes = nCantFuentes + Integer.valueOf(split_tira_fuentes[0]);
			}
			} catch (Exception ex)
			{

			}

			FUEnId = new int[nCantFuentes];
			FUEcNombre = new String[nCantFuentes];
			FUEcLatLong = new String[nCantFuentes];
			FUEcSeleccionada = new String[nCantFuentes];

			linea = bufferedReader.readLine();
			// The first row is read before the loop; the loop reads until readLine returns null,
			// so i ends as the number of rows read.
			String[] split_linea = linea.split(";");
			FUEnId[0] = Integer.valueOf(split_linea[0]);
			FUEcNombre[0] = split_linea[1];
			FUEcLatLong[0] = split_linea[2];
			FUEcSeleccionada[0] = split_linea[3];

				if (FUEcSeleccionada[0].equals("S")) {
					cTiraFuentes=cTiraFuentes + FUEnId[0] + ",";
				}

int i = 1;
			while (linea != null) {
				linea = bufferedReader.readLine();

				if (linea != null) {
					String[] split_linea2 = linea.split(";");

					FUEnId[i] = Integer.valueOf(split_linea2[0]);
				    FUEcNombre[i] = split_linea2[1];
					FUEcLatLong[i] = split_linea2[2];
					FUEcSeleccionada[i] = split_linea2[3];

					if (FUEcSeleccionada[i].equals("S")) {
						cTiraFuentes=cTiraFuentes + FUEnId[i] + ",";
					}
					i = i + 1;

				}
			}


	// fuentes adicionales enviadas por el servidor
	String[] split_tira_fuentes2 = lists.K_SERVER_TIRA_FUENTES.split("~");
	// Element 0 of the server text is the count, so rows start at index 1 and continue at the
	// file's next free index.
	for (int ii = 1; ii < split_tira_fuentes2.length; ii++) {
		String[] split_linea2 = split_tira_fuentes2[ii].split(";");


		FUEnId[i] = Integer.valueOf(split_linea2[0]);
		FUEcNombre[i] = split_linea2[1];
		FUEcLatLong[i] = split_linea2[2];
		FUEcSeleccionada[i] = split_linea2[3];



		if (FUEcSeleccionada[i].equals("S")) {
			cTiraFuentes = cTiraFuentes + FUEnId[i] + ",";
		}
		i++;
	}

			// Drops the trailing comma, so "3,7," becomes "3,7". With no selected source the
			// string is empty, substring throws, and the catch sets lists.K_SIN_SERVER.
			cTiraFuentes = cTiraFuentes.substring(0, cTiraFuentes.length() - 1);
			nCantFuentes=i;

			bufferedReader.close();
		} catch (Exception ex) {
           lists.K_SIN_SERVER=true;
		}



	}

	/**
	 * Reads intereses.txt: a count line, then rows "id;name;flag". A "+" flag is turned into "S"
	 * and the id collected in INTERERESagregados for a mode 2 reload.
	 */
	public void CargoIntereses() {
		nCantInteresesAgregados=0;
		File inputFile = new File(this.getFilesDir().getParent() + "/files/",
				"intereses.txt");

		try {

			FileReader fileReader = new FileReader(inputFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String linea = bufferedReader.readLine();

			nCantIntereses = Integer.valueOf(linea);

			INTnId = new int[nCantIntereses];
			INTcNombre = new String[nCantIntereses];
			INTcSeleccionada = new String[nCantIntereses];

			INTERERESagregados=new int[nCantIntereses];
			linea = bufferedReader.readLine();
			String[] split_linea = linea.split(";");
			INTnId[0] = Integer.valueOf(split_linea[0]);
			INTcNombre[0] = split_linea[1];
			INTcSeleccionada[0] = split_linea[2];
			if(INTcSeleccionada[0].equals("+")) {
				INTcSeleccionada[0] = "S";
				INTERERESagregados[nCantInteresesAgregados] = INTnId[0];
				nCantInteresesAgregados=nCantInteresesAgregados+1;
			}
			int i = 1;

			while (linea != null) {
				linea = bufferedReader.readLine();

				if (linea != null) {
					String[] split_linea2 = linea.split(";");

					INTnId[i] = Integer.valueOf(split_linea2[0]);
					INTcNombre[i] = split_linea2[1];
					INTcSeleccionada[i] = split_linea2[2];
					if(INTcSeleccionada[i].equals("+")) {
						INTcSeleccionada[i] = "S";
						INTERERESagregados[nCantInteresesAgregados] = INTnId[i];
						nCantInteresesAgregados=nCantInteresesAgregados+1;
					}
					i = i + 1;

				}
			}

			// The final count is the number of rows actually read, which can differ from the count
			// line.
			nCantIntereses=i;

			bufferedReader.close();
			// Rewriting the file stores the converted "S" flags, so each "+" is collected only
			// once.
			GuardoIntereses();
		} catch (Exception ex) {

		}
	}

	/**
	 * Writes the count and then one "id;name;flag" row per interest, each ending in CRLF, the
	 * format CargoIntereses reads.
	 */
	public void GuardoIntereses() {
		File file = new File(this.getFilesDir().getParent() + "/files/",
				"intereses.txt");

		try {

			FileWriter fileWriter = new FileWriter(file);

			BufferedWriter buffer = new BufferedWriter(fileWriter);

			int i;
			buffer.write(nCantIntereses + "\r\n");
			for (i = 0; i < nCantIntereses; i++) {
				String linea2Grabar = INTnId[i] + ";" + INTcNombre[i] + ";"
						+ INTcSeleccionada[i];
				buffer.write(linea2Grabar + "\r\n");
			}
			buffer.close();

		} catch (Exception ex) {

		}
	}

	/**
	 * Stores the current page in arrancaen so the next onCreate opens on it, and sets
	 * filtrointeres to that page's interest id; page 0 clears the filter so the reload covers all
	 * interests.
	 */
	@Override
	public void onRefresh(){
		Tracker t = ((AnalyticsApplication) getApplication())
				.getDefaultTracker();
		t.send(new HitBuilders.EventBuilder().setCategory("Recarga").setAction("Manual R.").build());
		nSolapaActual = vp.getCurrentItem();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("arrancaen", Integer.toString(nSolapaActual)).commit();

		int interes = lvPosicionesInteres[nSolapaActual];
		String interesstring = lvPosicionesInteresString[nSolapaActual];
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointeres", Integer.toString(interes)).commit();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointerestexto", interesstring).commit();

		if(nSolapaActual == 0) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointeres", "").commit();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointerestexto", "").commit();

		}

		CargoNoticias(1);



	}

	/**
	 * Same preference setup as onRefresh, but also sets k_refrescando_por_interes so the progress
	 * dialog shows while the empty page reloads.
	 */
	public void RefreshPorVacia(){
		nSolapaActual = vp.getCurrentItem();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("arrancaen", Integer.toString(nSolapaActual)).commit();
		int interes = lvPosicionesInteres[nSolapaActual];
		String interesstring = lvPosicionesInteresString[nSolapaActual];
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointeres", Integer.toString(interes)).commit();
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointerestexto", interesstring).commit();

		if(nSolapaActual == 0) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointeres", "").commit();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("filtrointerestexto", "").commit();

		}
		k_refrescando_por_interes = true;
		CargoNoticias(1);


	}

	/**
	 * Writes noticiaslocalpriori.dat in the parent of the files directory, one story per line.
	 */
	public void GuardoNoticiasLocalPrioritarias()
	{


		File arctivoNotisLocales = new File(this.getFilesDir().getParent() + "/",
				"noticiaslocalpriori.dat");

		try {
			FileWriter fileWriter = new FileWriter(arctivoNotisLocales);

			BufferedWriter buffer = new BufferedWriter(fileWriter);

			int i;
			for (i = 0; i < nCantPrioritarias; i++) {
				// Six "~"-separated fields: date header, title, link, image, description, load
				// time. Line breaks and br tags become spaces so each story stays on one line,
				// since the readers keep only lines with exactly six fields.
				String linea2Grabar = PRIOR_PUB_DATE[i] + "~"
						+ PRIOR_TITLE[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + PRIOR_LINK[i] + "~" + PRIOR_IMAGEN[i] + "~"
						+ PRIOR_DESCRIPCION[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ") + "~" + PRIOR_FECHA_CARGA[i];
				buffer.write(linea2Grabar +"\r\n");
				}

			buffer.close();

		} catch (IOException ex) {

		}
		}
	/**
	 * Overwrites noticiaslocal.dat with the current LOCAL_* stories in the same six-field format;
	 * used after the first load.
	 */
	public void GuardoNoticiasLocal() {

		File arctivoNotisLocales = new File(this.getFilesDir().getParent() + "/",
				"noticiaslocal.dat");

		try {
			FileWriter fileWriter = new FileWriter(arctivoNotisLocales);

			BufferedWriter buffer = new BufferedWriter(fileWriter);

			int i;
			for (i = 0; i < nCantLocales; i++) {
				String linea2Grabar = LOCAL_PUB_DATE[i] + "~"
						+ LOCAL_TITLE[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + LOCAL_LINK[i] + "~" + LOCAL_IMAGEN[i] + "~"
						+ LOCAL_DESCRIPCION[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ") + "~" + LOCAL_FECHA_CARGA[i];
				buffer.write(linea2Grabar +"\r\n");
			}
			buffer.close();

		} catch (IOException ex) {

		}
	}

	/**
	 * Loads the existing file into TEMP_* first, because FileWriter truncates it on opening.
	 */
	public void GuardoNoticiasLocalUpdate() {
		CargoNoticiasLocalSoloArchivo();
		File arctivoNotisLocales = new File(this.getFilesDir().getParent() + "/",
				"noticiaslocal.dat");

		try {
			FileWriter fileWriter = new FileWriter(arctivoNotisLocales);

			BufferedWriter buffer = new BufferedWriter(fileWriter);

			int i;
			for (i = 0; i < nCantLocales; i++) {
				// Fresh stories whose link is not yet in the file are written first, then every
				// old line. With A and B on file and fresh A and C, the result is C, A, B.
				if(noEsta(LOCAL_LINK[i])) {
					try {
					String linea2Grabar = LOCAL_PUB_DATE[i] + "~"
							+ LOCAL_TITLE[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + LOCAL_LINK[i] + "~" + LOCAL_IMAGEN[i] + "~"
							+ LOCAL_DESCRIPCION[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + LOCAL_FECHA_CARGA[i];

					buffer.write(linea2Grabar + "\r\n");
					} catch (Exception ex) {}
				}
			}

			for (i = 0; i < TEMP_nCantLocales; i++) {
					String linea2Grabar = TEMP_LOCAL_PUB_DATE[i] + "~"
							+ TEMP_LOCAL_TITLE[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_LINK[i] + "~" + TEMP_LOCAL_IMAGEN[i] + "~"
							+ TEMP_LOCAL_DESCRIPCION[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_FECHA_CARGA[i];
					buffer.write(linea2Grabar + "\r\n");
			}

			buffer.close();

		} catch (IOException ex) {

		}

		// Selects host tab 1 and then 0 once the merged file is written.
		lists.tabHost.setCurrentTab(1);
		lists.tabHost.setCurrentTab(0);
	}
	/**
	 * True when no TEMP_LOCAL_LINK equals the given link; it scans every entry on each call.
	 */
	public boolean noEsta(String cNoticia)
	{
		boolean salida=true;
		for (int i = 0; i < TEMP_nCantLocales; i++) {
			if(cNoticia.equals(TEMP_LOCAL_LINK[i]))
			{
				salida=false;
			}
		}

		return salida;
	}



	/**
	 * Reads noticiaslocal.dat into TEMP_*, keeping only lines with exactly six "~" fields. A
	 * missing or empty file ends in the catch with whatever count was reached.
	 */
	public void CargoNoticiasLocalSoloArchivo(){
		TEMP_nCantLocales = 0;

		TEMP_LOCAL_LINK = new String[2999];
		TEMP_LOCAL_TITLE = new String[2999];
		TEMP_LOCAL_PUB_DATE = new String[2999];
		TEMP_LOCAL_DESCRIPCION = new String[2999];
		TEMP_LOCAL_IMAGEN = new String[2999];
		TEMP_LOCAL_FECHA_CARGA= new String[2999];

		File inputFile = new File(this.getFilesDir().getParent() + "/",
				"noticiaslocal.dat");
		int i = 0;
		try {

			FileReader fileReader = new FileReader(inputFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String linea = bufferedReader.readLine();

			String[] split_linea = linea.split("~");
			if (split_linea.length==6) {
				TEMP_LOCAL_PUB_DATE[0] = split_linea[0];
				TEMP_LOCAL_TITLE[0] = split_linea[1];
				TEMP_LOCAL_LINK[0] = split_linea[2];

				TEMP_LOCAL_IMAGEN[0] = split_linea[3];
				TEMP_LOCAL_DESCRIPCION[0] = split_linea[4];
				TEMP_LOCAL_FECHA_CARGA[0] = split_linea[5];

				i = 1;
			}

			while (linea != null) {
				linea = bufferedReader.readLine();
				if (linea != null) {
					split_linea = linea.split("~");
					if (split_linea.length==6) {

						TEMP_LOCAL_PUB_DATE[i] = split_linea[0];
						TEMP_LOCAL_TITLE[i] = split_linea[1];
						TEMP_LOCAL_LINK[i] = split_linea[2];
						TEMP_LOCAL_IMAGEN[i] = split_linea[3];
						TEMP_LOCAL_DESCRIPCION[i] = split_linea[4];
						TEMP_LOCAL_FECHA_CARGA[i] = split_linea[5];


					i = i + 1;
					}
				}
			}

			bufferedReader.close();

		} catch (Exception ex) {

		}

		// se conservan las noticias leídas aunque la lectura falle a mitad
		TEMP_nCantLocales=i;

	}

	/**
	 * Turns the preferred source order into a rotation of 14 slots and copies it into 999 slots
	 * for each selected interest.
	 */
	public void armoOrdenesPorInteres() {
		int nCantTotalUni = nCantDelPrimerDiario + nCantDelSegundoDiario + nCantDelTercerDiario + nCantDelCuartoDiario
				+ nCantDelQuintoDiario + nCantDelSextoDiario + nCantDelSeptimoDiario + nCantDelOctavoDiario + nCantDelNovenoDiario+ nCantDelDecimoDiario;
		int iC = 0;
		// Default order "0,1,...,98" of source indexes, used when ordenfuentes is not stored.
		String cPreFuentes = "0";
		for (iC = 1; iC < 99; iC++) {
			cPreFuentes += "," + iC;
		}
		cPreFuentes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("ordenfuentes", cPreFuentes);
		String[] split_fuentes = cPreFuentes.split(",");
		int nContador = 0;
		String cNuevaPreFuentes = "";
		// Keeps the first ten entries that are valid, selected source indexes; setting iFte to 100
		// ends the scan.
		for (int iFte = 0; iFte < 99; iFte++) {
			if(Integer.valueOf(split_fuentes[iFte])<nCantFuentes)
			{
				if (FUEcSeleccionada[Integer.valueOf(split_fuentes[iFte])].equals("S"))
				{
					cNuevaPreFuentes += split_fuentes[iFte] + ",";
					nContador +=1;
					if(nContador==10)
					{
						iFte=100;
					}
				}
			}

		}

		// Pads to ten with 999, an index no story gets, so those slots stay unused.
		while(nContador<10)
		{
			cNuevaPreFuentes += "999" + ",";
			nContador +=1;
		}

		split_fuentes = cNuevaPreFuentes.split(",");
		int nFuentesDiario1=Integer.valueOf(split_fuentes[0]);
		int nFuentesDiario2=Integer.valueOf(split_fuentes[1]);
		int nFuentesDiario3=Integer.valueOf(split_fuentes[2]);
		int nFuentesDiario4=Integer.valueOf(split_fuentes[3]);
		int nFuentesDiario5=Integer.valueOf(split_fuentes[4]);
		int nFuentesDiario6=Integer.valueOf(split_fuentes[5]);
		int nFuentesDiario7=Integer.valueOf(split_fuentes[6]);
		int nFuentesDiario8=Integer.valueOf(split_fuentes[7]);
		int nFuentesDiario9=Integer.valueOf(split_fuentes[8]);
		int nFuentesDiario10=Integer.valueOf(split_fuentes[9]);

		// cupos de cada diario dentro de un ciclo de reparto
		int[] vRangosMayores = new int[nCantTotalUni];

		// With chosen order 2, 0, 1 and seven pads, the cycle is 2,2,2,0,0,1,1 and then seven 999
		// entries.
		for (iC = 0; iC < nCantTotalUni; iC++) {
			if (iC < nCantDelPrimerDiario) {
				vRangosMayores[iC] = nFuentesDiario1;
			} else if (iC < (nCantDelPrimerDiario + nCantDelSegundoDiario)) {
				vRangosMayores[iC] = nFuentesDiario2;
			} else if (iC < (nCantDelPrimerDiario + nCantDelSegundoDiario + nCantDelTercerDiario)) {
				vRangosMayores[iC] = nFuentesDiario3;
			}else if (iC < (nCantDelPrimerDiario + nCantDelSegundoDiario + nCantDelTercerDiario + nCantDelCuartoDiario)) {
				vRangosMayores[iC] = nFuentesDiario4;
			}else if (iC < (nCantDelPrimerDiario + nCantDelSegundoDiario + nCantDelTercerDiario + nCantDelCuartoDiario
					+ nCantDelQuintoDiario)) {
				vRangosMayores[iC] = nFuentesDiario5;
			}else if (iC < (nCantDelPrimerDiario + nCantDelSegundoDiario + nCantDelTercerDiario + nCantDelCuartoDiario
					+ nCantDelQuintoDiario + nCantDelSextoDiario)) {
				vRangosMayores[iC] = nFuentesDiario6;
			}else if (iC < (nCantDelPrimerDiario + nCantDelSegundoDiario + nCantDelTercerDiario + nCantDelCuartoDiario
					+ nCantDelQuintoDiario + nCantDelSextoDiario + nCantDelSeptimoDiario)) {
				vRangosMayores[iC] = nFuentesDiario7;
			}else if (iC < (nCantDelPrimerDiario + nCantDelSegundoDiario + nCantDelTercerDiario + nCantDelCuartoDiario
					+ nCantDelQuintoDiario + nCantDelSextoDiario + nCantDelSeptimoDiario + nCantDelOctavoDiario)) {
				vRangosMayores[iC] = nFuentesDiario8;
			}else if (iC < (nCantDelPrimerDiario + nCantDelSegundoDiario + nCantDelTercerDiario + nCantDelCuartoDiario
					+ nCantDelQuintoDiario + nCantDelSextoDiario + nCantDelSeptimoDiario + nCantDelOctavoDiario+nCantDelNovenoDiario)) {
				vRangosMayores[iC] = nFuentesDiario9;
			}else if (iC < (nCantDelPrimerDiario + nCantDelSegundoDiario + nCantDelTercerDiario + nCantDelCuartoDiario
					+ nCantDelQuintoDiario + nCantDelSextoDiario + nCantDelSeptimoDiario + nCantDelOctavoDiario+nCantDelNovenoDiario+nCantDelDecimoDiario)) {
				vRangosMayores[iC] = nFuentesDiario10;
			}

		}

		int i=0;
		// Interest indexes must stay below 39; each selected row gets the cycle repeated, slot k
		// holding cycle entry k mod 14.
		ORDEN_X_INTERES = new String[39][999];
		for (int iInteresActual = 0; iInteresActual < nCantIntereses; iInteresActual++) {
			if(INTcSeleccionada[iInteresActual].equals("S")) {
					i = 0;
					for (int iNoticia = 0; iNoticia < 999; iNoticia++) {

						ORDEN_X_INTERES[iInteresActual][iNoticia] = vRangosMayores[i] + ";N";

						i++;

						if (i >= nCantTotalUni) {
							i = 0;
						}
					}

			}
		}
	}

	/**
	 * Returns the first free slot of that source in the interest's row and marks it used, or
	 * 100000 when none is left. With the cycle 2,2,2,0,0,1,1 and seven pads, source 2 gets 0, 1, 2
	 * and then 14; source 0 gets 3, 4 and then 17.
	 */
	public int dameOrdenEnInteres(int nInteresActual, int nIdFuente)
	{

		String[] split_linea;
		int nRetorna=100000;
		// A story that matches no interest (index below 0) has no slot.
		if (nInteresActual < 0) {
			return nRetorna;
		}

		// toma el primer lugar libre ("N") de esa fuente y lo marca como usado
		for (int iNoticia = 0; iNoticia < 999; iNoticia++) {

			split_linea = ORDEN_X_INTERES[nInteresActual][iNoticia].split(";");
			if(Integer.valueOf(split_linea[0])==nIdFuente) {

				if (split_linea[1].equals("N")) {
					ORDEN_X_INTERES[nInteresActual][iNoticia] =split_linea[0]+";S";
					nRetorna=iNoticia;
					iNoticia = 1000;
				}
			}
		}
		// For source ids 1000 and k_id_fuente_bb, the slot just found is replaced by a fixed position taken
		// from lists, chosen by interest index. Interest indexes outside the listed ones keep the
		// slot found above.
		if(nIdFuente == 1000 || nIdFuente == k_id_fuente_bb )
		{
			if (nInteresActual==0)
			{
				nRetorna=lists.K_UBICACION_ULTIMAS;
			} else if (nInteresActual==1)
			{
				nRetorna=lists.K_UBICACION_POLITICA;
			} else if (nInteresActual==2)
			{
				nRetorna=lists.K_UBICACION_ECONOMIA;
			} else if (nInteresActual==3)
			{
				nRetorna=lists.K_UBICACION_INTERNACIONALES;
			} else if (nInteresActual==4)
			{
				nRetorna=lists.K_UBICACION_POLICIALES;
			} else if (nInteresActual==5)
			{
				nRetorna=lists.K_UBICACION_ESPECTACULOS;
			} else if (nInteresActual==14)
			{
				nRetorna=lists.K_UBICACION_DEPORTES;
			}


			// A fixed position of 99 falls back to K_UBICACION_ULTIMAS, and if that is 99 too, to
			// 3.
			if(nRetorna==99)
			{
				nRetorna=lists.K_UBICACION_ULTIMAS;
			}
			if(nRetorna==99)
			{
				nRetorna=3;
			}

		 }

		return nRetorna;
	}

	/**
	 * Fetches the stories of the day on a new thread, then fills the thumbnails, tags and click
	 * handlers on the UI thread.
	 */
	public void MuestroHistorias() {

		// Created on the calling thread, so the posted runnable runs on the UI thread, where views
		// may be touched.
		final Handler hdl = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				CargoHistoriasServer();
				hdl.post(new Runnable() {
					@Override
					public void run() {
						titulohistorias = ((TextView) lists.tabHost.findViewById(R.id.titulohistorias));
						titulohistorias.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","0");
								i.putExtra("mostraad","N");
								startActivity(i);
								overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

							}
						});



						ImageView histo1=((ImageView) lists.tabHost.findViewById(R.id.histo1));

						// Each thumbnail skips Picasso's memory cache, is resized to 300 by 300,
						// center-cropped and made round by CircleTransform.
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[0]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo1);
						histo1.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								// Each thumbnail opens MuestraHistoriasV2 at its own index, passed
								// as text, with mostraad "N".
								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","0");
								i.putExtra("mostraad","N");
								startActivity(i);
								overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);


							}
						});

						ImageView histo2=((ImageView) lists.tabHost.findViewById(R.id.histo2));
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[1]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo2);
						histo2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","1");
								i.putExtra("mostraad","N");
								startActivity(i);



							}
						});

						ImageView histo3=((ImageView) lists.tabHost.findViewById(R.id.histo3));
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[2]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo3);
						histo3.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","2");
								i.putExtra("mostraad","N");
								startActivity(i);

							}
						});

						ImageView histo4=((ImageView) lists.tabHost.findViewById(R.id.histo4));
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[3]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo4);
						histo4.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","3");
								i.putExtra("mostraad","N");
								startActivity(i);

							}
						});

						ImageView histo5=((ImageView) lists.tabHost.findViewById(R.id.histo5));
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[4]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo5);
						histo5.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","4");
								i.putExtra("mostraad","N");
								startActivity(i);

							}
						});
						ImageView histo6=((ImageView) lists.tabHost.findViewById(R.id.histo6));
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[5]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo6);
						histo6.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","5");
								i.putExtra("mostraad","N");
								startActivity(i);

							}
						});

						ImageView histo7=((ImageView) lists.tabHost.findViewById(R.id.histo7));
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[6]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo7);
						histo7.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","6");
								i.putExtra("mostraad","N");
								startActivity(i);

							}
						});

						ImageView histo8=((ImageView) lists.tabHost.findViewById(R.id.histo8));
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[7]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo8);
						histo8.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","7");
								i.putExtra("mostraad","N");
								startActivity(i);

							}
						});

						ImageView histo9=((ImageView) lists.tabHost.findViewById(R.id.histo9));
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[8]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo9);
						histo9.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","8");
								i.putExtra("mostraad","N");
								startActivity(i);

							}
						});

						ImageView histo10=((ImageView) lists.tabHost.findViewById(R.id.histo10));
						Picasso.with(NoticiasActivity.this).load(HISTO_IMAGEN[9]).memoryPolicy(MemoryPolicy.NO_CACHE).resize(300,300).centerCrop().transform(new CircleTransform()).into(histo10);
						histo10.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								Intent i = new Intent(getApplicationContext(), MuestraHistoriasV2.class);
								i.putExtra("indice","9");
								i.putExtra("mostraad","N");
								startActivity(i);

							}
						});


						((TextView) lists.tabHost.findViewById(R.id.titulo1historias)).setText(HISTO_TAG[0]);
						((TextView) lists.tabHost.findViewById(R.id.titulo2historias)).setText(HISTO_TAG[1]);
						((TextView) lists.tabHost.findViewById(R.id.titulo3historias)).setText(HISTO_TAG[2]);
						((TextView) lists.tabHost.findViewById(R.id.titulo4historias)).setText(HISTO_TAG[3]);
						((TextView) lists.tabHost.findViewById(R.id.titulo5historias)).setText(HISTO_TAG[4]);
						((TextView) lists.tabHost.findViewById(R.id.titulo6historias)).setText(HISTO_TAG[5]);
						((TextView) lists.tabHost.findViewById(R.id.titulo7historias)).setText(HISTO_TAG[6]);
						((TextView) lists.tabHost.findViewById(R.id.titulo8historias)).setText(HISTO_TAG[7]);
						((TextView) lists.tabHost.findViewById(R.id.titulo9historias)).setText(HISTO_TAG[8]);
						((TextView) lists.tabHost.findViewById(R.id.titulo10historias)).setText(HISTO_TAG[9]);

						// MyTimer runs on this timer's own thread and switches to the UI thread
						// for each tick.
						Timer timer = new Timer();

						// Toggles the title every 100 ms. MyTimer cancels the timer after 20
						// ticks, about 2 s, and leaves the plain border and text showing.
						timer.schedule(new MyTimer(timer), 100, 100);
					}
				});
			}
		}).start();
	}

	/**
	 * Posts the form fields t and aid to rssdirect_histo.php and reads one story per line into the
	 * HISTO_* arrays.
	 */
	public void CargoHistoriasServer() {


		nCantHistorias=0;
		HISTO_LINK = new String[99];
		HISTO_TITLE = new String[99];
		HISTO_PUB_DATE = new String[99];
		HISTO_DESCRIPCION = new String[99];
		HISTO_IMAGEN= new String[99];
		HISTO_FECHA_CARGA= new String[99];
		HISTO_TAG= new String[99];
		HISTO_TIPO_IMAGEN= new String[99];

		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost;
		httpPost = new HttpPost(getResources().getString(R.string.server_noticas)+"/rssdirect_histo.php");
		BasicHttpParams httpParams = new BasicHttpParams();
		// The 4-second limit applies to opening the connection.
		HttpConnectionParams.setConnectionTimeout(httpParams, 4000);
		DefaultHttpClient cliente = new DefaultHttpClient(httpParams);
		try {
			List<NameValuePair> par = new ArrayList<NameValuePair>(3);
			par.add(new BasicNameValuePair("t", "YOUR_API_TOKEN"));
			par.add(new BasicNameValuePair("aid", lists.k_app_id));
			httpPost.setEntity(new UrlEncodedFormEntity(par));

			HttpResponse resp = cliente.execute(httpPost);
			InputStream is = resp.getEntity().getContent();



			BufferedReader r = new BufferedReader(new InputStreamReader(is));

Log.d("perfoserver","perfoserver termine carga web:"+System.currentTimeMillis());
			k_tengo_noticia_de_bb=false;

			String linedatos;
			while ((linedatos = r.readLine()) != null) {

				try {
					// Fields: 0 source id, 1 interest id, 2 date, 3 title, 4 link, 5 description,
					// 6 image, 8 tag, 9 image type. A line that fails to parse is logged and
					// skipped without advancing the count.
					String[] split_linea = linedatos.split("~");

					int nFuenteID = Integer.valueOf(split_linea[0]);
					int nInteresID =Integer.valueOf(split_linea[1]);

					HISTO_TITLE[nCantHistorias]=split_linea[3];
					// A "?" in a title with no "¿" is removed.
					boolean bEsPregunta = HISTO_TITLE[nCantHistorias].contains("?");
                    if(bEsPregunta && !HISTO_TITLE[nCantHistorias].contains("¿"))
					{
					   HISTO_TITLE[nCantHistorias]=	HISTO_TITLE[nCantHistorias].replace("?","");
					}

						HISTO_LINK[nCantHistorias] = split_linea[4];
						HISTO_DESCRIPCION[nCantHistorias] = split_linea[5];
						String cFechaOriginal = split_linea[2];
						HISTO_IMAGEN[nCantHistorias] = split_linea[6];
						String cNombreFuente = DameNombreFuente(nFuenteID);
						// Header "source. interest. dd/MM", the same form the news list uses.
						HISTO_PUB_DATE[nCantHistorias] = cNombreFuente + ". " + DameNombreInteres(nInteresID) + ". " + DameFechaV2(cNombreFuente, cFechaOriginal);
						HISTO_TAG[nCantHistorias] = split_linea[8].replace("\"", "");
						HISTO_TAG[nCantHistorias] = HISTO_TAG[nCantHistorias].replace(".", "");
						HISTO_TAG[nCantHistorias] = HISTO_TAG[nCantHistorias].replace(",", "");
						HISTO_TAG[nCantHistorias] = HISTO_TAG[nCantHistorias].replace(";", "");
						HISTO_TAG[nCantHistorias] = HISTO_TAG[nCantHistorias].replace(":", "");
						HISTO_TAG[nCantHistorias] = HISTO_TAG[nCantHistorias].replace("Ultimas Noticias", "Ahora");
						// Quotes and . , ; : are removed, then a tag longer than 10 characters
						// keeps 7 plus "...": "Internacionales" becomes "Interna...".
						if (HISTO_TAG[nCantHistorias].length() > 10) {
							HISTO_TAG[nCantHistorias] = HISTO_TAG[nCantHistorias].substring(0, 7) + "...";
						}
						// Capitalises the first letter; an empty tag makes substring throw, so
						// that story is skipped.
						HISTO_TAG[nCantHistorias] = HISTO_TAG[nCantHistorias].substring(0, 1).toUpperCase() + HISTO_TAG[nCantHistorias].substring(1);
						Log.d("historias","historias "+HISTO_IMAGEN[nCantHistorias]);
						HISTO_TIPO_IMAGEN[nCantHistorias]=split_linea[9];
						nCantHistorias+=1;
				} catch (Exception ex) {
					Log.d("historias","historias "+ex.getMessage());
				}

			}

			Log.d("perfoserver","perfoserver termine K_REG_NOTICIA:"+System.currentTimeMillis());


		} catch (Exception ex) {
		}


	}

	/**
	 * Blinks the stories title by swapping between two borders on every tick and stops itself on
	 * the 20th.
	 */
	class MyTimer extends TimerTask {

		private int counter;
		private final Timer timer;

		MyTimer(Timer timer) {
			this.timer = timer;
		}

		public void run() {
			// TimerTask runs on the timer's thread; views must be changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Random r = new Random();



					if (titulohistoriasBorde == 1) {
						titulohistorias.setBackgroundResource(R.drawable.borderbotonhistorias2);
						titulohistoriasBorde = 2;
						titulohistorias.setText("");
					} else {
						titulohistorias.setBackgroundResource(R.drawable.borderbotonhistorias);
						titulohistoriasBorde = 1;
						titulohistorias.setText("Historias\ndel\nd\u00eda");
					}
					counter++;

					if (counter == 20) {
						titulohistorias.setBackgroundResource(R.drawable.borderbotonhistorias);
						titulohistoriasBorde = 1;
						titulohistorias.setText("Historias\ndel\nd\u00eda");

						timer.cancel();
					}
				}
			});
		}

	}

	// Devuelve la fecha de publicación como "dd/MM" (vacío si el nombre de la fuente es largo)
	public String DameFechaV2(String cNombreFuente, String cFechaOriginal){
		String cFecha=cFechaOriginal,cFechaConvertida="",cHora="",cMes="",cDia="";

		Log.d("mifecha ","mifecha viene "+cFechaOriginal);

		Date td = Calendar.getInstance().getTime();


		// A source name of 10 or more characters returns "". Otherwise the date is brought to
		// "yyyy-MM-dd HH:mm:ss" and the day and month pulled out along the way form the result.
		if(cNombreFuente.length() < 10 ){
			// A plain "2024-03-05 14:30:00" has no T or comma and gives day "05" and month "03".
			// Any other form first gets "01" for both, which the branches below may replace.
			if(!cFechaOriginal.contains("T") && !cFechaOriginal.contains(",") ) {
				cMes = cFechaOriginal.substring(5, 7);
				cDia = cFechaOriginal.substring(8, 10);
				cFecha = cFechaOriginal.substring(0, 4) + "-" + cMes + "-" + cDia + " " + cFechaOriginal.substring(11, 16) + ":00";
			} else {
				cDia = "01";
				cMes = "01";
			}
			// ISO forms such as "2024-03-05T14:30:00Z", with or without the Z, give day "05" and
			// month "03" from fixed positions.
			if(cFecha.contains("T") && !cFecha.contains(",") && !cFecha.contains("GMT") && cFecha.contains("Z") ){
				cMes=cFecha.substring(5, 7);
				cDia=cFecha.substring(8, 10);
				cFecha =cFecha.substring(0, 4)+"-"+cMes +"-"+cDia+" "+cFecha.substring(11,16)+":00";

			}
			if(cFecha.contains("T") && !cFecha.contains(",") && !cFecha.contains("GMT") && !cFecha.contains("Z") ){
				cMes=cFecha.substring(5, 7);
				cDia=cFecha.substring(8, 10);
				cFecha =cFecha.substring(0, 4)+"-"+cMes +"-"+cDia+" "+cFecha.substring(11,16)+":00";
			}
			// RFC-style dates with GMT: day at 5 to 6, a two-digit year at 12 to 13, and the month
			// name turned into digits before reading positions 8 to 9.
			if(cFecha.contains(",") && cFecha.contains("GMT") ){

				String cAnio=cFecha.substring(12, 14);

				cMes =  cFecha.replace("Jan", "01").replace("Feb","02").replace("Mar","03").replace("Apr","04").replace("May","05").replace("Jun","06").replace("Jul","07")
						.replace("Aug","08").replace("Set","09").replace("Sep","09").replace("Oct","10").replace("Nov","11").replace("Dec","12").substring(8,10);
				cDia =   cFecha.substring(5,7);
				cHora = 	cFecha.substring(17,22);

				cHora = Integer.valueOf(cFecha.substring(17,19)) >=3? (Integer.valueOf(cFecha.substring(17,19))-2)+cFecha.substring(19,22):"00"+ cFecha.substring(19,22);
				cFecha = cAnio+"-"+cMes+"-"+cDia+" "+cHora+":00";

			}
			// For "Tue, 05 Mar 2024 14:30:00 +0000" (31 characters) the day is "05" and "Mar"
			// becomes "03" at positions 8 to 9, giving "05/03".
			if(cFecha.contains(",") && !cFecha.contains("GMT") && cFecha.length() > 26 ){

				String cAnio=cFecha.substring(12, 16);

				cMes =  cFecha.replace("Jan", "01").replace("Feb","02").replace("Mar","03").replace("Apr","04").replace("May","05").replace("Jun","06").replace("Jul","07")
						.replace("Aug","08").replace("Set","09").replace("Sep","09").replace("Oct","10").replace("Nov","11").replace("Dec","12").substring(8,10);
				cDia =   cFecha.substring(5,7);
				cHora = 	cFecha.substring(17,22);
				if(cFecha.contains("+0000") ) {
				cHora = Integer.valueOf(cFecha.substring(17,19)) >=3? (Integer.valueOf(cFecha.substring(17,19))-3)+cFecha.substring(19,22):"00"+ cFecha.substring(19,22);
				}
				cFecha = cAnio+"-"+cMes+"-"+cDia+" "+cHora+":00";

			}
			// The shorter comma form (under 26 characters) reads the same positions without
			// adjusting the hour.
			if(cFecha.contains(",") && !cFecha.contains("GMT") && cFecha.length() < 26 ){

				String cAnio=cFecha.substring(12, 16);

				cMes =  cFecha.replace("Jan", "01").replace("Feb","02").replace("Mar","03").replace("Apr","04").replace("May","05").replace("Jun","06").replace("Jul","07")
						.replace("Aug","08").replace("Set","09").replace("Sep","09").replace("Oct","10").replace("Nov","11").replace("Dec","12").substring(8,10);
				cDia =   cFecha.substring(5,7);
				cFecha = cAnio+"-"+cMes+"-"+cDia+" "+cFecha.substring(17,22)+":00";


			}

			SimpleDateFormat anny = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date anyo=null;
		try {
			anyo=anny.parse(cFecha);
		} catch (Exception ex){}
Log.d("mifecha ","mifecha converti "+anyo);
Log.d("mifecha ","mifecha ahora "+td);
			try {
				long diff = td.getTime() - anyo.getTime();
				long seconds = diff / 1000;
				long minutes = seconds / 60;
				long hours = minutes / 60;
				long days = hours / 24;
				if (days > 0 && days < 30) {

				} else {
					if (hours > 0 && hours < 24) {

					} else {
						if (minutes > 0) {
							if (minutes < 60) {

							} else {
								if (minutes == 60) {

								} else {

								}
							}
						}
					}
				}
			} catch (Exception ex){}



		// Only cDia and cMes reach the result.
		cFechaConvertida=cDia+ "/"+cMes;
		}

		Log.d("mifecha ","mifecha salida "+cFechaConvertida);
		return cFechaConvertida;
	}

	/**
	 * Scans all sources, so the last row with that id wins; ids 1000 and 1001 are then replaced by
	 * fixed names.
	 */
	public String DameNombreFuente(int nId)
	{
		String cNombre ="";

		for (int i = 0; i < nCantFuentes; i++) {
			if(FUEnId[i]==nId)
			{
				cNombre=FUEcNombre[i];
			}
		}

		if(nId == 1000)
		{
			cNombre=lists.k_app_nombre;
		}
		if( nId == 1001)
		{
			cNombre="Google News";
		}


		return cNombre;
	}

	/**
	 * Strips the indent prefix from the stored name; ids 1001, 1015 and 1000 get fixed labels.
	 */
	public String DameNombreInteres(int nId)
	{
		String cNombre ="";

		for (int i = 0; i < nCantIntereses; i++) {
			if(INTnId[i]==nId)
			{
				cNombre=INTcNombre[i].replace("\u00a0 \u00a0 ","");

			}
		}
		if( nId == 1001)
		{
			cNombre="Argentina";
		}
		if( nId == 1015)
		{
			cNombre="Deportes";
		}
		if( nId == 1000)
		{
			cNombre="Ultimas Noticias";
		}


		return cNombre;
	}

	/**
	 * Builds every page adapter from the stored stories: interest pages from the sorted LOCAL_*
	 * arrays, then one page per saved filter.
	 */
	public void CargoNoticiasLocalRepartirV2(String cModo){
Log.d("recargo","recargo "+System.currentTimeMillis());
		// Mode "F" prunes the file with Depurar, rebuilds ORDEN_X_INTERES, then rereads and sorts
		// the file.
		if(cModo.equals("F")) {
Log.d("perfoserver","perfoserver arranco depurar:"+System.currentTimeMillis());
		Depurar();
Log.d("perfoserver","perfoserver termine depuarar:"+System.currentTimeMillis());
	armoOrdenesPorInteres();
		nCantLocales = 0;



		// Room for 999 stories; Depurar has already cut the file to at most 700 lines.
		LOCAL_LINK = new String[999];
		LOCAL_TITLE = new String[999];
		LOCAL_PUB_DATE = new String[999];
		LOCAL_DESCRIPCION = new String[999];
		LOCAL_IMAGEN = new String[999];
		LOCAL_FECHA_CARGA= new String[999];

		int[] nInteresID = new int[999];
		int[] nFuenteID = new int[999];
		int[] nOrdenkey = new int[999];
		String[] cKey = new String[999];
		long lTMU=20001212020303L;
	Log.d("perfoserver","perfoserver arranco leo de archivo:"+System.currentTimeMillis());
	// Reset before the pages are rebuilt, so only pages empty in this pass are listed.
	solapasVacias="9999";

		File inputFile = new File(this.getFilesDir().getParent() + "/",
				"noticiaslocal.dat");
		try {
			FileReader fileReader = new FileReader(inputFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String linea = bufferedReader.readLine();
			int i = 0;


			// The first line goes through the same steps as the loop below.
			String[] split_linea = linea.split("~");
			if (split_linea.length == 6) {

				LOCAL_PUB_DATE[0] = split_linea[0];
				LOCAL_TITLE[0] = split_linea[1];
				LOCAL_LINK[0] = split_linea[2];
				LOCAL_IMAGEN[0] = split_linea[3];
				LOCAL_DESCRIPCION[0] = split_linea[4];
				LOCAL_FECHA_CARGA[0] = split_linea[5];

				for (int ii = 0; ii < nCantIntereses; ii++) {

					// The interest comes from the date header: the last interest whose name, with
					// indent prefixes removed, appears in it.
					if (LOCAL_PUB_DATE[0].contains(INTcNombre[ii].replace("\u00a0 \u00a0 Deportes ","").replace("\u00a0 \u00a0 ",""))) {
						// The offset of 10000 keeps the value positive and a fixed width. A story
						// with no matching interest keeps 0, so it is looked up with interest
						// index -10000, which has no slot.
						nInteresID[0] = ii + 10000;
					}
				}
				// dameIdFuente returns a source index, or 1000 for the app's own name, matching
				// the indexes stored in ORDEN_X_INTERES.
				nFuenteID[0] = dameIdFuente(LOCAL_PUB_DATE[0]);

					if(Long.valueOf(LOCAL_FECHA_CARGA[0])>20001212020303L) {
						lTMU=Long.valueOf(LOCAL_FECHA_CARGA[0]);
					}

				// Key example: a story in interest index 2 that takes slot 0 gets "10000~10002~"
				// followed by the whole six-field line.
				nOrdenkey[0] = dameOrdenEnInteres(nInteresID[0] - 10000, nFuenteID[0]) + 10000;

				// la clave ordena por posición dentro del interés
				cKey[0] = nOrdenkey[0] + "~" + nInteresID[0] + "~" + linea;

				nCantLocales = 1;
				i = 1;
			}
			while (linea != null) {
				linea = bufferedReader.readLine();
				if (linea != null) {
					split_linea = linea.split("~");
					if (split_linea.length == 6) {

						LOCAL_PUB_DATE[i] = split_linea[0];
						LOCAL_TITLE[i] = split_linea[1];
						LOCAL_LINK[i] = split_linea[2];
						LOCAL_IMAGEN[i] = split_linea[3];
						LOCAL_DESCRIPCION[i] = split_linea[4];
						LOCAL_FECHA_CARGA[i] = split_linea[5];
						for (int ii = 0; ii < nCantIntereses; ii++) {
							if (LOCAL_PUB_DATE[i].contains(INTcNombre[ii].replace("\u00a0 \u00a0 Deportes ","").replace("\u00a0 \u00a0 ",""))) {
								nInteresID[i] = ii + 10000;
							}
						}
						nFuenteID[i] = dameIdFuente(LOCAL_PUB_DATE[i]);

if(Long.valueOf(LOCAL_FECHA_CARGA[i])>lTMU) {
	lTMU=Long.valueOf(LOCAL_FECHA_CARGA[i]);
}
						nOrdenkey[i] = dameOrdenEnInteres(nInteresID[i] - 10000, nFuenteID[i]) + 10000;

						cKey[i] = nOrdenkey[i] + "~" + nInteresID[i] + "~" + linea;

						i = i + 1;
						nCantLocales = i;
					}
				}
		}

			bufferedReader.close();
			// Clears the notifiquenoticia preference once the file has been read.
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("notifiquenoticia","").commit();

		} catch (Exception ex) {

		}
	Log.d("perfoserver","perfoserver termine leo de archivo:"+System.currentTimeMillis());

		// A plain string sort is enough because slot keys are 10000 to 10998 and no slot gives
		// 110000, which sorts after all of them. Equal slots are then ordered by interest key and
		// finally by the line text.
		String[] cKeys = new String[nCantLocales];

		for (int i = 0; i < nCantLocales; i++) {
		 	cKeys[i] = cKey[i];
		 }


		 Arrays.sort(cKeys);

		// Fields 0 and 1 are the key parts; fields 2 to 7 are the six stored fields, written back
		// in sorted order.
		for (int i = 0; i < nCantLocales; i++) {
			String[] split_linea=cKeys[i].split("~");
		 	LOCAL_PUB_DATE[i] = split_linea[2];
			LOCAL_TITLE[i] = split_linea[3];
			LOCAL_LINK[i] = split_linea[4];
			LOCAL_IMAGEN[i] = split_linea[5];
			LOCAL_DESCRIPCION[i] = split_linea[6];
			LOCAL_FECHA_CARGA[i] = split_linea[7];
		}

		}


		// Page index of the next interest page; after the loop it equals the number of interest
		// pages, where the filter pages start.
		int nBoton=0;

		Log.d("perfoserver","perfoserver arranco paso a pantalla intereses:"+System.currentTimeMillis());
	for (int ii = 0; ii < nCantIntereses; ii++) {

			if (INTcSeleccionada[ii].equals("S")) {

				rssItemListNew = new ArrayList<Object>();
				String cTipoImagen = "CH";

				int nPosicionEnListaInteres=0;

				for (int i = 0; i < nCantLocales; i++) {
        // The "?" cleanup changes LOCAL_TITLE itself, so the filter pages see it too.
        if(LOCAL_TITLE[i].contains("?") && !LOCAL_TITLE[i].contains("¿"))
		{
				LOCAL_TITLE[i]=	LOCAL_TITLE[i].replace("?","");
		}

					try {

					// A story belongs to an interest page when its header contains the interest
					// name; for interest index 0 a fixed text fragment also qualifies.
					if(!LOCAL_PUB_DATE[i].contains(INTcNombre[ii].replace("\u00a0 \u00a0 Deportes ","").replace("\u00a0 \u00a0 ","")) && !(LOCAL_PUB_DATE[i].contains("oogle") && ii == 0 )){
						continue;
					}

						// Positions in lists.GRANDES_APositions, held as text, get the large card
						// type.
						boolean esGRANDE = Arrays.asList(lists.GRANDES_APositions).contains(Integer.toString(nPosicionEnListaInteres));


if(esGRANDE) {
		cTipoImagen = "GR";
}
else
{
	cTipoImagen = "CH";
}

// Stories with the placeholder image always get the small card.
if(LOCAL_IMAGEN[i].contains("vaciohttp"))
{
	cTipoImagen = "CH";
}

					// A title or description containing ç or õ leaves the story out without
					// advancing the position.
					if(LOCAL_TITLE[i].contains("ç") || LOCAL_TITLE[i].contains("õ") ||
					LOCAL_DESCRIPCION[i].contains("ç") || LOCAL_DESCRIPCION[i].contains("õ"))
					{

					} else {
						String linea2Grabar = LOCAL_PUB_DATE[i] + "~"
								+ LOCAL_TITLE[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + LOCAL_LINK[i] + "~" + LOCAL_IMAGEN[i] + "~"
								+ LOCAL_DESCRIPCION[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ");

						NoticiasItem rssItem = new NoticiasItem(
								LOCAL_LINK[i], LOCAL_TITLE[i],
								LOCAL_PUB_DATE[i], LOCAL_DESCRIPCION[i], LOCAL_IMAGEN[i], cTipoImagen, linea2Grabar);
						rssItemListNew.add(rssItem);

					nPosicionEnListaInteres = nPosicionEnListaInteres + 1;

					}

                    // Without ads the banner and exchange steps below are skipped.
                    if(!lists.k_app_ads.equals("S")) {
                        continue;
                    }

						// A banner goes in at a position listed in lists.BANNERS_APositions. Page
						// 0 can take two containers at positions [0] and [1], pages 1 to 4 one
						// each, and the position then moves past the banner.
						if(Arrays.asList(lists.BANNERS_APositions).contains(Integer.toString(nPosicionEnListaInteres))) {

                            if(nBoton == 0) {
                                if(lists.BANNERS_APositions[0].equals(Integer.toString(nPosicionEnListaInteres))){
					rssItemListNew.add(nPosicionEnListaInteres,lists.miContenedorBannerPos1);
								}
                                if(lists.BANNERS_APositions[1].equals(Integer.toString(nPosicionEnListaInteres))){
								 rssItemListNew.add(nPosicionEnListaInteres, lists.miContenedorBannerPos2);
								}
								nPosicionEnListaInteres = nPosicionEnListaInteres+1;
                            }
                            if(nBoton == 1) {
                                if(lists.BANNERS_APositions[0].equals(Integer.toString(nPosicionEnListaInteres))){
								 rssItemListNew.add(nPosicionEnListaInteres, lists.miContenedorBannerPos21);
								 nPosicionEnListaInteres = nPosicionEnListaInteres+1;
								}
                            }
                            if(nBoton == 2) {
                                if(lists.BANNERS_APositions[0].equals(Integer.toString(nPosicionEnListaInteres))){
								 rssItemListNew.add(nPosicionEnListaInteres, lists.miContenedorBannerPos31);
								 nPosicionEnListaInteres = nPosicionEnListaInteres+1;
								}
                            }
                            if(nBoton == 3) {
                                if(lists.BANNERS_APositions[0].equals(Integer.toString(nPosicionEnListaInteres))){
								 rssItemListNew.add(nPosicionEnListaInteres, lists.miContenedorBannerPos41);
								 nPosicionEnListaInteres = nPosicionEnListaInteres+1;
								}
                            }
                            if(nBoton == 4) {
                                if(lists.BANNERS_APositions[0].equals(Integer.toString(nPosicionEnListaInteres))){
								 rssItemListNew.add(nPosicionEnListaInteres, lists.miContenedorBannerPos51);
								 nPosicionEnListaInteres = nPosicionEnListaInteres+1;
								}
                            }
						}

			// On page 0 at position 12 the exchange banner is loaded and inserted, once per
			// activity instance.
			if(nBoton==0&&nPosicionEnListaInteres == 12){
					Log.v("BBAdsBannerExchange ", " BBAdsBannerExchange: estoy en 12");
						if(lists.miBannerExchange != null && !k_ya_hice_exchange ) {
                            Log.v("BBAdsBannerExchange ", " BBAdsBannerExchange: no soy null");
                            k_ya_hice_exchange=true;
						lists.miBannerExchange.loadAd();
                            Log.v("BBAdsBannerExchange ", " BBAdsBannerExchange: hice load");
                            rssItemListNew.add(nPosicionEnListaInteres, lists.miBannerExchange);
								nPosicionEnListaInteres = nPosicionEnListaInteres + 1;
					}
			}
					} catch (Exception ex){Log.d("mierror","mierror: "+ex.getMessage().toString());}
				}

					// An interest page with nothing added gets one placeholder item asking the
					// user to pull to reload, and its index is added to solapasVacias.
					if(nPosicionEnListaInteres == 0 ){
					solapasVacias=solapasVacias+","+Integer.toString(nBoton);
						String cTipoImagenDrag = "GR";
						String linea2Grabar = "";
						NoticiasItem rssItem = new NoticiasItem("Drag", "No hay noticias en este momento...",
								"", "Deslice para recargar...",
								"drag.png", cTipoImagenDrag,linea2Grabar);
						rssItemListNew.add(rssItem);
					}



				// One adapter per interest page, at its page index.
				adapterNew[nBoton] =new NoticiasViewAdapter(NoticiasActivity.this, rssItemListNew);

				nBoton=nBoton+1;

			}
		}
Log.d("perfoserver","perfoserver temine paso a pantalla intereses:"+System.currentTimeMillis());

Log.d("perfoserver","perfoserver arranco paso a pantalla filtros:"+System.currentTimeMillis());
		// Each saved filter text becomes a page holding every story whose title, description or
		// header contains it, ignoring case.
		String todoslosfiltros=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("todoslosfiltros", "");
		if(!todoslosfiltros.isEmpty())
		{


			String[] split_linea = todoslosfiltros.split("~");
			int nFiltro = 0;
			for (int ii = 0; ii < split_linea.length; ii++) {

				k_texto_filtro = split_linea[ii];
				rssItemListNew = new ArrayList<Object>();

				for (int i = 0; i < nCantLocales; i++) {

				try {

						// Only the story side loses lowercase acute accents: the filter "dolar"
						// matches a title with "Dólar", since that becomes "Dolar".
						if (containsIgnoreCase(sacarAcentos(LOCAL_TITLE[i]), k_texto_filtro) || containsIgnoreCase(sacarAcentos(LOCAL_DESCRIPCION[i]), k_texto_filtro) || containsIgnoreCase(sacarAcentos(LOCAL_PUB_DATE[i]), k_texto_filtro)) {
							String linea2Grabar = LOCAL_PUB_DATE[i] + "~"
									+ LOCAL_TITLE[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + LOCAL_LINK[i] + "~" + LOCAL_IMAGEN[i] + "~"
									+ LOCAL_DESCRIPCION[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ").replace("\n", " ");
							NoticiasItem rssItem = new NoticiasItem(
									LOCAL_LINK[i], LOCAL_TITLE[i],
									LOCAL_PUB_DATE[i], LOCAL_DESCRIPCION[i], LOCAL_IMAGEN[i], "CH",linea2Grabar);

							rssItemListNew.add(rssItem);

						}

				} catch (Exception ex){ }
				}



							// Filter pages follow the interest pages: with 5 interest pages,
							// filter 0 is slot 5.
							adapterNew[nFiltro+nBoton]
								= new NoticiasViewAdapter(NoticiasActivity.this, rssItemListNew);


				nFiltro=nFiltro+1;
			}
		}
Log.d("perfoserver","perfoserver termine paso a pantalla filtros:"+System.currentTimeMillis());



	}

	/**
	 * Index of the stored story with this link (the last one if repeated), or 9999 when absent.
	 */
	public int LaTengo(String mioLink)
	{

		int nRetorna = 9999 ; //9999 es que no la tengo

		for (int i = 0; i < TEMP_nCantLocales; i++) {
			if(mioLink.equals(TEMP_LOCAL_LINK[i]))
			{
				nRetorna = i;
			}
		}

		return nRetorna;
	}

	/**
	 * Rewrites noticiaslocal.dat from its own contents: at most the first 700 lines, no repeated
	 * title, and only stories from a selected source and a selected interest.
	 */
	public void Depurar() {
		CargoNoticiasLocalSoloArchivo();
		String[] todosLosTitulos = new String[2999];

		File arctivoNotisLocales = new File(this.getFilesDir().getParent() + "/",
				"noticiaslocal.dat");
		try {
			// Opening the writer truncates the file, so the contents must already be in the TEMP_*
			// arrays.
			FileWriter fileWriter = new FileWriter(arctivoNotisLocales);

			BufferedWriter buffer = new BufferedWriter(fileWriter);
			int i,imgVacia=0;
// The file lists fresh stories first, so the cap drops the oldest lines.
if(TEMP_nCantLocales>700)
{
	TEMP_nCantLocales=700;
}
			for (i = 0; i < TEMP_nCantLocales; i++) {


				if(TEMP_LOCAL_IMAGEN[i].contains("vaciohttp") || TEMP_LOCAL_IMAGEN[i].equals("N"))
			{
				imgVacia += 1;
				if(imgVacia>2)
				{
					int nUltima=TEMP_nCantLocales-1;
				}

			} else
			{
				imgVacia=0;
			}

				long milloAntes=0;

					milloAntes=Long.valueOf(TEMP_LOCAL_FECHA_CARGA[i]);


				SimpleDateFormat anny = new SimpleDateFormat("yyyyMMddHHmmss");
				Date anyo = Calendar.getInstance().getTime();
				long alarmNow = Long.valueOf(anny.format(anyo));

				boolean EstaEnArray = false;

				// A title equal to any earlier title is dropped, so with titles A, B, A the second
				// A goes; because fresh stories lead the file, the newest copy is the one kept.
				EstaEnArray= Arrays.asList(todosLosTitulos).contains(TEMP_LOCAL_TITLE[i]);

				todosLosTitulos[i]=TEMP_LOCAL_TITLE[i];

				if (!EstaEnArray) {

// Lines that fail either check are dropped from the file for good.
if(esDeMisFuentes(TEMP_LOCAL_PUB_DATE[i]) && esDeMisIntereses(TEMP_LOCAL_PUB_DATE[i]) )
{
	String linea2Grabar = TEMP_LOCAL_PUB_DATE[i] + "~"
			+ TEMP_LOCAL_TITLE[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_LINK[i] + "~" + TEMP_LOCAL_IMAGEN[i] + "~"
			+ TEMP_LOCAL_DESCRIPCION[i].replace("<br />", " ").replace("<br>", " ").replace("\n", " ") + "~" + TEMP_LOCAL_FECHA_CARGA[i];

	buffer.write(linea2Grabar + "\r\n");
}


				}

			}



			buffer.close();

		} catch (IOException ex) {

		}



	}

	/**
	 * Returns the index of the last selected source whose name appears in the header, 0 when none
	 * does, or 1000 when the app's own name appears.
	 */
	public int dameIdFuente(String cEncabezado)
	{
		int nRetorna=0;
		for (int i = 0; i < nCantFuentes; i++) {
			if(FUEcSeleccionada[i].equals("S")) {
				if (cEncabezado.contains(FUEcNombre[i])) {
					nRetorna = i;
				}
			}
		}

		if(cEncabezado.contains(lists.k_app_nombre)) {
			nRetorna = 1000;
		}

		return nRetorna;
	}

	/**
	 * True when the header names a selected interest, indent prefix removed, or contains the app's
	 * own name.
	 */
	public boolean esDeMisIntereses(String cEncabezado){
		boolean blPinta=false;

		for (int i = 0; i <   nCantIntereses; i++) {
			if(INTcSeleccionada[i].equals("S")) {
				if(cEncabezado.contains(INTcNombre[i].replace("\u00a0 \u00a0 ", ""))){
					blPinta=true;
				}
			}
		}

		if(cEncabezado.contains(lists.k_app_nombre)) {
			blPinta = true;
		}

		return blPinta;

	}

	/**
	 * True when the header names a selected source. Two fixed name fragments are also accepted in
	 * a header with no "@", and one fixed name is rejected while k_tengo_noticia_de_bb is false.
	 */
	public boolean esDeMisFuentes(String cEncabezado){
		boolean blPintaFte=false;

		for (int i = 0; i <   nCantFuentes; i++) {
			if(FUEcSeleccionada[i].equals("S")) {
				if(cEncabezado.contains(FUEcNombre[i])) {
					blPintaFte=true;
				}

			}
		}
		if(!cEncabezado.contains("@") && cEncabezado.contains("amsung")   ){ blPintaFte=true;  	}
		if(!cEncabezado.contains("@") &&cEncabezado.contains("oogle")   ){ blPintaFte=true;  	}
		if(cEncabezado.contains("Blue Blood") && !k_tengo_noticia_de_bb){ blPintaFte=false;  	}

		return blPintaFte;
	}

	/**
	 * Only lowercase acute vowels are replaced: "Económica" becomes "Economica", while "Á" and "ñ"
	 * stay.
	 */
	public String sacarAcentos (String cConAcentos){
		return cConAcentos.replace("á","a").replace("é","e").replace("í","i").replace("ó","o").replace("ú","u");
	}

	/**
	 * tipocarga 0 is the first load, 1 a refresh, 2 a load for newly added interests; the value
	 * picks the RSS selection rules and what happens after the fetch.
	 */
	public void CargoNoticias(int tipocarga) {

		Tracker t = ((AnalyticsApplication) getApplication())
				.getDefaultTracker();
		t.send(new HitBuilders.EventBuilder().setCategory("ConServer").setAction("ConServer").build());


		Log.d("perfoserver","perfoserver arranco:"+System.currentTimeMillis());

		REFRESH_LOCAL_TITLE = new String[19];
		REFRESH_LOCAL_IMAGEN = new String[19];
		nRefreshActual = 0;
		// A stored interest id limits the fetch to that interest; empty means 0, all interests.
		cFiltroInteres = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("filtrointeres", "");
		nInteresFiltrado = 0;
		if (!cFiltroInteres.isEmpty()) {
			nInteresFiltrado = Integer.valueOf(cFiltroInteres);
		}

		// Fresh arrays for this load; the previous LOCAL_* stories are gone from memory, though
		// the file keeps them.
		K_REG_NOTICIA = new String[2999];
		nCantRegistrosNoticias=0;
		nCantLocales = 0;

		LOCAL_LINK = new String[2999];
		LOCAL_TITLE = new String[2999];
		LOCAL_PUB_DATE = new String[2999];
		LOCAL_DESCRIPCION = new String[2999];
		LOCAL_IMAGEN = new String[2999];
		LOCAL_FECHA_CARGA= new String[2999];

		final ProgressDialog progress = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// The first-run message is set here, and a refresh by interest replaces it; in any other
		// case the dialog is not shown.
		if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cargueprimera", false)) {
			cTituloCargando = "\n\nUn Momento...\nEstamos configurando las tus noticias. \nEste proceso puede llevar algunos segundos... ";
		}
		if(k_refrescando_por_interes ) {
			cTituloCargando = "Un Momento...\nActualizando Noticias... ";
		}
		progress.setMessage(cTituloCargando);
		// -1 has every bit set, so every window flag of the dialog is cleared.
		progress.getWindow().clearFlags(-1);

		Window window = progress.getWindow();
		if(!k_refrescando_por_interes) {
			window.setBackgroundDrawableResource(android.R.color.transparent);
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}
		if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cargueprimera", false)) {
			try {
				progress.show();
			} catch (Exception ex) {

			}
		}
		if(k_refrescando_por_interes ) {
			try {
				progress.show();
			} catch (Exception ex) {

			}
		}
		progress.setCancelable(false);
yaCargados = new String[2999];
nCantYaCargados=0;
		final int modo = tipocarga;
		// Methods declared inside this anonymous Thread shadow the activity's methods of the same
		// name, so calls made in run() reach these inner copies; a change to one copy doesn't
		// reach the other.
		Thread cargando = new Thread() {
			@Override
			public void run() {

				SimpleDateFormat anny = new SimpleDateFormat("yyyyMMddHHmmss");
				Date anyo = Calendar.getInstance().getTime();
				long anyn = Long.valueOf(anny.format(anyo));
				// The load time is stored before fetching, so a failed fetch still counts as the
				// last load for the check in onCreate.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("ultimacarga", anyn).commit();

				// The inner copies reload the tables on this thread before the RSS selection and
				// the fetch use them.
				CargoFuentesServer();
				CargoIntereses();

				CargoListaDeRSSsServer(modo);

				int nRssCargadas = nCantRSS;
				boolean bCargue = true;


				// Three sources of records: the ones lists already holds, the server for interest
				// id 1, or the server for the filtered interest.
				if(k_carga_full && nInteresFiltrado==0) {
					bCargue = DameNoticiasServerFull("1");
					k_carga_full=false;
				}else {
				if(nInteresFiltrado==0)
				{
					bCargue = DameNoticiasServer("1");
				} else {
					bCargue = DameNoticiasServer(Integer.toString(nInteresFiltrado));
				}
			}

			// Any fetch failure ends the load, closes the progress dialog and stops the swipe
			// spinner, leaving the previous local arrays and files as they were.
			if(!bCargue)
			{

				try {
					progress.dismiss();
					swipeContainer.setRefreshing(false);
				} catch (Exception excc)
				{

				}


				return;
			}
			// On the first run, each selected interest is also fetched, and its records are
			// appended after the first set; one failure ends the load.
			if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.getBoolean("cargueprimera", false)) {
				for (int i = 0; i < nCantIntereses; i++) {
					if (INTcSeleccionada[i].equals("S") ) {
						bCargue = DameNoticiasServer(Integer.toString(INTnId[i]));
						if(!bCargue)
						{

							try {
								progress.dismiss();
								swipeContainer.setRefreshing(false);
							} catch (Exception excc)
							{

							}


							return;
						}
					}
				}
			}


				// Each record becomes one LOCAL_* story; a record that fails to parse is skipped.
				for (int i = 0; i < nCantRegistrosNoticias; i++) {

					try {
						// fuente~interes~fecha~titulo~link~descripcion~imagen
						String[] split_linea2 = K_REG_NOTICIA[i].split("~");

						int nFuenteID = Integer.valueOf(split_linea2[0]);
						int nInteresID = Integer.valueOf(split_linea2[1]);
						String cTitulo = split_linea2[3];
						String cLink = split_linea2[4];
						String cDescripcion = split_linea2[5];
						String cFechaOriginal = split_linea2[2];
						String cLinkimagen = split_linea2[6];

						nInteresPrimeraCarga=nInteresID;
						nFuentePrimeraCarga=nFuenteID;

						// Line breaks become spaces and double spaces are removed, so the stored
						// line keeps its six fields.
						cTitulo=cTitulo.replace("\n"," ");
						cTitulo=cTitulo.replace("  ","");

						// A fixed three-character sequence is replaced with an apostrophe in
						// titles and descriptions.
						cTitulo=cTitulo.replace("\u00e2\u0080\u009c","'");
						cLink = cLink.replace("\n","");
						cDescripcion= cDescripcion.replace("\n"," ");
						cDescripcion= cDescripcion.replace("  ","");
						cDescripcion= cDescripcion.replace("\u00e2\u0080\u009c","'");

						if(cDescripcion.contains("Annuar")) {
							cDescripcion = "Toca para mas detalles y salas donde se exhibe...";
							cLink = cLink.split(" ")[0].replace(",", "");
						}

					    cTitulo=CorregirAcentos(cTitulo);
						// Jsoup parses the description as HTML and text() returns only its text,
						// without tags.
						cDescripcion= Jsoup.parse(CorregirAcentos(cDescripcion)).text();

						yaCargados[i]=cDescripcion;

						if(!haySimilarV2(cDescripcion,yaCargados,nCantYaCargados)) {
							try {
							String cNombreFuente = DameNombreFuente(nFuenteID);
							LOCAL_PUB_DATE[nCantLocales] = cNombreFuente + ". " + DameNombreInteres(nInteresID) + ". " + DameFechaV2(cNombreFuente, cFechaOriginal);
							LOCAL_TITLE[nCantLocales] = cTitulo;
							LOCAL_LINK[nCantLocales] = cLink;
							// An image is kept only when it is non-empty and contains "http";
							// otherwise the asset placeholder goes in, which later code recognises
							// by "vaciohttp".
							if(!cLinkimagen.isEmpty()) {
								if(cLinkimagen.contains("http")) {
									LOCAL_IMAGEN[nCantLocales] = cLinkimagen;
								} else
								{
									LOCAL_IMAGEN[nCantLocales] ="file:///android_asset/vaciohttp.png";
								}
							} else
							{
								LOCAL_IMAGEN[nCantLocales] ="file:///android_asset/vaciohttp.png";
							}

							LOCAL_DESCRIPCION[nCantLocales] = cDescripcion;
							SimpleDateFormat anny2 = new SimpleDateFormat("yyyyMMddHHmmss");
							Date anyo2 = Calendar.getInstance().getTime();
							// Load time in the yyyyMMddHHmmss form that
							// CargoNoticiasLocalRepartirV2 compares as a number.
							LOCAL_FECHA_CARGA[nCantLocales] = anny2.format(anyo2);


							nCantLocales = nCantLocales + 1;
								nCantYaCargados=nCantYaCargados+1;
						} catch (Exception ex)
							{
								continue;
							}
						}
						try {
							if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
								.getBoolean("cargueprimera", false))
							{
								cTituloCargando = "\n\nUn Momento...\nEstamos configurando tus noticias.\nEsta configuración es por única vez y requiere algunos segundos...";
							}
						} catch (Exception ex)
						{

						}
					} catch (Exception ex)
					{

					}
				}
				// The dialog message can only change on the UI thread; it picks up the first-run
				// text set during parsing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						int nInteresMuestro = nInteresPrimeraCarga;
						int nFuenteMuestro = nFuentePrimeraCarga;


						String cNombreDelInteres = DameNombreInteres(nInteresMuestro);
						String cNombreDelaFuente = DameNombreFuente(nFuenteMuestro);


						String stringMensaje = cTituloCargando;
						SpannableString s = new SpannableString(stringMensaje);
						s.setSpan(Typeface.DEFAULT, 0, stringMensaje.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
						try {
							progress.setMessage(s);
							progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progress.setIndeterminate(true);
						} catch (Exception ex)
						{

						}


					}
				});

Log.d("perfoserver","perfoserver termine recorrida noticias:"+System.currentTimeMillis());
				// Only an unfiltered mode 0 load on the first run writes the file outright and
				// stores cargueprimera, which sends later launches down the other path of
				// onCreate.
				boolean cargueprimera = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("cargueprimera", false);
				if (modo == 0 && nInteresFiltrado==0 && !cargueprimera) {

					GuardoNoticiasLocal();
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
							.putBoolean("cargueprimera", true).commit();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// After a first load the tabs are flipped; every other load stops the
						// spinner and merges the fresh stories into the file with
						// GuardoNoticiasLocalUpdate, on the UI thread.
						if(modo == 0 && nInteresFiltrado==0) {
							try {
								progress.dismiss();
							} catch (Exception exc)
							{

							}
							lists.tabHost.setCurrentTab(1);
							lists.tabHost.setCurrentTab(0);
						}
						else {
							try {
								progress.dismiss();
							} catch (Exception exc)
							{

							}


							try {
								swipeContainer.setRefreshing(false);
							} catch (Exception excc)
							{

							}

							GuardoNoticiasLocalUpdate();
						}

					}
				});





			}

			public  boolean containsIgnoreCase(String str, String searchStr)     {
				if(str == null || searchStr == null) return false;

				final int length = searchStr.length();
				if (length == 0)
					return true;

				for (int i = str.length() - length; i >= 0; i--) {
					if (str.regionMatches(true, i, searchStr, 0, length))
						return true;
				}
				return false;
			}
			public String Acentos2(String cConAcentos2) {

				cConAcentos2 = cConAcentos2.replace("\\u00e1","á").replace("\\u00e9","é").replace("\\u00ed","í").replace("\\u00f3","ó").replace("\\u00fa","ú");
				cConAcentos2 = cConAcentos2.replace("\\u00c1","Á").replace("\\u00c9","É").replace("\\u00cd","Í").replace("\\u00d3","Ó").replace("\\u00da","Ú");
				cConAcentos2 = cConAcentos2.replace("\\u00f1","ñ").replace("\\u00d1","Ñ");
				return cConAcentos2;
			}

			// A fixed chain of literal replacements, applied in the order written, then &quot; is
			// removed.
			public String CorregirAcentos(String Texto) {

					Texto = Texto.replace("\u00c3\u00a1", "\u00e1").replace("\u00c3\u00a4", "\u00e4").replace("\u00c3\u00a9", "\u00e9").replace("\u00ed\u00a9", "\u00e9").replace("\u00c3\u00b3", "\u00f3").replace("\u00ed\u00ba", "\u00fa").replace("\u00c3\u00ba", "\u00fa");
					Texto = Texto.replace("\u00c3\u00b1", "\u00f1").replace("\u00ed\u2018", "\u00d1").replace("\u00c3", "\u00ed");
					Texto = Texto.replace("\u00e2\u20ac\u201c", "\u2013").replace("\u00e2\u20ac\u2122", "\\").replace("\u00e2\u20ac\u00a6", "...").replace("\u00e2\u20ac\u201c", "-").replace("\u00e2\u20ac\u0153", "");
					Texto = Texto.replace("\u00e2\u20ac", "").replace("\u00e2\u20ac\u02dc", "\\").replace("\u00e2\u20ac\u00a2", "-").replace("\u00e2\u20ac\u00a1", "c").replace("\u00c2", "").replace("\u00ed\u00a0", "\u00e0");
					Texto = Texto.replace("\u00ed\u00a8", "\u00e8").replace("\u00ed\u02c6", "\u00c8").replace("\u00e2\u201a\u00ac", "\u20ac").replace("e\u00cc\u20ac", "\u00e8").replace("\u00ed\u00b2", "\u00f2").replace("\u00ed\u00b9", "\u00f9");
					Texto = Texto.replace("&quot;", "");

				return Texto;

			}


			public org.jsoup.nodes.Document DameDocXHtml(String URL_SITIO) throws SocketTimeoutException {
				org.jsoup.nodes.Document document=null;
				try {
					document = Jsoup.connect(URL_SITIO).timeout(1000).get();
					return document;
				} catch (IOException e) {
				}

				return document;

			}

			public Document getDomElement(String xml) {
				Document doc = null;
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					// sin resolución de entidades externas
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
				}
				try {

					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource inString = new InputSource();
					inString.setCharacterStream(new StringReader(xml));

					if(xml.contains("lanacion.com.ar")) {

						db = dbf.newDocumentBuilder();
						byte[] encoded = StandardCharsets.UTF_8.encode(xml).array();
						doc = db.parse(new ByteArrayInputStream(encoded));
					} else
					{
						doc = db.parse(inString);
					}

				} catch (ParserConfigurationException e) {
					Log.e("Error: ", e.getMessage());
					return null;
				} catch (SAXException e) {
					Log.e("Error: ", e.getMessage());
					return null;
				} catch (IOException e) {
					Log.e("Error: ", e.getMessage());
					return null;
				}
				return doc;
			}

			public String getValue(Element item, String str) {
				NodeList n = item.getElementsByTagName(str);
				return this.getElementValue(n.item(0));
			}

			public final String getElementValue(Node elem) {
				Node child;
				if (elem != null) {
					if (elem.hasChildNodes()) {
						for (child = elem.getFirstChild(); child != null; child = child
								.getNextSibling()) {
							if (child.getNodeType() == Node.TEXT_NODE
									|| child.getNodeType() == Node.CDATA_SECTION_NODE) {
								return child.getNodeValue();
							}
						}
					}
				}
				return "";
			}

			public boolean haySimilar(String s, String[] a, int nCant) {

				double cualidea = 0 ;

				boolean encontro = false;
				    try {
				     for (int i = 0; i < nCant; i++) {
				  			cualidea=similarity(s, a[i]);
				  		if(cualidea>2.9) {
				  			encontro = true;
				  		}
				  	}
				  } catch (Exception ex){}


				return encontro;
			}

			/**
			 * Calculates the similarity (a number within 0 and 1) between two
			 * strings.
			 */
			public  double similarity(String s1, String s2) {
				String longer = s1, shorter = s2;
				if (s1.length() < s2.length()) {
					longer = s2;
					shorter = s1;
				}
				int longerLength = longer.length();
				if (longerLength == 0) {
					return 1.0; /* both strings are zero length */
				}

				return (longerLength - editDistance(longer, shorter)) / (double) longerLength;

			}

			// Levenshtein edit distance
			public  int editDistance(String s1, String s2) {
				s1 = s1.toLowerCase();
				s2 = s2.toLowerCase();

				int[] costs = new int[s2.length() + 1];
				for (int i = 0; i <= s1.length(); i++) {
					int lastValue = i;
					for (int j = 0; j <= s2.length(); j++) {
						if (i == 0) {
							costs[j] = j;
						} else {
							if (j > 0) {
								int newValue = costs[j - 1];
								if (s1.charAt(i - 1) != s2.charAt(j - 1)) {
									newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
								}
								costs[j - 1] = lastValue;
								lastValue = newValue;
							}
						}
					}
					if (i > 0) {
						costs[s2.length()] = lastValue;
					}
				}
				return costs[s2.length()];
			}
			public void CargoFuentes() {
				cTiraFuentes = "";

				File inputFile = new File(getFilesDir().getParent()
						+ "/files/", "fuentes.txt");

				try {
					FileReader fileReader = new FileReader(inputFile);
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					String linea = bufferedReader.readLine();

					nCantFuentes = Integer.valueOf(linea);

					FUEnId = new int[nCantFuentes];
					FUEcNombre = new String[nCantFuentes];
					FUEcLatLong = new String[nCantFuentes];
					FUEcSeleccionada = new String[nCantFuentes];

					linea = bufferedReader.readLine();
					String[] split_linea = linea.split(";");

					FUEnId[0] = Integer.valueOf(split_linea[0]);
					FUEcNombre[0] = split_linea[1];
					FUEcLatLong[0] = split_linea[2];
					FUEcSeleccionada[0] = split_linea[3];

					if (FUEcSeleccionada[0].equals("S")) {
						cTiraFuentes=cTiraFuentes + FUEnId[0] + ",";
					}
					int i = 1;
					while (linea != null) {
						linea = bufferedReader.readLine();

						if (linea != null) {
							String[] split_linea2 = linea.split(";");

							FUEnId[i] = Integer.valueOf(split_linea2[0]);
							FUEcNombre[i] = split_linea2[1];
							FUEcLatLong[i] = split_linea2[2];
							FUEcSeleccionada[i] = split_linea2[3];

							if (FUEcSeleccionada[i].equals("S")) {
								cTiraFuentes=cTiraFuentes + FUEnId[i] + ",";
							}


							i = i + 1;

						}
					}



					cTiraFuentes = cTiraFuentes.substring(0, cTiraFuentes.length() - 1);
					nCantFuentes=i;
					bufferedReader.close();
				} catch (Exception ex) {

				}
			}
			// Same file and server formats as the activity's CargoFuentesServer; on this thread a
			// failure sets lists.K_SIN_SERVER in the same way.
			public void CargoFuentesServer() {
				cTiraFuentes = "";

				File inputFile = new File(getFilesDir().getParent()
						+ "/files/", "fuentes.txt");

				try {
					FileReader fileReader = new FileReader(inputFile);
					BufferedReader bufferedReader = new BufferedReader(fileReader);
					String linea = bufferedReader.readLine();

					nCantFuentes = Integer.valueOf(linea);

					try {
						String[] split_tira_fuentes = lists.K_SERVER_TIRA_FUENTES.split("~");
						if(Integer.valueOf(split_tira_fuentes[0]) >0) {
							nCantFuentes = nCantFuentes + Integer.valueOf(split_tira_fuentes[0]);
						}
					} catch (Exception ex)
					{

					}

					FUEnId = new int[nCantFuentes];
					FUEcNombre = new String[nCantFuentes];
					FUEcLatLong = new String[nCantFuentes];
					FUEcSeleccionada = new String[nCantFuentes];

					linea = bufferedReader.readLine();
					String[] split_linea = linea.split(";");

					FUEnId[0] = Integer.valueOf(split_linea[0]);
					FUEcNombre[0] = split_linea[1];
					FUEcLatLong[0] = split_linea[2];
					FUEcSeleccionada[0] = split_linea[3];

					if (FUEcSeleccionada[0].equals("S")) {
						cTiraFuentes=cTiraFuentes + FUEnId[0] + ",";
					}
					int i = 1;
					while (linea != null) {
						linea = bufferedReader.readLine();

						if (linea != null) {
							String[] split_linea2 = linea.split(";");

							FUEnId[i] = Integer.valueOf(split_linea2[0]);
							FUEcNombre[i] = split_linea2[1];
							FUEcLatLong[i] = split_linea2[2];
							FUEcSeleccionada[i] = split_linea2[3];

							if (FUEcSeleccionada[i].equals("S")) {
								cTiraFuentes=cTiraFuentes + FUEnId[i] + ",";
							}


							i = i + 1;

						}
					}


						String[] split_tira_fuentes2 = lists.K_SERVER_TIRA_FUENTES.split("~");
						for (int ii = 1; ii < split_tira_fuentes2.length; ii++) {
							String[] split_linea2 = split_tira_fuentes2[ii].split(";");


							FUEnId[i] = Integer.valueOf(split_linea2[0]);
							FUEcNombre[i] = split_linea2[1];
							FUEcLatLong[i] = split_linea2[2];
							FUEcSeleccionada[i] = split_linea2[3];



							if (FUEcSeleccionada[i].equals("S")) {
								cTiraFuentes = cTiraFuentes + FUEnId[i] + ",";
							}
							i++;
						}



					cTiraFuentes = cTiraFuentes.substring(0, cTiraFuentes.length() - 1);
					nCantFuentes=i;

					bufferedReader.close();
				} catch (Exception ex) {
					lists.K_SIN_SERVER=true;
				}
			}

			// Unlike the activity's version, this copy keeps a "+" flag as it is, leaves
			// INTERERESagregados alone and does not rewrite the file.
			public void CargoIntereses() {


							File inputFile = new File(getFilesDir().getParent() + "/files/",
									"intereses.txt");

							try {
								FileReader fileReader = new FileReader(inputFile);
								BufferedReader bufferedReader = new BufferedReader(fileReader);
								String linea = bufferedReader.readLine();

								// Read into new arrays and published whole at the end, since the UI
								// thread reads the interests while this thread loads.
								int nCant = Integer.valueOf(linea);

								int[] nId = new int[nCant];
								String[] cNombre = new String[nCant];
								String[] cSeleccionada = new String[nCant];
								linea = bufferedReader.readLine();
								String[] split_linea = linea.split(";");
								nId[0] = Integer.valueOf(split_linea[0]);
								cNombre[0] = split_linea[1];
								cSeleccionada[0] = split_linea[2];

								int i = 1;
								while (linea != null) {
									linea = bufferedReader.readLine();
									if (linea != null) {
										String[] split_linea2 = linea.split(";");

										nId[i] = Integer.valueOf(split_linea2[0]);
										cNombre[i] = split_linea2[1];
										cSeleccionada[i] = split_linea2[2];
										i = i + 1;
									}
								}

								INTnId = nId;
								INTcNombre = cNombre;
								INTcSeleccionada = cSeleccionada;
								nCantIntereses=i;

								bufferedReader.close();


							} catch (Exception ex) {

							}
			}

			// Same rules as the activity's DameNombreFuente, run on the loading thread.
			public String DameNombreFuente(int nId)
			{
				String cNombre ="";


				for (int i = 0; i < nCantFuentes; i++) {
					if(FUEnId[i]==nId)
					{
						cNombre=FUEcNombre[i];
					}
				}
				if(nId == 1000)
				{
					cNombre=lists.k_app_nombre;
				}
				if(nId == 1001)
				{
					cNombre="Google News";
				}


				return cNombre;
			}

			// Fixed labels for ids 1001, 1015 and 1000 replace any table name.
			public String DameNombreInteres(int nId)
			{
				String cNombre ="";

				for (int i = 0; i < nCantIntereses; i++) {
					if(INTnId[i]==nId)
					{
						cNombre=INTcNombre[i].replace("\u00a0 \u00a0 ","");

					}
				}
				if(nId == 1001)
				{
					cNombre="Chile";
				}
				if(nId == 1015)
				{
					cNombre="Deportes";
				}
				if(nId == 1000)
				{
					cNombre="Ultimas Noticias";
				}


				return cNombre;
			}

			public String DameFecha(String fecha) {

				String fecha2= fecha.replace("Jan", "Ene").replace("Apr", "Abr").replace("Aug","Ago").replace("Dec","Dic");
				try {
					if (fecha2.length() > 2) {

						try {
							String[] partes = fecha2.split(",");
							String fechaHora = partes[1].substring(1, 21);
							if(fecha2.contains("0000")) {
								return partes[1].substring(1, 12);
							}
							return fechaHora;
						} catch (Exception exe) {
						}

						fecha2 = fecha2.split("T")[0].substring(0, 10);
						fecha2 = fecha2.substring(8, 10) + "/" + fecha2.substring(5, 7) + "/" + fecha2.substring(0, 4);
					}
				} catch (Exception ex)
				{

				}


				return fecha2;
			}

			// Same conversion as the activity's DameFechaV2, reached from the loading thread.
			public String DameFechaV2(String cNombreFuente, String cFechaOriginal){
				String cFecha=cFechaOriginal,cFechaConvertida="",cHora="",cMes="",cDia="";

				Log.d("mifecha ","mifecha viene "+cFechaOriginal);

				Date td = Calendar.getInstance().getTime();


				if(cNombreFuente.length() < 10 ){
					if(!cFechaOriginal.contains("T") && !cFechaOriginal.contains(",") ) {
						cMes = cFechaOriginal.substring(5, 7);
						cDia = cFechaOriginal.substring(8, 10);
						cFecha = cFechaOriginal.substring(0, 4) + "-" + cMes + "-" + cDia + " " + cFechaOriginal.substring(11, 16) + ":00";
					} else {
						cDia = "01";
						cMes = "01";
					}
					if(cFecha.contains("T") && !cFecha.contains(",") && !cFecha.contains("GMT") && cFecha.contains("Z") ){
						cMes=cFecha.substring(5, 7);
						cDia=cFecha.substring(8, 10);
						cFecha =cFecha.substring(0, 4)+"-"+cMes +"-"+cDia+" "+cFecha.substring(11,16)+":00";
					}
					if(cFecha.contains("T") && !cFecha.contains(",") && !cFecha.contains("GMT") && !cFecha.contains("Z") ){
						cMes=cFecha.substring(5, 7);
						cDia=cFecha.substring(8, 10);
						cFecha =cFecha.substring(0, 4)+"-"+cMes +"-"+cDia+" "+cFecha.substring(11,16)+":00";
					}
					if(cFecha.contains(",") && cFecha.contains("GMT") ){

						String cAnio=cFecha.substring(12, 14);

						cMes =  cFecha.replace("Jan", "01").replace("Feb","02").replace("Mar","03").replace("Apr","04").replace("May","05").replace("Jun","06").replace("Jul","07")
								.replace("Aug","08").replace("Set","09").replace("Sep","09").replace("Oct","10").replace("Nov","11").replace("Dec","12").substring(8,10);
						cDia =   cFecha.substring(5,7);
						cHora = 	cFecha.substring(17,22);

						cHora = Integer.valueOf(cFecha.substring(17,19)) >=3? (Integer.valueOf(cFecha.substring(17,19))-2)+cFecha.substring(19,22):"00"+ cFecha.substring(19,22);
						cFecha = cAnio+"-"+cMes+"-"+cDia+" "+cHora+":00";
					}
					if(cFecha.contains(",") && !cFecha.contains("GMT") && cFecha.length() > 26 ){

						String cAnio=cFecha.substring(12, 16);

						cMes =  cFecha.replace("Jan", "01").replace("Feb","02").replace("Mar","03").replace("Apr","04").replace("May","05").replace("Jun","06").replace("Jul","07")
								.replace("Aug","08").replace("Set","09").replace("Sep","09").replace("Oct","10").replace("Nov","11").replace("Dec","12").substring(8,10);
						cDia =   cFecha.substring(5,7);
						cHora = 	cFecha.substring(17,22);
						if(cFecha.contains("+0000") ) {
							cHora = Integer.valueOf(cFecha.substring(17,19)) >=3? (Integer.valueOf(cFecha.substring(17,19))-3)+cFecha.substring(19,22):"00"+ cFecha.substring(19,22);
						}
						cFecha = cAnio+"-"+cMes+"-"+cDia+" "+cHora+":00";
					}
					if(cFecha.contains(",") && !cFecha.contains("GMT") && cFecha.length() < 26 ){

						String cAnio=cFecha.substring(12, 16);

						cMes =  cFecha.replace("Jan", "01").replace("Feb","02").replace("Mar","03").replace("Apr","04").replace("May","05").replace("Jun","06").replace("Jul","07")
								.replace("Aug","08").replace("Set","09").replace("Sep","09").replace("Oct","10").replace("Nov","11").replace("Dec","12").substring(8,10);
						cDia =   cFecha.substring(5,7);
						cFecha = cAnio+"-"+cMes+"-"+cDia+" "+cFecha.substring(17,22)+":00";
					}

					SimpleDateFormat anny = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date anyo=null;
					try {
						anyo=anny.parse(cFecha);
					} catch (Exception ex){}
					Log.d("mifecha ","mifecha converti "+anyo);
					Log.d("mifecha ","mifecha ahora "+td);
					try {
						long diff = td.getTime() - anyo.getTime();
						long seconds = diff / 1000;
						long minutes = seconds / 60;
						long hours = minutes / 60;
						long days = hours / 24;
						if (days > 0 && days < 30) {

						} else {
							if (hours > 0 && hours < 24) {

							} else {
								if (minutes > 0) {
									if (minutes < 60) {

									} else {
										if (minutes == 60) {

										} else {

										}
									}
								}
							}
						}
					} catch (Exception ex){}

					cFechaConvertida=cDia+ "/"+cMes;
					Log.d("mifecha ","mifecha salida "+cFechaConvertida);
					// For one named source the result comes from the raw date instead: "05 Mar
					// ..." gives "05/03".
					if(cNombreFuente.contains("Soy Chile")) {
						cFechaConvertida = cFechaOriginal.substring(0, 2) + "/" + cFechaOriginal.substring(3, 6).replace("Jan", "01").replace("Feb","02").replace("Mar","03").replace("Apr","04").replace("May","05").replace("Jun","06").replace("Jul","07")
								.replace("Aug","08").replace("Set","09").replace("Sep","09").replace("Oct","10").replace("Nov","11").replace("Dec","12");
					}
				}

				return cFechaConvertida;
			}

			public void CargoListaDeRSSs(int recargo) {
				RSSnId = new int[999];
				RSScUrl = new String[999];
				RSSnFUEnId = new int[999];
				RSSnINTnId = new int[999];
				RSSnINTByString = new String[999];

				AssetManager assetManager = getAssets();

				try {
					File inputFile= new File(getFilesDir().getParent()
							+ "/files/", "rsss.txt");
					FileReader InputRead = new FileReader(inputFile);
					BufferedReader bufferedRSS = new BufferedReader(InputRead);

					String linea = bufferedRSS.readLine();
					String[] split_linea = linea.split(";");
					int idActual = Integer.valueOf(split_linea[2]);
					int idinteres = Integer.valueOf(split_linea[3]);
					String InteresActualByString = split_linea[4];
					int nLosmioEnEsteInteres = 0;

					if (FuenteSeleccionada(idActual, recargo).equals("S")
							&& InteresSeleccionada(idinteres, recargo).equals("S")) {
						RSSnId[nLosmioEnEsteInteres] = Integer.valueOf(split_linea[0]);
						RSScUrl[nLosmioEnEsteInteres] = split_linea[1];
						RSSnFUEnId[nLosmioEnEsteInteres] = idActual;
						RSSnINTnId[nLosmioEnEsteInteres] = idinteres;
						RSSnINTByString[nLosmioEnEsteInteres] = split_linea[4];
						nLosmioEnEsteInteres += 1;
					}
					while (linea != null) {
						linea = bufferedRSS.readLine();
						if (linea != null) {
							String[] split_linea2 = linea.split(";");
							idActual = Integer.valueOf(split_linea2[2]);
							idinteres = Integer.valueOf(split_linea2[3]);
							InteresActualByString = split_linea2[4];
							if (FuenteSeleccionada(idActual, recargo).equals("S")
									&& InteresSeleccionada(idinteres, recargo).equals("S")) {
								RSSnId[nLosmioEnEsteInteres] = Integer.valueOf(split_linea2[0]);
								RSScUrl[nLosmioEnEsteInteres] = split_linea2[1];
								RSSnFUEnId[nLosmioEnEsteInteres] = idActual;
								RSSnINTnId[nLosmioEnEsteInteres] = idinteres;
								RSSnINTByString[nLosmioEnEsteInteres] = split_linea2[4];
								nLosmioEnEsteInteres += 1;
							}
						}
					}
					nCantRSS = nLosmioEnEsteInteres;
					bufferedRSS.close();
				} catch (Exception ex) {
				}
			}

			// Reads rsss.txt rows "id;url;sourceId;interestId;interestText" and keeps those both
			// selectors accept, then does the same for the server rows in lists.K_SERVER_TIRA_RSS;
			// up to 999 rows.
			public void CargoListaDeRSSsServer(int recargo) {
				RSSnId = new int[999];
				RSScUrl = new String[999];
				RSSnFUEnId = new int[999];
				RSSnINTnId = new int[999];
				RSSnINTByString = new String[999];

				AssetManager assetManager = getAssets();

				File inputFile= new File(getFilesDir().getParent()
						+ "/files/", "rsss.txt");
				// try-with-resources closes the reader even when a row fails to parse.
				try (FileReader InputRead = new FileReader(inputFile);
					 BufferedReader bufferedRSS = new BufferedReader(InputRead)) {

					String linea = bufferedRSS.readLine();
					String[] split_linea = linea.split(";");
					int idActual = Integer.valueOf(split_linea[2]);
					int idinteres = Integer.valueOf(split_linea[3]);
					String InteresActualByString = split_linea[4];
					int nLosmioEnEsteInteres = 0;

					if (FuenteSeleccionada(idActual, recargo).equals("S")
							&& InteresSeleccionada(idinteres, recargo).equals("S")) {
						RSSnId[nLosmioEnEsteInteres] = Integer.valueOf(split_linea[0]);
						RSScUrl[nLosmioEnEsteInteres] = split_linea[1];
						RSSnFUEnId[nLosmioEnEsteInteres] = idActual;
						RSSnINTnId[nLosmioEnEsteInteres] = idinteres;
						RSSnINTByString[nLosmioEnEsteInteres] = split_linea[4];
						nLosmioEnEsteInteres += 1;
					}
					while (linea != null) {
						linea = bufferedRSS.readLine();
						if (linea != null) {
							String[] split_linea2 = linea.split(";");
							idActual = Integer.valueOf(split_linea2[2]);
							idinteres = Integer.valueOf(split_linea2[3]);
							InteresActualByString = split_linea2[4];
							if (FuenteSeleccionada(idActual, recargo).equals("S")
									&& InteresSeleccionada(idinteres, recargo).equals("S")) {
								RSSnId[nLosmioEnEsteInteres] = Integer.valueOf(split_linea2[0]);
								RSScUrl[nLosmioEnEsteInteres] = split_linea2[1];
								RSSnFUEnId[nLosmioEnEsteInteres] = idActual;
								RSSnINTnId[nLosmioEnEsteInteres] = idinteres;
								RSSnINTByString[nLosmioEnEsteInteres] = split_linea2[4];
								nLosmioEnEsteInteres += 1;
							}
						}
					}

					// RSS adicionales enviados por el servidor
					// Server extras are read from index 0. An empty list yields one empty entry,
					// which makes the parse fail and sets K_SIN_SERVER.
					String[] split_tira_rss = lists.K_SERVER_TIRA_RSS.split("~");
					for (int ii = 0; ii < split_tira_rss.length; ii++) {
						String[] split_linea3 = split_tira_rss[ii].split(";");
						idActual = Integer.valueOf(split_linea3[2]);
						idinteres = Integer.valueOf(split_linea3[3]);
						InteresActualByString = split_linea3[4];
						if (FuenteSeleccionada(idActual, recargo).equals("S")
								&& InteresSeleccionada(idinteres, recargo).equals("S")) {
							RSSnId[nLosmioEnEsteInteres] = Integer.valueOf(split_linea3[0]);
							RSScUrl[nLosmioEnEsteInteres] = split_linea3[1];
							RSSnFUEnId[nLosmioEnEsteInteres] = idActual;
							RSSnINTnId[nLosmioEnEsteInteres] = idinteres;
							RSSnINTByString[nLosmioEnEsteInteres] = split_linea3[4];
							nLosmioEnEsteInteres += 1;
						}

					}

					// nCantRSS is set only when every row parsed; a failure leaves the previous
					// count and sets lists.K_SIN_SERVER.
					nCantRSS = nLosmioEnEsteInteres;
					bufferedRSS.close();
				} catch (Exception ex) {
					lists.K_SIN_SERVER=true;
				}
			}

			// Decides whether an RSS row's source takes part in this load.
			public String FuenteSeleccionada(int nIdFuenteActual, int recargo) {
				String Seleccionada = "N";
				// For a first load or a filtered one, the source's own flag decides, and an
				// unknown id counts as selected.
				if (recargo == 0 || nInteresFiltrado > 0) {
					Seleccionada = "S";
					for (int i = 0; i < nCantFuentes; i++) {
						if (FUEnId[i] == nIdFuenteActual) {
							Seleccionada = FUEcSeleccionada[i];
						}
					}
				}
				// An unfiltered refresh keeps only selected sources with a location other than
				// "0,0", or ids 1 to 5: selected id 7 at "0,0" gives "N", while selected id 3 at
				// "0,0" gives "S".
				if (recargo == 1 && nInteresFiltrado == 0) {

					for (int i = 0; i < nCantFuentes; i++) {

						if (FUEnId[i] == nIdFuenteActual && FUEcSeleccionada[i].equals("S")) {
							if( !FUEcLatLong[i].equals("0,0") || FUEnId[i] == 1 || FUEnId[i] == 2 || FUEnId[i] ==3 || FUEnId[i] ==4 || FUEnId[i] ==5)
							{
							Seleccionada = "S";
							}
						}
					}

				}

				// For added interests the source's flag decides, and an unknown id counts as not
				// selected.
				if (recargo == 2) {
					Seleccionada = "N";
					for (int i = 0; i < nCantFuentes; i++) {
						if (FUEnId[i] == nIdFuenteActual) {
							Seleccionada = FUEcSeleccionada[i];
						}
					}
				}
				return Seleccionada;
			}

			// Decides whether an RSS row's interest takes part in this load.
			public String InteresSeleccionada(int nIdInteressActual, int recargo) {
				String Seleccionada = "N";
				if (recargo == 0) {
					Seleccionada = "S";
					for (int i = 0; i < nCantIntereses; i++) {
						if (INTnId[i] == nIdInteressActual) {
							Seleccionada = INTcSeleccionada[i];
						}
					}
				}
				// A refresh takes only interest id 1.
				if (recargo == 1) {
					if(nIdInteressActual == 1) {
						Seleccionada = "S";
					} else {
						Seleccionada = "N";
					}
				}
				// A mode 2 load takes only the ids collected as newly added.
				if (recargo == 2) {
					Seleccionada = "N";
					for(int j=0;j<nCantInteresesAgregados;j++) {
						if (INTERERESagregados[j] == nIdInteressActual) {
							Seleccionada = "S";
						}
					}

				}

				// A filter above 1 overrides modes 0 and 1: with filter 5, id 5 gives "S" and id 1
				// gives "N".
				if(nInteresFiltrado > 1 && recargo<2) {
					if (nIdInteressActual == nInteresFiltrado) {
						Seleccionada = "S";
					} else {
						Seleccionada = "N";
					}
				}
				return Seleccionada;
			}

			public boolean haySimilarV2(String s, String[] a, int nCant) {
				return false;
			}
		};
		cargando.start();
	}

	/**
	 * Posts t, iid, fids and aid to rssdirect_nuevap.php and appends each response line to
	 * K_REG_NOTICIA, so calls made during one load add up. Returns false on a failed request or on
	 * any line that throws.
	 */
	public boolean DameNoticiasServer(String cInteres)
	{
		boolean bAnduvo= true;
Log.d("perfoserver","perfoserver arranco carga web:"+System.currentTimeMillis());

		String cFuentesAgno = cTiraFuentes;
		// Any trailing comma is removed before the ids are sent.
		boolean esComa = cFuentesAgno.substring(cFuentesAgno.length() - 1).equals(",");
		if(esComa)
		{
			cFuentesAgno = cFuentesAgno.substring(0, cFuentesAgno.length() - 1);
		}

		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost;
		httpPost = new HttpPost(getResources().getString(R.string.server_noticas)+"/rssdirect_nuevap.php");

		String linedatos;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 4000);
		DefaultHttpClient cliente = new DefaultHttpClient(httpParams);
		try {
			List<NameValuePair> par = new ArrayList<NameValuePair>(3);
			par.add(new BasicNameValuePair("t", "YOUR_API_TOKEN"));
			par.add(new BasicNameValuePair("iid", cInteres));
			par.add(new BasicNameValuePair("fids", cFuentesAgno));
			par.add(new BasicNameValuePair("aid", lists.k_app_id));
			httpPost.setEntity(new UrlEncodedFormEntity(par));

			HttpResponse resp = cliente.execute(httpPost);
			InputStream is = resp.getEntity().getContent();



			BufferedReader r = new BufferedReader(new InputStreamReader(is));

Log.d("perfoserver","perfoserver termine carga web:"+System.currentTimeMillis());
			k_tengo_noticia_de_bb=false;

			// A line is stored before it is parsed but counted only if parsing works, so the next
			// line overwrites a bad one. Past 2999 lines every extra line throws, and the call
			// reports failure.
			while ((linedatos = r.readLine()) != null) {
				try {
					K_REG_NOTICIA[nCantRegistrosNoticias] = linedatos;
					String[] split_linea2 = K_REG_NOTICIA[nCantRegistrosNoticias].split("~");
					// Field 0 is the source id; a match with k_id_fuente_bb lets esDeMisFuentes
					// keep that source.
					if(k_id_fuente_bb == Integer.valueOf(split_linea2[0]))
				{
					k_tengo_noticia_de_bb=true;
				}
					nCantRegistrosNoticias+=1;
				} catch (Exception e) {
					bAnduvo=false;
				}
			}
Log.d("perfoserver","perfoserver termine K_REG_NOTICIA:"+System.currentTimeMillis());
		} catch (Exception ex) {
			bAnduvo=false;
		}

		return bAnduvo;
	}

	/**
	 * Takes the records already held by lists instead of asking the server, and always reports
	 * success.
	 */
	public boolean DameNoticiasServerFull(String cInteres)
	{
		boolean bAnduvo= true;

		// Assigns the array reference itself, so this activity and lists share one array.
		K_REG_NOTICIA=lists.K_REG_NOTICIA;
		nCantRegistrosNoticias=lists.nCantRegistrosNoticias;

						return bAnduvo;
	}

	public void onItemClick(int mPosition) {

	}



	/**
	 * Supplies one RecyclerView page per tab from adapterNew.
	 */
	class MyPagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// nTotalSolapas is fixed in onCreate; pages added later appear only when onCreate runs
			// again.
			return nTotalSolapas;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each page gets its own layout; the recyclerView field ends up holding the page
			// created most recently.
			View view = inflater.inflate(R.layout.cada_solapa, null);
			recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
			recyclerView.setHasFixedSize(true);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(NoticiasActivity.this);

			recyclerView.setLayoutManager(mLayoutManager);
			// A null slot gives an empty list.
			recyclerView.setAdapter(adapterNew[position]);



			GestureDetector mGestureDetector = new GestureDetector(NoticiasActivity.this, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}
			});
			// On a move, the RecyclerView lets its ancestors intercept touches again, so a
			// horizontal swipe can still reach the pager; returning false leaves taps and
			// scrolling to the RecyclerView.
			recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

				@Override
				public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
					if(e.getAction() == MotionEvent.ACTION_MOVE)
						rv.getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}

				@Override
				public void onTouchEvent(RecyclerView rv, MotionEvent e) {

				}

				@Override
				public void onRequestDisallowInterceptTouchEvent(boolean b) {}
			});


			// The view itself is returned as the page key, matching the identity test in
			// isViewFromObject.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
