// Stand-in for the servers the app calls over HTTP: the Google Maps Distance Matrix and Directions
// web APIs and the notification server, as one local HTTP server computing from the request.
package standin;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Routes by the end of the path: ".../distancematrix/json" and ".../directions/json" answer as the
 * Google Maps web APIs would (great-circle distances, straight-line routes); ".../send" (POST form
 * token, title, body, requestId, clientId) queues a data message for the token with
 * FirebaseMessaging.send.
 */
public final class LocalServer {
    private static final double EARTH_RADIUS_M = 6371008.8;
    /** Durations assume this driving speed: 50 km/h. */
    private static final double SPEED_M_PER_S = 50 / 3.6;

    private static String baseUrl;

    private LocalServer() {
    }

    /** Starts the server once (later calls give the same address); returns "http://127.0.0.1:PORT/". */
    public static synchronized String start() {
        if (baseUrl != null) {
            return baseUrl;
        }
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("local server cannot start", e);
        }
        server.createContext("/", new Router());
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "local-server");
                thread.setDaemon(true);
                return thread;
            }
        }));
        // The server's dispatcher thread takes the daemon flag of the thread that starts it, so a
        // daemon thread starts it and the server never keeps the process alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    private static final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                // No API key is read here, while the Google web APIs refuse a request without a
                // valid key with status REQUEST_DENIED.
                if (path.endsWith("/distancematrix/json")) {
                    answer(exchange, 200, distanceMatrix(params(exchange.getRequestURI().getRawQuery())));
                } else if (path.endsWith("/directions/json")) {
                    answer(exchange, 200, directions(params(exchange.getRequestURI().getRawQuery())));
                } else if (path.endsWith("/send")) {
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        answer(exchange, 405, error("POST only"));
                    } else {
                        answer(exchange, 200, send(params(readBody(exchange.getRequestBody()))));
                    }
                } else {
                    answer(exchange, 404, error("no such path: " + path));
                }
            } catch (IllegalArgumentException e) {
                // Bad requests get HTTP 400 here, while the Google web APIs report INVALID_REQUEST
                // in the JSON status of an HTTP 200 reply.
                answer(exchange, 400, error(e.getMessage()));
            } finally {
                exchange.close();
            }
        }
    }

    // ---- Distance Matrix: one row per origin, one element per destination ----

    private static Map<String, Object> distanceMatrix(Map<String, List<String>> params) {
        List<double[]> origins = points(params, "origins");
        List<double[]> destinations = points(params, "destinations");
        // Origins and destinations have no cap here, while the Distance Matrix API limits each to
        // 25 and rejects more with MAX_DIMENSIONS_EXCEEDED.
        if (origins.isEmpty() || destinations.isEmpty()) {
            throw new IllegalArgumentException("origins and destinations are required");
        }
        List<Object> rows = new ArrayList<>();
        for (double[] origin : origins) {
            List<Object> elements = new ArrayList<>();
            for (double[] destination : destinations) {
                double metres = greatCircleMetres(origin, destination);
                Map<String, Object> element = new LinkedHashMap<>();
                element.put("distance", distance(metres));
                element.put("duration", duration(metres));
                element.put("status", "OK");
                elements.add(element);
            }
            rows.add(Collections.singletonMap("elements", elements));
        }
        // The body lacks the origin_addresses and destination_addresses arrays that a real
        // Distance Matrix reply carries beside rows.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("rows", rows);
        body.put("status", "OK");
        return body;
    }

    // ---- Directions: one leg per segment origin -> waypoints... -> destination ----

    private static Map<String, Object> directions(Map<String, List<String>> params) {
        List<double[]> origin = points(params, "origin");
        List<double[]> destination = points(params, "destination");
        if (origin.size() != 1 || destination.size() != 1) {
            throw new IllegalArgumentException("one origin and one destination are required");
        }
        List<double[]> stops = new ArrayList<>(origin);
        // Waypoints must be plain coordinates here, so the real API's optimize:true or via:
        // prefixes are rejected as not lat,lng.
        stops.addAll(points(params, "waypoints"));
        stops.addAll(destination);
        List<Object> legs = new ArrayList<>();
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] start = stops.get(i);
            double[] end = stops.get(i + 1);
            double metres = greatCircleMetres(start, end);
            List<double[]> line = new ArrayList<>();
            line.add(start);
            line.add(end);

            // Each leg has one straight step with no html_instructions or travel_mode, fields that
            // a real Directions step has.
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("distance", distance(metres));
            step.put("duration", duration(metres));
            step.put("start_location", location(start));
            step.put("end_location", location(end));
            step.put("polyline", Collections.singletonMap("points", encodePolyline(line)));

            Map<String, Object> leg = new LinkedHashMap<>();
            leg.put("distance", distance(metres));
            leg.put("duration", duration(metres));
            // These addresses are the raw coordinates, while the real API gives formatted street
            // addresses.
            leg.put("start_address", start[0] + "," + start[1]);
            leg.put("end_address", end[0] + "," + end[1]);
            leg.put("start_location", location(start));
            leg.put("end_location", location(end));
            leg.put("steps", Collections.singletonList(step));
            legs.add(leg);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        // A route carries only its legs here, without the overview_polyline, bounds or summary of
        // a real Directions route.
        body.put("routes", Collections.singletonList(Collections.singletonMap("legs", legs)));
        body.put("status", "OK");
        return body;
    }

    // ---- Notification server ----

    private static Map<String, Object> send(Map<String, List<String>> form) {
        String token = first(form, "token");
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("token is required");
        }
        Map<String, String> data = new HashMap<>();
        for (String field : new String[] {"title", "body", "requestId", "clientId"}) {
            String value = first(form, field);
            if (value != null) {
                data.put(field, value);
            }
        }
        FirebaseMessaging.send(token, data);
        return Collections.<String, Object>singletonMap("status", "OK");
    }

    // ---- Computation ----

    private static double greatCircleMetres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** {text, value}: "850 m" below 1 km, else "12.3 km"; value in metres. */
    private static Map<String, Object> distance(double metres) {
        long rounded = Math.round(metres);
        String text = rounded < 1000
                ? rounded + " m"
                : String.format(Locale.US, "%.1f km", metres / 1000);
        Map<String, Object> distance = new LinkedHashMap<>();
        distance.put("text", text);
        distance.put("value", rounded);
        return distance;
    }

    /** {text, value}: the time at SPEED_M_PER_S, "7 min" or "1 h 5 min"; value in seconds. */
    private static Map<String, Object> duration(double metres) {
        long seconds = Math.round(metres / SPEED_M_PER_S);
        long minutes = seconds == 0 ? 0 : Math.max(1, Math.round(seconds / 60.0));
        // The real APIs spell the units out, as in "7 mins" or "1 hour 5 mins", so code that reads
        // this text sees other words here.
        String text = minutes < 60
                ? minutes + " min"
                : (minutes / 60) + " h " + (minutes % 60) + " min";
        Map<String, Object> duration = new LinkedHashMap<>();
        duration.put("text", text);
        duration.put("value", seconds);
        return duration;
    }

    private static Map<String, Object> location(double[] point) {
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", point[0]);
        location.put("lng", point[1]);
        return location;
    }

    /** Google's encoded polyline: deltas of the coordinates times 1e5, five bits a character. */
    private static String encodePolyline(List<double[]> points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, encoded);
            encodeValue(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long value, StringBuilder encoded) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            encoded.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        encoded.append((char) (v + 63));
    }

    // ---- Request parsing ----

    /** Every value of a parameter, each split on '|', read as "lat,lng". */
    private static List<double[]> points(Map<String, List<String>> params, String name) {
        List<double[]> points = new ArrayList<>();
        List<String> values = params.get(name);
        if (values == null) {
            return points;
        }
        for (String value : values) {
            for (String part : value.split("\\|")) {
                // Only lat,lng text is accepted here, while the real APIs also take addresses and
                // place IDs and geocode them, so anything else gets a 400 from this stub.
                String[] latLng = part.trim().split(",");
                if (latLng.length != 2) {
                    throw new IllegalArgumentException(name + " is not lat,lng: " + part);
                }
                try {
                    points.add(new double[] {Double.parseDouble(latLng[0].trim()),
                            Double.parseDouble(latLng[1].trim())});
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException(name + " is not lat,lng: " + part);
                }
            }
        }
        return points;
    }

    private static Map<String, List<String>> params(String encoded) {
        Map<String, List<String>> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = params.get(name);
            if (values == null) {
                values = new ArrayList<>();
                params.put(name, values);
            }
            values.add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), "UTF-8");
    }

    // ---- Answers ----

    private static Map<String, Object> error(String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "INVALID_REQUEST");
        body.put("error_message", message);
        return body;
    }

    private static void answer(HttpExchange exchange, int code, Map<String, Object> body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
