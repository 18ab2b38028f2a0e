/*
 * Runs the translation kit end to end against a local StandInServer. The server's URL is published
 * as a system property, a TranslationApiClient built over the dialect data translates one phrase,
 * and a latch makes the test wait for whichever callback fires. Afterwards the property is cleared
 * and the server is stopped.
 */
package com.cynolor.translationkit;

import com.cynolor.translationkit.dialects.DialectDataSource;
import com.cynolor.translationkit.translation.Translation;
import com.cynolor.translationkit.translation.TranslationApiClient;
import com.privelio.itranslate.app.api.EmptyDialectSettings;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import standin.server.StandInServer;

/** The README's example of the translation kit (section "Translation kit"). Not part of the test run. */
public class KitExample {

    @Test
    public void translate() throws Exception {
        StandInServer server = new StandInServer(0);
        System.setProperty("translator.server", server.url());

        DialectDataSource dialects = new DialectDataSource(new EmptyDialectSettings());
        TranslationApiClient client = new TranslationApiClient(dialects, "device-id", "kit-example");
        CountDownLatch done = new CountDownLatch(1);
        client.translate("Good morning", dialects.dialectForString("en-US"), dialects.dialectForString("de"),
                Translation.InputType.APPLICATION,
                result -> { System.out.println(result.getSource().getText() + " -> " + result.getTarget().getText()); done.countDown(); return Unit.INSTANCE; },
                error -> { System.out.println("failed: " + error); done.countDown(); return Unit.INSTANCE; });
        // The wait lasts at most ten seconds. Its return value is ignored, so a timeout ends the
        // example without failing it.
        done.await(10, TimeUnit.SECONDS);

        System.clearProperty("translator.server");
        server.stop();
    }
}
