package com.beltatia.lanuevaprensa;

import static com.draravel.sdk.android.AdServerSupport.waitFor;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import stubs.AdServer;
import stubs.WeatherServer;

/**
 * The start (README): the app as its users open it, Robolectric being the Android host. Starts the
 * stand-ins, opens InicioDemo, follows it to lists, waits for the first news load and prints what
 * the screen shows. Built as the naas app (-Dapp.package=com.beltatia.naas), InicioDemo stays on its key
 * screen: the key -Dapp.key gives is typed into its field and finalizar tapped first. Not one of the
 * tests: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.news();
        // 8089 is the port in RetrofitClient.baseUrl.
        new AdServer(8089, Path.of("stubs/data/ads.tsv"));
        // 80 is the default port of the plain-http weather request.
        new WeatherServer(80, Path.of("stubs/data/weather"));
        lists main;
        if (RuntimeEnvironment.getApplication().getPackageName().equals("com.beltatia.naas")) {
            // The naas app stays on InicioDemo's key screen; the key the command gives goes into its field.
            String key = System.getProperty("app.key", "");
            System.out.println("\n== com.beltatia.naas: InicioDemo's key screen; typing \"" + key + "\", tapping finalizar ==");
            Intent next = NewsTest.appKey(key);
            // Null when InicioDemo did not move on; its latest toast says why.
            if (next == null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast() + "\n(still on the key screen)");
                return;
            }
            main = AppHost.startLists(next);
        } else {
            main = AppHost.start();
        }
        // Page 0's adapter appears only after the first news load.
        waitFor(() -> NoticiasActivity.adapterNew != null && NoticiasActivity.adapterNew[0] != null);
        TextView story = main.findViewById(R.id.titulo1historias);
        // The stories title fills only once the stories have arrived.
        waitFor(() -> story.getText().length() > 0);

        StringBuilder screen = new StringBuilder("\n== " + lists.k_app_nombre + " ==\nHistorias del día:");
        // At most 10 stories are printed.
        for (int i = 0; i < NoticiasActivity.nCantHistorias && i < 10; i++)
            screen.append(i == 0 ? " " : " | ").append(NoticiasActivity.HISTO_TAG[i]);
        // Page index equals button index: interests first, then filters.
        for (int page = 0; page < lists.nCantBotonesInteres + lists.nCantBotonesFiltro; page++) {
            String button = page < lists.nCantBotonesInteres ? lists.btnInteres[page].getText().toString()
                    : lists.btnFiltro[page - lists.nCantBotonesInteres].getText().toString();
            screen.append("\n\n[").append(button).append("]");
            for (Object row : NewsTest.rows(page)) {
                if (row instanceof NoticiasItem) {
                    NoticiasItem item = (NoticiasItem) row;
                    screen.append("\n  ").append(item.getTiporegistro()).append("  ").append(item.getTitle())
                            .append("\n      ").append(item.getPub_date()).append("  ").append(item.getUrlImagen());
                } else {
                    // Any row that is not a NoticiasItem is an ad.
                    screen.append("\n  (anuncio)");
                }
            }
        }
        System.out.println(screen);
    }
}
