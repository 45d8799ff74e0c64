package weatherserver;

import clean.CryptoKeys;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the weather API server (the real one cannot be had). A JDK HTTP server on
 * 127.0.0.1 serving /api/v3/weatherv2/get_data and /api/v3/cityv2/search as the app's parsers read
 * them. It decodes q the way clean.CryptoUtils encodes it (Base64, then AES/ECB under the MD5 of
 * CryptoKeys.getKey()), answers from the city table below, with weather and a week's forecast built
 * for today, and answers the parsers' error statuses for what it cannot serve: "6" for an unknown
 * city id, "8" for a request with neither city nor location, status "2" for an empty search, and
 * HTTP 400 for a q it cannot decode.
 */
public class WeatherServer {
    public static final int DEFAULT_PORT = 8787;

    /**
     * id, name, state, country, country code, latitude, longitude, UTC offset, mean temperature
     * in Celsius, condition codes of today and the six days after it, town.
     */
    static final String[][] CITIES = {
            {"101", "London", "England", "United Kingdom", "GB", "51.5074", "-0.1278", "+00:00", "12", "26,11,30,12,32,26,28", "Westminster"},
            {"102", "New York", "New York", "United States", "US", "40.7128", "-74.0060", "-05:00", "14", "32,30,4,11,34,26,32", "Manhattan"},
            {"103", "Sao Paulo", "Sao Paulo", "Brazil", "BR", "-23.5505", "-46.6333", "-03:00", "23", "30,4,4,11,30,32,34", "Se"},
            {"104", "Tokyo", "Tokyo", "Japan", "JP", "35.6762", "139.6503", "+09:00", "17", "28,12,11,30,32,32,26", "Chiyoda"},
            {"105", "Cape Town", "Western Cape", "South Africa", "ZA", "-33.9249", "18.4241", "+02:00", "18", "34,32,24,30,11,28,32", "City Bowl"},
            {"106", "Perth", "Western Australia", "Australia", "AU", "-31.9523", "115.8613", "+08:00", "20", "32,32,34,30,26,11,32", "Northbridge"},
            {"107", "Mumbai", "Maharashtra", "India", "IN", "19.0760", "72.8777", "+05:30", "29", "11,12,4,11,30,28,34", "Colaba"},
            {"108", "Lima", "Lima", "Peru", "PE", "-12.0464", "-77.0428", "-05:00", "19", "26,28,20,26,30,34,28", "Miraflores"},
    };

    /** The city (by id) whose answer carries a weather warning. */
    static final String WARNED_CITY = "107";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("weather server stand-in on http://127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v3/weatherv2/get_data", exchange -> serve(exchange, true));
        server.createContext("/api/v3/cityv2/search", exchange -> serve(exchange, false));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "weather-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, boolean weather) throws IOException {
        Map<String, String> params;
        try {
            params = decodeQuery(exchange.getRequestURI().getRawQuery());
        } catch (Exception e) {
            send(exchange, 400, "{\"error\":\"bad q\"}");
            return;
        }
        send(exchange, 200, weather ? weather(params) : search(params.get("name")));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(bytes);
            }
            bytes = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The parameters of q: URL-decoded, Base64-decoded, decrypted, then split at '&' and '='.
     */
    static Map<String, String> decodeQuery(String rawQuery) throws Exception {
        String q = null;
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("q=")) {
                q = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        byte[] key = MessageDigest.getInstance("MD5").digest(CryptoKeys.getKey().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        String plain = new String(cipher.doFinal(Base64.getDecoder().decode(q)), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    static String[] findCity(String id) {
        for (String[] city : CITIES) {
            if (city[0].equals(id)) {
                return city;
            }
        }
        return null;
    }

    /**
     * The city with the least great-circle distance to the point.
     */
    static String[] nearestCity(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] city : CITIES) {
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(city[5]));
            double dLon = Math.toRadians(Double.parseDouble(city[6]) - lon);
            double distance = Math.acos(Math.max(-1, Math.min(1,
                    Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLon))));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    static String weather(Map<String, String> params) {
        String id = params.get("cityId");
        String[] city;
        if (id != null && !id.isEmpty()) {
            city = findCity(id);
            if (city == null) {
                return error("6", "unknown city " + id);
            }
        } else if (params.containsKey("lat") && params.containsKey("lon")) {
            // Any point, however far from every row, is answered with the nearest of the eight
            // table cities, so the reply can name a city far from the caller.
            city = nearestCity(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")));
        } else {
            return error("8", "no city and no location");
        }
        return "{\"data\":{\"status\":\"1\",\"msg\":\"ok\",\"result\":" + result(city) + "}}";
    }

    private static String error(String status, String msg) {
        return "{\"data\":{\"status\":\"" + status + "\",\"msg\":" + quote(msg) + ",\"result\":{}}}";
    }

    /**
     * Weather for today: the device-zone clock for dates, the city's own clock for its hours.
     * pubdate is an hour after currentTime, which the app reads as a 60-minute update interval.
     */
    static String result(String[] city) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDate today = now.toLocalDate();
        ZonedDateTime cityNow = ZonedDateTime.now(ZoneOffset.of(city[7]));
        int mean = Integer.parseInt(city[8]);
        String[] codes = city[9].split(",");
        int seed = today.getDayOfYear();
        StringBuilder forecast = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            int shift = (seed + i) % 5 - 2;
            forecast.append(i == 0 ? "" : ",").append("{\"code\":").append(codes[i])
                    .append(",\"nightcode\":").append(codes[i])
                    .append(",\"date\":\"").append(TIME.format(today.plusDays(i).atStartOfDay()))
                    .append("\",\"max\":").append(mean + 4 + shift).append(",\"min\":").append(mean - 4 + shift)
                    .append(",\"wspd\":").append(10 + i).append(",\"direction\":").append(45 * i).append("}");
        }
        StringBuilder hours = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            int hour = (cityNow.getHour() + i) % 24;
            boolean day = hour >= 6 && hour < 19;
            String code = codes[cityNow.getHour() + i < 24 ? 0 : 1];
            hours.append(i == 0 ? "" : ",").append("{\"hour\":").append(hour).append(",\"code\":").append(code)
                    .append(",\"temp\":").append(mean + (day ? 2 : -2)).append(",\"prec\":")
                    .append(Integer.parseInt(code) <= 12 ? 60 : 0).append(",\"wspd\":12,\"direction\":90}");
        }
        boolean day = cityNow.getHour() >= 6 && cityNow.getHour() < 19;
        // The warning here is fixed text and hours, given to city 107 alone on every request
        // whatever its conditions, unlike a real service, whose warnings follow actual weather.
        String warn = city[0].equals(WARNED_CITY)
                ? ",\"warn\":{\"code\":1011,\"title\":\"Heavy rain warning\",\"desc\":\"Heavy rain expected this afternoon\",\"startHour\":14,\"endHour\":20}"
                : "";
        return "{\"cityId\":" + quote(city[0]) + ",\"city\":" + quote(city[1]) + ",\"state\":" + quote(city[2])
                + ",\"town\":" + quote(city[10]) + ",\"country\":" + quote(city[3]) + ",\"cncode\":" + quote(city[4])
                + ",\"utc\":" + quote(city[7]) + ",\"pubdate\":" + quote(TIME.format(now.plusHours(1)))
                + ",\"currentTime\":" + quote(TIME.format(now)) + ",\"showSource\":0"
                + ",\"weather\":{\"units\":{\"temperature\":\"c\",\"distance\":\"km\",\"speed\":\"kph\",\"pressure\":\"mb\"}"
                + ",\"wind\":{\"direction\":90,\"speed\":12},\"code\":" + codes[0]
                + ",\"temp\":" + (mean + (day ? 2 : -2)) + ",\"feels_like\":" + (mean + (day ? 1 : -3))
                + ",\"date\":" + quote(TIME.format(now)) + ",\"max\":" + (mean + 4) + ",\"min\":" + (mean - 4)
                + ",\"uv_desc\":\"Moderate\",\"uv_index\":4"
                + ",\"forecast\":[" + forecast + "]"
                + ",\"atmosphere\":{\"humidity\":" + (40 + mean) + ",\"rising\":0,\"visibility\":10.0}"
                + ",\"astronomy\":{\"sunrise\":" + quote(TIME.format(today.atTime(6, 10)))
                + ",\"sunset\":" + quote(TIME.format(today.atTime(18, 50))) + "}"
                + ",\"hour24_wth\":[" + hours + "]" + warn + "}}";
    }

    /**
     * Cities whose name contains the text, ignoring case; status "2" for an empty text.
     */
    static String search(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "{\"data\":{\"status\":\"2\",\"msg\":\"empty name\"}}";
        }
        String key = name.trim().toLowerCase(Locale.ROOT);
        StringBuilder places = new StringBuilder();
        int count = 0;
        for (String[] city : CITIES) {
            if (city[1].toLowerCase(Locale.ROOT).contains(key)) {
                places.append(count++ == 0 ? "" : ",").append("{\"placeType\":\"7\",\"cityId\":").append(quote(city[0]))
                        .append(",\"name\":").append(quote(city[1])).append(",\"state\":").append(quote(city[2]))
                        .append(",\"town\":").append(quote(city[10])).append(",\"country\":").append(quote(city[3])).append(",\"code\":").append(quote(city[4]))
                        .append(",\"lat\":").append(quote(city[5])).append(",\"lon\":").append(quote(city[6])).append("}");
            }
        }
        return "{\"data\":{\"status\":\"1\",\"result\":{\"count\":" + count + ",\"place\":[" + places + "]}}}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
