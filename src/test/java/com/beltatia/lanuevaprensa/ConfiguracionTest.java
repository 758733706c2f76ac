/*
 * Robolectric tests that follow the settings path of the news app from the lists screen through
 * MiMenu into ConfiguraV2 and OrdenFuentesActivity. They check the lines those screens write to
 * fuentes.txt, intereses.txt and the default preferences, and what lists and NoticiasActivity show
 * after returning. Each test starts from the state startsLoaded builds: the app started through
 * AppHost, then waitForNews until the news tab is idle. Screens are followed by taking the next
 * started Intent from the launching activity's shadow and building that activity with Robolectric,
 * so every step must run in the order the app launches them.
 */
package com.beltatia.lanuevaprensa;

import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {
    /**
     * One shared back key-down event, passed straight to onKeyDown because the tests call the
     * screens' handlers directly rather than dispatching keys.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    /**
     * The lists activity from AppHost.start; its files directory and default preferences are what
     * the asserts read.
     */
    lists main;

    @After
    public void settle() throws Exception {
        // JUnit runs @After methods even when a test fails, so AppHost.settle runs after every
        // test.
        AppHost.settle();
    }

    @Before
    public void startsLoaded() throws Exception {
        main = AppHost.start();
        // The tests read NoticiasActivity.adapterNew and the settings flags right away, so they
        // must wait until the first load is complete.
        waitForNews();
    }

    /** NoticiasActivity has its pages, has acted on every settings flag, and no reload is under way. */
    void waitForNews() throws Exception {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(main);
        // All six conditions must hold at once: an adapter alone can be set while a reload asked
        // for by agregueundiario, agregueuninteres or cambieordenfuentes is still pending. Because
        // of short-circuit &&, AppHost.noticias.get() is read only after the others pass.
        waitFor(() -> p.getBoolean("cargueprimera", false) && NoticiasActivity.adapterNew[0] != null
                && !p.getBoolean("agregueundiario", false) && !p.getBoolean("agregueuninteres", false)
                && !p.getBoolean("cambieordenfuentes", false) && !AppHost.noticias.get().k_refrescando_por_interes);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes one started intent from `from`'s shadow; if nothing was started it is null and
        // getComponent throws a NullPointerException instead of failing the assert.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built through setup with the same intent, so the extras the app put in
        // reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The ConfiguraV2 tile (source or interest) that shows this name. */
    static View tile(Activity a, String kind, String name) {
        // Tries ids kind+1, kind+2 and so on, for example textodiario1 then textodiario2, until
        // getIdentifier returns 0. The parent of the matching TextView is the clickable tile; a
        // gap in the numbering ends the search early, and no match throws an AssertionError
        // carrying the name.
        for (int i = 1, id; (id = a.getResources().getIdentifier(kind + i, "id", a.getPackageName())) != 0; i++) {
            TextView t = a.findViewById(id);
            if (t.getText().toString().equals(name)) return (View) t.getParent();
        }
        throw new AssertionError(name);
    }

    List<String> file(String name) throws Exception {
        // Whole lines are returned so asserts can match a full saved entry, fields and flag
        // included.
        return Files.readAllLines(new File(main.getFilesDir(), name).toPath());
    }

    ConfiguraV2 openConfig() {
        main.findViewById(R.id.menu).performClick();
        MiMenu menu = next(main, MiMenu.class);
        // Row 1 of the menu opens settings and must also finish MiMenu; the ConfiguraV2 intent is
        // then read from MiMenu's shadow, since MiMenu launched it.
        shadowOf(menu.getListView()).performItemClick(1);
        assertTrue(menu.isFinishing());
        return next(menu, ConfiguraV2.class);
    }

    /** ConfiguraV2's back, then lists is shown again. */
    void backToLists(ConfiguraV2 config) throws Exception {
        config.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(config.isFinishing());
        // Pausing and resuming AppHost.main plays lists coming back to the front, which is when it
        // acts on settings changes; waitForNews then waits out any reload they asked for.
        AppHost.main.pause().resume();
        waitForNews();
    }

    @Test
    public void menuRowsCloseConfigureShareOpenTermsAndShowVersionAndSources() {
        main.findViewById(R.id.menu).performClick();
        MiMenu menu = next(main, MiMenu.class);
        ListAdapter rows = menu.getListAdapter();
        // Row 4 holds the version text, and clicking it below must neither start anything nor
        // close the menu.
        assertEquals("( Versión App 3.00.01.1.0 )", rows.getItem(4));
        assertTrue(rows.getItem(6).toString().contains("Diario Ejemplo\nhttp://www.diarioejemplo.example"));

        // Row 2 shares a text ending in the store link, and row 3 opens the terms page with
        // ACTION_VIEW.
        shadowOf(menu.getListView()).performItemClick(2);
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.beltatia.lanuevaprensa"));
        shadowOf(menu.getListView()).performItemClick(3);
        Intent terms = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://www.newsapps.example/terms/news.html", terms.getDataString());
        shadowOf(menu.getListView()).performItemClick(4);
        assertFalse(menu.isFinishing());

        shadowOf(menu.getListView()).performItemClick(0);
        assertTrue(menu.isFinishing());
        // back in lists without a settings change, the news tab is kept as it is
        NoticiasActivity shown = AppHost.noticias.get();
        AppHost.main.pause().resume();
        assertSame(shown, AppHost.noticias.get());

        // A second MiMenu closes through its own menu button, as well as through row 0.
        main.findViewById(R.id.menu).performClick();
        MiMenu again = next(main, MiMenu.class);
        again.findViewById(R.id.menu).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void configuraV2TogglesSourcesAndInterestsAndTheNewsFollow() throws Exception {
        ConfiguraV2 config = openConfig();
        // Each tile click rewrites its file at once, before leaving ConfiguraV2: Mirador's line
        // ends in S, the newly chosen interest is written with +, and the one turned off with N.
        tile(config, "textodiario", "Mirador").performClick();
        assertTrue(file("fuentes.txt").contains("4;Mirador;-32.89,-68.83;S"));
        tile(config, "textointeres", "Internacionales").performClick();
        tile(config, "textointeres", "Deportes").performClick();
        assertTrue(file("intereses.txt").contains("1004;Internacionales;+"));
        assertTrue(file("intereses.txt").contains("1015;Deportes;N"));

        backToLists(config);
        // Economía shows Mirador's news; the new interest has its page, read as added ("+" -> "S")
        assertTrue(NewsTest.titles(2).contains("Una fábrica de alimentos sumará 200 empleos"));
        assertTrue(NewsTest.titles(4).contains("Elecciones en el país vecino: habrá segunda vuelta"));
        // The count stays at five, since Deportes is dropped and Internacionales added, and the
        // added one comes last at index 4.
        assertEquals(5, lists.nCantBotonesInteres);
        assertEquals("Internacionales", lists.btnInteres[4].getText().toString());
        assertTrue(file("intereses.txt").contains("1004;Internacionales;S"));
        // Read with a default of true, so this passes only if vengodeconfig is stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("vengodeconfig", true));
    }

    @Test
    public void aSourceShownWithAccentsIsSavedAndElevenInterestsAllShow() throws Exception {
        List<String> sources = file("fuentes.txt"), interests = file("intereses.txt");
        // The files are changed before ConfiguraV2 opens: El Sol becomes La Nacion without an
        // accent, five interests are appended, and the first line becomes "11", the new total.
        sources.set(sources.indexOf("5;El Sol;0,0;N"), "5;La Nacion;0,0;N");
        for (String extra : new String[]{"1030;Salud;N", "1031;Ciencia;N", "1032;Cultura;N", "1033;Turismo;N", "1034;Autos;N"})
            interests.add(extra);
        interests.set(0, "11");
        Files.write(new File(main.getFilesDir(), "fuentes.txt").toPath(), sources);
        Files.write(new File(main.getFilesDir(), "intereses.txt").toPath(), interests);
        ConfiguraV2 config = openConfig();
        // The tile is found by the accented text while the saved line stays unaccented, and the
        // click must still mark that line S.
        tile(config, "textodiario", "La Nación").performClick();
        assertTrue(file("fuentes.txt").contains("5;La Nacion;0,0;S"));
        // Eleven interests need a sixth row; textointeres11 shows the last one appended, Autos.
        assertEquals(View.VISIBLE, config.findViewById(R.id.linearinteresesrengolon6).getVisibility());
        assertEquals("Autos", ((TextView) config.findViewById(R.id.textointeres11)).getText().toString());
        NewsTest.volumeKeyNotConsumed(config);
    }

    @Test
    public void anEleventhSourceIsRefusedButOneCanStillBeDropped() throws Exception {
        ConfiguraV2 config = openConfig();
        // These seven plus the three already selected (El Faro, La Voz, Cronica) make ten.
        for (String name : new String[]{"Mirador", "El Sol", "Tribuna", "El Puerto", "Horizonte", "La Gaceta", "El Valle"})
            tile(config, "textodiario", name).performClick();
        // An eleventh is refused with a toast: Diario Norte stays N and exactly ten lines end in
        // ;S.
        tile(config, "textodiario", "Diario Norte").performClick();
        assertEquals("Se pueden seleccionar como máximo 10 diarios...", ShadowToast.getTextOfLatestToast());
        assertTrue(file("fuentes.txt").contains("11;Diario Norte;-24.78,-65.41;N"));
        assertEquals(10, file("fuentes.txt").stream().filter(l -> l.endsWith(";S")).count());

        // Turning El Faro off frees a slot, so the same Diario Norte click is now accepted.
        tile(config, "textodiario", "El Faro").performClick();
        tile(config, "textodiario", "Diario Norte").performClick();
        assertTrue(file("fuentes.txt").contains("1;El Faro;0,0;N"));
        assertTrue(file("fuentes.txt").contains("11;Diario Norte;-24.78,-65.41;S"));
    }

    static String[] shown(OrdenFuentesActivity orden) {
        // Returns each adapter item's toString in list order, the names the screen shows.
        ListAdapter a = orden.getListAdapter();
        String[] names = new String[a.getCount()];
        for (int i = 0; i < names.length; i++) names[i] = a.getItem(i).toString();
        return names;
    }

    static void arrow(OrdenFuentesActivity orden, int row, int arrow) {
        // Each arrow click finishes the screen, so callers reopen it with next to see the new
        // order.
        orden.getListAdapter().getView(row, null, orden.getListView()).findViewById(arrow).performClick();
        assertTrue(orden.isFinishing());
    }

    @Test
    public void ordenFuentesArrowsReorderAndConfiguraV2AndTheNewsFollow() throws Exception {
        ConfiguraV2 config = openConfig();
        config.findViewById(R.id.orden).performClick();
        assertTrue(config.isFinishing());
        OrdenFuentesActivity orden = next(config, OrdenFuentesActivity.class);
        assertEquals(List.of("El Faro", "La Voz", "Cronica"), List.of(shown(orden)));

        // Up on row 1 puts La Voz above El Faro; down on row 1, now El Faro, moves it below
        // Cronica.
        arrow(orden, 1, R.id.subir);
        orden = next(orden, OrdenFuentesActivity.class);
        assertEquals(List.of("La Voz", "El Faro", "Cronica"), List.of(shown(orden)));
        arrow(orden, 1, R.id.bajar);
        orden = next(orden, OrdenFuentesActivity.class);
        assertEquals(List.of("La Voz", "Cronica", "El Faro"), List.of(shown(orden)));
        // ordenfuentes lists indexes over all sources: the reordered selected ones first (1,2,0),
        // then the rest.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("ordenfuentes", "").startsWith("1,2,0,3,"));

        // Back returns to a new ConfiguraV2, whose first tiles follow the new order.
        orden.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(orden.isFinishing());
        config = next(orden, ConfiguraV2.class);
        assertEquals("La Voz", ((TextView) config.findViewById(R.id.textodiario1)).getText().toString());
        assertEquals("Cronica", ((TextView) config.findViewById(R.id.textodiario2)).getText().toString());

        backToLists(config);
        // The first row of page 0 now comes from La Voz, the source moved to the top.
        NoticiasItem top = (NoticiasItem) NewsTest.rows(0).get(0);
        assertTrue(top.getPub_date(), top.getPub_date().startsWith("La Voz."));
    }

    @Test
    public void upSkipsTheUnselectedSourcesInBetween() throws Exception {
        ConfiguraV2 config = openConfig();
        // La Voz, between El Faro and Cronica, is turned off, so the order list hides it.
        tile(config, "textodiario", "La Voz").performClick();
        config.findViewById(R.id.ordenyprio).performClick();
        OrdenFuentesActivity orden = next(config, OrdenFuentesActivity.class);
        assertEquals(List.of("El Faro", "Cronica"), List.of(shown(orden)));
        // Up on the first shown row changes nothing.
        arrow(orden, 0, R.id.subir);
        orden = next(orden, OrdenFuentesActivity.class);
        assertEquals(List.of("El Faro", "Cronica"), List.of(shown(orden)));
        // Up on Cronica puts it above El Faro, passing the hidden La Voz between them.
        arrow(orden, 1, R.id.subir);
        assertEquals(List.of("Cronica", "El Faro"), List.of(shown(next(orden, OrdenFuentesActivity.class))));
    }

    @Test
    public void upOnTheFirstRowWithHiddenSourcesAboveMovesItToTheTop() throws Exception {
        ConfiguraV2 config = openConfig();
        // With El Faro off, La Voz heads the shown list while a hidden source sits above it.
        tile(config, "textodiario", "El Faro").performClick();
        config.findViewById(R.id.ordenyprio).performClick();
        OrdenFuentesActivity orden = next(config, OrdenFuentesActivity.class);
        NewsTest.volumeKeyNotConsumed(orden);
        arrow(orden, 0, R.id.subir);
        assertEquals(List.of("La Voz", "Cronica"), List.of(shown(next(orden, OrdenFuentesActivity.class))));
        // Up on La Voz moves it past the hidden El Faro: the saved order starts 1,0,2 while the
        // shown names stay the same.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("ordenfuentes", "").startsWith("1,0,2,"));
    }
}
