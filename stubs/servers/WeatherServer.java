// Stand-in for api.openweathermap.org (the real one can't be had here). It answers the two GETs MuestraClima makes,
// computed from its forecast file and the current time, so the dates are always from now on:
//   /data/2.5/forecast/daily?lat=&lon=&appid=&units=   {"list":[{"dt","temp":{"min","max"},"weather":[{"icon"}]}…]}
//       one entry a "day" line, the first for today; dt = noon of that day in this JVM's time zone (epoch seconds)
//   /data/2.5/forecast[/]?lat=&lon=&appid=&units=      {"list":[{"dt","main":{"temp"},"weather":[{"icon"}],"dt_txt"}…]}
//       the 16 three-hour slots after now, in UTC like the real API (dt_txt "yyyy-MM-dd HH:mm:ss"); a slot
//       hour missing from the file is left out
//   both also carry "city":{"name"}, the file's city nearest to lat/lon; temperatures in °C (units=metric).
// Anything else is 404.
//   java stubs/servers/WeatherServer.java PORT DATA      e.g. 8091 stubs/data/weather (or its forecast.txt)
// DATA/forecast.txt, space-separated, "#" lines skipped: "day MIN MAX ICON" (°C, from today on) and
// "slot HH TEMP ICON" (°C, for the UTC hours 00 03 … 21) and "city LAT LON NAME" ("_" for a space in NAME).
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
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class WeatherServer {
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final Path forecast;

    public WeatherServer(int port, Path forecast) throws IOException {
        this.forecast = Files.isDirectory(forecast) ? forecast.resolve("forecast.txt") : forecast;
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
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        boolean daily = path.equals("/data/2.5/forecast/daily");
        // Only lat and lon are read: appid and units are ignored, so a missing key still gets 200
        // here, unlike the real API, which answers 401, and temperatures stay as the file gives
        // them whatever units asks.
        if (!daily && !path.equals("/data/2.5/forecast")) reply(ex, 404, "{\"cod\":\"404\"}");
        else reply(ex, 200, answer(daily, Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))));
    }

    private String answer(boolean daily, double lat, double lon) throws IOException {
        StringJoiner list = new StringJoiner(",");
        Map<Integer, String[]> slots = new HashMap<>();
        LocalDate day = LocalDate.now();
        String[] city = null;
        for (String line : Files.readAllLines(forecast, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length != 4 || line.startsWith("#")) continue;
            if (f[0].equals("slot")) slots.put(Integer.parseInt(f[1]), f);
            else if (f[0].equals("city") && (city == null || distance(f, lat, lon) < distance(city, lat, lon))) city = f;
            else if (f[0].equals("day") && daily) {
                long dt = day.atTime(LocalTime.NOON).atZone(ZoneId.systemDefault()).toEpochSecond();
                list.add("{\"dt\":" + dt + ",\"temp\":{\"min\":" + f[1] + ",\"max\":" + f[2]
                        + "},\"weather\":[{\"icon\":\"" + f[3] + "\"}]}");
                day = day.plusDays(1);
            }
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        ZonedDateTime slot = now.minusHours(now.getHour() % 3);
        // At most 16 slots here; the real three-hour forecast gives 40 by default.
        for (int n = 0; !daily && n < 16; n++) {
            slot = slot.plusHours(3);
            String[] f = slots.get(slot.getHour());
            if (f == null) continue;
            list.add("{\"dt\":" + slot.toEpochSecond() + ",\"main\":{\"temp\":" + f[2] + "},\"weather\":[{\"icon\":\""
                    + f[3] + "\"}],\"dt_txt\":\"" + DT_TXT.format(slot) + "\"}");
        }
        return "{\"list\":[" + list + "]" + (city == null ? "" : ",\"city\":{\"name\":\"" + city[3].replace('_', ' ') + "\"}") + "}";
    }

    private static double distance(String[] city, double lat, double lon) {
        return Math.hypot(Double.parseDouble(city[1]) - lat, Double.parseDouble(city[2]) - lon);
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        WeatherServer server = new WeatherServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("weather server on " + server.url());
    }
}
