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
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ProxyServer implements HttpHandler {
    /** One row of places.csv; ranges are {network, mask} pairs of IPv4 addresses as ints. */
    static final class Place {
        String name, region, country, code;
        double lat, lon;
        ZoneId zone;
        List<int[]> ranges = new ArrayList<>();

        String address() {
            return name + ", " + region + ", " + country;
        }
    }

    /** A computed hour of weather (°F, mph, inches, 0..1, mbar, epoch seconds). */
    static final class Hour {
        long time;
        String icon;
        double temp, apparent, dew, precip, wind, bearing, cloud, humidity, pressure;
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final Pattern FORECAST = Pattern.compile("/forecast/[^/?#]+/([^/?#,]+),([^/?#,]+)");

    private final HttpServer server;
    private final List<Place> places;
    private final String key = random(32);

    private ProxyServer(HttpServer server, List<Place> places) {
        this.server = server;
        this.places = places;
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static ProxyServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
        ProxyServer proxy = new ProxyServer(http, loadPlaces());
        http.createContext("/public/api.php", proxy);
        http.createContext("/me", proxy);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return proxy;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String apiKey() {
        return key;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String context = exchange.getHttpContext().getPath();
        try {
            if (!exchange.getRequestURI().getPath().equals(context)) {
                send(exchange, 404, "text/plain", "not found");
            } else if (context.equals("/me")) {
                lookup(exchange);
            } else {
                proxy(exchange);
            }
        } catch (BadRequest | IllegalArgumentException | IOException e) {
            send(exchange, 400, "text/plain", "bad request: " + e.getMessage());
        } catch (Exception e) {
            send(exchange, 500, "text/plain", "error: " + e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET /me?auth=KEY: the place serving the caller's address. Not transport-encoded. */
    private void lookup(HttpExchange exchange) throws IOException {
        if (!key.equals(query(exchange.getRequestURI().getRawQuery()).get("auth"))) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid or missing auth key\"}");
            return;
        }
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        if (caller instanceof Inet4Address) {
            int address = toInt(caller.getAddress());
            for (Place place : places) {
                for (int[] range : place.ranges) {
                    if ((address & range[1]) == range[0]) {
                        send(exchange, 200, "application/json", GSON.toJson(map("name", place.name,
                                "country", place.code, "latitude", place.lat, "longitude", place.lon)));
                        return;
                    }
                }
            }
        }
        send(exchange, 404, "application/json", "{\"error\":\"no location for " + caller.getHostAddress() + "\"}");
    }

    /** …/public/api.php?param=P: unwrap P, answer the inner request, wrap the body. */
    private void proxy(HttpExchange exchange) throws IOException {
        String param = query(exchange.getRequestURI().getRawQuery()).get("param");
        if (param == null) throw new BadRequest("no param");
        String plain = unwrap(param);
        int at = plain.indexOf("&request=");
        if (at < 0) throw new BadRequest("no request");
        Map<String, String> head = query(plain.substring(0, at));
        String url = plain.substring(at + "&request=".length());
        if (!"1".equals(head.get("version"))) throw new BadRequest("version");
        String body;
        switch (String.valueOf(head.get("type"))) {
            case "1":
                if (!url.matches("https?://[^?#]*/me(\\?.*)?")) throw new BadRequest("not a key request");
                body = key;
                break;
            case "2":
                body = forecast(url);
                break;
            case "4":
                body = geocode(url);
                break;
            default:
                throw new BadRequest("type");
        }
        send(exchange, 200, "text/plain", wrap(body));
    }

    /** Parses a query string, URL-decoding names and values once. */
    private static Map<String, String> query(String queryString) {
        Map<String, String> values = new LinkedHashMap<>();
        if (queryString != null && !queryString.isEmpty()) {
            for (String pair : queryString.split("&")) {
                int equals = pair.indexOf('=');
                values.putIfAbsent(decode(equals < 0 ? pair : pair.substring(0, equals)),
                        equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        return values;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    // ---- transport encoding (the reverse of WeatherUtils.encodeForTransport / decodeFromTransport) ----

    static String unwrap(String param) throws IOException {
        if (param.length() < 20) throw new BadRequest("param too short");
        String inner = param.substring(5, param.length() - 5);
        inner = inner.substring(0, 10) + inner.substring(15);
        byte[] gzipped = Base64.getDecoder().decode(inner.replaceAll("\\s", ""));
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String wrap(String body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(URLEncoder.encode(body, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
        }
        String base64 = Base64.getEncoder().encodeToString(bytes.toByteArray());
        return random(5) + base64.substring(0, 10) + random(5) + base64.substring(10) + random(5);
    }

    private static String random(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) builder.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        return builder.toString();
    }

    // ---- geocoding ----

    private String geocode(String url) {
        Map<String, String> params = query(url.indexOf('?') < 0 ? "" : url.substring(url.indexOf('?') + 1));
        if (params.containsKey("latlng")) {
            String[] latLng = params.get("latlng").split(",");
            if (latLng.length != 2) throw new BadRequest("latlng");
            Place place = nearest(coordinate(latLng[0], 90), coordinate(latLng[1], 180));
            List<Object> results = List.of(
                    map("name", place.name, "address", place.name, "types", List.of("locality")),
                    map("name", place.region, "address", place.region, "types", List.of("administrative_area_level_1")),
                    map("name", place.country, "address", place.code, "types", List.of("country")));
            return GSON.toJson(map("items", List.of(map("status", place.address(), "results", results))));
        }
        if (!params.containsKey("address")) throw new BadRequest("neither latlng nor address");
        String name = fold(params.get("address"));
        List<Object> found = new ArrayList<>();
        for (Place place : places) {
            if (!name.isEmpty() && (fold(place.name).contains(name) || fold(place.address()).contains(name))) {
                found.add(map("query", place.address(), "location",
                        map("coordinates", map("latitude", place.lat, "longitude", place.lon))));
            }
        }
        return GSON.toJson(map("places", found));
    }

    /** Lower case without accents, so "sao paulo" finds São Paulo. */
    private static String fold(String text) {
        return Normalizer.normalize(text.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static double coordinate(String text, double limit) {
        double value = Double.parseDouble(text.trim());
        if (!(Math.abs(value) <= limit)) throw new BadRequest("coordinate out of range: " + text);
        return value;
    }

    private Place nearest(double lat, double lon) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places) {
            double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(place.lat);
            double deltaLon = Math.toRadians(place.lon - lon);
            double distance = Math.acos(Math.max(-1, Math.min(1,
                    Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(deltaLon))));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    // ---- forecast ----

    private String forecast(String url) {
        Matcher matcher = FORECAST.matcher(url);
        if (!matcher.find()) throw new BadRequest("forecast path");
        double lon = coordinate(matcher.group(1), 180), lat = coordinate(matcher.group(2), 90); // longitude first
        ZoneId zone = nearest(lat, lon).zone;
        ZonedDateTime now = ZonedDateTime.now(zone);

        Hour current = hourAt(lat, lon, now);
        Map<String, Object> currentJson = map("description", summary(current), "rainVolume", current.bearing,
                "uvIndex", current.wind, "pressure", current.humidity, "observedAt", current.time,
                "windDegree", current.dew, "feelsLike", current.temp, "temperature", current.apparent,
                "windSpeed", current.cloud, "visibility", current.pressure, "iconCode", current.icon,
                "humidity", current.precip);

        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            LocalDate date = now.toLocalDate().plusDays(i);
            ZonedDateTime midnight = date.atStartOfDay(zone);
            List<Hour> hours = new ArrayList<>();
            for (ZonedDateTime time = midnight; time.toLocalDate().equals(date); time = time.plusHours(1)) {
                hours.add(hourAt(lat, lon, time));
            }
            long[] sun = sun(lat, lon, date);
            double lowest = hours.stream().mapToDouble(hour -> hour.temp).min().orElseThrow();
            double highest = hours.stream().mapToDouble(hour -> hour.temp).max().orElseThrow();
            double rain = hours.stream().mapToDouble(hour -> hour.precip).sum();
            double cloud = average(hours.subList(7, 20), hour -> hour.cloud), wind = average(hours, hour -> hour.wind);
            double humidity = average(hours, hour -> hour.humidity);
            String icon = rain > 0.08 ? wet((lowest + highest) / 2) : wind > 20 ? "wind" : humidity > 0.95 ? "fog"
                    : cloud > 0.75 ? "cloudy" : cloud > 0.3 ? "partly-cloudy-day" : "clear-day";
            days.add(map("sunset", midnight.toEpochSecond(), "timestamp", sun[0], "sunrise", sun[1],
                    "rainChance", round(lowest, 2), "cloudCover", round(highest, 2), "description", icon,
                    "feelsLike", round(hours.stream().mapToDouble(hour -> hour.apparent).max().orElseThrow(), 2),
                    "temperature", round(average(hours, hour -> hour.dew), 2), "humidity", round(humidity, 2),
                    "pressure", round(average(hours, hour -> hour.pressure), 1), "windSpeed", round(wind, 2),
                    "windDegree", hours.get(14).bearing, "visibility", round(rain, 3), "uvIndex", round(cloud, 2)));
        }

        List<Object> hours = new ArrayList<>();
        ZonedDateTime time = now.withMinute(0).withSecond(0).withNano(0);
        for (int i = 0; i < 48; i++, time = time.plusHours(1)) {
            Hour hour = hourAt(lat, lon, time);
            hours.add(map("time", hour.time, "icon", hour.icon, "temperature", hour.temp,
                    "feelsLikeTemperature", hour.apparent, "dewPoint", hour.dew, "precipitation", hour.precip,
                    "windSpeed", hour.wind, "windBearing", hour.bearing, "cloudCover", hour.cloud,
                    "humidity", hour.humidity, "pressure", hour.pressure));
        }
        return GSON.toJson(map("timezone", zone.getId(), "current", currentJson, "hourly", map("hours", days),
                "daily", map("days", hours), "language", String.valueOf(lat), "unit", String.valueOf(lon)));
    }

    /** The weather at one moment: climate from latitude and season, a diurnal cycle, smooth pseudo-noise. */
    static Hour hourAt(double lat, double lon, ZonedDateTime time) {
        long seed = Math.round(lat * 100) * 1_000_003L + Math.round(lon * 100);
        double hourOfDay = time.getHour() + time.getMinute() / 60.0;
        double day = time.toLocalDate().toEpochDay() + hourOfDay / 24;
        double cloud = round(clamp(smooth(seed, 1, day) * 1.2 - 0.1 + 0.3 * (smooth(seed, 2, day * 6) - 0.5)), 2);
        double wetness = smooth(seed, 3, day * 2);
        double rate = Math.max(0, (cloud - 0.6) / 0.4) * Math.max(0, (wetness - 0.45) / 0.55) * 0.4;
        double precip = rate < 0.002 ? 0 : round(rate, 3);

        double seasonal = Math.signum(lat) * Math.min(0.2 * Math.abs(lat), 13)
                * Math.cos(2 * Math.PI * (time.getDayOfYear() - 200) / 365.25);
        double diurnal = (10 - 6 * cloud) / 2 * Math.cos(2 * Math.PI * (hourOfDay - 15) / 24);
        double tempC = 27 - 0.0075 * lat * lat + seasonal + (smooth(seed, 4, day * 0.5) - 0.5) * 8
                + diurnal - 15 * precip;
        double spread = precip > 0 ? 0.5 : 1 + (1 - cloud) * 9 * (0.6 + 0.4 * smooth(seed, 5, day * 3));
        double dewC = Math.min(tempC - spread, 26); // dew points above ~26 °C are rare
        double humidity = Math.exp(17.625 * dewC / (243.04 + dewC) - 17.625 * tempC / (243.04 + tempC));
        double wind = 2 + 18 * Math.pow(smooth(seed, 6, day * 2), 1.5) + (precip > 0 ? 5 : 0);
        double bearing = (360 * smooth(seed, 7, day) + 60 * Math.sin(day * 4)) % 360;
        if (bearing < 0) bearing += 360;
        double pressure = 1024 - 18 * cloud + 6 * (smooth(seed, 8, day) - 0.5);
        // Apparent temperature (Steadman, as the Australian BoM uses it): vapour pressure hPa, wind m/s.
        double vapour = humidity * 6.105 * Math.exp(17.27 * tempC / (237.7 + tempC));
        double apparentC = tempC + 0.33 * vapour - 0.70 * wind * 0.44704 - 4.0;

        long[] sun = sun(lat, lon, time.toLocalDate());
        Hour hour = new Hour();
        hour.time = time.toEpochSecond();
        boolean daytime = hour.time >= sun[0] && hour.time < sun[1];
        double tempF = fahrenheit(tempC);
        hour.icon = precip > 0.01 ? wet(tempF) : wind > 25 ? "wind" : humidity >= 0.97 && wind < 6 ? "fog"
                : cloud > 0.75 ? "cloudy" : cloud > 0.3 ? (daytime ? "partly-cloudy-day" : "partly-cloudy-night")
                : (daytime ? "clear-day" : "clear-night");
        hour.temp = round(tempF, 2);
        hour.apparent = round(fahrenheit(apparentC), 2);
        hour.dew = round(fahrenheit(dewC), 2);
        hour.precip = precip;
        hour.wind = round(wind, 2);
        hour.bearing = Math.round(bearing) % 360;
        hour.cloud = cloud;
        hour.humidity = round(humidity, 2);
        hour.pressure = round(pressure, 1);
        return hour;
    }

    static String summary(Hour hour) {
        if (hour.precip > 0.3) return "Heavy Rain";
        if (hour.precip > 0.1) return hour.wind > 15 ? "Rain and Breezy" : "Rain";
        if (hour.precip > 0.03) return "Light Rain";
        if (hour.precip > 0) return "Drizzle";
        return hour.cloud <= 0.3 ? "Clear" : hour.cloud < 0.6 ? "Partly Cloudy" : hour.cloud < 0.85 ? "Mostly Cloudy" : "Overcast";
    }

    private static String wet(double tempF) {
        return tempF <= 32 ? "snow" : tempF <= 36 ? "sleet" : "rain";
    }

    /** Sunrise and sunset (epoch seconds) on a date, from the solar declination; ignores the equation of time. */
    static long[] sun(double lat, double lon, LocalDate date) {
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (date.getDayOfYear() + 10) / 365.0));
        double phi = Math.toRadians(Math.max(-89.9, Math.min(89.9, lat)));
        double cosHourAngle = (Math.sin(Math.toRadians(-0.83)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        double hourAngle = cosHourAngle >= 1 ? 0 : cosHourAngle <= -1 ? 180 : Math.toDegrees(Math.acos(cosHourAngle)); // polar night / day
        double noon = 12 - lon / 15; // hours UTC
        long base = date.toEpochDay() * 86400;
        return new long[]{base + Math.round((noon - hourAngle / 15) * 3600), base + Math.round((noon + hourAngle / 15) * 3600)};
    }

    /** Deterministic value in [0,1) for (seed, channel, integer step), smoothly interpolated between steps. */
    private static double smooth(long seed, int channel, double position) {
        double step = Math.floor(position), fraction = position - step, eased = fraction * fraction * (3 - 2 * fraction);
        return noise(seed, channel, (long) step) * (1 - eased) + noise(seed, channel, (long) step + 1) * eased;
    }

    private static double noise(long seed, int channel, long step) {
        long hash = seed * 0x9E3779B97F4A7C15L + channel * 0xBF58476D1CE4E5B9L + step * 0x94D049BB133111EBL;
        hash = (hash ^ (hash >>> 30)) * 0xBF58476D1CE4E5B9L;
        hash = (hash ^ (hash >>> 27)) * 0x94D049BB133111EBL;
        return ((hash ^ (hash >>> 31)) >>> 11) * 0x1.0p-53;
    }

    private static double average(List<Hour> hours, ToDoubleFunction<Hour> measure) {
        return hours.stream().mapToDouble(measure).average().orElseThrow();
    }

    private static double fahrenheit(double celsius) {
        return celsius * 1.8 + 32;
    }

    private static double clamp(double value) {
        return Math.max(0, Math.min(1, value));
    }

    private static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return result;
    }

    // ---- the table ----

    private static List<Place> loadPlaces() throws IOException {
        InputStream in = ProxyServer.class.getResourceAsStream("/places.csv");
        if (in == null) throw new FileNotFoundException("places.csv not on the classpath");
        List<Place> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] columns = line.split(",");
                if (columns.length != 8) throw new IOException("places.csv: 8 columns expected: " + line);
                Place place = new Place();
                place.name = columns[0].trim();
                place.region = columns[1].trim();
                place.country = columns[2].trim();
                place.code = columns[3].trim();
                place.lat = Double.parseDouble(columns[4].trim());
                place.lon = Double.parseDouble(columns[5].trim());
                place.zone = ZoneId.of(columns[6].trim());
                for (String cidr : columns[7].trim().split("\\s+")) {
                    String[] parts = cidr.split("/");
                    int bits = Integer.parseInt(parts[1]);
                    int mask = bits == 0 ? 0 : -1 << (32 - bits);
                    place.ranges.add(new int[]{toInt(InetAddress.getByName(parts[0]).getAddress()) & mask, mask});
                }
                places.add(place);
            }
        }
        return places;
    }

    private static int toInt(byte[] address) {
        return (address[0] & 0xff) << 24 | (address[1] & 0xff) << 16 | (address[2] & 0xff) << 8 | (address[3] & 0xff);
    }
}
