// Stand-in for the web services the app asks (forecast, geocode by point or name, IP location), which
// cannot be reached here. It answers each request with values computed from the request itself:
// nothing is canned. One file with no dependencies, so it also runs straight from source:
//   java stubs/com/weather/stub/WeatherStubServer.java [port] [idleSeconds]
package com.weather.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A small HTTP server on 127.0.0.1 serving:
 * <ul>
 * <li>{@code GET /forecast/<lat>,<lng>[,<time>]} – a forecast in the Dark Sky form the app reads
 * (latitude, longitude, timezone, offset, currently, hourly, daily; °F, mph, inches, hPa, epoch
 * seconds). Without a time: now, the next 49 hours and 8 days; with a time (epoch seconds): that
 * moment, the 24 hours of its local day and that day.</li>
 * <li>{@code GET /geocode/json?latlng=<lat>,<lng>} – the nearest place of {@link #PLACES} in the
 * Google Geocoding form ({"results": [{"formatted_address", "address_components"...}]});
 * {@code ?address=<name>} – in the same form, the places whose city name starts with name (none:
 * an empty "results").</li>
 * <li>{@code GET /ip} – the location of the caller's address from {@link #IP_RANGES}:
 * {"country_code", "city", "country", "latitude", "longitude"}.</li>
 * </ul>
 * Bad parameters get 400, unknown paths and addresses 404, other methods 405. The server stops by
 * itself after a time without requests (and its threads never keep a JVM alive).
 */
public class WeatherStubServer {
    public static final int DEFAULT_PORT = 8765;
    public static final long DEFAULT_IDLE_SECONDS = 600;

    /** A place of the server's own table. */
    static final class Place {
        final String city;
        final String region;
        final String country;
        final String countryCode;
        final double lat;
        final double lng;
        final String zone;

        Place(String city, String region, String country, String countryCode, double lat, double lng, String zone) {
            this.city = city;
            this.region = region;
            this.country = country;
            this.countryCode = countryCode;
            this.lat = lat;
            this.lng = lng;
            this.zone = zone;
        }
    }

    static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("Hanoi", "Hanoi", "Vietnam", "VN", 21.0285, 105.8542, "Asia/Ho_Chi_Minh"),
            new Place("Ho Chi Minh City", "Ho Chi Minh City", "Vietnam", "VN", 10.8231, 106.6297, "Asia/Ho_Chi_Minh"),
            new Place("Da Nang", "Da Nang", "Vietnam", "VN", 16.0544, 108.2022, "Asia/Ho_Chi_Minh"),
            new Place("Bangkok", "Bangkok", "Thailand", "TH", 13.7563, 100.5018, "Asia/Bangkok"),
            new Place("Singapore", "Singapore", "Singapore", "SG", 1.3521, 103.8198, "Asia/Singapore"),
            new Place("Jakarta", "Jakarta", "Indonesia", "ID", -6.2088, 106.8456, "Asia/Jakarta"),
            new Place("Manila", "Metro Manila", "Philippines", "PH", 14.5995, 120.9842, "Asia/Manila"),
            new Place("Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503, "Asia/Tokyo"),
            new Place("Seoul", "Seoul", "South Korea", "KR", 37.5665, 126.9780, "Asia/Seoul"),
            new Place("Beijing", "Beijing", "China", "CN", 39.9042, 116.4074, "Asia/Shanghai"),
            new Place("Shanghai", "Shanghai", "China", "CN", 31.2304, 121.4737, "Asia/Shanghai"),
            new Place("Hong Kong", "Hong Kong", "Hong Kong", "HK", 22.3193, 114.1694, "Asia/Hong_Kong"),
            new Place("New Delhi", "Delhi", "India", "IN", 28.6139, 77.2090, "Asia/Kolkata"),
            new Place("Mumbai", "Maharashtra", "India", "IN", 19.0760, 72.8777, "Asia/Kolkata"),
            new Place("Kathmandu", "Bagmati", "Nepal", "NP", 27.7172, 85.3240, "Asia/Kathmandu"),
            new Place("Tehran", "Tehran Province", "Iran", "IR", 35.6892, 51.3890, "Asia/Tehran"),
            new Place("Dubai", "Dubai", "United Arab Emirates", "AE", 25.2048, 55.2708, "Asia/Dubai"),
            new Place("Moscow", "Moscow", "Russia", "RU", 55.7558, 37.6173, "Europe/Moscow"),
            new Place("Istanbul", "Istanbul", "Turkey", "TR", 41.0082, 28.9784, "Europe/Istanbul"),
            new Place("Paris", "Ile-de-France", "France", "FR", 48.8566, 2.3522, "Europe/Paris"),
            new Place("Lyon", "Auvergne-Rhone-Alpes", "France", "FR", 45.7640, 4.8357, "Europe/Paris"),
            new Place("London", "England", "United Kingdom", "GB", 51.5074, -0.1278, "Europe/London"),
            new Place("Berlin", "Berlin", "Germany", "DE", 52.5200, 13.4050, "Europe/Berlin"),
            new Place("Madrid", "Community of Madrid", "Spain", "ES", 40.4168, -3.7038, "Europe/Madrid"),
            new Place("Rome", "Lazio", "Italy", "IT", 41.9028, 12.4964, "Europe/Rome"),
            new Place("Stockholm", "Stockholm County", "Sweden", "SE", 59.3293, 18.0686, "Europe/Stockholm"),
            new Place("Reykjavik", "Capital Region", "Iceland", "IS", 64.1466, -21.9426, "Atlantic/Reykjavik"),
            new Place("Cairo", "Cairo Governorate", "Egypt", "EG", 30.0444, 31.2357, "Africa/Cairo"),
            new Place("Lagos", "Lagos", "Nigeria", "NG", 6.5244, 3.3792, "Africa/Lagos"),
            new Place("Nairobi", "Nairobi County", "Kenya", "KE", -1.2921, 36.8219, "Africa/Nairobi"),
            new Place("Johannesburg", "Gauteng", "South Africa", "ZA", -26.2041, 28.0473, "Africa/Johannesburg"),
            new Place("New York", "New York", "United States", "US", 40.7128, -74.0060, "America/New_York"),
            new Place("Chicago", "Illinois", "United States", "US", 41.8781, -87.6298, "America/Chicago"),
            new Place("Denver", "Colorado", "United States", "US", 39.7392, -104.9903, "America/Denver"),
            new Place("Los Angeles", "California", "United States", "US", 34.0522, -118.2437, "America/Los_Angeles"),
            new Place("Anchorage", "Alaska", "United States", "US", 61.2181, -149.9003, "America/Anchorage"),
            new Place("Honolulu", "Hawaii", "United States", "US", 21.3069, -157.8583, "Pacific/Honolulu"),
            new Place("Toronto", "Ontario", "Canada", "CA", 43.6532, -79.3832, "America/Toronto"),
            new Place("Mexico City", "Mexico City", "Mexico", "MX", 19.4326, -99.1332, "America/Mexico_City"),
            new Place("Bogota", "Bogota", "Colombia", "CO", 4.7110, -74.0721, "America/Bogota"),
            new Place("Lima", "Lima", "Peru", "PE", -12.0464, -77.0428, "America/Lima"),
            new Place("Sao Paulo", "Sao Paulo", "Brazil", "BR", -23.5505, -46.6333, "America/Sao_Paulo"),
            new Place("Buenos Aires", "Buenos Aires", "Argentina", "AR", -34.6037, -58.3816, "America/Argentina/Buenos_Aires"),
            new Place("Santiago", "Santiago Metropolitan Region", "Chile", "CL", -33.4489, -70.6693, "America/Santiago"),
            new Place("Sydney", "New South Wales", "Australia", "AU", -33.8688, 151.2093, "Australia/Sydney"),
            new Place("Perth", "Western Australia", "Australia", "AU", -31.9505, 115.8605, "Australia/Perth"),
            new Place("Auckland", "Auckland", "New Zealand", "NZ", -36.8485, 174.7633, "Pacific/Auckland")));

    /** Address ranges (CIDR) and the city of {@link #PLACES} each one is located at. */
    static final String[][] IP_RANGES = {
            {"127.0.0.0/8", "Hanoi"},
            {"::1/128", "Hanoi"},
            {"10.0.0.0/8", "Paris"},
            {"172.16.0.0/12", "New York"},
            {"192.168.0.0/16", "Tokyo"},
            {"100.64.0.0/10", "Sydney"},
            {"192.0.2.0/24", "London"},
            {"198.51.100.0/24", "Sao Paulo"},
            {"203.0.113.0/24", "Lyon"},
            {"2001:db8::/32", "Berlin"},
    };

    /** Beyond this distance from every place, a point's time zone comes from its longitude. */
    private static final double ZONE_RADIUS_KM = 1000;

    private final HttpServer server;
    private final ExecutorService executor;
    private final long idleMillis;
    private volatile long lastRequest;
    private volatile boolean stopped;

    /**
     * @param port        0 for any free port
     * @param idleSeconds the server stops after this long without a request
     */
    public WeatherStubServer(int port, long idleSeconds) throws IOException {
        this.idleMillis = TimeUnit.SECONDS.toMillis(idleSeconds);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "weather-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/forecast/", this::handleForecast);
        server.createContext("/geocode/json", this::handleGeocode);
        server.createContext("/ip", this::handleIp);
        server.createContext("/", exchange -> send(exchange, 404, error("no such service: " + exchange.getRequestURI().getPath())));
    }

    public WeatherStubServer(int port) throws IOException {
        this(port, DEFAULT_IDLE_SECONDS);
    }

    public WeatherStubServer() throws IOException {
        this(0);
    }

    /** Starts serving, and the watch that stops the server once it has been idle too long. */
    public WeatherStubServer start() {
        lastRequest = System.currentTimeMillis();
        server.start();
        Thread watch = new Thread(() -> {
            while (!stopped) {
                long idle = System.currentTimeMillis() - lastRequest;
                if (idle >= idleMillis) {
                    stop();
                    return;
                }
                try {
                    Thread.sleep(Math.min(1000, idleMillis - idle));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "weather-stub-idle");
        watch.setDaemon(true);
        watch.start();
        return this;
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        server.stop(0);
        executor.shutdownNow();
    }

    public boolean isStopped() {
        return stopped;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8765"; the services are under /forecast, /geocode/json and /ip. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Arguments: [port (default 8765, 0 = any)] [idleSeconds (default 600)]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        long idle = args.length > 1 ? Long.parseLong(args[1]) : DEFAULT_IDLE_SECONDS;
        WeatherStubServer stub = new WeatherStubServer(port, idle).start();
        System.out.println("Weather stand-in server on " + stub.getBaseUrl() + " (stops after " + idle + " s without requests)");
        while (!stub.isStopped()) {
            Thread.sleep(500);
        }
        System.out.println("Weather stand-in server stopped");
    }

    // ---- handlers ----

    private boolean accept(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error("only GET is served"));
            return false;
        }
        return true;
    }

    private void handleForecast(HttpExchange exchange) throws IOException {
        if (!accept(exchange)) {
            return;
        }
        // Dark Sky puts an API key before the coordinates (/forecast/<key>/<lat>,<lng>); this stub
        // takes no key segment, and a path with one fails to parse, e.g. "KEY/21.03,105.85" splits
        // into "KEY/21.03" and "105.85", so the request gets 400.
        String[] parts = exchange.getRequestURI().getPath().substring("/forecast/".length()).split(",");
        double lat;
        double lng;
        long time = 0;
        try {
            if (parts.length < 2 || parts.length > 3) {
                throw new IllegalArgumentException();
            }
            lat = Double.parseDouble(parts[0]);
            lng = Double.parseDouble(parts[1]);
            if (parts.length == 3) {
                // Dark Sky also accepts the time as an ISO 8601 date-time; this stub parses only
                // epoch seconds, answers anything else with 400, and serves a time of 0 or less as
                // a plain forecast for now because of the time > 0 checks below.
                time = Long.parseLong(parts[2]);
            }
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || Double.isNaN(lat) || Double.isNaN(lng)) {
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("expected /forecast/<latitude>,<longitude>[,<time>]"));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        send(exchange, 200, json(forecast(lat, lng, time > 0 ? time : now, time > 0)));
    }

    private void handleGeocode(HttpExchange exchange) throws IOException {
        if (!accept(exchange)) {
            return;
        }
        // Google's Geocoding API requires a key parameter and answers REQUEST_DENIED without one;
        // this stub reads only address and latlng and ignores key.
        String name = query(exchange.getRequestURI()).get("address");
        if (name != null) {
            send(exchange, 200, json(geocodeByName(name)));
            return;
        }
        String latlng = query(exchange.getRequestURI()).get("latlng");
        double lat;
        double lng;
        try {
            String[] parts = latlng.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
            if (parts.length != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("results", new ArrayList<>());
            body.put("status", "INVALID_REQUEST");
            body.put("error_message", "expected latlng=<latitude>,<longitude>");
            send(exchange, 400, json(body));
            return;
        }
        send(exchange, 200, json(reverseGeocode(lat, lng)));
    }

    private void handleIp(HttpExchange exchange) throws IOException {
        if (!accept(exchange)) {
            return;
        }
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        Place place = placeOfAddress(caller);
        if (place == null) {
            send(exchange, 404, error("no location known for " + caller.getHostAddress()));
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ip", caller.getHostAddress());
        body.put("country_code", place.countryCode);
        body.put("country", place.country);
        body.put("region", place.region);
        body.put("city", place.city);
        body.put("latitude", place.lat);
        body.put("longitude", place.lng);
        body.put("timezone", place.zone);
        send(exchange, 200, json(body));
    }

    // ---- places ----

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static Place nearestPlace(double lat, double lng) {
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : PLACES) {
            double km = distanceKm(lat, lng, p.lat, p.lng);
            if (km < bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    static Place placeNamed(String city) {
        for (Place p : PLACES) {
            if (p.city.equals(city)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Real IP location services place any public address; this stub knows only the ranges in
     * IP_RANGES, and a caller outside all of them gets 404 from handleIp.
     */
    static Place placeOfAddress(InetAddress address) {
        byte[] bytes = address.getAddress();
        for (String[] range : IP_RANGES) {
            String[] cidr = range[0].split("/");
            byte[] net;
            try {
                net = InetAddress.getByName(cidr[0]).getAddress();
            } catch (IOException e) {
                continue;
            }
            if (net.length != bytes.length) {
                continue;
            }
            int bits = Integer.parseInt(cidr[1]);
            boolean match = true;
            for (int i = 0; i < bits && match; i++) {
                int mask = 0x80 >> (i % 8);
                match = (bytes[i / 8] & mask) == (net[i / 8] & mask);
            }
            if (match) {
                return placeNamed(range[1]);
            }
        }
        return null;
    }

    /** The IANA zone of the nearest place, or a whole-hour zone from the longitude far from all. */
    static ZoneId zoneAt(double lat, double lng) {
        // Dark Sky reports the point's real time zone; this stub borrows the zone of the nearest
        // table place within ZONE_RADIUS_KM, so a point near a border can get the neighbouring
        // country's zone, and a point farther from every place gets a whole-hour Etc/GMT zone with
        // no daylight saving.
        Place p = nearestPlace(lat, lng);
        if (distanceKm(lat, lng, p.lat, p.lng) <= ZONE_RADIUS_KM) {
            return ZoneId.of(p.zone);
        }
        int hours = (int) Math.round(lng / 15.0);
        // Etc/GMT zones carry the inverted sign: Etc/GMT-7 is UTC+7.
        return ZoneId.of(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
    }

    static Map<String, Object> reverseGeocode(double lat, double lng) {
        Map<String, Object> body = new LinkedHashMap<>();
        // Google's reverse geocoding returns several results, from street address up to country,
        // or ZERO_RESULTS where there is no address; this stub returns exactly one locality
        // result, the nearest table place, even for a point in open ocean thousands of kilometres
        // from it.
        body.put("results", Collections.singletonList(geocodeResult(nearestPlace(lat, lng))));
        body.put("status", "OK");
        return body;
    }

    /** The places whose city name starts with name (ignoring case), or none: ZERO_RESULTS. */
    static Map<String, Object> geocodeByName(String name) {
        // Google geocodes any address text; this stub matches only the start of the city names in
        // PLACES, e.g. "new" gives New Delhi and New York, while "Paris, France" or "Brooklyn"
        // gives ZERO_RESULTS, and a blank name matches nothing.
        String prefix = name.trim().toLowerCase(Locale.ROOT);
        List<Object> results = new ArrayList<>();
        for (Place p : PLACES) {
            if (!prefix.isEmpty() && p.city.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                results.add(geocodeResult(p));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("results", results);
        body.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return body;
    }

    private static Map<String, Object> geocodeResult(Place p) {
        List<Object> components = new ArrayList<>();
        components.add(component(p.city, p.city, "locality"));
        components.add(component(p.region, p.region, "administrative_area_level_1"));
        components.add(component(p.country, p.countryCode, "country"));
        StringBuilder formatted = new StringBuilder(p.city);
        if (!p.region.equals(p.city)) {
            formatted.append(", ").append(p.region);
        }
        if (!p.country.equals(p.city)) {
            formatted.append(", ").append(p.country);
        }
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", p.lat);
        location.put("lng", p.lng);
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", location);
        geometry.put("location_type", "APPROXIMATE");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("address_components", components);
        result.put("formatted_address", formatted.toString());
        result.put("geometry", geometry);
        result.put("types", Arrays.asList("locality", "political"));
        return result;
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("long_name", longName);
        c.put("short_name", shortName);
        c.put("types", Arrays.asList(type, "political"));
        return c;
    }

    // ---- weather ----

    /** The conditions at one point and moment, in the server's units (°F, mph, in/h, hPa). */
    static final class Conditions {
        double temperatureF;
        double apparentF;
        double dewPointF;
        double humidity;
        double cloudCover;
        double pressure;
        double windSpeed;
        double windBearing;
        double precipProbability;
        double precipIntensity;
        String precipType;
        double uvIndex;
        double ozone;
        boolean daylight;
    }

    /**
     * Builds the forecast for (lat, lng): at time, plus the hours and days that follow it, or,
     * for a requested day (timeMachine), that day's hours and that day.
     */
    static Map<String, Object> forecast(double lat, double lng, long time, boolean timeMachine) {
        ZoneId zone = zoneAt(lat, lng);
        ZonedDateTime at = Instant.ofEpochSecond(time).atZone(zone);
        double offsetHours = at.getOffset().getTotalSeconds() / 3600.0;

        List<Object> hours = new ArrayList<>();
        List<Object> days = new ArrayList<>();
        if (timeMachine) {
            LocalDate day = at.toLocalDate();
            long start = day.atStartOfDay(zone).toEpochSecond();
            long end = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
            for (long t = start; t < end; t += 3600) {
                hours.add(point(lat, lng, t));
            }
            days.add(day(lat, lng, day, zone));
        } else {
            long hourStart = time - Math.floorMod(time, 3600);
            for (int i = 0; i < 49; i++) {
                hours.add(point(lat, lng, hourStart + i * 3600L));
            }
            for (int i = 0; i < 8; i++) {
                days.add(day(lat, lng, at.toLocalDate().plusDays(i), zone));
            }
        }

        // Dark Sky responses also carry minutely and flags blocks and fields such as visibility
        // and windGust; this body has none of them.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("latitude", lat);
        body.put("longitude", lng);
        body.put("timezone", zone.getId());
        body.put("currently", point(lat, lng, time));
        body.put("hourly", block(hours));
        body.put("daily", block(days));
        body.put("offset", offsetHours);
        return body;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> block(List<Object> data) {
        Map<String, Object> first = data.isEmpty() ? null : (Map<String, Object>) data.get(0);
        Map<String, Object> block = new LinkedHashMap<>();
        if (first != null) {
            block.put("summary", first.get("summary"));
            block.put("icon", first.get("icon"));
        }
        block.put("data", data);
        return block;
    }

    /** A "currently" or "hourly" entry: the conditions at epoch second t. */
    private static Map<String, Object> point(double lat, double lng, long t) {
        Conditions c = conditions(lat, lng, t);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", t);
        m.put("summary", summary(c));
        m.put("icon", icon(c, c.daylight));
        m.put("precipIntensity", round(c.precipIntensity, 4));
        m.put("precipProbability", round(c.precipProbability, 2));
        m.put("precipType", c.precipType);
        m.put("temperature", round(c.temperatureF, 2));
        m.put("apparentTemperature", round(c.apparentF, 2));
        m.put("dewPoint", round(c.dewPointF, 2));
        m.put("humidity", round(c.humidity, 2));
        m.put("pressure", round(c.pressure, 1));
        m.put("windSpeed", round(c.windSpeed, 2));
        m.put("windBearing", Math.round(c.windBearing) % 360);
        m.put("cloudCover", round(c.cloudCover, 2));
        m.put("uvIndex", Math.round(c.uvIndex));
        m.put("ozone", round(c.ozone, 1));
        return m;
    }

    /** A "daily" entry summarising the hours of one local day. */
    private static Map<String, Object> day(double lat, double lng, LocalDate date, ZoneId zone) {
        long start = date.atStartOfDay(zone).toEpochSecond();
        long end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        double tMin = Double.MAX_VALUE;
        double tMax = -Double.MAX_VALUE;
        double appMax = -Double.MAX_VALUE;
        double sumDew = 0, sumHum = 0, sumPres = 0, sumWind = 0, sumCloud = 0, sumOzone = 0, sumPrecip = 0;
        double bx = 0, by = 0, uvMax = 0, probMax = 0;
        Conditions wettest = null;
        int n = 0;
        for (long t = start; t < end; t += 3600) {
            Conditions c = conditions(lat, lng, t);
            tMin = Math.min(tMin, c.temperatureF);
            tMax = Math.max(tMax, c.temperatureF);
            appMax = Math.max(appMax, c.apparentF);
            sumDew += c.dewPointF;
            sumHum += c.humidity;
            sumPres += c.pressure;
            sumWind += c.windSpeed;
            sumCloud += c.cloudCover;
            sumOzone += c.ozone;
            sumPrecip += c.precipIntensity;
            bx += Math.cos(Math.toRadians(c.windBearing));
            by += Math.sin(Math.toRadians(c.windBearing));
            uvMax = Math.max(uvMax, c.uvIndex);
            probMax = Math.max(probMax, c.precipProbability);
            if (wettest == null || c.precipIntensity > wettest.precipIntensity) {
                wettest = c;
            }
            n++;
        }
        Conditions mean = new Conditions();
        mean.temperatureF = (tMin + tMax) / 2;
        mean.cloudCover = sumCloud / n;
        mean.humidity = sumHum / n;
        mean.dewPointF = sumDew / n;
        mean.precipIntensity = sumPrecip / n;
        mean.precipType = wettest.precipType;
        // The day is described by its wettest hour when it rains at all, else by its mean sky.
        Conditions described = wettest.precipIntensity > 0 ? wettest : mean;
        long[] sun = sunriseSunset(lat, lng, date);

        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", start);
        m.put("summary", summary(described));
        m.put("icon", icon(described, true));
        m.put("sunriseTime", sun[0]);
        m.put("sunsetTime", sun[1]);
        m.put("moonPhase", round(moonPhase(start + (end - start) / 2), 2));
        m.put("precipIntensity", round(mean.precipIntensity, 4));
        m.put("precipProbability", round(probMax, 2));
        m.put("precipType", mean.precipType);
        m.put("temperatureMin", round(tMin, 2));
        m.put("temperatureMax", round(tMax, 2));
        m.put("apparentTemperatureMax", round(appMax, 2));
        m.put("dewPoint", round(mean.dewPointF, 2));
        m.put("humidity", round(mean.humidity, 2));
        m.put("pressure", round(sumPres / n, 1));
        m.put("windSpeed", round(sumWind / n, 2));
        m.put("windBearing", Math.round(Math.toDegrees(Math.atan2(by, bx)) + 360) % 360);
        m.put("cloudCover", round(mean.cloudCover, 2));
        m.put("uvIndex", Math.round(uvMax));
        m.put("ozone", round(sumOzone / n, 1));
        return m;
    }

    /**
     * The model: a climate from latitude and season, a daily cycle from the sun's hour angle, and
     * passing weather from smooth noise over a half-degree grid and 12-hour steps.
     */
    static Conditions conditions(double lat, double lng, long t) {
        // Dark Sky serves forecasts that change as new data arrives; here every value is a fixed
        // function of latitude, longitude and time, so asking twice for the same point and moment
        // gives the same conditions, and points rounding to the same half-degree cell share the
        // same noise terms.
        Conditions c = new Conditions();
        double days = t / 86400.0;
        double dayOfYear = Instant.ofEpochSecond(t).atZone(ZoneId.of("UTC")).getDayOfYear() + (days - Math.floor(days));
        double solarHour = ((t / 3600.0 + lng / 15.0) % 24 + 24) % 24;

        c.cloudCover = clamp(0.45 + 0.6 * noise(1, lat, lng, t), 0, 1);
        double meanC = 27 - 0.0062 * lat * lat;
        double seasonC = -Math.cos(2 * Math.PI * (dayOfYear - 18) / 365.25) * Math.min(16, 0.28 * Math.abs(lat)) * Math.signum(lat);
        double diurnalC = (3 + 4 * (1 - c.cloudCover)) * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double temperatureC = meanC + seasonC + diurnalC + 4 * noise(0, lat, lng, t);
        c.temperatureF = temperatureC * 9 / 5 + 32;

        c.humidity = clamp(0.5 + 0.3 * c.cloudCover + 0.12 * Math.cos(2 * Math.PI * (solarHour - 5) / 24) + 0.1 * noise(2, lat, lng, t), 0.12, 1);
        double gamma = Math.log(c.humidity) + 17.62 * temperatureC / (243.12 + temperatureC);
        double dewC = 243.12 * gamma / (17.62 - gamma);
        c.dewPointF = dewC * 9 / 5 + 32;

        c.pressure = 1013 - 14 * noise(1, lat, lng, t) + 4 * noise(3, lat, lng, t);
        c.windSpeed = 2 + 12 * (0.5 + 0.5 * noise(4, lat, lng, t));
        c.windBearing = ((noise(5, lat, lng, t) + 1) * 360) % 360;
        c.ozone = 280 + 40 * Math.sin(Math.toRadians(Math.abs(lat))) + 15 * noise(6, lat, lng, t);

        c.precipProbability = clamp((c.cloudCover - 0.6) / 0.4, 0, 1);
        c.precipIntensity = c.precipProbability > 0.2 ? 0.25 * Math.pow(c.precipProbability - 0.2, 1.5) : 0;
        c.precipType = c.temperatureF <= 32 ? "snow" : c.temperatureF <= 36 ? "sleet" : "rain";

        double sinElevation = sinSunElevation(lat, lng, t);
        c.daylight = sinElevation > 0;
        c.uvIndex = c.daylight ? 12 * Math.pow(sinElevation, 1.4) * (1 - 0.55 * c.cloudCover) : 0;

        c.apparentF = apparentTemperature(c.temperatureF, c.humidity, c.windSpeed);
        return c;
    }

    /** Heat index above 80 °F, wind chill at or below 50 °F with wind, else the temperature. */
    static double apparentTemperature(double f, double humidity, double windMph) {
        double rh = humidity * 100;
        if (f >= 80 && rh >= 40) {
            return -42.379 + 2.04901523 * f + 10.14333127 * rh - 0.22475541 * f * rh - 0.00683783 * f * f
                    - 0.05481717 * rh * rh + 0.00122874 * f * f * rh + 0.00085282 * f * rh * rh - 0.00000199 * f * f * rh * rh;
        }
        if (f <= 50 && windMph > 3) {
            double v = Math.pow(windMph, 0.16);
            return 35.74 + 0.6215 * f - 35.75 * v + 0.4275 * f * v;
        }
        return f;
    }

    static String summary(Conditions c) {
        String kind = "snow".equals(c.precipType) ? "Snow" : "sleet".equals(c.precipType) ? "Sleet" : "Rain";
        if (c.precipIntensity >= 0.1) {
            return kind;
        }
        if (c.precipIntensity >= 0.02) {
            return "Light " + kind;
        }
        if (c.precipIntensity > 0) {
            return "Snow".equals(kind) ? "Flurries" : "Rain".equals(kind) ? "Drizzle" : "Light Sleet";
        }
        String sky = c.cloudCover >= 0.9 ? "Overcast" : c.cloudCover >= 0.7 ? "Mostly Cloudy" : c.cloudCover >= 0.35 ? "Partly Cloudy" : "Clear";
        if (c.dewPointF >= 65) {
            return "Clear".equals(sky) ? "Humid" : "Humid and " + sky;
        }
        return sky;
    }

    static String icon(Conditions c, boolean daylight) {
        if (c.precipIntensity > 0) {
            return c.precipType;
        }
        if (c.cloudCover >= 0.9) {
            return "cloudy";
        }
        if (c.cloudCover >= 0.35) {
            return daylight ? "partly-cloudy-day" : "partly-cloudy-night";
        }
        return daylight ? "clear-day" : "clear-night";
    }

    /** Smooth value noise in [-1, 1]: hashed knots every 12 hours on a half-degree grid. */
    static double noise(int channel, double lat, double lng, long t) {
        long latCell = Math.round(lat * 2);
        long lngCell = Math.round(lng * 2);
        double steps = t / 43200.0;
        long k = (long) Math.floor(steps);
        double f = steps - k;
        double s = f * f * (3 - 2 * f);
        return knot(channel, latCell, lngCell, k) * (1 - s) + knot(channel, latCell, lngCell, k + 1) * s;
    }

    private static double knot(int channel, long latCell, long lngCell, long k) {
        long h = channel * 0x9E3779B97F4A7C15L;
        h = mix(h ^ latCell);
        h = mix(h ^ lngCell);
        h = mix(h ^ k);
        return ((h >>> 11) * 0x1.0p-53) * 2 - 1;
    }

    private static long mix(long z) {
        z = (z + 0x9E3779B97F4A7C15L);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Sine of the sun's elevation at (lat, lng) at epoch second t (low-precision almanac). */
    static double sinSunElevation(double lat, double lng, long t) {
        double d = t / 86400.0 + 2440587.5 - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l));
        double dec = Math.asin(Math.sin(e) * Math.sin(l));
        double gmstDeg = (18.697374558 + 24.06570982441908 * d) * 15;
        double ha = Math.toRadians(gmstDeg + lng) - ra;
        double phi = Math.toRadians(lat);
        return Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(ha);
    }

    /**
     * Sunrise and sunset (epoch seconds) of a local date by the sunrise equation. Under midnight
     * sun both are half a day from solar noon; in polar night both are solar noon.
     */
    static long[] sunriseSunset(double lat, double lng, LocalDate date) {
        double n = date.toEpochDay() - 10957; // days from 2000-01-01 12:00 UTC to this date's noon
        double jStar = n - lng / 360.0;
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double center = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + center + 180 + 102.9372) % 360);
        double transit = 2451545.0 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double dec = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.44)));
        double phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(dec)) / (Math.cos(phi) * Math.cos(dec));
        double w = cosW >= 1 ? 0 : cosW <= -1 ? 180 : Math.toDegrees(Math.acos(cosW));
        return new long[]{julianToEpoch(transit - w / 360.0), julianToEpoch(transit + w / 360.0)};
    }

    private static long julianToEpoch(double jd) {
        return Math.round((jd - 2440587.5) * 86400);
    }

    /** Fraction of the lunation at epoch second t: 0 new moon, 0.5 full moon. */
    static double moonPhase(long t) {
        double synodic = 29.530588853;
        double sinceNewMoon = (t - 947182440L) / 86400.0; // new moon of 2000-01-06 18:14 UTC
        double phase = (sinceNewMoon / synodic) % 1;
        return phase < 0 ? phase + 1 : phase;
    }

    // ---- helpers ----

    static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    static double round(double v, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(v * scale) / scale;
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = uri.getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                params.put(key, value);
            }
        }
        return params;
    }

    private static String error(String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", message);
        return json(body);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            sb.append('"');
            for (char ch : ((String) value).toCharArray()) {
                switch (ch) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (ch < 0x20) {
                            sb.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
                        } else {
                            sb.append(ch);
                        }
                }
            }
            sb.append('"');
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                sb.append((long) d);
            } else {
                sb.append(java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString());
            }
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                writeJson(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else {
            writeJson(sb, String.valueOf(value));
        }
    }
}
