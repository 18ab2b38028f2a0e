/*
 * Exercises TranslationApiClient directly against the server that StandInServerRule runs for each
 * test. The tests cover a successful translation, the client's refusal of an automatic-detection
 * target, a server rejection, a JSON parse failure, sending a correction, and writing back a
 * result that carries a gender. The translate helper turns the success and failure callbacks into
 * one future. Each test therefore reads either a TextTranslationResult or an error string from a
 * single place.
 */
package com.cynolor.translationkit.translation;

import com.cynolor.translationkit.dialects.Dialect;
import com.cynolor.translationkit.dialects.DialectDataSource;
import com.cynolor.translationkit.dialects.DialectKey;
import com.privelio.itranslate.app.api.EmptyDialectSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import standin.server.StandInServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TranslationApiClientTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private DialectDataSource dialects;
    private TranslationApiClient client;

    @Before
    public void setUp() {
        dialects = new DialectDataSource(Dialect.Companion.all(), Locale.US, new EmptyDialectSettings());
        // A new client per test, built on the same dialect source that the helper uses to turn
        // keys into dialects.
        client = new TranslationApiClient(dialects, "gud-1", "kit-test");
    }

    /** Calls the client and waits: a TextTranslationResult on success, the error text on failure. */
    private Object translate(String text, DialectKey source, DialectKey target) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        client.translate(text, dialects.dialectForKey(source), dialects.dialectForKey(target),
                Translation.InputType.APPLICATION,
                result -> { answer.complete(result); return Unit.INSTANCE; },
                error -> { answer.complete(error); return Unit.INSTANCE; });
        // The ten-second wait covers the round trip to the server; a timeout fails the test.
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void translatesATextThroughTheServer() throws Exception {
        TextTranslationResult result = (TextTranslationResult) translate("Good morning", DialectKey.EN_US, DialectKey.DE);
        assertEquals("Good morning", result.getSource().getText());
        assertEquals(DialectKey.EN_US, result.getSource().getDialect().getKey());
        // The expected text follows from the input: the server's translation is the source text
        // with the target key in brackets before it.
        assertEquals("[de] Good morning", result.getTarget().getText());
        assertEquals(DialectKey.DE, result.getTarget().getDialect().getKey());
    }

    @Test
    public void refusesAnAutoTargetAndReportsServerErrors() throws Exception {
        // An AUTO target never reaches the server; the client reports this message through the
        // failure callback.
        assertEquals("Target language key must not be `AutoLanguageDetectionKey`.",
                translate("Hello", DialectKey.EN_US, DialectKey.AUTO));
        // An empty text is sent, and the server answers with status 400. Only the start of the
        // failure message is compared.
        assertTrue(((String) translate("", DialectKey.EN_US, DialectKey.DE)).startsWith("API call failed with 400"));
        CompletableFuture<Object> unreadable = new CompletableFuture<>();
        // A truncated JSON array goes straight to the parser, with no server call.
        client.getTextParser().fromJson("{\"source\": [", TextTranslationResult.class,
                result -> { unreadable.complete(result); return Unit.INSTANCE; },
                error -> { unreadable.complete(error); return Unit.INSTANCE; });
        // getNow(null) reads the future without waiting. This works only if the parser calls back
        // before fromJson returns; a later callback would leave null here and fail the comparison.
        assertEquals("Parsing json string to object failed", unreadable.getNow(null));
    }

    @Test
    public void sendsACorrection() throws Exception {
        // A real result from the server is needed, because the correction is sent against it.
        TextTranslationResult result = (TextTranslationResult) translate("Hello", DialectKey.EN_US, DialectKey.DE);
        CompletableFuture<String> answer = new CompletableFuture<>();
        // Kotlin extension functions are called from Java as static methods of the file's Kt
        // class, with the receiver, here the client, as the first argument.
        TranslationApiClientExtKt.contribution(client, "Hallo", result,
                () -> { answer.complete("sent"); return Unit.INSTANCE; },
                error -> { answer.complete(error); return Unit.INSTANCE; });
        // The success callback takes no argument, so the test completes the future with its own
        // marker string.
        assertEquals("sent", answer.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void keepsGenderCodesWhenWritingAResultBack() {
        String json = "{\"source\":{\"dialect\":\"en-US\",\"text\":\"the cat\"},"
                + "\"target\":{\"dialect\":\"de\",\"text\":\"die Katze\",\"gender\":\"f\"}}";
        // Uses the parser's object mapper directly, skipping the callback path, so that reading
        // and writing the gender field can both be tested.
        TextTranslationResult result = client.getTextParser().getGson().fromJson(json, TextTranslationResult.class);
        assertEquals(TextTranslation.Gender.FEMALE, result.getTarget().getGender());
        // Writing the result back must produce the short code "f" again, not the enum's name
        // FEMALE.
        assertTrue(client.getTextParser().getGson().toJson(result).contains("\"gender\":\"f\""));
    }
}
