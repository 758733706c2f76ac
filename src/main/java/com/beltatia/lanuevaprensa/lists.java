package com.beltatia.lanuevaprensa;

import android.Manifest;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.sdk.android.model.TrafficDestination;
import com.draravel.sdk.android.view.banner.AdSize;
import com.draravel.sdk.android.view.banner.BBAdsBanner;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitial;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The main screen. Its TabHost holds NoticiasActivity in tab 0 (tab 1 only lets the code switch away
 * and back, which rebuilds tab 0), its header holds the stories strip and the interest buttons, and its
 * statics hold the app configuration, the ad objects and the server values every screen reads.
 */
public class lists extends TabActivity {

	public static TabHost tabHost;
	public static HorizontalScrollView HSView;
	public static Button[] btnInteres = new Button[0], btnFiltro = new Button[0];
	public static int nCantBotonesInteres = 0, nCantBotonesFiltro = 0, nBotonActual = 0;
	public static int nCantSolapasYaRecargas = 0;
	public static int[] solapasYaRecargadas = new int[30];
	public static boolean k_vengo_de_noti = false, K_SIN_SERVER = false;
	public static boolean miBBAdsBannerPos1Cargado, miBBAdsBannerPos2Cargado, miBBAdsBannerPos3Cargado;

	// Configuration: the values InicioDemo stores, or the app's own when none are stored.
	private static final String ID = "1", NOMBRE = "La Nueva Prensa", ADS = "N", BORDES = "N",
			SERVER_DOLAR = "http://127.0.0.1:8090", URL_DOLAR_FULL = "dolar.php";
	// The location until one is stored (prefs cLat/cLong), as MuestraClima takes it.
	private static final String LAT = "-33.447487", LONG = "-70.673676";
	/**
	 * Opaque ARGB: the 0xFF alpha byte keeps each colour from being transparent.
	 */
	private static final int PRIMARY = 0xFF1A3C6E, SECUNDARY = 0xFFF4F4F4, LINES = 0xFFD6D6D6, TEXTS_PRIMARY = 0xFFFFFFFF,
			TEXTS_OTHERS = 0xFF5A5A5A, TABS = 0xFF1A3C6E, TAB_SELECCTION = 0xFFC8102E;
	public static String k_app_id = ID, k_app_nombre = NOMBRE, k_app_ads = ADS, k_app_bbads_app_id = "",
			k_app_rounded_borders = BORDES, k_app_server_dolar = SERVER_DOLAR, k_app_url_dolar_full = URL_DOLAR_FULL;
	public static int k_app_color_primary = PRIMARY, k_app_color_secundary = SECUNDARY, k_app_color_lines = LINES,
			k_app_color_texts_primary = TEXTS_PRIMARY, k_app_color_texts_others = TEXTS_OTHERS,
			k_app_color_tabs = TABS, k_app_color_tab_selecction = TAB_SELECCTION;

	// Server values: the news rows preloaded for a full reload, no extra sources or feeds, and the
	// fixed list slots (99 = the same as ULTIMAS).
	public static String[] K_REG_NOTICIA = new String[2999];
	/**
	 * Only the first nCantRegistrosNoticias entries of K_REG_NOTICIA hold rows; the rest may be
	 * null.
	 */
	public static int nCantRegistrosNoticias = 0;
	public static String K_SERVER_TIRA_FUENTES = "0";
	public static String K_SERVER_TIRA_RSS = "";
	public static int K_UBICACION_ULTIMAS = 99, K_UBICACION_POLITICA = 99, K_UBICACION_ECONOMIA = 99,
			K_UBICACION_INTERNACIONALES = 99, K_UBICACION_POLICIALES = 99, K_UBICACION_ESPECTACULOS = 99,
			K_UBICACION_DEPORTES = 99;

	// List positions of the large rows and, with ads on, of the banners; the shared ad objects.
	public static String[] BANNERS_APositions = new String[0];
	public static String[] GRANDES_APositions = {"0", "6"};
	public static LinearLayout miContenedorBannerPos1, miContenedorBannerPos2, miContenedorBannerPos21,
			miContenedorBannerPos31, miContenedorBannerPos41, miContenedorBannerPos51;
	public static BBAdsBanner miBannerExchange;
	public static View miBannerOtrasPantallas;
	public static BBAdsInterstitial miAdInterstitial;
	public static int nCadaCuantoFull = 0;
	public static int nCantidadImagenesArregladas = 0, nCantidadImagenesArreglar = 10;
	public static int nCanvasW, nWidthTotal, vista = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read again here, so values InicioDemo stored after the process started apply to this
		// screen.
		CargoConfiguracion(getApplicationContext());
		// Must come before PrecargoNoticias: on a first start fuentes.txt exists only after this
		// copy.
		CopioArchivosIniciales();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		nCanvasW = metrics.widthPixels;
		// Width in dp, e.g. 1080 px at density 3.0 gives 360.
		nWidthTotal = (int) (metrics.widthPixels / metrics.density);

		setContentView(R.layout.lists);
		tabHost = findViewById(android.R.id.tabhost);
		HSView = findViewById(R.id.selectorintereses);
		findViewById(R.id.encabezado).setBackgroundColor(k_app_color_primary);
		((TextView) findViewById(R.id.logo)).setText(k_app_nombre);
		for (int id : new int[]{R.id.menu, R.id.logo, R.id.clima, R.id.dolar, R.id.transito})
			((TextView) findViewById(id)).setTextColor(k_app_color_texts_primary);
		findViewById(R.id.misguardados).setOnClickListener(v -> startActivity(new Intent(this, Guardadas.class)));
		findViewById(R.id.menu).setOnClickListener(v -> startActivity(new Intent(this, MiMenu.class)));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The location is read at the tap, so one stored after onCreate is used.
		findViewById(R.id.clima).setOnClickListener(v -> AbroClima(prefs.getString("cLat", LAT), prefs.getString("cLong", LONG)));
		findViewById(R.id.dolar).setOnClickListener(v -> startActivity(new Intent(this, MuestraDolar.class)));
		findViewById(R.id.transito).setOnClickListener(v -> startActivity(new Intent(this, MapsActivity.class)
				.putExtra("cLat", prefs.getString("cLat", LAT)).putExtra("cLong", prefs.getString("cLong", LONG))));
		int nGuardadas = new NotasGuardadas(getApplicationContext()).nCantGuardadas;
		if (nGuardadas > 0) {
			((TextView) findViewById(R.id.misguardados)).setText(Integer.toString(nGuardadas));
			findViewById(R.id.misguardados).setBackgroundResource(R.drawable.guardadacon2);
		}

		// The ad statics and the preload start before the tabs are added, since NoticiasActivity
		// in tab 0 reads them.
		CreoAnuncios();
		// The preload runs in the background; until it ends nCantRegistrosNoticias stays 0.
		PrecargoNoticias();

		tabHost.addTab(tabHost.newTabSpec("noticias").setIndicator("Noticias")
				.setContent(new Intent(this, NoticiasActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		// An empty view; this tab exists only as somewhere to switch to.
		tabHost.addTab(tabHost.newTabSpec("vacia").setIndicator("").setContent(tag -> new View(this)));
		tabHost.setCurrentTab(0);

		// Opened from a notification (MyFirebaseMessagingService): the story's preview over the news.
		if ("noti".equals(getIntent().getStringExtra("desde"))) {
			// Nothing in this class clears the flag, so it stays set for the rest of the process.
			k_vengo_de_noti = true;
			Intent previa = new Intent(this, PreMuestraContenido.class);
			// An extra missing from the notification's intent is passed on as null.
			for (String extra : new String[]{"string_noticia", "page_url", "desde", "idnoticia"})
				previa.putExtra(extra, getIntent().getStringExtra(extra));
			startActivity(previa);
		}
	}

	/**
	 * Back from Guardadas, which rewrites the saved notes' file: the news screen's saved list is the file's again.
	 * Back from the settings (ConfiguraV2 sets vengodeconfig): tab 0 is rebuilt, so NoticiasActivity reloads what they changed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Null until tab 0 has created its saved list.
		if (NoticiasActivity.MisGuardadas != null) NoticiasActivity.MisGuardadas.CargarArchivoGuardadas();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (!prefs.getBoolean("vengodeconfig", false)) return;
		// Cleared first, with a synchronous commit, so a later onResume does not rebuild again.
		prefs.edit().putBoolean("vengodeconfig", false).commit();
		// Selecting the current tab does nothing in TabHost, so switching to 1 and back is what
		// rebuilds tab 0.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(0);
	}

	/**
	 * The k_app_* values InicioDemo stored as text (colours as "#RRGGBB"); an absent or unreadable
	 * value keeps the app's own. AnalyticsApplication loads them too, for a process that starts with no screen.
	 */
	static void CargoConfiguracion(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The text values are taken only when a non-empty k_app_id is stored; otherwise they all
		// fall back together. The colours do not depend on this.
		boolean guardada = !prefs.getString("k_app_id", "").isEmpty();
		k_app_id = guardada ? prefs.getString("k_app_id", ID) : ID;
		k_app_nombre = guardada ? prefs.getString("k_app_nombre", NOMBRE) : NOMBRE;
		k_app_ads = guardada ? prefs.getString("k_app_ads", ADS) : ADS;
		k_app_bbads_app_id = guardada ? prefs.getString("k_app_bbads_app_id", "") : "";
		k_app_rounded_borders = guardada ? prefs.getString("k_app_rounded_borders", BORDES) : BORDES;
		k_app_server_dolar = guardada ? prefs.getString("k_app_server_dolar", SERVER_DOLAR) : SERVER_DOLAR;
		k_app_url_dolar_full = guardada ? prefs.getString("k_app_url_dolar_full", URL_DOLAR_FULL) : URL_DOLAR_FULL;
		k_app_color_primary = DameColor(prefs, "k_app_color_primary", PRIMARY);
		k_app_color_secundary = DameColor(prefs, "k_app_color_secundary", SECUNDARY);
		k_app_color_lines = DameColor(prefs, "k_app_color_lines", LINES);
		k_app_color_texts_primary = DameColor(prefs, "k_app_color_texts_primary", TEXTS_PRIMARY);
		k_app_color_texts_others = DameColor(prefs, "k_app_color_texts_others", TEXTS_OTHERS);
		k_app_color_tabs = DameColor(prefs, "k_app_color_tabs", TABS);
		k_app_color_tab_selecction = DameColor(prefs, "k_app_color_tab_selecction", TAB_SELECCTION);
	}

	private static int DameColor(SharedPreferences prefs, String clave, int porDefecto) {
		try {
			// parseColor throws on "" or a malformed value; "#1A3C6E" gives 0xFF1A3C6E, the alpha
			// added for six digits.
			return Color.parseColor(prefs.getString(clave, ""));
		} catch (Exception ex) {
			return porDefecto;
		}
	}

	/** The first start gets the app's sources, interests, feeds and provinces from its assets. */
	private void CopioArchivosIniciales() {
		for (String archivo : new String[]{"fuentes.txt", "intereses.txt", "rsss.txt", "provincias.txt"}) {
			File destino = new File(getFilesDir(), archivo);
			// Only missing files are copied, so files the app has since changed are kept across
			// starts.
			if (destino.exists()) continue;
			try (InputStream in = getAssets().open(archivo)) {
				// A failed copy is skipped; that file stays absent until the next start tries
				// again.
				Files.copy(in, destino.toPath());
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * The interstitial exists even with ads off (MuestraHistoriasV2 asks it isLoaded), and is
	 * loaded only with them on; the banner containers fill themselves when their row is shown.
	 */
	private void CreoAnuncios() {
		miAdInterstitial = new BBAdsInterstitial(k_app_bbads_app_id, TrafficDestination.DIRECT_MONETIZATION);
		miContenedorBannerPos1 = new LinearLayout(this);
		miContenedorBannerPos2 = new LinearLayout(this);
		miContenedorBannerPos21 = new LinearLayout(this);
		miContenedorBannerPos31 = new LinearLayout(this);
		miContenedorBannerPos41 = new LinearLayout(this);
		miContenedorBannerPos51 = new LinearLayout(this);
		// Reset on each creation, so a screen created with ads off keeps no banner positions from
		// an earlier one.
		BANNERS_APositions = new String[0];
		if (!k_app_ads.equals("S")) return;
		// With ads on, list rows 2 and 5 carry banners.
		BANNERS_APositions = new String[]{"2", "5"};
		miAdInterstitial.loadAd(getApplicationContext());

		// Loaded now, so other screens get a banner that may already be filled.
		BBAdsBanner salida = new BBAdsBanner(this, k_app_bbads_app_id);
		salida.setAdSize(AdSize.BANNER_300x250);
		salida.setTrafficDestination(TrafficDestination.DIRECT_MONETIZATION);
		salida.loadAd();
		miBannerOtrasPantallas = salida;

		miBannerExchange = new BBAdsBanner(this, k_app_bbads_app_id);
		miBannerExchange.setAdSize(AdSize.BANNER_300x250);
		// Not loaded here.
		miBannerExchange.setTrafficDestination(TrafficDestination.CROSS_PROMOTION);
	}

	/** Loads the unfiltered news of the selected sources, which NoticiasActivity takes on a full reload. */
	private void PrecargoNoticias() {
		// Read on the calling thread and captured for the background one.
		final String servidor = getResources().getString(R.string.server_noticas);
		final File fuentes = new File(getFilesDir(), "fuentes.txt");
		new Thread(() -> {
			try (BufferedReader archivo = new BufferedReader(new FileReader(fuentes))) {
				StringBuilder fids = new StringBuilder();
				// The first line is a header.
				archivo.readLine();
				for (String linea; (linea = archivo.readLine()) != null; ) {
					String[] campos = linea.split(";");
					// Fields split on ";": field 0 is the id, field 3 "S" marks it selected;
					// "12;…;…;S" and "15;…;…;S" give fids "12,15".
					if (campos.length > 3 && campos[3].equals("S")) fids.append(fids.length() > 0 ? "," : "").append(campos[0]);
				}
				BasicHttpParams parametros = new BasicHttpParams();
				// Only connecting is limited to 4 s; reading the answer is not.
				HttpConnectionParams.setConnectionTimeout(parametros, 4000);
				HttpPost post = new HttpPost(servidor + "/rssdirect_nuevap.php");
				List<NameValuePair> par = new ArrayList<>();
				par.add(new BasicNameValuePair("t", "YOUR_API_TOKEN"));
				par.add(new BasicNameValuePair("iid", "1"));
				par.add(new BasicNameValuePair("fids", fids.toString()));
				par.add(new BasicNameValuePair("aid", k_app_id));
				post.setEntity(new UrlEncodedFormEntity(par));
				HttpResponse respuesta = new DefaultHttpClient(parametros).execute(post);
				BufferedReader r = new BufferedReader(new InputStreamReader(respuesta.getEntity().getContent()));
				String[] registros = new String[2999];
				int nCant = 0;
				// Lines past 2999 are dropped, matching K_REG_NOTICIA's size.
				for (String linea; (linea = r.readLine()) != null && nCant < 2999; ) registros[nCant++] = linea;
				K_REG_NOTICIA = registros;
				nCantRegistrosNoticias = nCant;
			} catch (Exception ex) {
				// Any failure, from a missing fuentes.txt to a timeout, sets this and leaves the
				// earlier rows as they were.
				K_SIN_SERVER = true;
			}
		}).start();
	}

	/**
	 * Builds the button strip: one button per selected interest (in intereses.txt order), then one
	 * per saved filter word; a tap shows that page. nSeleccionado is highlighted. cFiltro is not
	 * used by this version.
	 */
	public void ArmoSelectorInteres(int nSeleccionado, String cFiltro) {
		List<String> nombres = new ArrayList<>();
		try {
			List<String> lineas = Files.readAllLines(new File(getFilesDir(), "intereses.txt").toPath());
			for (int i = 1; i < lineas.size(); i++) {
				String[] campos = lineas.get(i).split(";");
				// String.trim keeps non-breaking spaces, so they become plain spaces first.
				if (campos.length > 2 && campos[2].equals("S")) nombres.add(campos[1].replace("\u00a0", " ").trim());
			}
		} catch (Exception ex) {
		}
		String todoslosfiltros = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("todoslosfiltros", "");
		// "".split("~") would give one empty filter button, so an empty value means none.
		String[] filtros = todoslosfiltros.isEmpty() ? new String[0] : todoslosfiltros.split("~");

		LinearLayout botones = findViewById(R.id.botonesintereses);
		botones.removeAllViews();
		nCantBotonesInteres = nombres.size();
		nCantBotonesFiltro = filtros.length;
		btnInteres = new Button[nCantBotonesInteres];
		btnFiltro = new Button[nCantBotonesFiltro];
		// Button index is page index: with 3 interests and 2 filters, the filters show pages 3 and
		// 4.
		for (int i = 0; i < nCantBotonesInteres + nCantBotonesFiltro; i++) {
			Button boton = new Button(this);
			boton.setText(i < nCantBotonesInteres ? nombres.get(i) : filtros[i - nCantBotonesInteres]);
			boton.setTextColor(k_app_color_texts_primary);
			boton.setAllCaps(false);
			boton.setBackgroundColor(i == nSeleccionado ? k_app_color_tab_selecction : k_app_color_tabs);
			final int pagina = i;
			// NoticiasActivity.vp must exist by the time a button is tapped.
			boton.setOnClickListener(v -> NoticiasActivity.vp.setCurrentItem(pagina));
			if (i < nCantBotonesInteres) btnInteres[i] = boton;
			else btnFiltro[i - nCantBotonesInteres] = boton;
			botones.addView(boton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Opens MuestraClima with the weather now at the stored location ("temp;hora;ciudad;icono"): the
	 * first slot of the forecast MuestraClima itself asks for, and the hour of the request.
	 */
	private void AbroClima(String cLat, String cLong) {
		// units=metric gives the temperature in Celsius.
		final String pagina = "http://api.openweathermap.org/data/2.5/forecast/?lat=" + cLat + "&lon=" + cLong + "&appid=YOUR_OPENWEATHERMAP_APP_ID&units=metric";
		// Created on the calling thread, so the result is posted back to it.
		final Handler hdl = new Handler();
		new Thread(() -> {
			String dataclima = "";
			try {
				JSONObject json = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(pagina)).getEntity()));
				JSONObject ahora = json.getJSONArray("list").getJSONObject(0);
				// Temp 18.6 gives "19°;14:05;<city>;<icon>"; the hour is the device's at the
				// request, not the forecast slot's.
				dataclima = Math.round(ahora.getJSONObject("main").getDouble("temp")) + "°;" + new SimpleDateFormat("HH:mm").format(new Date()) + ";"
						+ json.getJSONObject("city").getString("name") + ";" + ahora.getJSONArray("weather").getJSONObject(0).getString("icon");
			} catch (Exception ex) {
			}
			final String datos = dataclima;
			hdl.post(() -> {
				// Empty after any failure: network, JSON or a missing field.
				if (datos.isEmpty()) Toast.makeText(this, "El clima no está disponible, intente más tarde", Toast.LENGTH_LONG).show();
				else startActivity(new Intent(this, MuestraClima.class).putExtra("dataclima", datos));
			});
		}).start();
	}

	/** Asks for the location permissions, at the end of the first-run tutorial. */
	public void PidePermisos() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 1; below Android 6 these permissions are granted at install.
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
		}
	}

	/** True for colours dark enough to carry light text (perceived luminance under one half). */
	public static boolean isColorDark(int color) {
		// For the primary 0x1A3C6E: (0.299·26 + 0.587·60 + 0.114·110) / 255 ≈ 0.22, so it counts
		// as dark.
		double luminancia = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminancia < 0.5;
	}
}
