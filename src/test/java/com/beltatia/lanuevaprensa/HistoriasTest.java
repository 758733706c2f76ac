/*
 * Robolectric tests for MuestraHistoriasV2, the pager that shows the day's stories. One test opens
 * it from a story tile on the lists screen, walks its pages, and checks titles, dates, arrow
 * visibility, image sizes and the article it opens. The other starts it with no stories and checks
 * the no-connection dialog. The current page comes from pagina, and the image checks then poll
 * until the page's drawable is set.
 */
package com.beltatia.lanuevaprensa;

import static com.draravel.sdk.android.AdServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoriasTest {

    @After
    public void settle() throws Exception {
        AppHost.settle();
    }

    @Before
    public void servers() throws Exception {
        AppHost.news();
    }

    /** The page the pager shows. */
    static View pagina(MuestraHistoriasV2 historias) {
        // Pending fragment transactions run first so a page just selected exists; the shown page
        // is the fragment whose menu is visible, and null is returned if none is.
        historias.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : historias.getSupportFragmentManager().getFragments())
            if (f.isMenuVisible()) return f.getView();
        return null;
    }

    static String texto(View pagina, int id) {
        return ((TextView) pagina.findViewById(id)).getText().toString();
    }

    /** Waits for the page's story image and gives its size. */
    static String imagen(View pagina) throws Exception {
        ImageView imagen = pagina.findViewById(R.id.cellimagepre);
        // The image arrives asynchronously, so this polls until a drawable is set, then gives its
        // intrinsic size as WIDTHxHEIGHT.
        waitFor(() -> imagen.getDrawable() != null);
        return imagen.getDrawable().getIntrinsicWidth() + "x" + imagen.getDrawable().getIntrinsicHeight();
    }

    @Test
    public void tocarUnaHistoriaAbreElVisorEnEsaHistoria() throws Exception {
        lists main = AppHost.start();
        waitFor(() -> ((TextView) main.findViewById(R.id.titulo1historias)).getText().length() > 0);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        main.findViewById(R.id.histo2).performClick();
        Intent abre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MuestraHistoriasV2 historias = Robolectric.buildActivity(MuestraHistoriasV2.class, abre).setup().get();
        // recorte is the height of a 500-wide crop with the screen's shape; for example, a
        // 1000x2000 canvas gives 500 / 0.5 = 1000.
        int ancho = MuestraHistoriasV2.nCanvasW, recorte = (int) (500 / ((double) ancho / MuestraHistoriasV2.nCanvasH));

        NewsTest.volumeKeyNotConsumed(historias);
        View p = pagina(historias);
        // The histo2 tile opens the pager at index 1, a middle page, so both arrows and their
        // bubbles must show.
        assertEquals(1, MuestraHistoriasV2.mPager.getCurrentItem());
        assertEquals("Así votaron los concejales el presupuesto", texto(p, R.id.titlepre));
        assertEquals("La Voz. Politica. 12/12", texto(p, R.id.pub_datepre));
        assertEquals("500x" + recorte, imagen(p)); // L: cropped to the screen's shape
        for (int id : new int[]{R.id.anterior, R.id.imahistoant, R.id.siguiente, R.id.imahistosig})
            assertEquals(View.VISIBLE, p.findViewById(id).getVisibility());
        ImageView burbuja = p.findViewById(R.id.imahistosig);
        waitFor(() -> burbuja.getDrawable() != null);

        p.findViewById(R.id.siguiente).performClick();
        p = pagina(historias);
        assertEquals("Cinco claves para ahorrar en las compras de fin de año", texto(p, R.id.titlepre));
        // F images are 1.3 canvas widths wide, cut to an int before comparing.
        assertTrue(imagen(p).startsWith((int) (1.3 * ancho) + "x")); // F: 1.3 screens wide
        MuestraHistoriasV2.mPager.setCurrentItem(3);
        View c = pagina(historias);
        String tamano = imagen(c), vista = c.findViewById(R.id.cellimagepre).getWidth() + "x" + c.findViewById(R.id.cellimagepre).getHeight();
        // A C image's drawable size must equal the ImageView's laid-out size.
        assertEquals(vista, tamano); // C: fitted to the view
        MuestraHistoriasV2.mPager.setCurrentItem(0);
        p = pagina(historias);
        assertEquals("500x" + recorte, imagen(p)); // R
        // Page 0 hides the back arrow, and the last page, index 9, hides the next arrow.
        assertEquals(View.GONE, p.findViewById(R.id.anterior).getVisibility());
        MuestraHistoriasV2.mPager.setCurrentItem(9);
        p = pagina(historias);
        assertEquals("Libros para regalar esta Navidad", texto(p, R.id.titlepre));
        assertEquals(View.GONE, p.findViewById(R.id.siguiente).getVisibility());

        // vernota opens MuestraContenido for the page's article, with sinad "S" and an idnoticia
        // holding the title and url between ~ separators.
        p.findViewById(R.id.vernota).performClick();
        Intent nota = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MuestraContenido.class.getName(), nota.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/nota/110.html", nota.getStringExtra("page_url"));
        assertEquals("S", nota.getStringExtra("sinad"));
        assertTrue(nota.getStringExtra("idnoticia").contains("~Libros para regalar esta Navidad~http://127.0.0.1:8090/nota/110.html~"));
    }

    @Test
    public void sinHistoriasAvisaQueNoHayConexion() {
        // nCantHistorias is static and is set before the activity is built, so the viewer finds no
        // stories.
        NoticiasActivity.nCantHistorias = 0;
        Intent abre = new Intent(RuntimeEnvironment.getApplication(), MuestraHistoriasV2.class).putExtra("indice", "0").putExtra("mostraad", "N");
        MuestraHistoriasV2 historias = Robolectric.buildActivity(MuestraHistoriasV2.class, abre).setup().get();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sin acceso a Internet no podemos mostrar las historias del día.", shadowOf(aviso).getMessage().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's work is posted, so the main looper is idled before checking that the viewer
        // finishes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(historias.isFinishing());
    }
}
