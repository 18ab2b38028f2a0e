/*
 * Checks how TextTranslator moves through its services. The first service fails at once through a
 * local Translator.Service, and a TranslationApiClient that talks to the server run by
 * StandInServerRule is next in line. Each test builds a fresh translator, sends "Hello" from en-US
 * to fr-FR and waits for whichever callback fires first. Because a result and an error complete
 * the same future, a test reads either a TextTranslationResult or an error string and checks which
 * kind it got.
 */
package com.cynolor.translationkit.translation;

import com.cynolor.translationkit.dialects.Dialect;
import com.cynolor.translationkit.dialects.DialectDataSource;
import com.cynolor.translationkit.dialects.DialectKey;
import com.privelio.itranslate.app.api.EmptyDialectSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import standin.server.StandInServerRule;

import static org.junit.Assert.assertEquals;

public class TextTranslatorTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private DialectDataSource dialects;

    @Before
    public void setUp() {
        // Rebuilt before each test from Dialect.Companion.all(), with US locale and empty
        // settings, so every translator resolves dialect keys against the same full list.
        dialects = new DialectDataSource(Dialect.Companion.all(), Locale.US, new EmptyDialectSettings());
    }

    /** A service that is down: it fails every request with the given error. */
    private static Translator.Service failing(String error) {
        return new Translator.Service() {
            @Override
            public void translate(String text, Dialect source, Dialect target, Translation.InputType input,
                                  Function1<? super TextTranslationResult, Unit> onSuccess,
                                  Function1<? super String, Unit> onFailure) {
                // The failure is reported synchronously, inside the translate call, before it
                // returns.
                onFailure.invoke(error);
            }

            @Override
            public void cancelAll() {
            }
        };
    }

    private Object translate(Translator.Service first) throws Exception {
        TextTranslator translator = new TextTranslator(first,
                Collections.singletonList(new TranslationApiClient(dialects, "gud-1", "kit-test")), null, null);
        CompletableFuture<Object> answer = new CompletableFuture<>();
        translator.translate("Hello", dialects.dialectForKey(DialectKey.EN_US), dialects.dialectForKey(DialectKey.FR_FR),
                Translation.InputType.APPLICATION,
                result -> { answer.complete(result); return Unit.INSTANCE; },
                error -> { answer.complete(error); return Unit.INSTANCE; });
        // Waits at most ten seconds; if neither callback runs, a TimeoutException fails the test.
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void fallsBackToTheNextService() throws Exception {
        // An ordinary error passes the request on to the API client. Its answer puts the target
        // key in brackets before the text, so Hello into fr-FR comes back as "[fr-FR] Hello".
        assertEquals("[fr-FR] Hello", ((TextTranslationResult) translate(failing("API error down"))).getTarget().getText());
    }

    @Test
    public void doesNotRetryACancelledRequest() throws Exception {
        // An error equal to Translator.Error.CANCEL's value must come back unchanged as the
        // answer, not as a result from the next service.
        assertEquals(Translator.Error.CANCEL.getValue(), translate(failing(Translator.Error.CANCEL.getValue())));
    }
}
