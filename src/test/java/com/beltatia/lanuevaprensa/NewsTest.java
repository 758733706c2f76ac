/*
 * Robolectric tests for the main news flow: first load, app key setup, pull to refresh, empty
 * pages, saved notes, date formats, ad placement, the article screen with its interstitial, and
 * the tutorial's location request. The server's rows come from files under AppHost.newsData; tests
 * append to or rewrite them, and the @After step copies news.txt and stories.txt back from
 * stubs/data/news so each test sees the same data. Page contents are read from
 * NoticiasActivity.adapterNew through rows, titles and bind. Tests that stop the server restart it
 * in a finally block.
 */
package com.beltatia.lanuevaprensa;

import static com.draravel.sdk.android.AdServerSupport.ad;
import static com.draravel.sdk.android.AdServerSupport.serve;
import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draravel.sdk.android.view.interstitial.BBAdsInterstitialExternalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @After
    public void settle() throws Exception {
        AppHost.settle();
        for (String data : new String[]{"news.txt", "stories.txt"})
            Files.copy(Path.of("stubs/data/news", data), AppHost.newsData.resolve(data), StandardCopyOption.REPLACE_EXISTING);
    }

    static void addRows(String data, String rows) throws Exception {
        // Appends in UTF-8 so accented titles are kept; each row must bring its own trailing
        // newline.
        Files.write(AppHost.newsData.resolve(data), rows.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    @Before
    public void servers() throws Exception {
        AppHost.news();
    }

    /** Opens the app and waits for the first news load (NoticiasActivity started anew with its pages). */
    static lists firstStart() throws Exception {
        return firstStart(AppHost.start());
    }

    static lists firstStart(lists main) throws Exception {
        // The array is checked first because it may not exist yet; the load is done once page 0
        // has its adapter.
        waitFor(() -> NoticiasActivity.adapterNew != null && NoticiasActivity.adapterNew[0] != null);
        return main;
    }

    /** InicioDemo's app key screen: types the key and taps finalizar. */
    static Intent appKey(String key) throws Exception {
        ActivityController<InicioDemo> demo = Robolectric.buildActivity(InicioDemo.class).setup();
        // Earlier intents and toasts are cleared so only what this click causes counts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset();
        ((EditText) demo.get().findViewById(R.id.appkey)).setText(key);
        demo.get().findViewById(R.id.finalizar).performClick();
        List<Intent> started = new ArrayList<>();
        // The key check finishes asynchronously; polling stops on the first started intent or on a
        // toast, and null is returned when only a toast came.
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) started.add(next);
            return !started.isEmpty() || ShadowToast.getLatestToast() != null;
        });
        return started.isEmpty() ? null : started.get(0);
    }

    /** Opens the app configured by the "demo" key (ads on), with the ad stand-in serving. */
    static lists firstStartWithAds() throws Exception {
        // The ad responses are registered before the app starts, because the "demo" key turns ads
        // on and lists requests them while loading.
        serve(ad("naas", "501", "20,40", "20;0;0,40;0;0", ""), ad("ad", "502", "40", "40;0;0", ""));
        return firstStart(AppHost.startLists(appKey("demo")));
    }

    /** The rows a page shows: its NoticiasViewAdapter's items. */
    @SuppressWarnings("unchecked")
    static List<Object> rows(int page) throws Exception {
        // recyclerViewItems is private, so reflection reads it; the returned list is the adapter's
        // own object, not a copy.
        Field items = NoticiasViewAdapter.class.getDeclaredField("recyclerViewItems");
        items.setAccessible(true);
        return (List<Object>) items.get(NoticiasActivity.adapterNew[page]);
    }

    static List<String> titles(int page) throws Exception {
        List<String> titles = new ArrayList<>();
        // Only NoticiasItem rows count; banners and other row types are skipped.
        for (Object row : rows(page)) if (row instanceof NoticiasItem) titles.add(((NoticiasItem) row).getTitle());
        return titles;
    }

    /** A volume key reaches the default handling (the screen doesn't consume it). */
    static void volumeKeyNotConsumed(android.app.Activity screen) {
        // false from onKeyDown means the screen left the key to the system.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /** Binds a news row of a page into a view, as its RecyclerView does. */
    static View bind(int page, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = NoticiasActivity.adapterNew[page];
        // A new RecyclerView with a linear layout manager gives createViewHolder a parent to
        // inflate into, and getItemViewType picks the row's layout.
        RecyclerView parent = new RecyclerView(AppHost.noticias.get());
        parent.setLayoutManager(new LinearLayoutManager(AppHost.noticias.get()));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void firstStartLoadsTheNewsAndShowsAPagePerInterest() throws Exception {
        lists main = firstStart();
        // One interest button per pager page, five of each.
        assertEquals(5, lists.nCantBotonesInteres);
        assertEquals("Ultimas Noticias", lists.btnInteres[0].getText().toString());
        assertEquals(5, NoticiasActivity.vp.getAdapter().getCount());
        NoticiasItem row = (NoticiasItem) rows(0).get(0);
        assertTrue(row.getPub_date(), row.getPub_date().matches(".+\\. .+\\. \\d\\d/\\d\\d"));
        assertTrue(row.getUrlImagen().startsWith("http://127.0.0.1:8090/img/"));
        assertTrue(titles(1).size() > 0);
        for (int page = 0; page < 5; page++)
            assertFalse(titles(page).contains("La oposición presenta un proyecto sobre transporte público"));
        // noticiaslocal.dat lives in the parent of the files directory, not in it.
        File local = new File(main.getFilesDir().getParent(), "noticiaslocal.dat");
        assertTrue(Files.readAllLines(local.toPath()).size() > 10);
        TextView story = main.findViewById(R.id.titulo1historias);
        // The story titles fill in after the news, so they are polled.
        waitFor(() -> story.getText().length() > 0);
    }

    @Test
    public void appKeyStoresTheConfigurationOrSaysItDoesNotExist() throws Exception {
        // An unknown key starts nothing and only shows the toast.
        assertEquals(null, appKey("no-such-key"));
        assertEquals("La App key ingresada no existe, verifique...", ShadowToast.getTextOfLatestToast());

        serve();
        Intent intent = appKey("demo");
        assertEquals(lists.class.getName(), intent.getComponent().getClassName());
        firstStart(AppHost.startLists(intent));
        // The configuration stored for "demo" reaches lists' static fields once lists starts with
        // the returned intent.
        assertEquals("7", lists.k_app_id);
        assertEquals("S", lists.k_app_ads);
        assertEquals("bbads-demo-7", lists.k_app_bbads_app_id);
        assertEquals(0xFF1A3C6E, lists.k_app_color_primary);
        assertEquals(0xFFC8102E, lists.k_app_color_tab_selecction);
    }

    @Test
    public void pullToRefreshReloadsThePageAndAFailedServerKeepsItsRows() throws Exception {
        firstStart();
        NoticiasActivity.vp.setCurrentItem(3);
        // Page 3 is Deportes; this row of interest 1015 is new after the first load.
        addRows("news.txt", "1~1015~2026-12-13 09:00:00~Gana el equipo local en el último minuto~http://127.0.0.1:8090/nota/90.html~Un gol de cabeza define el clásico.~http://127.0.0.1:8090/img/90.jpg\n");
        NoticiasActivity before = AppHost.noticias.get();
        before.onRefresh();
        // A refresh that succeeds replaces NoticiasActivity, so the wait ends when
        // AppHost.noticias holds another instance.
        waitFor(() -> AppHost.noticias.get() != before);
        assertEquals("Deportes", lists.btnInteres[3].getText().toString());
        assertTrue(titles(3).contains("Gana el equipo local en el último minuto"));

        List<String> shown = titles(3);
        AppHost.news.stop();
        try {
            NoticiasActivity failing = AppHost.noticias.get();
            failing.onRefresh();
            // A failed refresh changes nothing to wait on, so a fixed sleep gives the request time
            // to fail.
            Thread.sleep(500);
            waitFor(() -> true);
            assertTrue(failing == AppHost.noticias.get());
            assertEquals(shown, titles(3));
        } finally {
            // The finally block runs even when an assert fails, so the server is set up again
            // before the next test.
            AppHost.news = null;
            AppHost.news();
        }
    }

    @Test
    public void aFailedFirstLoadClosesItsProgressDialog() throws Exception {
        AppHost.news.stop();
        try {
            AppHost.start();
            // The first-load progress dialog is found among all shown dialogs; get() throws if
            // none was shown.
            Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.ProgressDialog).findFirst().get();
            waitFor(() -> !progress.isShowing());
        } finally {
            AppHost.news = null;
            AppHost.news();
        }
    }

    @Test
    public void aStoryAtAnAdPositionShowsAsAStory() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Fourteen rows for interest 1000, at 08:10 to 08:23, make page 0 long enough to reach
        // index 12.
        for (int i = 10; i < 24; i++)
            rows.append("1~1000~2026-12-13 08:").append(i).append(":00~Nota de la mañana ").append(i)
                    .append("~http://127.0.0.1:8090/nota/").append(200 + i).append(".html~Texto.~http://127.0.0.1:8090/img/1.jpg\n");
        addRows("news.txt", rows.toString());
        firstStart();
        NoticiasItem thirteenth = (NoticiasItem) rows(0).get(12);
        // The thirteenth item, index 12, must bind with its own title.
        assertEquals(thirteenth.getTitle(), ((TextView) bind(0, 12).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void anEmptyPageReloadsOnceAndStays() throws Exception {
        Path news = AppHost.newsData.resolve("news.txt");
        // Removes every row of interest 1015, so the Deportes page, index 3, is empty.
        Files.write(news, Files.readAllLines(news).stream().filter(row -> !row.contains("~1015~")).toList());
        firstStart();
        NoticiasActivity before = AppHost.noticias.get();
        NoticiasActivity.vp.setCurrentItem(3);
        // Selecting the empty page reloads once; after settle the same instance remains and the
        // pager stays on page 3, so no second reload followed.
        waitFor(() -> AppHost.noticias.get() != before);
        NoticiasActivity reloaded = AppHost.noticias.get();
        AppHost.settle();
        assertTrue(reloaded == AppHost.noticias.get());
        assertEquals(3, NoticiasActivity.vp.getCurrentItem());

        // the placeholder row's holder, bound again to a large news row, shows its title and save control
        RecyclerView parent = new RecyclerView(reloaded);
        parent.setLayoutManager(new LinearLayoutManager(reloaded));
        RecyclerView.ViewHolder holder = NoticiasActivity.adapterNew[3].createViewHolder(parent, NoticiasActivity.adapterNew[3].getItemViewType(0));
        NoticiasActivity.adapterNew[3].bindViewHolder(holder, 0);
        // The empty page's first row is a placeholder with its title hidden.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.title).getVisibility());
        NoticiasActivity.adapterNew[0].bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.guardar).getVisibility());
    }

    @Test
    public void aStoredStoryOfNoInterestLeavesTheOthersShown() throws Exception {
        lists main = firstStart();
        Path local = new File(main.getFilesDir().getParent(), "noticiaslocal.dat").toPath();
        List<String> stored = new ArrayList<>(Files.readAllLines(local));
        // A stored line whose interest matches no page is put first; the other stored news must
        // still show.
        stored.add(0, "El Faro. La Nueva Prensa. 12/12~Lloviznas por la tarde~http://127.0.0.1:8090/nota/98.html~http://127.0.0.1:8090/img/98.jpg~Texto.~20261213080000");
        Files.write(local, stored);
        AppHost.startLists(new Intent(main, lists.class));
        assertTrue(titles(0).contains("Se normaliza el servicio de trenes tras la tormenta"));
    }

    @Test
    public void aNoteRemovedInGuardadasStaysRemoved() throws Exception {
        lists main = firstStart();
        String removed = ((NoticiasItem) rows(0).get(1)).getTitle();
        // Saves rows 1 and 2; Guardadas' first item is taken to be row 1's note.
        bind(0, 1).findViewById(R.id.guardar).performClick();
        bind(0, 2).findViewById(R.id.guardar).performClick();
        main.findViewById(R.id.misguardados).performClick();
        AppHost.main.pause();
        Guardadas guardadas = Robolectric.buildActivity(Guardadas.class, shadowOf(main).getNextStartedActivity()).setup().get();
        guardadas.getListView().getAdapter().getView(0, null, guardadas.getListView()).findViewById(R.id.guardar2).performClick();
        // Removal needs the dialog's confirm button before the list shrinks to one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> guardadas.getListView().getAdapter().getCount() == 1);
        guardadas.finish();
        AppHost.main.resume();

        bind(0, 3).findViewById(R.id.guardar).performClick();
        // After saving row 3 the badge counts two, and the removed title stays out of the saved
        // file.
        assertEquals("2", ((TextView) main.findViewById(R.id.misguardados)).getText().toString());
        File saved = new File(main.getFilesDir().getParent(), "noticiasguardadas.dat");
        assertFalse(Files.readString(saved.toPath()).contains(removed));
    }

    @Test
    public void datesReadAsDayAndMonth() throws Exception {
        // RFC 1123-style dates, with GMT or +0000, must read as day/month: 12 Nov gives 12/11, and
        // 01 Oct keeps its zero as 01/10.
        addRows("news.txt", "1~1015~Thu, 12 Nov 2026 10:00:00 GMT~Cierra la temporada de atletismo~http://127.0.0.1:8090/nota/95.html~Texto.~http://127.0.0.1:8090/img/95.jpg\n"
                + "1~1015~Thu, 01 Oct 2026 09:00:00 +0000~Vuelve el torneo de invierno~http://127.0.0.1:8090/nota/97.html~Texto.~http://127.0.0.1:8090/img/97.jpg\n");
        addRows("stories.txt", "1~1015~Wed, 11 Nov 2026 10:00:00 +0000~La temporada en fotos~http://127.0.0.1:8090/nota/96.html~Texto.~http://127.0.0.1:8090/img/h96.jpg~9~Deportes~R\n");
        lists main = firstStart();
        List<String> dates = new ArrayList<>();
        for (Object row : rows(3)) if (row instanceof NoticiasItem) dates.add(((NoticiasItem) row).getPub_date());
        assertTrue(dates.toString(), dates.contains("El Faro. Deportes. 12/11") && dates.contains("El Faro. Deportes. 01/10"));
        TextView story = main.findViewById(R.id.titulo1historias);
        waitFor(() -> story.getText().length() > 0);
        // Story dates follow the same day/month form in HISTO_PUB_DATE.
        assertTrue(Arrays.asList(NoticiasActivity.HISTO_PUB_DATE).contains("El Faro. Deportes. 11/11"));
    }

    @Test
    public void readLaterSavesARowThatGuardadasListsAndRemoves() throws Exception {
        lists main = firstStart();
        View row = bind(0, 1);
        String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
        row.findViewById(R.id.guardar).performClick();
        // The save control turns to "Guardada", and the badge counts one.
        assertEquals("Guardada", ((TextView) row.findViewById(R.id.guardar)).getText().toString());
        TextView badge = main.findViewById(R.id.misguardados);
        assertEquals("1", badge.getText().toString());
        File saved = new File(main.getFilesDir().getParent(), "noticiasguardadas.dat");
        assertTrue(Files.readAllLines(saved.toPath()).get(0).contains(title));

        badge.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Guardadas guardadas = Robolectric.buildActivity(Guardadas.class, open).setup().get();
        ListAdapter list = guardadas.getListView().getAdapter();
        assertEquals(1, list.getCount());
        View item = list.getView(0, null, guardadas.getListView());
        assertEquals(title, ((TextView) item.findViewById(R.id.guarda_titlechi)).getText().toString());
        volumeKeyNotConsumed(guardadas);

        item.findViewById(R.id.guardar2).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> guardadas.getListView().getAdapter().getCount() == 0);
        // With nothing saved, the badge is empty rather than "0".
        assertEquals("", badge.getText().toString());
    }

    @Test
    public void aRowOpensItsArticleToShareAndBackShowsTheInterstitial() throws Exception {
        firstStartWithAds();
        // The interstitial must be loaded before the article opens, or back would not show it.
        waitFor(lists.miAdInterstitial::isLoaded);
        View row = bind(0, 1);
        String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
        row.performClick();
        Intent open = shadowOf(AppHost.noticias.get()).getNextStartedActivity();
        String url = open.getStringExtra("page_url");
        assertTrue(url.startsWith("http://127.0.0.1:8090/nota/"));

        ActivityController<MuestraContenido> article = Robolectric.buildActivity(MuestraContenido.class, open).setup();
        assertEquals(url, shadowOf((android.webkit.WebView) article.get().findViewById(R.id.webpage)).getLastLoadedUrl());
        article.get().findViewById(R.id.sharear2).performClick();
        Intent share = shadowOf(article.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text starts with the title, a space, and the URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(title + " " + url));
        android.webkit.WebView page = article.get().findViewById(R.id.webpage);
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.google.com/search?q=clasico")); // opened outside, not here
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app installed
        // With activity checks on, this mailto load must not throw, and the page keeps its URL.
        client.onLoadResource(page, "mailto:redaccion@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        volumeKeyNotConsumed(article.get());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        article.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts the interstitial instead of closing the article, which finishes only once
        // the ad activity is destroyed.
        Intent ad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BBAdsInterstitialExternalActivity.class.getName(), ad.getComponent().getClassName());
        assertFalse(article.get().isFinishing());
        Robolectric.buildActivity(BBAdsInterstitialExternalActivity.class, ad).setup().destroy();
        assertTrue(article.get().isFinishing());
    }

    @Test
    public void adsPutBannersAndLargeRowsAtTheirPositionsAndBackAsksToLeave() throws Exception {
        firstStartWithAds();
        List<Object> page = rows(0);
        // Both banner positions hold LinearLayout rows and the first large position a GR row,
        // while an ordinary row such as index 1 is CH.
        assertTrue(page.get(Integer.parseInt(lists.BANNERS_APositions[0])) instanceof LinearLayout);
        assertTrue(page.get(Integer.parseInt(lists.BANNERS_APositions[1])) instanceof LinearLayout);
        assertEquals("GR", ((NoticiasItem) page.get(Integer.parseInt(lists.GRANDES_APositions[0]))).getTiporegistro());
        assertEquals("CH", ((NoticiasItem) page.get(1)).getTiporegistro());

        volumeKeyNotConsumed(AppHost.noticias.get());
        // Back on the news tab opens an exit dialog that holds the shared banner view; salirahora
        // then finishes the tab.
        AppHost.noticias.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        LinearLayout content = exit.findViewById(R.id.salirdialog);
        assertTrue(indexOf(content, lists.miBannerOtrasPantallas) >= 0);
        exit.findViewById(R.id.salirahora).performClick();
        assertTrue(AppHost.noticias.get().isFinishing());
    }

    static int indexOf(LinearLayout parent, View child) {
        // Returns -1 when child is not a direct child of parent.
        for (int i = 0; i < parent.getChildCount(); i++) if (parent.getChildAt(i) == child) return i;
        return -1;
    }

    @Test
    public void tutorialStepsThenAsksForTheLocationThatTrafficThenUses() throws Exception {
        lists main = firstStart();
        View tutorial = main.findViewById(R.id.tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tutorialhistorias).getVisibility());
        // Three seguir taps step through the panels, hide the tutorial, and request fine location.
        main.findViewById(R.id.seguir).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tutodolar).getVisibility());
        main.findViewById(R.id.seguir).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tutodrag).getVisibility());
        main.findViewById(R.id.seguir).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        assertTrue(List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.ACCESS_FINE_LOCATION));

        // Granted: the permission dialog closes and the app, with its tab, resumes; then a fix arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Pausing and resuming the tab and lists plays the permission dialog closing over them.
        AppHost.noticias.pause();
        AppHost.main.pause().resume();
        AppHost.noticias.resume();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-31.4167);
        fix.setLongitude(-64.1833);
        // A network fix is delivered and the main looper idled so the app's listener gets it.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.transito).performClick();
        // The traffic button passes the last fix as strings in cLat and cLong.
        Intent traffic = shadowOf(main).getNextStartedActivity();
        assertEquals("-31.4167", traffic.getStringExtra("cLat"));
        assertEquals("-64.1833", traffic.getStringExtra("cLong"));
    }
}
