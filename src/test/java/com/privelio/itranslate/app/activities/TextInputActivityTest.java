/*
 * Tests TextInputActivity's completion list, its language flag, its clear button and how it
 * closes, with a TranslationDispatcher listener taking the conversation screen's place. The
 * Listener writes each call it receives as text, so a test compares a single string. start
 * launches the screen with the extras its caller sends. completions polls the list, which a worker
 * thread fills, until it shows the expected words. The listener is set in each test and removed
 * after it, because the dispatcher is shared through getInstance.
 */
package com.privelio.itranslate.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.privelio.itranslate.app.model.Completion;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslate.app.widgets.TranslationDispatcher;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextInputActivityTest {

    /** The caller's side: what the dispatcher hands on. */
    static class Listener implements TranslationDispatcher.TranslationListener {
        /**
         * Starts empty, and each call appends without a separator. Two calls therefore run
         * together and can never equal one expected entry.
         */
        String told = "";

        public void onTranslation(String text, Language source, Language target) {
            told += "translate [" + text + "] " + source.key + ">" + target.key;
        }

        public void onTranslationIndexed(String text, Language source, Language target, int index) {
            // Logged as cancel: the tests expect this call when the screen closes without
            // translating, with the sender as its index.
            told += "cancel [" + text + "] " + source.key + ">" + target.key + " #" + index;
        }
    }

    private final Listener listener = new Listener();

    /** Starts the screen as the conversation screen does, with the extras it reads. */
    static <T extends TextInputActivity> T start(Class<T> type, String text, int sender) {
        // English in, German out. The offset extras are the integers 400 and 800, and the sender
        // is checked again in the result intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(TextInputActivity.inputLanguageKey, "en")
                .putExtra(TextInputActivity.outputLanguageKey, "de")
                .putExtra(TextInputActivity.textExtraKey, text)
                .putExtra(TextInputActivity.senderKey, sender)
                .putExtra(TextInputActivity.topOffsetEnterKey, 400)
                .putExtra(TextInputActivity.topOffsetExitKey, 800);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the completion search (a worker thread) to show the expected words. */
    static String completions(Activity activity, String expected) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.completions_list_view);
        // Up to 100 rounds of a 20 ms sleep followed by a main-looper idle, about two seconds. On
        // timeout it returns the current names, so the assertion shows what was actually listed.
        for (int i = 0; i < 100 && !names(list).equals(expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return names(list);
    }

    static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are joined with single spaces and the trailing space is trimmed, so an empty
            // list gives "".
            names += ((Completion) list.getAdapter().getItem(i)).name + " ";
        }
        return names.trim();
    }

    @After
    public void dropListener() {
        // Removing the listener from the shared dispatcher keeps it from receiving calls made in
        // later tests.
        TranslationDispatcher.getInstance().setListener(null);
    }

    @Test
    public void typedPrefixOffersCompletionsAndAChosenOneIsTranslated() throws Exception {
        TranslationDispatcher.getInstance().setListener(listener);
        // Opens with no text and sender 1.
        TextInputActivity activity = start(TextInputActivity.class, "", 1);

        ((EditText) activity.findViewById(R.id.input_text_field)).setText("ho");
        // English first (by frequency), then the output language (German) fills up
        assertEquals("house hotel home how hören", completions(activity, "house hotel home how hören"));

        ListView list = (ListView) activity.findViewById(R.id.completions_list_view);
        // a word of the other language turns the direction round
        shadowOf(list).performItemClick(4);
        // a tap on translate while the screen leaves sends nothing more
        activity.findViewById(R.id.translate_button).performClick();
        // Runs a second of main-looper time, so work the screen posted with a delay has run before
        // the listener's log and the result are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Exactly one translate call is logged. The German word went out de>en, and the later
        // translate tap added nothing.
        assertEquals("translate [hören] de>en", listener.told);
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The result intent carries the chosen word, the reversed languages and the unchanged
        // sender 1.
        assertEquals("hören", result.getStringExtra(TextInputActivity.textExtraKey));
        assertEquals("de", result.getStringExtra(TextInputActivity.inputLanguageKey));
        assertEquals("en", result.getStringExtra(TextInputActivity.outputLanguageKey));
        assertEquals(1, result.getIntExtra(TextInputActivity.senderKey, 0));
    }

    @Test
    public void flagOpensThePickerItsAnswerIsAppliedAndClearThenCancels() throws Exception {
        TranslationDispatcher.getInstance().setListener(listener);
        // Opens with "ho" already typed and sender 2. The sender shows up later as the index of
        // the cancel call.
        TextInputActivity activity = start(TextInputActivity.class, "ho", 2);
        ShadowActivity shadow = shadowOf(activity);
        // the caller's text is looked up at once
        assertEquals("house hotel home how hören", completions(activity, "house hotel home how hören"));

        activity.findViewById(R.id.input_language_button).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(LanguagePickerActivity.class.getName(),
                picker.intent.getComponent().getClassName());
        // The flag asks the picker to start on the current input language, en, and to offer
        // automatic detection.
        assertEquals("en", picker.intent.getStringExtra(LanguagePickerActivity.EXTRA_LANGUAGE_KEY));
        assertTrue(picker.intent.getBooleanExtra(LanguagePickerActivity.EXTRA_SHOW_AUTO_LANGUAGE, false));

        // the picker itself: search "Spa", tap Spanish (rows: card top, "Search results", Spanish, card bottom)
        LanguagePickerActivity pickerScreen =
                Robolectric.buildActivity(LanguagePickerActivity.class, picker.intent).setup().get();
        ((EditText) pickerScreen.findViewById(R.id.language_search_field)).setText("Spa");
        ((ListView) pickerScreen.findViewById(R.id.language_list_view)).performItemClick(null, 2, 2);
        // The picker's real result, Spanish, is delivered to the input screen.
        shadow.receiveResult(picker.intent, shadowOf(pickerScreen).getResultCode(),
                shadowOf(pickerScreen).getResultIntent());
        ImageButton flag = (ImageButton) activity.findViewById(R.id.input_language_button);
        // The flag now shows the Spanish flag, checked by the drawable resource it was created
        // from.
        assertEquals(R.drawable.flag_es_es, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // The completions are redone for Spanish input. Spanish words come first, and German still
        // supplies hören at the end.
        assertEquals("hola hotel hora hoy hören", completions(activity, "hola hotel hora hoy hören"));

        EditText field = (EditText) activity.findViewById(R.id.input_text_field);
        activity.findViewById(R.id.clear_button).performClick();
        // The first clear only empties the field and the completion list; the screen stays open.
        assertEquals("", field.getText().toString());
        assertEquals("", completions(activity, ""));
        // A second clear, on an already empty field, closes the screen.
        activity.findViewById(R.id.clear_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The cancel call carries the empty text, the new direction es>de and sender 2 as its
        // index.
        assertEquals("cancel [] es>de #2", listener.told);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // Even when cancelled, the result intent reports the language picked, es.
        assertEquals("es", shadow.getResultIntent().getStringExtra(TextInputActivity.inputLanguageKey));
    }
}
