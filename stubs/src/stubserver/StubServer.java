package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own server (hosts server.example, api.example, appserver.example) and
 * its geocoding proxy (geocode-proxy.example), which can't be had here. It answers by path,
 * whatever the host: the app reaches it through the JVM's http.proxyHost/http.proxyPort pointing
 * at it on loopback. Spots are kept in memory; places come from stubs/data/places.tsv. The
 * Twitter stand-in (TwitterStub) is served by the same program under /1.1/.
 *
 * Run: java -cp target/classes stubserver.StubServer [port]
 */
public class StubServer {

    /** A shared spot. */
    static final class Spot {
        final int id;
        final String uid;
        final double lat;
        final double lng;
        final int type;
        final String info;

        Spot(int id, String uid, double lat, double lng, int type, String info) {
            this.id = id;
            this.uid = uid;
            this.lat = lat;
            this.lng = lng;
            this.type = type;
            this.info = info;
        }
    }

    private final HttpServer server;
    private final List<Spot> spots = new ArrayList<>();
    private final List<String[]> places;
    private int nextId = 1;

    private StubServer(int port, Path data) throws IOException {
        places = readTable(data.resolve("places.tsv"));
        TwitterStub twitter = new TwitterStub(readTable(data.resolve("accounts.tsv")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/1.1/")) {
                    twitter.handle(exchange, path.substring("/1.1/".length()));
                } else {
                    send(exchange, 200, "text/html", answer(path, query(exchange.getRequestURI().getRawQuery())));
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", "KO" + e);
            }
        });
        server.start();
    }

    /** Starts the stand-in on loopback (port 0: any free port), with the data in the folder. */
    public static StubServer start(int port, Path data) throws IOException {
        return new StubServer(port, data);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs", "data"));
        System.out.println("Stand-in server on 127.0.0.1:" + stub.port()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + stub.port()
                + " -Dtwitter4j.restBaseURL=http://127.0.0.1:" + stub.port() + "/1.1/)");
    }

    private synchronized String answer(String path, Map<String, String> q) {
        switch (path) {
            case "/ps/addPSDataNew.php":
                return addSpot(q);
            case "/ps/getPSData.php":
                return spotsInBox(q);
            case "/ps/getMySpots.php": {
                StringBuilder rows = new StringBuilder();
                for (Spot s : spots) {
                    if (s.uid.equals(q.get("uid"))) {
                        append(rows, "[" + s.id + "," + s.type + "," + quote(s.info) + "]");
                    }
                }
                return "OK[" + (rows.length() == 0 ? "[\"none\"]" : rows) + "]";
            }
            case "/ps/deletePS.php":
                for (Spot s : spots) {
                    if (s.uid.equals(q.get("uid")) && String.valueOf(s.id).equals(q.get("psid"))) {
                        spots.remove(s);
                        return "OK";
                    }
                }
                return "KONo such spot of yours.";
            case "/ps/getPSDetails.php":
                for (Spot s : spots) {
                    if (String.valueOf(s.id).equals(q.get("spotid"))) {
                        return "OK[" + s.id + "," + s.lat + "," + s.lng + "," + s.type + "," + quote(s.info) + "]";
                    }
                }
                return "OK[\"none\"]";
            case "/AJAXProxy1.php":
                return geocode(q.get("crit"));
            default:
                return "KOUnknown request.";
        }
    }

    private String addSpot(Map<String, String> q) {
        String uid = q.get("uid");
        if (uid == null || uid.isEmpty()) {
            return "KONo user id was given.";
        }
        double lat;
        double lng;
        int type;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
        } catch (RuntimeException e) {
            return "KOThe location of the spot is not valid.";
        }
        try {
            type = Integer.parseInt(q.get("type"));
        } catch (RuntimeException e) {
            type = 0;
        }
        if (type < 1 || type > 5) {
            return "KOThe type of the spot is not valid.";
        }
        String info = q.get("info");
        Spot spot = new Spot(nextId++, uid, lat, lng, type, info == null ? "" : info);
        spots.add(spot);
        return "OK" + spot.id;
    }

    private String spotsInBox(Map<String, String> q) {
        double lat1 = Double.parseDouble(q.get("lat1"));
        double lat2 = Double.parseDouble(q.get("lat2"));
        double lng1 = Double.parseDouble(q.get("lng1"));
        double lng2 = Double.parseDouble(q.get("lng2"));
        StringBuilder rows = new StringBuilder();
        for (Spot s : spots) {
            if (s.lat >= Math.min(lat1, lat2) && s.lat <= Math.max(lat1, lat2)
                    && s.lng >= Math.min(lng1, lng2) && s.lng <= Math.max(lng1, lng2)) {
                append(rows, "[" + s.lat + "," + s.lng + "," + s.type + "," + quote(s.info) + "]");
            }
        }
        return "OK[" + (rows.length() == 0 ? "[\"none\"]" : rows) + "]";
    }

    /** The nearest place within 5 km of "lat,lng". */
    private String geocode(String crit) {
        String[] latLng = crit == null ? new String[0] : crit.split(",");
        String nearest = null;
        double best = 5.0;
        if (latLng.length == 2) {
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            for (String[] place : places) {
                double km = distanceKm(lat, lng, Double.parseDouble(place[1]), Double.parseDouble(place[2]));
                if (km <= best) {
                    best = km;
                    nearest = place[0];
                }
            }
        }
        if (nearest == null) {
            return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        }
        // The reply follows the Geocoding API's JSON shape but gives only formatted_address for
        // each result, while Google's results also carry address components, geometry, a place id
        // and types.
        return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":" + quote(nearest) + "}]}";
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private static void append(StringBuilder rows, String row) {
        rows.append(rows.length() == 0 ? "" : ",").append(row);
    }

    /** A JSON string. */
    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    /** Decoded name=value pairs of a query string or form body. */
    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The tab-separated rows of a data file, leaving out comments. */
    static List<String[]> readTable(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }
}
