// Stand-in for the ad server (the real one can't be had here). It answers ad001_v3.php and
// ad001_naas_v3.php with the ads of its inventory file, in turn, as AdResponse JSON, and records
// every show (ad002_v2.php) and click (ad003_v2.php) report it gets. Files beside the inventory
// are served under /files/. The request's "data" is the SDK's encrypted text: it is recorded, not read.
//   java stubs/servers/AdServer.java PORT INVENTORY      e.g. 8089 stubs/data/ads.tsv
// Inventory: one ad per line, tab-separated: endpoint (ad|naas) AdId Image Image2 Image3 Image4
// Image5 Link ImageInterval WaterFall Identifiers Pixel Iframe Title Description CallToAction.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    private static final String[] KEYS = {"Image", "Image2", "Image3", "Image4", "Image5", "Link", "ImageInterval",
            "WaterFall", "Identifiers", "Pixel", "Iframe", "Title", "Description", "CallToAction"};

    public final List<String> shows = Collections.synchronizedList(new ArrayList<>());
    public final List<String> clicks = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final Path inventory;
    private int turn;

    public AdServer(int port, Path inventory) throws IOException {
        this.inventory = inventory;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ad001_v3.php", ex -> reply(ex, 200, ad("ad")));
        server.createContext("/ad001_naas_v3.php", ex -> reply(ex, 200, ad("naas")));
        server.createContext("/ad002_v2.php", ex -> reply(ex, 200, report(shows, "show", ex)));
        server.createContext("/ad003_v2.php", ex -> reply(ex, 200, report(clicks, "click", ex)));
        server.createContext("/files/", ex -> {
            Path file = inventory.toAbsolutePath().getParent().resolve(ex.getRequestURI().getPath().substring(7)).normalize();
            if (file.startsWith(inventory.toAbsolutePath().getParent()) && Files.isRegularFile(file)) reply(ex, 200, Files.readAllBytes(file));
            else reply(ex, 404, new byte[0]);
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized byte[] ad(String endpoint) throws IOException {
        List<String[]> ads = new ArrayList<>();
        for (String line : Files.readAllLines(inventory, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f.length == KEYS.length + 2 && f[0].equals(endpoint)) ads.add(f);
        }
        if (ads.isEmpty()) return json("{\"AdId\":\"0\",\"Response\":\"No ad for " + endpoint + "\"}");
        String[] f = ads.get(turn++ % ads.size());
        StringBuilder ad = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            ad.append(i == 0 ? "" : ",").append('"').append(KEYS[i]).append("\":");
            ad.append(KEYS[i].equals("ImageInterval") ? f[i + 2] : quote(f[i + 2]));
        }
        return json("{\"AdId\":" + quote(f[1]) + ",\"Response\":\"OK\",\"Ad\":{" + ad + "}}");
    }

    private static byte[] report(List<String> into, String kind, HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        String data = query != null && query.startsWith("data=") ? query.substring(5) : "";
        into.add(data);
        System.out.println(kind + " " + data);
        return json("{\"AdId\":\"0\",\"Response\":\"OK\"}");
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("ad server on " + server.url());
    }
}
