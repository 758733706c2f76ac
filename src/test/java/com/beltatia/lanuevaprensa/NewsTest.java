package com.beltatia.lanuevaprensa;

import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void servers() throws Exception {
        AppHost.news();
        lists.nBotonActual = 0;
    }

    /** The rows a page shows: its NoticiasViewAdapter's items. */
    @SuppressWarnings("unchecked")
    static List<Object> rows(int page) throws Exception {
        Field items = NoticiasViewAdapter.class.getDeclaredField("recyclerViewItems");
        items.setAccessible(true);
        return (List<Object>) items.get(NoticiasActivity.adapterNew[page]);
    }

    static List<String> titles(int page) throws Exception {
        List<String> titles = new ArrayList<>();
        for (Object row : rows(page)) if (row instanceof NoticiasItem) titles.add(((NoticiasItem) row).getTitle());
        return titles;
    }

    @Test
    public void firstStartLoadsTheNewsAndShowsAPagePerInterest() throws Exception {
        lists main = AppHost.start();
        // tab 0 gets its pages once the first load rebuilds it, which can happen before start() returns
        waitFor(() -> NoticiasActivity.adapterNew[0] != null);

        assertEquals(5, lists.nCantBotonesInteres);
        assertEquals("Ultimas Noticias", lists.btnInteres[0].getText().toString());
        assertEquals(5, NoticiasActivity.vp.getAdapter().getCount());
        NoticiasItem row = (NoticiasItem) rows(0).get(0);
        assertTrue(row.getPub_date(), row.getPub_date().matches(".+\\. .+\\. \\d\\d/\\d\\d"));
        assertTrue(row.getUrlImagen().startsWith("http://127.0.0.1:8090/img/"));
        assertTrue(titles(1).size() > 0);
        for (int page = 0; page < 5; page++)
            assertFalse(titles(page).contains("La oposición presenta un proyecto sobre transporte público"));
        TextView story = main.findViewById(R.id.titulo1historias);
        waitFor(() -> story.getText().length() > 0);
        File local = new File(main.getFilesDir().getParent(), "noticiaslocal.dat");
        assertTrue(Files.readAllLines(local.toPath()).size() > 10);
    }
}
