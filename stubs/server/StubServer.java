// Small replacement for the radio API server the app reads: answers its API calls from the JSON files
// in stubs/server/data, draws plain PNG images and sends endless ICY streams. Not the real service.
// Runs as its own process with the JDK's single-file launcher:
//   java -cp gson-2.8.9.jar stubs/server/StubServer.java [--data DIR] [--http PORT] [--https PORT]
//        [--keystore FILE] [--storepass PASS] [--settings FILE]
// Defaults: data/ beside this file, ports 80 and 443, target/stub-server.p12 / changeit. --settings
// names a JSON file whose keys override data/settings.json (e.g. settings-admob.json to switch ads on).
// For the host's checks, GET /stub/settings?use=FILE[&drop=KEY][&status=CODE] does the same at run time,
// less the key KEY; CODE makes every API call answer with that error status instead.

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * All state is static and shared by the HTTP and HTTPS handler threads; a /stub/settings call
 * replaces settings and apiStatus, which later requests then read.
 */
public class StubServer {
    /**
     * handle strips these prefixes, so what follows is an image name or a station id.
     */
    static final String UPLOAD = "/1/classic_rock/upload/", STREAM = "/1/classic_rock/stream/";
    /**
     * METAINT is both the icy-metaint value sent to clients and the size of each audio block; a
     * frame header repeats every FRAME bytes of the stream.
     */
    static final int METAINT = 8192, BLOCKS_PER_TITLE = 16, FRAME = 417; // silent 128 kbit/s MP3 frames
    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static JsonObject settings;
    static Path data;
    /**
     * 200 means normal answers; any other value makes every api call fail with that status.
     */
    static int apiStatus = 200;
    /**
     * Read once at start; only settings can be reloaded while running.
     */
    static JsonArray categories, stations, social;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Map<String, String> opt = new HashMap<>();
        // Options are taken in pairs, so a trailing option with no value is ignored and a repeated
        // option keeps its last value.
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        // The relative fallback is resolved against the working directory, so it only finds data/
        // when run from the project root.
        Path source = Paths.get(System.getProperty("jdk.launcher.sourcefile", "stubs/server/StubServer.java"));
        data = Paths.get(opt.getOrDefault("--data", source.toAbsolutePath().getParent().resolve("data").toString()));
        useSettings(opt.get("--settings"));
        categories = read(data.resolve("categories.json")).getAsJsonArray();
        stations = read(data.resolve("stations.json")).getAsJsonArray();
        social = read(data.resolve("social.json")).getAsJsonArray();

        // Both servers bind to the loopback address, so only the same machine can connect.
        InetAddress host = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(host, Integer.parseInt(opt.getOrDefault("--http", "80"))), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(host, Integer.parseInt(opt.getOrDefault("--https", "443"))), 0);
        // The one password unlocks both the PKCS12 store and its key.
        char[] pass = opt.getOrDefault("--storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(opt.getOrDefault("--keystore", "target/stub-server.p12")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the JDK defaults, and no client certificate
        // is asked for.
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool()); // streams hold their thread until the client leaves
            s.start();
        }
        System.out.println("stub server ready");
    }

    /**
     * settings.json is reread on every call, so an earlier overlay or dropped key never carries
     * over to the next one.
     */
    static void useSettings(String overlay) throws IOException {
        settings = read(data.resolve("settings.json")).getAsJsonObject();
        if (overlay != null && !overlay.isEmpty()) {
            Path p = Paths.get(overlay);
            // Keys are merged at top level only: an overlay key replaces the whole value, nested
            // objects included. The path is tried as given, then under data.
            read(Files.exists(p) ? p : data.resolve(p)).getAsJsonObject().entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
        }
    }

    static JsonElement read(Path p) throws IOException {
        try (Reader r = Files.newBufferedReader(p, UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    /**
     * Every element must be an object, or getAsJsonObject throws.
     */
    static Stream<JsonObject> all(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    /**
     * A missing key throws a NullPointerException; a number comes back as its text, so 5 gives
     * "5".
     */
    static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /**
     * The category/ test must come before the plain UPLOAD test, since category paths also start
     * with UPLOAD; the 9 is the length of "category/".
     */
    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/1/classic_rock/services/api.php") || path.equals("/services/api.php")) api(ex);
            else if (path.startsWith(UPLOAD + "category/")) image(ex, categories, "category_image", path.substring(UPLOAD.length() + 9));
            else if (path.startsWith(UPLOAD)) image(ex, stations, "radio_image", path.substring(UPLOAD.length()));
            else if (path.startsWith(STREAM)) stream(ex, path.substring(STREAM.length()));
            else if (path.equals("/stub/settings")) {
                Map<String, String> q = query(ex);
                // With no use parameter only settings.json is loaded, so this call also resets any
                // earlier overlay.
                useSettings(q.get("use"));
                if (q.containsKey("drop")) settings.remove(q.get("drop"));
                // A missing status puts the API back to normal answers.
                apiStatus = Integer.parseInt(q.getOrDefault("status", "200"));
                send(ex, 200, "text/plain", "ok".getBytes(UTF_8));
            }
            else notFound(ex);
        } finally {
            // Closing in finally ends the exchange even when a handler throws; for a stream it
            // runs only once the client has left.
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of 0 would make HttpServer send a chunked body; every caller here passes a
        // non-empty body.
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    /**
     * A part with no '=' maps to an empty value, a repeated key keeps its last value, and
     * URLDecoder turns '+' into a space.
     */
    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int i = part.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    /**
     * Only the presence of a key matters, and the first match in this order wins:
     * ?search=x&get_settings=1 returns the settings.
     */
    static void api(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        JsonElement out;
        if (apiStatus != 200) {
            send(ex, apiStatus, "text/plain", "unavailable".getBytes(UTF_8));
            return;
        } else if (q.containsKey("get_settings")) out = settings;
        else if (q.containsKey("get_privacy_policy")) {
            JsonObject o = new JsonObject();
            o.add("privacy_policy", settings.get("privacy_policy"));
            out = o;
        } else if (q.containsKey("get_category_index")) out = categoryList(c -> true);
        else if (q.containsKey("category_id")) out = stationList(s -> str(s, "cid").equals(q.get("category_id")), false);
        else if (q.containsKey("get_social")) out = social;
        else if (q.containsKey("get_recent_radio")) out = mra(stationList(s -> true, true));
        else if (q.containsKey("get_featured_radio")) out = mra(stationList(s -> s.get("featured").getAsBoolean(), false));
        else if (q.containsKey("get_featured_category")) out = mra(categoryList(c -> c.get("featured").getAsBoolean()));
        else if (q.containsKey("search")) {
            String key = q.get("search").toLowerCase(Locale.ROOT);
            // Case-insensitive substring match; an empty search matches every station.
            out = mra(stationList(s -> str(s, "radio_name").toLowerCase(Locale.ROOT).contains(key), false));
        } else {
            notFound(ex);
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(UTF_8));
    }

    static JsonObject mra(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("MRA", list);
        return o;
    }

    // Stations in the app's keys, with category_name joined from the station's category.
    static JsonArray stationList(Predicate<JsonObject> keep, boolean newestFirst) {
        Stream<JsonObject> s = all(stations).filter(keep);
        // sorted is stable here, so stations with equal added values keep their file order.
        if (newestFirst) s = s.sorted(Comparator.comparing((JsonObject o) -> str(o, "added")).reversed());
        JsonArray out = new JsonArray();
        s.forEach(st -> {
            JsonObject o = new JsonObject();
            o.addProperty("radio_id", str(st, "radio_id"));
            o.addProperty("radio_name", str(st, "radio_name"));
            o.addProperty("radio_image", str(st, "radio_image"));
            // Every station plays from this server's own stream path for its id, whatever the data
            // file lists.
            o.addProperty("radio_url", "http://radio.example" + STREAM + str(st, "radio_id"));
            // A station whose cid matches no category gets an empty category_name.
            o.addProperty("category_name", all(categories).filter(c -> str(c, "cid").equals(str(st, "cid")))
                    .map(c -> str(c, "category_name")).findFirst().orElse(""));
            if (st.has("duration")) o.addProperty("duration", str(st, "duration"));
            out.add(o);
        });
        return out;
    }

    // Categories in the app's keys, radio_count counted from the stations.
    static JsonArray categoryList(Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        all(categories).filter(keep).forEach(c -> {
            JsonObject o = new JsonObject();
            for (String key : new String[]{"cid", "category_name", "category_image"}) o.addProperty(key, str(c, key));
            // A category with no stations gets "0"; the count is sent as a string.
            o.addProperty("radio_count", String.valueOf(all(stations).filter(s -> str(s, "cid").equals(str(c, "cid"))).count()));
            out.add(o);
        });
        return out;
    }

    // A 64x64 PNG in one colour taken from the file name, for names the data uses.
    static void image(HttpExchange ex, JsonArray items, String key, String name) throws IOException {
        // Only names found in the data get an image; any other name is a 404.
        if (all(items).noneMatch(o -> str(o, key).equals(name))) {
            notFound(ex);
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // floorMod keeps the hue in 0..359 for negative hash codes, so the same name always gets
        // the same colour.
        g.setColor(Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // Endless audio/mpeg of silent frames; with "Icy-MetaData: 1" a StreamTitle block follows every
    // METAINT bytes, moving to the station's next title every BLOCKS_PER_TITLE blocks.
    static void stream(HttpExchange ex, String id) throws IOException {
        JsonObject st = all(stations).filter(s -> str(s, "radio_id").equals(id)).findFirst().orElse(null);
        if (st == null) {
            notFound(ex);
            return;
        }
        // Metadata is sent only when the header is exactly "1".
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) {
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
            ex.getResponseHeaders().set("icy-name", str(st, "radio_name"));
        }
        // Length 0 makes HttpServer use chunked transfer encoding, since the body never ends.
        ex.sendResponseHeaders(200, 0);
        // With ICY on, an empty titles array makes the modulo below throw ArithmeticException.
        JsonArray titles = st.getAsJsonArray("titles");
        OutputStream out = ex.getResponseBody();
        byte[] audio = new byte[METAINT];
        try {
            for (long block = 0; ; block++) {
                for (int i = 0; i < METAINT; i++) {
                    // The position counts from the start of the stream, so frames run on across
                    // blocks: block 1 begins at 8192 % 417 = 269 bytes into a frame.
                    int pos = (int) ((block * METAINT + i) % FRAME);
                    audio[i] = (byte) (pos == 0 ? 0xFF : pos == 1 ? 0xFB : pos == 2 ? 0x90 : 0); // MPEG-1 layer III header
                }
                out.write(audio);
                if (icy) {
                    // Each title lasts 16 blocks: blocks 0 to 15 use title 0, 16 to 31 title 1,
                    // and with three titles block 48 returns to title 0.
                    byte[] text = ("StreamTitle='" + titles.get((int) (block / BLOCKS_PER_TITLE % titles.size())).getAsString() + "';").getBytes(UTF_8);
                    // The text is zero-padded to a multiple of 16 and the first byte counts
                    // 16-byte units: a 30-byte text gives a count of 2 and 33 bytes in all.
                    byte[] meta = new byte[1 + (text.length + 15) / 16 * 16];
                    meta[0] = (byte) ((text.length + 15) / 16);
                    System.arraycopy(text, 0, meta, 1, text.length);
                    out.write(meta);
                }
                out.flush();
                Thread.sleep(50); // about 160 KB/s
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }
}
