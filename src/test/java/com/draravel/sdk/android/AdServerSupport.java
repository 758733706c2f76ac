/*
 * Test helpers shared by the ad tests and the app tests. serve() starts one local ad server on
 * first use and points RetrofitClient at it; on every call it rewrites the inventory and clears
 * the recorded shows and clicks. ad() builds one tab-separated inventory line, and waitFor() pumps
 * the main looper until a condition holds or 30 s pass.
 */
package com.draravel.sdk.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draravel.sdk.android.api.RetrofitClient;

import java.io.IOException;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/** One ad stand-in per test JVM; each test writes the inventory it needs. */
public final class AdServerSupport {
    public static AdServer server;
    private static Path inventory;

    private AdServerSupport() {}

    public static AdServer serve(String... ads) throws IOException {
        // Created on the first call only. Port 0 lets the system choose a free port, and the base
        // URL is set at that point, so later calls reuse both.
        if (server == null) {
            inventory = Files.createTempFile("ads", ".tsv");
            server = new AdServer(0, inventory);
            RetrofitClient.Companion.setBaseUrl(server.url());
        }
        // Overwrites the whole inventory, so ads from earlier tests do not linger. serve() with no
        // arguments writes an empty file.
        Files.write(inventory, String.join("\n", ads).getBytes(StandardCharsets.UTF_8));
        server.shows.clear();
        server.clicks.clear();
        return server;
    }

    /** An inventory line: endpoint, id, waterfall, identifiers, iframe. */
    public static String ad(String endpoint, String id, String waterFall, String identifiers, String iframe) {
        // Fields are joined with tabs, so no argument may contain one. The images, link, pixel URL
        // and the 2500 that banners report as their image interval are the same for every ad.
        return String.join("\t", endpoint, id, "http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png",
                "http://127.0.0.1:1/c.png", "http://127.0.0.1:1/d.png", "http://127.0.0.1:1/e.png",
                "https://www.example.com/promo", "2500", waterFall, identifiers,
                "http://127.0.0.1:1/pixel.gif?t=[timestamp]", iframe, "Titulo", "Descripcion", "Comprar");
    }

    /** Runs the main looper, its clock moving on with real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the looper's clock by 100 ms, then sleeps 20 ms of real time so
            // background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checks once more after the deadline, so a timeout fails with 'timed out'.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
