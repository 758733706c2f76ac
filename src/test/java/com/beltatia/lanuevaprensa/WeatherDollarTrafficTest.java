/*
 * Robolectric tests for three screens that lists opens from its header controls: weather, fed by a
 * local weather server on port 80; dollar, reading quotes from the news data folder; and the
 * traffic map. Each test starts lists with ads on and waits for a loaded interstitial. It then
 * taps a control through open(), which checks which activity the click started and builds it, and
 * reads views by their id names. On back, the weather and map screens must start the interstitial
 * and finish only once it is closed. The weather server is a static kept across tests and created
 * again only after a test has stopped it.
 */
package com.beltatia.lanuevaprensa;

import static com.draravel.sdk.android.AdServerSupport.ad;
import static com.draravel.sdk.android.AdServerSupport.serve;
import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draravel.sdk.android.view.banner.BBAdsBanner;
import com.draravel.sdk.android.view.interstitial.BBAdsInterstitialExternalActivity;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.LineGraphSeries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stubs.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherDollarTrafficTest {
    static WeatherServer weather;
    ShadowApplication app;
    lists main;

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    /** Ads on, from the "demo" key entered on InicioDemo; the weather stand-in answers api.openweathermap.org (stubs/hosts) on port 80. */
    @Before
    public void start() throws Exception {
        AppHost.news();
        if (weather == null) weather = new WeatherServer(80, Path.of("stubs/data/weather"));
        // Two inventory lines: id 601 on the naas endpoint and id 602 on the ad endpoint. The
        // dollar and map tests wait for banners showing exactly these ids.
        serve(ad("naas", "601", "20,40", "20;0;0,40;0;0", ""), ad("ad", "602", "40", "40;0;0", ""));
        app = shadowOf(RuntimeEnvironment.getApplication());
        main = AppHost.startLists(NewsTest.appKey("demo"));
        // Waits for a loaded interstitial, so that back on the screens below has an ad to show.
        waitFor(lists.miAdInterstitial::isLoaded);
    }

    /** Taps a header control of lists and opens the screen it starts. */
    <T extends Activity> T open(int control, Class<T> screen) throws Exception {
        main.findViewById(control).performClick();
        // The click may start the screen only after background work, so the looper is pumped until
        // something is started. peek leaves the intent queued for getNextStartedActivity to take.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup drives the screen through create, start and resume with the intent the click
        // produced.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <V extends View> V view(Activity screen, String id) {
        // Ids are resolved by name at run time. An unknown name gives id 0, findViewById returns
        // null, and the caller fails at run time instead of at compile time.
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** The drawable an ImageView shows, and that of a weather code (a01d…). */
    static String icon(Activity screen, String id) {
        // Fails on an ImageView with no drawable, or with one not made from a resource, so callers
        // use it only on views that were given an icon.
        return screen.getResources().getResourceEntryName(shadowOf(((ImageView) view(screen, id)).getDrawable()).getCreatedFromResId());
    }

    /** Back shows the interstitial; closing it closes the screen. */
    void backShowsTheInterstitial(Activity screen) {
        // Taps the on-screen backdetalle control, not the back key.
        screen.findViewById(R.id.backdetalle).performClick();
        assertFalse(screen.isFinishing());
        Intent shown = app.getNextStartedActivity();
        assertEquals(BBAdsInterstitialExternalActivity.class.getName(), shown.getComponent().getClassName());
        // Builds the started ad activity, presses its close button and destroys it. Only after
        // that must the original screen be finishing.
        ActivityController<BBAdsInterstitialExternalActivity> ad = Robolectric.buildActivity(BBAdsInterstitialExternalActivity.class, shown).setup();
        ad.get().findViewById(com.draravel.sdk.android.R.id.close_button).performClick();
        ad.destroy();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weatherShowsNowTheNextSlotsAndTheDays() throws Exception {
        MuestraClima clima = open(R.id.clima, MuestraClima.class);
        // Waits for both the next-hours block and the forecast block, since each becomes visible
        // only once its data has arrived.
        waitFor(() -> view(clima, "horahora").getVisibility() == View.VISIBLE && view(clima, "pronostico").getVisibility() == View.VISIBLE);
        assertEquals("Santiago", text(clima, "ciudad"));
        // The current temperature must equal the first next-hours slot.
        assertEquals(text(clima, "temphor1"), text(clima, "temp"));
        // climahora2 holds two spaces and a time in parentheses, for example '  (15:00)'.
        assertTrue(text(clima, "climahora2").matches(" {2}\\(\\d\\d:\\d\\d\\)"));
        assertFalse(text(clima, "detalle").isEmpty());
        // The background icon name is 'a' plus the first hourly icon code, the same code used for
        // fondoclimahor1.
        assertEquals("a" + MuestraClima.WEAH_Icono[0], icon(clima, "fondoclima"));
        // Expected values from the served data, paired by index: days[i] is the icon code and
        // minMax[i] the min / max text of forecast day i+1.
        String[] days = {"01d", "02d", "10d", "04d", "03d"}, minMax = {"14° / 28°", "16° / 29°", "17° / 25°", "13° / 21°", "13° / 24°"};
        for (int i = 1; i <= 5; i++) {
            // Under the default time zone, the hour labels read like '3 pm'. The next test expects
            // 'HH:mm' instead when the zone is +05:30.
            assertTrue(text(clima, "diahor" + i).matches("\\d+ [ap]m"));
            assertEquals("a" + MuestraClima.WEAH_Icono[i - 1], icon(clima, "fondoclimahor" + i));
            assertEquals("a" + days[i - 1], icon(clima, "fondoclima" + i));
            assertEquals(minMax[i - 1], text(clima, "temppro" + i));
        }
        // The first forecast day is labelled 'hoy' rather than a weekday name.
        assertEquals("hoy", text(clima, "diapro1"));
        NewsTest.volumeKeyNotConsumed(clima);
        backShowsTheInterstitial(clima);
    }

    @Test
    public void weatherHoursAreTheDevicesOwn() throws Exception {
        // Saves the JVM default zone so that finally restores it; later tests read times in the
        // default zone.
        java.util.TimeZone utc = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MuestraClima clima = open(R.id.clima, MuestraClima.class);
            waitFor(() -> view(clima, "horahora").getVisibility() == View.VISIBLE);
            // the next three-hour slot of the server (UTC), at this device's +05:30: "HH:30", no am/pm
            ZonedDateTime slot = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
            // For example, 10:47 UTC truncates to 10:00; 10 % 3 = 1, so 2 hours are added, giving
            // 12:00 UTC, which is 17:30 in Kolkata. At exactly 09:00 the result is 12:00, three
            // hours on, not the current slot.
            slot = slot.plusHours(3 - slot.getHour() % 3).withZoneSameInstant(ZoneId.systemDefault());
            assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(slot), text(clima, "diahor1"));
        } finally {
            java.util.TimeZone.setDefault(utc);
        }
    }

    @Test
    public void weatherWithoutItsServerShowsTheCurrentValueOnlyAndListsSaysSo() throws Exception {
        // Takes the start intent while the server is still up, so that MuestraClima can then be
        // built by hand after the server is gone.
        main.findViewById(R.id.clima).performClick();
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        // Stops the server and clears MuestraClima's static WEA_Json and WEAH_Json, so the screen
        // has to fetch again instead of reusing data from earlier tests. The null also makes the
        // next @Before start a new server.
        weather.stop();
        weather = null;
        MuestraClima.WEA_Json = MuestraClima.WEAH_Json = null;
        // Snapshot of the live threads, so only threads the screen starts during setup are joined
        // below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MuestraClima clima = Robolectric.buildActivity(MuestraClima.class, intent).setup().get();
        // Joins the new threads that have default 'Thread-' names, for up to 10 s each, so their
        // failed requests finish before the looper runs what they posted.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Santiago", text(clima, "ciudad"));
        // Without its server, only the current block with the city is shown; the hours and
        // forecast blocks stay GONE.
        assertEquals(View.GONE, view(clima, "horahora").getVisibility());
        assertEquals(View.GONE, view(clima, "pronostico").getVisibility());

        // A later tap on the clima control shows a toast instead of opening the screen, so no
        // activity is started.
        main.findViewById(R.id.clima).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El clima no está disponible, intente más tarde", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void dollarShowsBuySellTheGraphAndTheBanners() throws Exception {
        MuestraDolar dolar = open(R.id.dolar, MuestraDolar.class);
        // venta holds a single character until the quotes are filled in, so this waits for a
        // longer text.
        waitFor(() -> text(dolar, "venta").length() > 1);
        assertEquals("$1212.25", text(dolar, "compra"));
        assertEquals("$1262.25", text(dolar, "venta"));
        GraphView graph = dolar.findViewById(R.id.graph);
        // Draws once into an off-screen 400x200 bitmap before the series and labels are read.
        graph.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        LineGraphSeries<?> series = (LineGraphSeries<?>) graph.getSeries().get(0);
        // The served quotes give five points, x from 0 to 4. The highest y equals the sell price
        // shown above.
        assertEquals(1245.0, series.getLowestValueY(), 0);
        assertEquals(1262.25, series.getHighestValueY(), 0);
        assertEquals(4, series.getHighestValueX(), 0);
        // formatLabel with isValueX true renders x as the date of that point in the data; the
        // first and the last point are checked.
        assertEquals("2026-12-04", graph.getGridLabelRenderer().getLabelFormatter().formatLabel(0, true));
        assertEquals("2026-12-11", graph.getGridLabelRenderer().getLabelFormatter().formatLabel(4, true));
        // The square banner sits in layoutCuadradoPrincipal and the cross banner in crossdolar.
        // They must show ids 601 and 602, one from each inventory line served in @Before.
        BBAdsBanner square = (BBAdsBanner) ((ViewGroup) view(dolar, "layoutCuadradoPrincipal")).getChildAt(0);
        BBAdsBanner cross = (BBAdsBanner) ((ViewGroup) view(dolar, "crossdolar")).getChildAt(0);
        waitFor(() -> "601".equals(square.adId) && "602".equals(cross.adId));
        NewsTest.volumeKeyNotConsumed(dolar);
    }

    @Test
    public void dollarWithAShortAnswerSaysItIsNotAvailable() throws Exception {
        Path quotes = AppHost.newsData.resolve("dolar.txt");
        List<String> all = java.nio.file.Files.readAllLines(quotes);
        // Cuts dolar.txt in the news data to its first four lines, too short for the screen.
        // finally writes the full file back so later tests read it whole.
        java.nio.file.Files.write(quotes, all.subList(0, 4));
        try {
            MuestraDolar dolar = open(R.id.dolar, MuestraDolar.class);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("La cotización del dólar no está disponible, intente más tarde", ShadowToast.getTextOfLatestToast());
            // The screen stays open after the toast.
            assertFalse(dolar.isFinishing());
        } finally {
            java.nio.file.Files.write(quotes, all);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T host(Class<T> delegate, InvocationHandler handler) {
        // The proxy's only interface is delegate, which is why the unchecked cast to T holds.
        // Every call is routed to handler.
        return (T) Proxy.newProxyInstance(delegate.getClassLoader(), new Class<?>[]{delegate}, handler);
    }

    @Test
    public void trafficCentresTheMapOnTheStoredLocation() throws Exception {
        // Stores the location as strings under cLat and cLong in the default preferences; commit
        // writes them before the map screen opens and reads them.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("cLat", "-34.6037").putString("cLong", "-58.3816").commit();
        MapsActivity mapa = open(R.id.transito, MapsActivity.class);
        BBAdsBanner banner = (BBAdsBanner) ((ViewGroup) view(mapa, "layoutCuadradoPrincipal")).getChildAt(0);
        // The map screen's square banner must show 601, the naas line.
        waitFor(() -> "601".equals(banner.adId));
        // Google Play services is the host here: it hands onMapReady a GoogleMap over its map and camera delegates.
        List<String> calls = new ArrayList<>();
        // Records each delegate call as its name plus its arguments. newLatLngZoom returns its
        // LatLng wrapped so a camera update can be built from it; every other call returns null.
        InvocationHandler record = (proxy, method, args) -> {
            calls.add(method.getName() + Arrays.toString(args));
            return method.getName().equals("newLatLngZoom") ? ObjectWrapper.wrap(args[0]) : null;
        };
        // The camera delegate goes to CameraUpdateFactory and the map delegate into the GoogleMap
        // passed to onMapReady, and both record into calls.
        CameraUpdateFactory.zza(host(ICameraUpdateFactoryDelegate.class, record));
        mapa.onMapReady(new GoogleMap(host(IGoogleMapDelegate.class, record)));
        // The screen must turn traffic on, build an update at the stored coordinates with zoom 14
        // and animate to it. The order of the calls is not checked.
        assertTrue(calls.toString(), calls.contains("setTrafficEnabled[true]"));
        assertTrue(calls.toString(), calls.contains("newLatLngZoom[lat/lng: (-34.6037,-58.3816), 14.0]"));
        assertTrue(calls.toString(), calls.stream().anyMatch(call -> call.startsWith("animateCamera[")));
        NewsTest.volumeKeyNotConsumed(mapa);
        backShowsTheInterstitial(mapa);
    }
}
