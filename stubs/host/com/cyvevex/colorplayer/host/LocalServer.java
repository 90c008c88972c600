/*
 * Answers from the fixed catalogue instead of live services, so results never change between runs.
 * Any host or path it does not know gets a 404.
 */
package com.cyvevex.colorplayer.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Host replacement, used only by the start and the tests: one local HTTP server on 127.0.0.1 in
 * place of the servers the app talks to. start() points the JVM's http proxy settings at it, so
 * the app's own http:// URLs reach it. It answers
 * - the online-music API (api.soundcloud.com): /tracks (top list by genre, or search by q in
 *   title or user name), /tracks/&lt;id&gt;/streams (the stream link) and /tracks/&lt;id&gt;/stream (a
 *   generated WAV tone as long as the track), from the catalogue stubs/host/catalogue.json;
 * - the search suggestions (suggestqueries.google.com/complete/search): catalogue titles and user
 *   names that contain the query, as XML;
 * - the theme images (media.example, themes.example): a small solid PNG, its colour from the name.
 */
public final class LocalServer {
    private static final String API_HOST = "api.soundcloud.com";
    private static final Pattern STREAMS = Pattern.compile("/tracks/(\\d+)/streams");
    private static final Pattern STREAM = Pattern.compile("/tracks/(\\d+)/stream");

    private static HttpServer server;
    private static ExecutorService executor;
    private static JsonArray catalogue;

    private LocalServer() {
    }

    /** Starts the server (once), reads the catalogue and sets http.proxyHost/Port; returns the port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            File file = new File(System.getProperty("user.dir"), "stubs/host/catalogue.json");
            Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
            try {
                catalogue = new Gson().fromJson(reader, JsonArray.class);
            } finally {
                reader.close();
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LocalServer::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "LocalServer");
                thread.setDaemon(true);
                return thread;
            });
            server.setExecutor(executor);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.clearProperty("http.nonProxyHosts");
        return port;
    }

    /** Stops the server and clears the proxy settings. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            if (host.equals(API_HOST)) {
                answerApi(exchange, path, query);
            } else if (host.equals("suggestqueries.google.com") && path.equals("/complete/search")) {
                send(exchange, 200, "text/xml; charset=UTF-8",
                        suggestions(query.get("q")).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("media.example") || host.equals("themes.example")) {
                // Any image path gives a solid 64x64 PNG whose colour depends only on the last
                // path segment, so no real theme image is ever returned.
                send(exchange, 200, "image/png", image(path.substring(path.lastIndexOf('/') + 1)));
            } else {
                notFound(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void answerApi(HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        Matcher streams = STREAMS.matcher(path);
        Matcher stream = STREAM.matcher(path);
        if (path.equals("/tracks")) {
            List<JsonElement> found = new ArrayList<JsonElement>();
            String q = query.get("q");
            String genres = query.get("genres");
            // Parameters other than q, genres, offset and limit are ignored, so a request with no
            // client id still gets tracks, unlike the public API, which needs a client id.
            for (JsonElement element : catalogue) {
                JsonObject track = element.getAsJsonObject();
                if (q != null) {
                    String needle = q.toLowerCase(Locale.ROOT);
                    if (text(track, "title").contains(needle) || text(user(track), "username").contains(needle)) {
                        found.add(track);
                    }
                } else if (genres == null || genres.isEmpty() || genres.equals("all-music")
                        || ("," + genres.toLowerCase(Locale.ROOT) + ",").contains("," + text(track, "genre") + ",")) {
                    found.add(track);
                }
            }
            int offset = Math.min(intParam(query, "offset", 0), found.size());
            int limit = intParam(query, "limit", 50);
            JsonArray page = new JsonArray();
            for (JsonElement track : found.subList(offset, Math.min(found.size(), offset + limit))) {
                page.add(track);
            }
            send(exchange, 200, "application/json; charset=UTF-8", page.toString().getBytes(StandardCharsets.UTF_8));
        } else if (streams.matches() && findTrack(streams.group(1)) >= 0) {
            JsonObject link = new JsonObject();
            // The link is named as an MP3 URL, but what it serves is a generated WAV tone as long
            // as the track, not the recording the public API streams.
            link.addProperty("http_mp3_128_url", "http://" + API_HOST + "/tracks/" + streams.group(1) + "/stream");
            send(exchange, 200, "application/json; charset=UTF-8", link.toString().getBytes(StandardCharsets.UTF_8));
        } else if (stream.matches() && findTrack(stream.group(1)) >= 0) {
            int index = findTrack(stream.group(1));
            long duration = catalogue.get(index).getAsJsonObject().get("duration").getAsLong();
            send(exchange, 200, "audio/wav", WavFiles.tone(duration, 330 + 55 * index));
        } else {
            notFound(exchange);
        }
    }

    /** Titles and user names containing q, those starting with it first, as suggestion XML. */
    private static String suggestions(String q) {
        LinkedHashSet<String> starting = new LinkedHashSet<String>();
        LinkedHashSet<String> containing = new LinkedHashSet<String>();
        if (q != null && !q.trim().isEmpty()) {
            String needle = q.trim().toLowerCase(Locale.ROOT);
            for (JsonElement element : catalogue) {
                JsonObject track = element.getAsJsonObject();
                for (JsonElement name : new JsonElement[] {track.get("title"), user(track).get("username")}) {
                    String candidate = name.getAsString();
                    String lower = candidate.toLowerCase(Locale.ROOT);
                    if (lower.startsWith(needle)) {
                        starting.add(candidate);
                    } else if (lower.contains(needle)) {
                        containing.add(candidate);
                    }
                }
            }
        }
        starting.addAll(containing);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        for (String suggestion : starting) {
            xml.append("<CompleteSuggestion><suggestion data=\"")
                    .append(suggestion.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"))
                    .append("\"/></CompleteSuggestion>");
        }
        return xml.append("</toplevel>").toString();
    }

    /** A 64x64 PNG of one colour, picked from the name. */
    private static byte[] image(String name) throws IOException {
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.75f);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static int findTrack(String id) {
        for (int i = 0; i < catalogue.size(); i++) {
            if (catalogue.get(i).getAsJsonObject().get("id").getAsString().equals(id)) return i;
        }
        return -1;
    }

    private static JsonObject user(JsonObject track) {
        return track.getAsJsonObject("user");
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().toLowerCase(Locale.ROOT);
    }

    private static int intParam(Map<String, String> query, String key, int fallback) {
        try {
            return Integer.parseInt(query.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
