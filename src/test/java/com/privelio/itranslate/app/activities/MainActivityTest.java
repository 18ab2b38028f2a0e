/*
 * Runs MainActivity under Robolectric against the server that StandInServerRule starts, playing
 * whole user flows. These are typing on either side, speech confirmed and counted against the
 * daily allowance, the transliteration switch, the dialect buttons, clearing by a pull-down and
 * the rating prompt. The host does not start child screens itself. The helpers read the intent
 * MainActivity asked for, build that activity, act on it, and hand its result back through
 * receiveResult. Translations come back as the target key in brackets before the text, and
 * bubbles() flattens the list into one line per bubble for comparison.
 */
package com.privelio.itranslate.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privelio.itranslate.app.activities.settings.SettingsActivity;
import com.privelio.itranslate.app.model.PhrasebookEntry;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.providers.PhrasebookProvider;
import com.privelio.itranslate.app.utils.TransactionsHelper;
import com.privelio.itranslate.app.views.ClearTrashView;
import com.privelio.itranslate.app.widgets.AsrLimiter;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import in.srain.cube.views.ptr.PtrFrameLayout;
import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Kept so a test can drive the lifecycle, as the transliteration test does with pause, stop,
     * restart, start and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void forgetPhrasebook() throws Exception {
        // PhrasebookProvider keeps its instance in a static field. Clearing it by reflection after
        // each test stops one test's saved phrases from showing up in the next.
        Field phrasebook = PhrasebookProvider.class.getDeclaredField("mInstance");
        phrasebook.setAccessible(true);
        phrasebook.set(null, null);
    }

    @Before
    public void playableSpeech() {
        // the host's media player plays what the stand-in server speaks
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private MainActivity start() {
        // Robolectric's setup() runs create, start, post-create, resume and makes the activity
        // visible, so the screen takes clicks as soon as this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.conversation_list_view);
    }

    private String bubbles() {
        String text = "";
        // Rows that are not TranslationListEntry objects are skipped. Each entry becomes
        // "type/source: text" on its own line, in adapter order.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Object item = list().getAdapter().getItem(i);
            if (item instanceof TranslationListEntry) {
                TranslationListEntry entry = (TranslationListEntry) item;
                text += entry.getType() + "/" + entry.getSource() + ": " + entry.getText() + "\n";
            }
        }
        return text;
    }

    private void typeOnTheLeft(String text) throws InterruptedException {
        type(R.id.input_text_button, null, text);
    }

    /**
     * Taps a side's Type button, picks a language on the text input screen's flag unless it is null,
     * and sends the text, as a user does.
     */
    private void type(int button, String language, String text) throws InterruptedException {
        main.findViewById(button).performClick();
        // Type buttons open TextInputActivity for a result. The recorded request supplies both the
        // intent to build the screen with and the intent to answer later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TextInputActivity.class.getName(), started.intent.getComponent().getClassName());
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, started.intent).setup().get();
        if (language != null) {
            input.findViewById(R.id.input_language_button).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(input).getNextStartedActivityForResult();
            // The picker screen is not run. Its answer is handed straight to the input screen, as
            // if the picker had returned that language.
            shadowOf(input).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra(LanguagePickerActivity.EXTRA_LANGUAGE, language));
        }
        ((EditText) input.findViewById(R.id.input_text_field)).setText(text);
        input.findViewById(R.id.translate_button).performClick();
        final int count = list().getAdapter().getCount();
        // Waits for at least two new rows, the input bubble and its translation. The strict count
        // + 1 means a single new row is not enough.
        StandInServerRule.idleUntil(() -> list().getAdapter().getCount() > count + 1);
        // Only after the bubbles appear is the input screen's own result code and intent delivered
        // back to MainActivity.
        shadowOf(main).receiveResult(started.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void typedTextBecomesTwoBubblesWithMeaningsSavedOnceToThePhrasebookAndCorrectable() throws Exception {
        start();
        typeOnTheLeft("guten Morgen");

        // Row 0 is the newest input and row 1 its translation. The left side's text is the source,
        // and the translation carries [en-US], the right side's dialect.
        assertEquals("INPUT/SOURCE: guten Morgen\nOUTPUT/TARGET: [en-US] guten Morgen\n", bubbles());
        assertTrue(list().getAdapter().getCount() > 2); // the meanings follow the bubbles

        // the newest input's phrasebook button sits on the other side of its bubble
        for (int i = 0; i < 2; i++) {
            // Tapping the same phrasebook button twice must still leave exactly one saved phrase.
            list().getAdapter().getView(0, null, list()).findViewById(R.id.add_to_phrasebook_button_right).performClick();
        }
        String saved = "";
        for (PhrasebookEntry entry : PhrasebookProvider.getInstance(main).getPhrasebookEntries()) {
            // Each saved entry is written as phrase with its dialect key in parentheses, without
            // separators, so a second entry would show up as extra text.
            saved += entry.getPhrase() + " (" + entry.getDialectKey() + ")";
        }
        assertEquals("guten Morgen (de)", saved);

        // the edit action on the newest input opens the suggestion screen, which sends the correction
        list().getAdapter().getView(0, null, list()).findViewById(R.id.textView).performClick();
        Intent suggestion = shadowOf(main).getNextStartedActivity();
        assertEquals(TranslationSuggestionActivity.class.getName(), suggestion.getComponent().getClassName());
        TranslationSuggestionActivity screen =
                Robolectric.buildActivity(TranslationSuggestionActivity.class, suggestion).setup().get();
        ((EditText) screen.findViewById(R.id.outputEditText)).setText("good morning");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // Waits until the server has recorded a contribution, then reads the first one.
        StandInServerRule.idleUntil(() -> !server.server.contributions.isEmpty());
        assertEquals("good morning", server.server.contributions.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTextTypedOnTheRightInAThirdLanguageStaysOnTheRight() throws Exception {
        start();
        // Typed on the right with the flag switched to Italian. The text stays on the TARGET side,
        // and the translation goes to the left side's dialect, de.
        type(R.id.output_text_button, "it", "buongiorno a tutti");

        assertEquals("INPUT/TARGET: buongiorno a tutti\nOUTPUT/SOURCE: [de] buongiorno a tutti\n", bubbles());
    }

    @Test
    public void spokenTextIsConfirmedTranslatedAndLowersTheDailyAllowance() throws Exception {
        // Sets an allowance of three before the screen starts. One recognised phrase should leave
        // two.
        TransactionsHelper.getInstance(RuntimeEnvironment.getApplication()).setLimit(3);
        start();
        main.findViewById(R.id.output_voice_button).performClick();
        ShadowActivity.IntentForResult recording = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VoiceRecordingActivity.class.getName(), recording.intent.getComponent().getClassName());
        // The right-hand voice button asks for recognition under request code 1234, in the right
        // side's language, en.
        assertEquals(1234, recording.requestCode);
        assertEquals("en", recording.intent.getStringExtra(VoiceRecordingActivity.EXTRA_LANGUAGE));

        // the recording screen recognised a phrase on the right side
        shadowOf(main).receiveResult(recording.intent, Activity.RESULT_OK, new Intent()
                .putExtra(VoiceRecordingActivity.EXTRA_TEXT_KEY, "good morning")
                .putExtra(VoiceRecordingActivity.EXTRA_SENDER, MainActivity.SENDER_RIGHT));
        // A recognised phrase is not translated at once. MainActivity first opens
        // VoiceTextInputActivity with the text so it can be confirmed.
        ShadowActivity.IntentForResult confirm = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VoiceTextInputActivity.class.getName(), confirm.intent.getComponent().getClassName());
        VoiceTextInputActivity voiceText =
                Robolectric.buildActivity(VoiceTextInputActivity.class, confirm.intent).setup().get();
        assertEquals("good morning", ((EditText) voiceText.findViewById(R.id.input_text_field)).getText().toString());
        voiceText.findViewById(R.id.translate_button).performClick();
        // Waits until the translation rows have reached the list.
        StandInServerRule.idleUntil(() -> list().getAdapter().getCount() > 1);
        // Runs a second of main-looper time, so work posted with a delay after the translation has
        // run before the confirmation result is passed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(main).receiveResult(confirm.intent, shadowOf(voiceText).getResultCode(), shadowOf(voiceText).getResultIntent());

        assertEquals("INPUT/TARGET: good morning\nOUTPUT/SOURCE: [de] good morning\n", bubbles());
        // The limiter reads the allowance set above: 3 minus one recognition gives 2.
        assertEquals(2, AsrLimiter.getInstance(main).getRemaining());
    }

    @Test
    public void aTransliterationShowsOnASecondLineOnlyWhileTheSwitchIsOn() throws Exception {
        start();
        // Switching to English into Japanese makes the translation carry a transliteration, shown
        // on a second line after a newline.
        DialectNotifier.getInstance().notifyDialectsChanged(LanguageProvider.getDialectWithKey(main, "en-US"),
                LanguageProvider.getDialectWithKey(main, "ja"));
        typeOnTheLeft("good morning");
        assertEquals("[ja] good morning\ngood morning", translationBubbleText());

        // The activity is paused and stopped while the settings screen flips the switch. It is
        // then brought back through restart, start and resume, so the bubble is drawn again under
        // the new setting.
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.voice_settings_transliteration).performClick();
        controller.restart().start().resume();

        assertEquals("[ja] good morning", translationBubbleText());
    }

    private String translationBubbleText() {
        // Row 1 is the translation bubble, under the input bubble at row 0.
        return ((TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void thePickersAnswerChangesTheDialectButtons() {
        start();
        // The left dialect button opens VoiceLanguagePickerActivity as a plain start, not for a
        // result, passing the left side's language de.
        main.findViewById(R.id.input_dialect_button).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceLanguagePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("de", picker.getStringExtra(VoiceLanguagePickerActivity.EXTRA_INPUT_LANGUAGE));

        // what the picker reports when it closes
        DialectNotifier.getInstance().notifyDialectsChanged(LanguageProvider.getDialectWithKey(main, "fr-FR"),
                LanguageProvider.getDialectWithKey(main, "it"));

        // The buttons follow the notifier, so both labels change to the display names of the new
        // dialects without any result being delivered.
        assertEquals("French", ((Button) main.findViewById(R.id.input_dialect_button)).getText().toString());
        assertEquals("Italian", ((Button) main.findViewById(R.id.output_dialect_button)).getText().toString());
    }

    @Test
    public void pullingTheListDownUntilTheCanFillsClearsIt() throws Exception {
        start();
        // One typed text leaves rows in the list, so the later count of zero shows that clearing
        // actually happened.
        typeOnTheLeft("hallo");
        PtrFrameLayout frame = (PtrFrameLayout) main.findViewById(R.id.conversation_ptr_frame);
        ClearTrashView can = (ClearTrashView) frame.getHeaderView();
        // No layout pass runs here, so the frame is measured by hand. 800 and 1600 are passed as
        // raw measure specs, which Android reads as UNSPECIFIED mode with those sizes.
        frame.measure(800, 1600);

        long now = SystemClock.uptimeMillis();
        // One down event at y 10, then 75 move events in 20-pixel steps up to y 1500, make a
        // single continuous pull. All events share one timestamp.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1500; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // the can fills after the pull is held for half a second
        for (int i = 0; i < 100 && !can.isFilled(); i++) {
            // Polls at most 100 times, each time with 20 ms of real sleep and 20 ms of looper
            // time, about two seconds on each clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(can.isFilled());
        // letting go starts the clearing at once (the header's way back is a scroll animation that
        // a paused looper cannot finish, so the looper is not run after this)
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1500, 0));

        // Every row, input and translation alike, must be gone without the looper being run.
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void theRatingPromptShowsOnceEnoughStartsAndTranslationsAreCounted() throws Exception {
        // commit() writes the counts synchronously, so the activity reads them when it starts.
        // With these counts there is no dialog right after this start, but one is showing after
        // one more translation.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_rating_preferences", Context.MODE_PRIVATE).edit()
                .putInt("numberOfAppStarts", 2).putInt("numberOfTranslations", 14).commit();
        start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        typeOnTheLeft("danke");

        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
