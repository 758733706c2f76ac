// Stand-in for the news server (R.string.server_noticas, http://127.0.0.1:8090; the real one can't be had
// here). It answers the app's form POSTs from the text files of its data folder:
//   get_app_demo.php     key            -> the app's 16-field config line (empty body for an unknown key)
//   rssdirect_nuevap.php iid fids aid   -> news rows of the sources in fids and, unless iid is "1", of interest iid
//   rssdirect_histo.php  aid            -> every story row
//   rssputimg_naas.php   t url img      -> "OK"; logs "url<TAB>img" and uses img for that link from then on
//   dolar.php            t aid          -> the newest 5 quotes, newest first
// and serves /nota/<n>.html (a page built from the row whose link ends so, with an og:image) and /img/<any>
// (placeholder.jpg). Anything else is 404. aid and t are not checked.
//   java stubs/servers/NewsServer.java PORT DATA      e.g. 8090 stubs/data/news
// Data files ("~"-separated; blank lines and lines starting with "#" are skipped; rows of the wrong width too):
//   apps.txt     key~id~nombre~color_primary~color_secundary~color_lines~color_texts_primary~color_texts_others~
//                color_tabs~color_tab_selecction~server_noticas~server_dolar~url_dolar~url_dolar_full~rounded_borders~ads~bbads_app_id
//   news.txt     fuenteId~interesId~fecha~titulo~link~descripcion~imagen   (row 7 has the malformed date "sin fecha")
//   stories.txt  fuenteId~interesId~fecha~titulo~link~descripcion~imagenUrl~orden~tag~tipoImagen
//   dolar.txt    compra~venta~yyyy-MM-dd, any order
//   placeholder.jpg  the image sent for every /img/ path
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class NewsServer {
    private static final String TEXT = "text/plain; charset=utf-8";

    private final Map<String, String> fixedImages = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final Path data;

    public NewsServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = form(ex);
            switch (path) {
                case "/get_app_demo.php" -> reply(ex, 200, TEXT, config(form.getOrDefault("key", "")));
                case "/rssdirect_nuevap.php" -> reply(ex, 200, TEXT, news(form.getOrDefault("iid", "1"), form.getOrDefault("fids", "")));
                case "/rssdirect_histo.php" -> reply(ex, 200, TEXT, text(rows("stories.txt", 10)));
                case "/rssputimg_naas.php" -> reply(ex, 200, TEXT, imageFix(form.get("url"), form.get("img")));
                case "/dolar.php" -> reply(ex, 200, TEXT, dollar());
                default -> {
                    if (path.matches("/nota/[^/]+\\.html")) page(ex, path);
                    else if (path.startsWith("/img/") && path.length() > 5) reply(ex, 200, "image/jpeg", Files.readAllBytes(data.resolve("placeholder.jpg")));
                    else reply(ex, 404, TEXT, new byte[0]);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply(ex, 500, TEXT, new byte[0]);
        }
    }

    private byte[] config(String key) throws IOException {
        for (String[] f : rows("apps.txt", 17))
            if (!key.isEmpty() && f[0].equals(key)) return utf8(String.join("~", Arrays.copyOfRange(f, 1, 17)) + "\n");
        return new byte[0];
    }

    private byte[] news(String iid, String fids) throws IOException {
        Set<String> sources = Arrays.stream(fids.split(",")).map(String::trim).collect(Collectors.toSet());
        List<String[]> out = new ArrayList<>();
        for (String[] f : rows("news.txt", 7)) {
            if (!sources.contains(f[0]) || !(iid.equals("1") || iid.equals(f[1]))) continue;
            f[6] = fixedImages.getOrDefault(f[4], f[6]);
            out.add(f);
        }
        return text(out);
    }

    private byte[] imageFix(String url, String img) {
        if (url == null || img == null || url.isEmpty() || img.isEmpty()) return utf8("ERROR\n");
        fixedImages.put(url, img);
        System.out.println("image fix " + url + "\t" + img);
        return utf8("OK\n");
    }

    private byte[] dollar() throws IOException {
        List<String[]> quotes = rows("dolar.txt", 3);
        quotes.sort(Comparator.comparing((String[] f) -> f[2]).reversed());
        return text(quotes.subList(0, Math.min(5, quotes.size())));
    }

    private void page(HttpExchange ex, String path) throws IOException {
        String n = path.substring(6, path.length() - 5);
        List<String[]> all = rows("news.txt", 7);
        all.addAll(rows("stories.txt", 10));
        for (String[] f : all) {
            if (!f[4].endsWith("/nota/" + n + ".html")) continue;
            String img = fixedImages.getOrDefault(f[4], f[6].startsWith("http") ? f[6] : url() + "img/" + n + ".jpg");
            String html = "<!DOCTYPE html>\n<html lang=\"es\"><head><meta charset=\"utf-8\"><title>" + esc(f[3]) + "</title>\n"
                    + "<meta property=\"og:title\" content=\"" + esc(f[3]) + "\">\n<meta property=\"og:image\" content=\"" + esc(img) + "\">\n"
                    + "</head><body><h1>" + esc(f[3]) + "</h1>\n<p><em>" + esc(f[2]) + "</em></p>\n<p>" + esc(f[5]) + "</p>\n<img src=\"" + esc(img) + "\">\n</body></html>\n";
            reply(ex, 200, "text/html; charset=utf-8", utf8(html));
            return;
        }
        reply(ex, 404, TEXT, new byte[0]);
    }

    private List<String[]> rows(String file, int width) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            String[] f = line.split("~", -1);
            if (!line.isBlank() && !line.startsWith("#") && f.length == width) rows.add(f);
        }
        return rows;
    }

    // One row a line, each ended by "\n": no blank lines (BufferedReader.readLine yields none for the last "\n").
    private static byte[] text(List<String[]> rows) {
        StringBuilder out = new StringBuilder();
        for (String[] f : rows) out.append(String.join("~", f)).append('\n');
        return utf8(out.toString());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        NewsServer server = new NewsServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("news server on " + server.url());
    }
}
