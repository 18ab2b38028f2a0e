/*
 * Tests ApiClient against the server run by StandInServerRule. Each test starts an asynchronous
 * call, stores what its callback delivers in an AtomicReference, waits with idleUntil until that
 * value is present, and then asserts on it. The translate helper is shared, so the contribution
 * test sends a Translation that came back from a real request. The last test points the
 * StandInServer.SETTING property at a stopped server and checks what the client does when both the
 * FAQ request and the usage-limit request fail.
 */
package com.privelio.itranslate.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServerRule.idleUntil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;

import com.privelio.itranslate.app.model.FAQSection;
import com.privelio.itranslate.app.model.Meaning;
import com.privelio.itranslate.app.model.Translation;
import com.privelio.itranslate.app.providers.LanguageProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.client.Response;
import standin.server.StandInServer;
import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    /**
     * Robolectric's application context, passed to ApiClient.getInstance in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Turns the callback API into a blocking call: onTranslated stores the result, onError fails
     * the test with the reported message, and idleUntil waits until a result is present.
     */
    private Translation translate(String langpair, String text) throws InterruptedException {
        // Locals captured by the anonymous callback must be effectively final, so the result
        // travels through an AtomicReference the callback can set and this method can read.
        final AtomicReference<Translation> result = new AtomicReference<>();
        ApiClient.getInstance(app).translate(langpair, text, false, new ApiClient.TranslationCallback() {
            @Override
            public void onTranslated(Translation translation) {
                result.set(translation);
            }

            @Override
            public void onError(String errorMessage) {
                fail(errorMessage);
            }
        });
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void translateGivesTheMainTranslationAndMeaningsOfTheEncodedText() throws Exception {
        // The text has umlauts, an ß and an ampersand, so it only comes back unchanged if it is
        // encoded correctly on the way to the server.
        Translation translation = translate("de-en-US", "Grüß dich & tschüss");

        assertEquals("[en-US] Grüß dich & tschüss", translation.getMaintranslation().getText());
        // The pair "de-en-US" must come back as source "de" and target "en-US", so the region
        // suffix stays with the target.
        assertEquals("de", translation.getSource());
        assertEquals("en-US", translation.getTarget());
        assertEquals(3, translation.getMeanings().size());
        Meaning first = translation.getMeanings().get(0);
        assertEquals("Grüß", first.getContext());
        assertEquals("[en-US] Grüß", first.getEntries().get(0).getText());
        assertTrue(translation.showContribution());

        // Round-trips the translation through a Parcel. setDataPosition(0) rewinds before reading;
        // without it, createFromParcel would start reading after the written data.
        Parcel parcel = Parcel.obtain();
        translation.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Translation restored = Translation.CREATOR.createFromParcel(parcel);
        assertEquals("[en-US] Grüß dich & tschüss", restored.getMaintranslation().getText());
        assertEquals(3, restored.getMeanings().size());
    }

    @Test
    public void aContributionIsSentWithItsTranslation() throws Exception {
        Translation translation = translate("en-de", "good morning");
        final AtomicReference<Boolean> sent = new AtomicReference<>();

        // sent::set stores whatever boolean the callback reports, so the wait ends on either
        // answer and the assert then demands true.
        ApiClient.getInstance(app).sendContribution("Guten Morgen", translation, sent::set);
        idleUntil(() -> sent.get() != null);

        assertTrue(sent.get());
    }

    @Test
    public void speakHandsOnTheAudioBytes() throws Exception {
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final AtomicReference<Boolean> done = new AtomicReference<>();
        ApiClient.getInstance(app).speak("Hallo Welt", LanguageProvider.getDialectWithKey(app, "de"), "female", 1.0, "0",
                new ApiClient.SpeechCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        fail(errorMessage);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        // try-with-resources closes the body stream. onSuccess cannot throw
                        // IOException, so a read failure is rethrown as an AssertionError.
                        try (InputStream in = response.getBody().in()) {
                            for (int b; (b = in.read()) != -1; ) {
                                audio.write(b);
                            }
                        } catch (IOException e) {
                            throw new AssertionError(e);
                        }
                        // done is set only after the whole body has been copied, so the wait below
                        // covers the reading as well as the request.
                        done.set(true);
                    }
                });
        idleUntil(() -> done.get() != null);

        // A canonical WAV header is 44 bytes long and starts with the ASCII letters RIFF, so more
        // than 44 bytes means audio data follows the header.
        assertTrue(audio.size() > 44);
        assertEquals("RIFF", new String(audio.toByteArray(), 0, 4, "US-ASCII"));
    }

    @Test
    public void faqSectionsHoldMarkdownAnswersAndALink() throws Exception {
        final AtomicReference<ArrayList<FAQSection>> faq = new AtomicReference<>();

        ApiClient.getInstance(app).fetchFaq("com.privelio.itranslatevoiceandroid", faq::set);
        idleUntil(() -> faq.get() != null);

        // Answers are kept as raw markdown: bold markers and image syntax must arrive untouched.
        assertEquals(2, faq.get().size());
        assertEquals("Translating", faq.get().get(0).getTitle());
        assertTrue(faq.get().get(0).getQuestions().get(0).getAnswer().contains("**microphone**"));
        assertEquals("![web](https://www.translator.example/terms)", faq.get().get(1).getQuestions().get(1).getAnswer());
    }

    @Test
    public void whenTheServerIsUnreachableTheClientStaysSecureAndTheFaqIsEmpty() throws Exception {
        // Creating a server and stopping it at once gives a URL with nothing listening on its
        // port.
        StandInServer gone = new StandInServer(0);
        gone.stop();
        System.setProperty(StandInServer.SETTING, gone.url());
        final SharedPreferences preferences = app.getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE);
        final AtomicReference<ArrayList<FAQSection>> faq = new AtomicReference<>();

        // Any limits answer fails the test, so this callback must never fire while the port is
        // closed.
        ApiClient.getInstance(app).fetchUsageLimits((charLimit, ttsLimit, asrLimit) -> fail("limits from a closed port"));
        ApiClient.getInstance(app).fetchFaq("com.privelio.itranslatevoiceandroid", faq::set);
        idleUntil(() -> faq.get() != null);
        // A failed FAQ request yields an empty list rather than null; a null would never end the
        // wait above.
        assertTrue(faq.get().isEmpty());

        // the settings request and then the alive check fail
        long end = System.currentTimeMillis() + 2000;
        // Runs the main looper for two seconds, sleeping 20 ms between passes, so failures posted
        // from background work have time to arrive before the preference is checked.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The SSL setting must be absent, not merely false, after both requests have failed.
        assertFalse(preferences.contains("settings_use_ssl_connection"));
    }
}
