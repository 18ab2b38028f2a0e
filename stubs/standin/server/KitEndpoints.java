/*
 * Routes each POST by its path: one ending in /contributions gets its target.contribution.text
 * echoed back as "correction", and any other path gets a source and target pair whose target text
 * is the source text marked with the target dialect; any malformed body gives 400.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static standin.server.StandInServer.error;
import static standin.server.StandInServer.send;

/**
 * Stand-in for the translation service's endpoints that the translation kit calls
 * ({@code /v3/texts/translate}, {@code /v3/contributions}), part of {@link StandInServer}. It does not
 * translate: the "translation" is the source text marked with the target dialect, e.g. "[de] Hello".
 */
class KitEndpoints implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error("POST only"));
                return;
            }
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (exchange.getRequestURI().getPath().endsWith("/contributions")) {
                contribution(exchange, body);
            } else {
                translate(exchange, body);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("bad request"));
        }
    }

    /** {"source":{"text","dialect"},"target":{"dialect"}} -> the shape TextTranslationResult reads. */
    private static void translate(HttpExchange exchange, JsonObject body) throws IOException {
        if (exchange.getRequestHeaders().getFirst("API-Key") == null) {
            send(exchange, 401, error("missing API-Key"));
            return;
        }
        String text = body.getAsJsonObject("source").get("text").getAsString();
        String sourceDialect = body.getAsJsonObject("source").get("dialect").getAsString();
        String targetDialect = body.getAsJsonObject("target").get("dialect").getAsString();
        if (text.isEmpty()) {
            send(exchange, 400, error("empty text"));
            return;
        }
        JsonObject result = new JsonObject();
        result.add("source", translation(sourceDialect, text));
        result.add("target", translation(targetDialect, "[" + targetDialect + "] " + text));
        send(exchange, 200, result);
    }

    /** A translation result whose target carries the correction in contribution.text. */
    private static void contribution(HttpExchange exchange, JsonObject body) throws IOException {
        JsonElement correction = body.getAsJsonObject("target").getAsJsonObject("contribution").get("text");
        if (correction == null || correction.getAsString().isEmpty()) {
            send(exchange, 400, error("no correction"));
            return;
        }
        JsonObject received = new JsonObject();
        received.add("correction", correction);
        send(exchange, 200, received);
    }

    private static JsonObject translation(String dialect, String text) {
        JsonObject translation = new JsonObject();
        translation.addProperty("dialect", dialect);
        translation.addProperty("text", text);
        return translation;
    }
}
