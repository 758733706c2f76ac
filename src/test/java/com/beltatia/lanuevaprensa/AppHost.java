package com.beltatia.lanuevaprensa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import stubs.NewsServer;

/**
 * Does the host's part that Robolectric leaves out: Android's TabHost starts tab 0's activity as a
 * child of lists, and starts it anew (FLAG_ACTIVITY_CLEAR_TOP) each time tab 0 is selected again.
 * Also starts the news stand-in once per JVM on the port the app's server_noticas names.
 */
public final class AppHost {
    public static NewsServer news;
    public static Path newsData;
    public static ActivityController<lists> main;
    public static ActivityController<NoticiasActivity> noticias;

    private AppHost() {}

    /** The news stand-in, on a copy of stubs/data/news that a test may change. */
    public static NewsServer news() throws IOException {
        // Once per JVM; later calls reuse the same server and data directory.
        if (news == null) {
            // A copy, so a test's changes never touch stubs/data/news.
            newsData = Files.createTempDirectory("news");
            try (Stream<Path> files = Files.list(Path.of("stubs/data/news"))) {
                for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, newsData.resolve(file.getFileName()));
            }
            // 8090 must match the port in server_noticas.
            news = new NewsServer(8090, newsData);
        }
        return news;
    }

    /**
     * Runs the main looper for 3 s after a test: NoticiasActivity's stories-title blink (a Timer that
     * posts to it every 100 ms until 20 turns have run) must end before the next test sets up.
     */
    public static void settle() throws InterruptedException {
        // Real sleeps let background threads run while the main looper advances 100 ms per pass.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the launcher activity and follows it to lists, as a user opening the app. */
    public static lists start() throws IOException {
        Robolectric.buildActivity(InicioDemo.class).setup();
        // The activity InicioDemo started next is taken as lists' intent.
        return startLists(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public static lists startLists(Intent intent) throws IOException {
        news();
        // a new process: no tab 0 yet, the first page current
        noticias = null;
        NoticiasActivity.adapterNew = null;
        lists.nBotonActual = 0;
        main = Robolectric.buildActivity(lists.class, intent).setup();
        // Robolectric never starts tab contents, so reselecting tab 0, as lists.onResume's switch
        // to 1 and back does, starts it here.
        lists.tabHost.setOnTabChangedListener(tag -> {
            if (tag.equals("noticias")) startTab0();
        });
        // Started by hand, since tab 0 was already selected before the listener was set.
        startTab0();
        return main.get();
    }

    private static void startTab0() {
        Intent content = shadowOf(shadowOf(lists.tabHost).getSpecByTag("noticias")).getContentAsIntent();
        // The old instance ends first, as CLEAR_TOP would end it.
        if (noticias != null) noticias.pause().stop().destroy();
        noticias = Robolectric.buildActivity(NoticiasActivity.class, content);
        // Set before setup, so NoticiasActivity sees lists as its parent from onCreate on, as
        // inside a TabHost.
        shadowOf((Activity) noticias.get()).setParent(main.get());
        noticias.setup();
    }
}
