// Stand-in for the servers the app talks to, which can't be reached here: the video site (search,
// continuation pages, a channel's videos page, watch data, the streams it names and the videos'
// thumbnails) and the wallpaper API with its images. It answers from its own catalogue in
// stubs/data over HTTPS on 127.0.0.1:443, with the certificate that build/resources.sh makes, and
// over plain HTTP on 127.0.0.1:80, where the app asks for thumbnails; the app's JVM reaches it
// through the hosts file and trust store set in the pom.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Videos on one page of search results. */
    static final int SEARCH_PAGE_SIZE = 8;
    private static final Pattern VIDEO_ID = Pattern.compile("[A-Za-z0-9_-]{11}");
    private static final Pattern CHANNEL_PAGE = Pattern.compile("/user/([^/]+)/videos");
    private static final Pattern IMAGE = Pattern.compile("/wallpapers/([a-z]+)(_thumb)?\\.jpg");
    private static final Pattern THUMBNAIL = Pattern.compile("/vi/([A-Za-z0-9_-]{11})/0\\.jpg");
    /** itag, mime type and quality of each stream format that a video on demand has. */
    private static final String[][] FORMATS = {
            {"18", "video/mp4", "medium"}, {"17", "video/3gpp", "small"}, {"36", "video/3gpp", "small"}};

    static final class Video {
        String id, channel, title, published, views, length;
    }

    private static StandInServer instance;

    private final List<Video> videos = new ArrayList<>();
    private final Map<String, String> wallpaperColours = new HashMap<>();
    private final List<String> wallpaperIds = new ArrayList<>();

    private StandInServer() throws IOException {
        for (String[] row : readTable("videos.tsv")) {
            Video video = new Video();
            video.id = row[0];
            video.channel = row[1];
            video.title = row[2];
            video.published = row[3];
            video.views = row[4];
            video.length = row.length > 5 && !row[5].isEmpty() ? row[5] : null;
            videos.add(video);
        }
        for (String[] row : readTable("wallpapers.tsv")) {
            wallpaperIds.add(row[0]);
            wallpaperColours.put(row[0], row[1]);
        }
    }

    /** Starts the server once per JVM. A server that a run already started keeps the port. */
    public static synchronized StandInServer start() throws Exception {
        if (instance != null) {
            return instance;
        }
        StandInServer stand = new StandInServer();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream("target/stub/keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", stand::handle);
            server.start();
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            plain.setExecutor(server.getExecutor());
            plain.createContext("/", stand::handle);
            plain.start();
        } catch (BindException alreadyServing) {
            // An earlier Robolectric sandbox of this JVM started it.
        }
        instance = stand;
        return stand;
    }

    /** The wallpaper API's catalogue, in page order; a test may empty it and put it back. */
    public List<String> wallpaperIds() {
        return wallpaperIds;
    }

    /** The length of the video that a stream URL names, in milliseconds, or -1 for a live one. */
    public int durationMillis(String streamUrl) {
        // Lengths read as colon-separated numbers, so "1:02:03" gives 3723 s and 3723000 ms; a URL
        // without an id, an unknown id or a live video gives -1.
        Matcher matcher = Pattern.compile("[?&]id=([^&]+)").matcher(streamUrl);
        Video video = matcher.find() ? find(matcher.group(1)) : null;
        if (video == null || video.length == null) {
            return -1;
        }
        int seconds = 0;
        for (String part : video.length.split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds * 1000;
    }

    private static List<String[]> readTable(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/data", name), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                // The -1 limit keeps empty trailing fields, so a row that ends in a tab still has
                // its empty length column, which reads as a live video.
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private Video find(String id) {
        for (Video video : videos) {
            if (video.id.equals(id)) {
                return video;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            // Links are always built as https on the request's Host, even for requests that came
            // over plain HTTP on port 80.
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
            Matcher channel = CHANNEL_PAGE.matcher(path);
            Matcher image = IMAGE.matcher(path);
            Matcher thumbnail = THUMBNAIL.matcher(path);
            if (path.equals("/results")) {
                search(exchange, query);
            } else if (path.equals("/watch")) {
                watch(exchange, query, base);
            } else if (path.equals("/videoplayback")) {
                stream(exchange, query);
            } else if (channel.matches() && query.containsKey("pageNumber")) {
                wallpaperPage(exchange, query, base);
            } else if (channel.matches()) {
                channelPage(exchange, channel.group(1));
            } else if (image.matches() && wallpaperColours.containsKey(image.group(1))) {
                // Wallpapers are solid-colour JPEGs: 320x480 for a full image and 90x135 for a
                // _thumb one.
                int width = image.group(2) == null ? 320 : 90;
                sendImage(exchange, Color.decode(wallpaperColours.get(image.group(1))), width, width * 3 / 2);
            } else if (thumbnail.matches() && find(thumbnail.group(1)) != null) {
                // Each video's thumbnail is a plain image in a colour of its own.
                sendImage(exchange, new Color(thumbnail.group(1).hashCode() & 0xFFFFFF), 480, 360);
            } else {
                sendText(exchange, 404, "Not found: " + path);
            }
        } catch (JSONException e) {
            sendText(exchange, 500, "Server error: " + e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private void search(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String searchQuery = query.get("search_query");
        if (searchQuery == null || searchQuery.trim().isEmpty()) {
            sendText(exchange, 400, "search_query is required");
            return;
        }
        List<Video> matches = new ArrayList<>();
        for (Video video : videos) {
            // Only titles are searched, as a case-insensitive substring.
            if (video.title.toLowerCase(Locale.ROOT).contains(searchQuery.toLowerCase(Locale.ROOT))) {
                matches.add(video);
            }
        }
        String ctoken = query.get("ctoken");
        int offset = 0;
        if (ctoken != null) {
            // The continuation is just the query and an offset, Base64-encoded; one made for
            // another query, or one that is not two lines, gets a 400. With 20 matches, the first
            // page holds 0 to 7 and a token for offset 8, the next holds 8 to 15 and a token for
            // 16, and the last holds 16 to 19 and no token.
            String[] token = new String(Base64.getUrlDecoder().decode(ctoken), StandardCharsets.UTF_8).split("\n");
            if (token.length != 2 || !token[0].equals(searchQuery)) {
                sendText(exchange, 400, "Invalid continuation");
                return;
            }
            offset = Integer.parseInt(token[1]);
        }
        JSONArray contents = new JSONArray();
        int end = Math.min(offset + SEARCH_PAGE_SIZE, matches.size());
        for (int i = offset; i < end; i++) {
            // Only the first page gets a shelf, placed before its third video.
            if (ctoken == null && i == offset + 2) {
                contents.put(new JSONObject().put("shelfRenderer",
                        new JSONObject().put("title", text("Related to " + searchQuery))));
            }
            contents.put(new JSONObject().put("videoRenderer", renderer(matches.get(i))));
        }
        JSONObject section = new JSONObject().put("contents", contents);
        if (end < matches.size()) {
            String next = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString((searchQuery + "\n" + end).getBytes(StandardCharsets.UTF_8));
            section.put("continuations", new JSONArray().put(new JSONObject().put("nextContinuationData",
                    new JSONObject().put("continuation", next))));
        }
        JSONObject response;
        if (ctoken == null) {
            response = new JSONObject().put("contents", new JSONObject().put("twoColumnSearchResultsRenderer",
                    new JSONObject().put("primaryContents", new JSONObject().put("sectionListRenderer",
                            new JSONObject().put("contents", new JSONArray().put(
                                    new JSONObject().put("itemSectionRenderer", section)))))));
        } else {
            response = new JSONObject().put("continuationContents",
                    new JSONObject().put("itemSectionContinuation", section));
        }
        sendJson(exchange, pbj("search").put(new JSONObject().put("response", response)).toString());
    }

    private void channelPage(HttpExchange exchange, String channel) throws IOException, JSONException {
        // Without client name 1 and some client version, the videos page gets a 400.
        if (!"1".equals(exchange.getRequestHeaders().getFirst("x-youtube-client-name"))
                || exchange.getRequestHeaders().getFirst("x-youtube-client-version") == null) {
            sendText(exchange, 400, "Missing client headers");
            return;
        }
        JSONArray items = new JSONArray();
        for (Video video : videos) {
            if (video.channel.equals(channel)) {
                items.put(new JSONObject().put("gridVideoRenderer", renderer(video)));
            }
        }
        if (items.length() == 0) {
            sendText(exchange, 404, "This channel does not exist.");
            return;
        }
        JSONObject grid = new JSONObject().put("gridRenderer", new JSONObject().put("items", items));
        JSONObject videosTab = new JSONObject().put("tabRenderer", new JSONObject().put("title", "Videos")
                .put("content", new JSONObject().put("sectionListRenderer", new JSONObject().put("contents",
                        new JSONArray().put(new JSONObject().put("itemSectionRenderer",
                                new JSONObject().put("contents", new JSONArray().put(grid))))))));
        JSONArray tabs = new JSONArray().put(new JSONObject().put("tabRenderer",
                new JSONObject().put("title", "Home"))).put(videosTab);
        JSONObject response = new JSONObject().put("contents", new JSONObject()
                .put("twoColumnBrowseResultsRenderer", new JSONObject().put("tabs", tabs)));
        sendJson(exchange, pbj("browse").put(new JSONObject().put("response", response)).toString());
    }

    private void watch(HttpExchange exchange, Map<String, String> query, String base) throws IOException, JSONException {
        String id = query.get("v");
        if (id == null || !VIDEO_ID.matcher(id).matches()) {
            sendText(exchange, 400, "Invalid video id");
            return;
        }
        Video video = find(id);
        JSONObject playerResponse = new JSONObject();
        if (video == null) {
            playerResponse.put("playabilityStatus", new JSONObject().put("status", "ERROR").put("reason", "Video unavailable"));
        } else {
            playerResponse.put("videoDetails", new JSONObject().put("videoId", id).put("title", video.title));
            JSONObject streamingData = new JSONObject();
            // A live video gets a manifest link, but no handler here answers /live/ paths, so
            // fetching it gives a 404.
            if (video.length == null) {
                // A live video streams through a manifest, not through formats.
                streamingData.put("hlsManifestUrl", base + "/live/" + id + ".m3u8");
            } else {
                JSONArray formats = new JSONArray();
                for (String[] format : FORMATS) {
                    formats.put(new JSONObject().put("itag", Integer.parseInt(format[0])).put("mimeType", format[1])
                            .put("quality", format[2]).put("url", base + "/videoplayback?id=" + id + "&itag=" + format[0]));
                }
                streamingData.put("formats", formats);
            }
            playerResponse.put("streamingData", streamingData);
        }
        JSONObject player = new JSONObject().put("player", new JSONObject()
                .put("args", new JSONObject().put("player_response", playerResponse.toString())));
        sendJson(exchange, pbj("watch").put(new JSONObject().put("response", new JSONObject())).put(player).toString());
    }

    private void stream(HttpExchange exchange, Map<String, String> query) throws IOException {
        Video video = find(String.valueOf(query.get("id")));
        String[] format = null;
        for (String[] candidate : FORMATS) {
            if (candidate[0].equals(query.get("itag"))) {
                format = candidate;
            }
        }
        if (video == null || video.length == null || format == null) {
            sendText(exchange, 404, "No such stream");
            return;
        }
        // Bytes made for this video and format: a header line, then noise seeded by both.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body is not decodable media, unlike a real stream, so the player gets a length only
        // through durationMillis.
        body.write(("STAND-IN STREAM id=" + video.id + " itag=" + format[0] + "\n").getBytes(StandardCharsets.US_ASCII));
        byte[] noise = new byte[4096];
        new Random((video.id + format[0]).hashCode()).nextBytes(noise);
        body.write(noise);
        send(exchange, 200, format[1], body.toByteArray());
    }

    private void wallpaperPage(HttpExchange exchange, Map<String, String> query, String base) throws IOException, JSONException {
        int size, page;
        try {
            size = Integer.parseInt(query.get("pageSize"));
            page = Integer.parseInt(query.get("pageNumber"));
        } catch (NumberFormatException e) {
            sendText(exchange, 400, "pageSize and pageNumber must be numbers");
            return;
        }
        JSONObject content = new JSONObject();
        // Pages count from 1, so size 10 and page 2 list wallpapers 10 to 19; page 0 or below, or
        // a page past the end, lists none and answers valid "false" with no content.
        for (int i = Math.max(page - 1, 0) * size; page > 0 && i < Math.min(page * size, wallpaperIds.size()); i++) {
            String id = wallpaperIds.get(i);
            content.put(id, new JSONObject().put("dlink", base + "/wallpapers/" + id + ".jpg")
                    .put("url_screen", base + "/wallpapers/" + id + "_thumb.jpg"));
        }
        // valid is the string "true" or "false", not a JSON boolean.
        JSONObject answer = new JSONObject().put("valid", content.length() > 0 ? "true" : "false");
        if (content.length() > 0) {
            answer.put("content", content);
        }
        sendJson(exchange, answer.toString());
    }

    private static JSONObject renderer(Video video) throws JSONException {
        JSONObject renderer = new JSONObject().put("videoId", video.id).put("title", text(video.title))
                .put("publishedTimeText", text(video.published)).put("viewCountText", text(video.views));
        if (video.length != null) {
            renderer.put("lengthText", text(video.length));
        }
        return renderer;
    }

    private static JSONObject text(String value) throws JSONException {
        return new JSONObject().put("simpleText", value);
    }

    private static JSONArray pbj(String page) throws JSONException {
        return new JSONArray().put(new JSONObject().put("page", page));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                // A repeated name keeps its last value; a pair without '=' gets an empty value.
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static void sendImage(HttpExchange exchange, Color colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", body);
        send(exchange, 200, "image/jpeg", body.toByteArray());
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
