/*
 * A stand-in for the forecast proxy (…/public/api.php?param=P) and the IP lookup service
 * (…/me?auth=KEY), used by tests and the start command only; it is not built into the app.
 * It speaks the proxy's protocol (the app's WeatherUtils transport encoding, both ways) and
 * computes every answer from the request, the current time and the table of places in places.csv
 * (same resource root); nothing is canned.
 */
package com.welbevex.liveweatherchanel.proxy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ProxyServer {
    /** One row of places.csv; ranges are {network, mask} pairs of IPv4 addresses as ints. */
    record Place(String name, String region, String country, String code, double lat, double lon,
                 ZoneId zone, List<int[]> ranges) {
        String address() { return name + ", " + region + ", " + country; }
    }

    /** A computed hour of weather (°F, mph, inches, 0..1, mbar, epoch seconds). */
    record Hour(long time, String icon, double temp, double apparent, double dew, double precip,
                double wind, double bearing, double cloud, double humidity, double pressure) {}

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadRequest(String m) { super(m); }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final Pattern FORECAST = Pattern.compile("/forecast/[^/?#]+/([^/?#,]+),([^/?#,]+)");

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Place> places;
    private final String key = random(32);

    private ProxyServer(HttpServer server, ExecutorService pool, List<Place> places) {
        this.server = server;
        this.pool = pool;
        this.places = places;
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static ProxyServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "proxy-stub");
            t.setDaemon(true);
            return t;
        });
        ProxyServer p = new ProxyServer(http, pool, loadPlaces());
        http.createContext("/public/api.php", ex -> p.serve(ex, p::proxy));
        http.createContext("/me", ex -> p.serve(ex, p::lookup));
        http.setExecutor(pool);
        http.start();
        return p;
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public String apiKey() { return key; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- HTTP ----

    private record Reply(int status, String type, String body) {}

    private interface Handler { Reply handle(HttpExchange ex) throws Exception; }

    private void serve(HttpExchange ex, Handler h) throws IOException {
        Reply r;
        try {
            r = ex.getRequestURI().getPath().equals(ex.getHttpContext().getPath()) ? h.handle(ex)
                    : new Reply(404, "text/plain", "not found");
        } catch (BadRequest | IllegalArgumentException | IOException e) {
            r = new Reply(400, "text/plain", "bad request: " + e.getMessage());
        } catch (Exception e) {
            r = new Reply(500, "text/plain", "error: " + e);
        }
        byte[] b = r.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type() + "; charset=UTF-8");
        ex.sendResponseHeaders(r.status(), b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    /** GET /me?auth=KEY: the place serving the caller's address. Not transport-encoded. */
    private Reply lookup(HttpExchange ex) {
        if (!key.equals(query(ex.getRequestURI().getRawQuery()).get("auth")))
            return new Reply(401, "application/json", "{\"error\":\"invalid or missing auth key\"}");
        InetAddress caller = ex.getRemoteAddress().getAddress();
        for (Place p : places)
            if (caller instanceof Inet4Address && p.ranges().stream().anyMatch(r -> (toInt(caller.getAddress()) & r[1]) == r[0]))
                return json(map("name", p.name(), "country", p.code(), "latitude", p.lat(), "longitude", p.lon()));
        return new Reply(404, "application/json", "{\"error\":\"no location for " + caller.getHostAddress() + "\"}");
    }

    /** …/public/api.php?param=P: unwrap P, answer the inner request, wrap the body. */
    private Reply proxy(HttpExchange ex) throws IOException {
        String p = query(ex.getRequestURI().getRawQuery()).get("param");
        if (p == null) throw new BadRequest("no param");
        String plain = unwrap(p);
        int at = plain.indexOf("&request=");
        if (at < 0) throw new BadRequest("no request");
        Map<String, String> head = query(plain.substring(0, at));
        String url = plain.substring(at + "&request=".length());
        if (!"1".equals(head.get("version"))) throw new BadRequest("version");
        String body = switch (String.valueOf(head.get("type"))) {
            case "1" -> {
                if (!url.matches("https?://[^?#]*/me(\\?.*)?")) throw new BadRequest("not a key request");
                yield key;
            }
            case "2" -> forecast(url);
            case "4" -> geocode(url);
            default -> throw new BadRequest("type");
        };
        return new Reply(200, "text/plain", wrap(body));
    }

    private Reply json(Object o) { return new Reply(200, "application/json", GSON.toJson(o)); }

    /** Parses a query string, URL-decoding names and values once. */
    private static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q != null && !q.isEmpty())
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                m.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        return m;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    // ---- transport encoding (the reverse of WeatherUtils.encodeForTransport / decodeFromTransport) ----

    static String unwrap(String p) throws IOException {
        if (p.length() < 20) throw new BadRequest("param too short");
        String s = p.substring(5, p.length() - 5);
        s = s.substring(0, 10) + s.substring(15);
        byte[] gz = Base64.getDecoder().decode(s.replaceAll("\\s", ""));
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String wrap(String body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(URLEncoder.encode(body, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
        }
        String b = Base64.getEncoder().encodeToString(bytes.toByteArray());
        return random(5) + b.substring(0, 10) + random(5) + b.substring(10) + random(5);
    }

    private static String random(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        return sb.toString();
    }

    // ---- geocoding ----

    private String geocode(String url) {
        Map<String, String> q = query(url.indexOf('?') < 0 ? "" : url.substring(url.indexOf('?') + 1));
        if (q.containsKey("latlng")) {
            String[] ll = q.get("latlng").split(",");
            if (ll.length != 2) throw new BadRequest("latlng");
            Place p = nearest(coordinate(ll[0], 90), coordinate(ll[1], 180));
            List<Object> results = List.of(
                    map("name", p.name(), "address", p.name(), "types", List.of("locality")),
                    map("name", p.region(), "address", p.region(), "types", List.of("administrative_area_level_1")),
                    map("name", p.country(), "address", p.code(), "types", List.of("country")));
            return GSON.toJson(map("items", List.of(map("status", p.address(), "results", results))));
        }
        if (!q.containsKey("address")) throw new BadRequest("neither latlng nor address");
        String name = fold(q.get("address"));
        List<Object> found = new ArrayList<>();
        for (Place p : places)
            if (!name.isEmpty() && (fold(p.name()).contains(name) || fold(p.address()).contains(name)))
                found.add(map("query", p.address(), "location",
                        map("coordinates", map("latitude", p.lat(), "longitude", p.lon()))));
        return GSON.toJson(map("places", found));
    }

    /** Lower case without accents, so "sao paulo" finds São Paulo. */
    private static String fold(String s) {
        return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static double coordinate(String s, double limit) {
        double d = Double.parseDouble(s.trim());
        if (!(Math.abs(d) <= limit)) throw new BadRequest("coordinate out of range: " + s);
        return d;
    }

    private Place nearest(double lat, double lon) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : places) {
            double f1 = Math.toRadians(lat), f2 = Math.toRadians(p.lat()), dl = Math.toRadians(p.lon() - lon);
            double d = Math.acos(Math.max(-1, Math.min(1, Math.sin(f1) * Math.sin(f2) + Math.cos(f1) * Math.cos(f2) * Math.cos(dl))));
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    // ---- forecast ----

    private String forecast(String url) {
        Matcher m = FORECAST.matcher(url);
        if (!m.find()) throw new BadRequest("forecast path");
        double lon = coordinate(m.group(1), 180), lat = coordinate(m.group(2), 90); // longitude first
        ZoneId zone = nearest(lat, lon).zone();
        ZonedDateTime now = ZonedDateTime.now(zone);

        Hour c = hourAt(lat, lon, now);
        Map<String, Object> current = map("description", summary(c), "rainVolume", c.bearing(), "uvIndex", c.wind(),
                "pressure", c.humidity(), "observedAt", c.time(), "windDegree", c.dew(), "feelsLike", c.temp(),
                "temperature", c.apparent(), "windSpeed", c.cloud(), "visibility", c.pressure(),
                "iconCode", c.icon(), "humidity", c.precip());

        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            LocalDate date = now.toLocalDate().plusDays(i);
            ZonedDateTime midnight = date.atStartOfDay(zone);
            List<Hour> hs = new ArrayList<>();
            for (ZonedDateTime t = midnight; t.toLocalDate().equals(date); t = t.plusHours(1)) hs.add(hourAt(lat, lon, t));
            long[] sun = sun(lat, lon, date);
            double lo = hs.stream().mapToDouble(Hour::temp).min().orElseThrow();
            double hi = hs.stream().mapToDouble(Hour::temp).max().orElseThrow();
            double precip = hs.stream().mapToDouble(Hour::precip).sum();
            double cloud = avg(hs.subList(7, 20), Hour::cloud), wind = avg(hs, Hour::wind), humidity = avg(hs, Hour::humidity);
            String icon = precip > 0.08 ? wet((lo + hi) / 2) : wind > 20 ? "wind" : humidity > 0.95 ? "fog"
                    : cloud > 0.75 ? "cloudy" : cloud > 0.3 ? "partly-cloudy-day" : "clear-day";
            days.add(map("sunset", midnight.toEpochSecond(), "timestamp", sun[0], "sunrise", sun[1],
                    "rainChance", r(lo, 2), "cloudCover", r(hi, 2), "description", icon,
                    "feelsLike", r(hs.stream().mapToDouble(Hour::apparent).max().orElseThrow(), 2),
                    "temperature", r(avg(hs, Hour::dew), 2), "humidity", r(humidity, 2),
                    "pressure", r(avg(hs, Hour::pressure), 1), "windSpeed", r(wind, 2),
                    "windDegree", hs.get(14).bearing(), "visibility", r(precip, 3), "uvIndex", r(cloud, 2)));
        }

        List<Object> hours = new ArrayList<>();
        ZonedDateTime t = now.withMinute(0).withSecond(0).withNano(0);
        for (int i = 0; i < 48; i++, t = t.plusHours(1)) {
            Hour h = hourAt(lat, lon, t);
            hours.add(map("time", h.time(), "icon", h.icon(), "temperature", h.temp(), "feelsLikeTemperature", h.apparent(),
                    "dewPoint", h.dew(), "precipitation", h.precip(), "windSpeed", h.wind(), "windBearing", h.bearing(),
                    "cloudCover", h.cloud(), "humidity", h.humidity(), "pressure", h.pressure()));
        }
        return GSON.toJson(map("timezone", zone.getId(), "current", current, "hourly", map("hours", days),
                "daily", map("days", hours), "language", String.valueOf(lat), "unit", String.valueOf(lon)));
    }

    /** The weather at one moment: climate from latitude and season, a diurnal cycle, smooth pseudo-noise. */
    static Hour hourAt(double lat, double lon, ZonedDateTime t) {
        long seed = Math.round(lat * 100) * 1_000_003L + Math.round(lon * 100);
        double h = t.getHour() + t.getMinute() / 60.0;
        double x = t.toLocalDate().toEpochDay() + h / 24;
        double cloud = r(clamp(smooth(seed, 1, x) * 1.2 - 0.1 + 0.3 * (smooth(seed, 2, x * 6) - 0.5)), 2);
        double wet = smooth(seed, 3, x * 2);
        double rate = Math.max(0, (cloud - 0.6) / 0.4) * Math.max(0, (wet - 0.45) / 0.55) * 0.4;
        double precip = rate < 0.002 ? 0 : r(rate, 3);

        double seasonal = Math.signum(lat) * Math.min(0.2 * Math.abs(lat), 13) * Math.cos(2 * Math.PI * (t.getDayOfYear() - 200) / 365.25);
        double diurnal = (10 - 6 * cloud) / 2 * Math.cos(2 * Math.PI * (h - 15) / 24);
        double tc = 27 - 0.0075 * lat * lat + seasonal + (smooth(seed, 4, x * 0.5) - 0.5) * 8 + diurnal - 15 * precip;
        double spread = precip > 0 ? 0.5 : 1 + (1 - cloud) * 9 * (0.6 + 0.4 * smooth(seed, 5, x * 3));
        double dc = Math.min(tc - spread, 26); // °C; dew points above ~26 °C are rare
        double humidity = Math.exp(17.625 * dc / (243.04 + dc) - 17.625 * tc / (243.04 + tc));
        double wind = 2 + 18 * Math.pow(smooth(seed, 6, x * 2), 1.5) + (precip > 0 ? 5 : 0);
        double bearing = (360 * smooth(seed, 7, x) + 60 * Math.sin(x * 4)) % 360;
        if (bearing < 0) bearing += 360;
        double pressure = 1024 - 18 * cloud + 6 * (smooth(seed, 8, x) - 0.5);
        // Apparent temperature (Steadman, as the Australian BoM uses it): vapour pressure hPa, wind m/s.
        double vapour = humidity * 6.105 * Math.exp(17.27 * tc / (237.7 + tc));
        double apparentC = tc + 0.33 * vapour - 0.70 * wind * 0.44704 - 4.0;

        long[] sun = sun(lat, lon, t.toLocalDate());
        long epoch = t.toEpochSecond();
        boolean day = epoch >= sun[0] && epoch < sun[1];
        double tf = f(tc);
        String icon = precip > 0.01 ? wet(tf) : wind > 25 ? "wind" : humidity >= 0.97 && wind < 6 ? "fog"
                : cloud > 0.75 ? "cloudy" : cloud > 0.3 ? (day ? "partly-cloudy-day" : "partly-cloudy-night")
                : (day ? "clear-day" : "clear-night");
        return new Hour(epoch, icon, r(tf, 2), r(f(apparentC), 2), r(f(dc), 2), precip, r(wind, 2),
                Math.round(bearing) % 360, cloud, r(humidity, 2), r(pressure, 1));
    }

    static String summary(Hour h) {
        double p = h.precip();
        if (p > 0.3) return "Heavy Rain";
        if (p > 0.1) return h.wind() > 15 ? "Rain and Breezy" : "Rain";
        if (p > 0.03) return "Light Rain";
        if (p > 0) return "Drizzle";
        return h.cloud() <= 0.3 ? "Clear" : h.cloud() < 0.6 ? "Partly Cloudy" : h.cloud() < 0.85 ? "Mostly Cloudy" : "Overcast";
    }

    private static String wet(double tempF) { return tempF <= 32 ? "snow" : tempF <= 36 ? "sleet" : "rain"; }

    /** Sunrise and sunset (epoch seconds) on a date, from the solar declination; ignores the equation of time. */
    static long[] sun(double lat, double lon, LocalDate date) {
        double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        double phi = Math.toRadians(Math.max(-89.9, Math.min(89.9, lat)));
        double cosW = (Math.sin(Math.toRadians(-0.83)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        double w = cosW >= 1 ? 0 : cosW <= -1 ? 180 : Math.toDegrees(Math.acos(cosW)); // polar night / day
        double noon = 12 - lon / 15; // hours UTC
        long base = date.toEpochDay() * 86400;
        return new long[]{base + Math.round((noon - w / 15) * 3600), base + Math.round((noon + w / 15) * 3600)};
    }

    /** Deterministic value in [0,1) for (seed, channel, integer step), smoothly interpolated between steps. */
    private static double smooth(long seed, int channel, double x) {
        double k = Math.floor(x), u = x - k, s = u * u * (3 - 2 * u);
        return noise(seed, channel, (long) k) * (1 - s) + noise(seed, channel, (long) k + 1) * s;
    }

    private static double noise(long seed, int channel, long step) {
        long z = seed * 0x9E3779B97F4A7C15L + channel * 0xBF58476D1CE4E5B9L + step * 0x94D049BB133111EBL;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return ((z ^ (z >>> 31)) >>> 11) * 0x1.0p-53;
    }

    private static double avg(List<Hour> hs, java.util.function.ToDoubleFunction<Hour> f) {
        return hs.stream().mapToDouble(f).average().orElseThrow();
    }

    private static double f(double c) { return c * 1.8 + 32; }
    private static double clamp(double v) { return Math.max(0, Math.min(1, v)); }
    private static double r(double v, int places) { double s = Math.pow(10, places); return Math.round(v * s) / s; }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---- the table ----

    private static List<Place> loadPlaces() throws IOException {
        InputStream in = ProxyServer.class.getResourceAsStream("/places.csv");
        if (in == null) throw new FileNotFoundException("places.csv not on the classpath");
        List<Place> out = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] c = line.split(",");
                if (c.length != 8) throw new IOException("places.csv: 8 columns expected: " + line);
                List<int[]> ranges = new ArrayList<>();
                for (String cidr : c[7].trim().split("\\s+")) {
                    String[] pm = cidr.split("/");
                    int bits = Integer.parseInt(pm[1]);
                    int mask = bits == 0 ? 0 : -1 << (32 - bits);
                    ranges.add(new int[]{toInt(InetAddress.getByName(pm[0]).getAddress()) & mask, mask});
                }
                out.add(new Place(c[0].trim(), c[1].trim(), c[2].trim(), c[3].trim(), Double.parseDouble(c[4].trim()),
                        Double.parseDouble(c[5].trim()), ZoneId.of(c[6].trim()), ranges));
            }
        }
        return out;
    }

    private static int toInt(byte[] a) {
        return (a[0] & 0xff) << 24 | (a[1] & 0xff) << 16 | (a[2] & 0xff) << 8 | (a[3] & 0xff);
    }
}
