package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the translation service, which can't be had here. It runs on this machine's loopback
 * address only and answers the endpoints that the app and the translation kit call, in the shapes
 * their clients parse, computed from each request. It does not translate: a "translation" is the
 * text marked with the target language, e.g. {@code [de] good morning}.
 *
 * Point the clients at it with the Java system property {@code translator.server}, e.g.
 * {@code -Dtranslator.server=http://127.0.0.1:8099}. Start it alone with
 * {@code mvn -q compile exec:java -Dexec.mainClass=standin.server.StandInServer -Dexec.classpathScope=compile}
 * (port 8099; see README for another port).
 */
public class StandInServer {

    public static final String SETTING = "translator.server";

    /** The stand-in's own settings, as {@code POST /v2/settings} gives them (per day). */
    public static final int CHAR_LIMIT = 1000;
    public static final int TTS_LIMIT = 50;
    public static final int ASR_LIMIT = 10;

    /** The languages that {@code res/raw/languages.json} marks with {@code "transliteration": true}. */
    private static final List<String> OTHER_SCRIPTS = Arrays.asList("ar", "hi", "ja", "ru", "zh");

    private final HttpServer server;
    private final Map<String, JsonObject> newsletterUsers = new HashMap<>();
    /** The texts of the contributions received, in order. */
    public final List<String> contributions = new CopyOnWriteArrayList<>();

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // endpoints
        server.createContext("/v2/", this::translate);
        server.createContext("/v3/speak", this::speak);
        server.createContext("/v2/coupon/", this::coupon);
        server.createContext("/v2/settings", this::settings);
        server.createContext("/v2/alive", this::alive);
        server.createContext("/v2/faq", this::faq);
        server.createContext("/v2/contributions", this::contribution);
        server.createContext("/v3/users", this::newsletterUser);
        KitEndpoints kit = new KitEndpoints();
        server.createContext("/v3/texts/translate", kit);
        server.createContext("/v3/contributions", kit);
        server.start();
    }

    /** The base URL, without a trailing slash, for the {@code translator.server} setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("stand-in server at " + server.url() + " (-D" + SETTING + "=" + server.url() + ")");
    }

    /**
     * {@code POST /v2/{langpair}/}, the body the URL-encoded text. The pair is source and target key joined
     * by "-" ({@code en-de}, {@code en-US-de}: a part in capitals or digits belongs to the key before it).
     * Meanings: one per distinct word (at most three), each with the marked word as its entry. A target
     * written in another script also gets a transliteration, the Latin reading of the marked text: the text.
     */
    private void translate(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 3 || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, error("no such endpoint"));
            return;
        }
        List<String> keys = new ArrayList<>();
        for (String part : path[2].split("-")) {
            if (!keys.isEmpty() && part.matches("[A-Z0-9]+")) {
                keys.set(keys.size() - 1, keys.get(keys.size() - 1) + "-" + part);
            } else {
                keys.add(part);
            }
        }
        String text = URLDecoder.decode(body(exchange), "UTF-8").trim();
        if (keys.size() != 2 || text.isEmpty()) {
            send(exchange, 400, error("expected a language pair such as en-de and a text"));
            return;
        }
        String target = keys.get(1);
        JsonArray meanings = new JsonArray();
        for (String word : new LinkedHashSet<>(Arrays.asList(text.split("\\s+")))) {
            if (meanings.size() == 3) {
                break;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("text", "[" + target + "] " + word);
            entry.addProperty("abbr", target);
            JsonObject meaning = new JsonObject();
            meaning.addProperty("class", "word");
            meaning.addProperty("context", word);
            meaning.add("entries", new JsonArray());
            meaning.getAsJsonArray("entries").add(entry);
            meanings.add(meaning);
        }
        JsonObject main = new JsonObject();
        main.addProperty("text", "[" + target + "] " + text);
        if (OTHER_SCRIPTS.contains(target.split("-")[0])) {
            main.addProperty("transliteration", text);
        }
        JsonObject contribution = new JsonObject();
        contribution.addProperty("display", true);
        JsonObject translation = new JsonObject();
        translation.addProperty("source", keys.get(0));
        translation.addProperty("target", target);
        translation.add("maintranslation", main);
        translation.add("meanings", meanings);
        translation.add("contribution", contribution);
        send(exchange, 200, translation);
    }

    /**
     * {@code POST /v3/speak} with {@code {"text","dialect","gender","speed"}}: a WAV (8 kHz, 8 bit, mono)
     * of one tone per character (at most 200), pitched by the character and the gender, shortened by the speed.
     */
    private void speak(HttpExchange exchange) throws IOException {
        JsonObject request = json(body(exchange));
        String text = string(request, "text");
        if (text.isEmpty()) {
            send(exchange, 400, error("no text"));
            return;
        }
        double speed = request.has("speed") ? Math.max(0.25, request.get("speed").getAsDouble()) : 1;
        double pitch = request.has("gender") && request.get("gender").getAsString().startsWith("f") ? 1.5 : 1;
        int perChar = (int) (8000 * 0.08 / speed);
        text = text.substring(0, Math.min(200, text.length()));
        ByteBuffer wav = ByteBuffer.allocate(44 + perChar * text.length()).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(wav.capacity() - 8)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(perChar * text.length());
        for (char c : text.toCharArray()) {
            double hertz = Character.isWhitespace(c) ? 0 : (200 + (c % 40) * 20) * pitch;
            for (int i = 0; i < perChar; i++) {
                wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / 8000)));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        send(exchange, 200, wav.array());
    }

    /**
     * {@code PUT /v2/coupon/{code}} with {@code {"action":"redeem"|"restore","accounts":[...]}}. No coupon is
     * valid here: a redeemed code is answered inactive, and a restore finds none for the accounts (404).
     */
    private void coupon(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring("/v2/coupon/".length());
        JsonObject request = json(body(exchange));
        String action = string(request, "action");
        if ("restore".equals(action)) {
            int accounts = request.has("accounts") ? request.getAsJsonArray("accounts").size() : 0;
            send(exchange, 404, error("no coupon for these " + accounts + " accounts"));
        } else if ("redeem".equals(action) && !code.isEmpty()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            answer.addProperty("active", false);
            answer.addProperty("error", "not a valid coupon");
            send(exchange, 200, answer);
        } else {
            send(exchange, 400, error("expected action redeem with a code, or restore"));
        }
    }

    /** {@code POST /v2/settings}: the stand-in's own limits. */
    private void settings(HttpExchange exchange) throws IOException {
        JsonObject limits = new JsonObject();
        limits.addProperty("charlimit", CHAR_LIMIT);
        limits.addProperty("ttslimit", TTS_LIMIT);
        limits.addProperty("asrlimit", ASR_LIMIT);
        send(exchange, "POST".equals(exchange.getRequestMethod()) ? 200 : 405, limits);
    }

    /** {@code POST /v2/alive}. */
    private void alive(HttpExchange exchange) throws IOException {
        JsonObject alive = new JsonObject();
        alive.addProperty("alive", true);
        send(exchange, "POST".equals(exchange.getRequestMethod()) ? 200 : 405, alive);
    }

    /** {@code GET /v2/faq?app=<package>}: the sections of {@code faq.json} beside this class; answers in markdown. */
    private void faq(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null || !query.matches("(.*&)?app=[^&]+(&.*)?")) {
            send(exchange, 400, error("no app given"));
            return;
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("faq.json")) {
            send(exchange, 200, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
    }

    /** {@code POST /v2/contributions}: a translation answer with {@code "contribution":{"text"}}; echoed back. */
    private void contribution(HttpExchange exchange) throws IOException {
        JsonObject request = json(body(exchange));
        JsonElement contribution = request == null ? null : request.get("contribution");
        if (contribution == null || !request.has("maintranslation") || !contribution.isJsonObject()
                || !contribution.getAsJsonObject().has("text")) {
            send(exchange, 400, error("expected a translation with contribution.text"));
            return;
        }
        contributions.add(contribution.getAsJsonObject().get("text").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("received", true);
        answer.add("contribution", contribution);
        send(exchange, 200, answer);
    }

    /**
     * {@code POST /v3/users} with {@code {"email","newsletter"}}: keeps each address's subscription and
     * answers the user with its id, address and subscription.
     */
    private void newsletterUser(HttpExchange exchange) throws IOException {
        JsonObject request = json(body(exchange));
        String email = string(request, "email");
        if (!email.contains("@") || !request.has("newsletter")) {
            send(exchange, 400, error("expected an email address and newsletter true or false"));
            return;
        }
        JsonObject user = newsletterUsers.get(email);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", newsletterUsers.size() + 1);
            user.addProperty("email", email);
            newsletterUsers.put(email, user);
        }
        user.addProperty("newsletter", request.get("newsletter").getAsBoolean());
        send(exchange, 200, user);
    }

    static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    /** A request's string member, or "" when the body or the member is missing. */
    private static String string(JsonObject request, String key) {
        return request == null || !request.has(key) ? "" : request.get(key).getAsString();
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
