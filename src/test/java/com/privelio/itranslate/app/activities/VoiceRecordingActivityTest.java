/*
 * Checks VoiceRecordingActivity against Robolectric's ShadowSpeechRecognizer. A recognised phrase
 * is returned as the activity result with the caller's sender id, and a no-match error shows the
 * retry view. The system recognition preference, together with the languages reported to
 * SupportedLanguagesReceiver, decides whether the platform recognizer is created at all. Each test
 * launches with language "en" and sender 1 and fires the recognizer callbacks by hand,
 * ready-for-speech first, then results or an error. After every test the receiver's static
 * instance is reset by reflection, so one test's supported languages never reach the next.
 */
package com.privelio.itranslate.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.privelio.itranslate.app.widgets.SupportedLanguagesReceiver;
import com.privelio.itranslatevoiceandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordingActivityTest {

    @After
    public void forgetSupportedLanguages() throws Exception {
        // The receiver keeps its singleton in a private static field named instance. Nulling it
        // makes the next getInstance start with no supported-language list.
        Field instance = SupportedLanguagesReceiver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Started as TextInputActivity's mic button starts it (request code 1234). */
    private VoiceRecordingActivity startRecording() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRecordingActivity.class);
        intent.putExtra(VoiceRecordingActivity.EXTRA_LANGUAGE, "en");
        intent.putExtra(VoiceRecordingActivity.EXTRA_SENDER, 1);
        // setup runs create, start and resume, so the tests can read the latest recognizer right
        // after this returns.
        return Robolectric.buildActivity(VoiceRecordingActivity.class, intent).setup().get();
    }

    private static ShadowSpeechRecognizer androidRecognizer() {
        // Robolectric records the most recently created SpeechRecognizer. Null means the activity
        // created none, which is how the last test tells the platform recognizer from the other
        // path.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        return recognizer == null ? null : shadowOf(recognizer);
    }

    /**
     * The retry state needs both conditions at once: the error container visible and the input
     * container GONE.
     */
    private static boolean showsRetry(Activity activity) {
        return activity.findViewById(R.id.voice_recording_error_container).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.voice_recording_input_container).getVisibility() == View.GONE;
    }

    @Test
    public void recognisedPhraseReturnsToTheCallerWithItsSender() {
        VoiceRecordingActivity activity = startRecording();
        ShadowSpeechRecognizer recognizer = androidRecognizer();
        // The activity's "en" extra must reach the recognizer intent as its language.
        assertEquals("en", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // Callbacks come in the order a real session delivers them: ready first, then results.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Arrays.asList("where is the station")));
        recognizer.triggerOnResults(results);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The phrase comes back under "textKey" and the sender extra is echoed under "sender".
        // getIntExtra's default of 0 would show if the sender were missing.
        assertEquals("where is the station", result.getStringExtra("textKey"));
        assertEquals(1, result.getIntExtra("sender", 0));
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void noMatchShowsRetryAndRetryListensAgain() {
        VoiceRecordingActivity activity = startRecording();
        ShadowSpeechRecognizer recognizer = androidRecognizer();
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // ERROR_NO_MATCH must leave the activity open in the retry state rather than finishing it.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);

        assertEquals(true, showsRetry(activity));
        assertFalse(activity.isFinishing());

        // Retry must hide the error view again; the second session's ready and results callbacks
        // then finish with the new phrase.
        activity.findViewById(R.id.voice_recording_retry_button).performClick();
        assertFalse(showsRetry(activity));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("hello")));
        recognizer.triggerOnResults(results);
        assertEquals("hello", shadowOf(activity).getResultIntent().getStringExtra("textKey"));
    }

    /**
     * Answers the ACTION_GET_LANGUAGE_DETAILS ordered broadcast as a recognizer would: the list
     * goes into the result extras with RESULT_OK. SupportedLanguagesReceiver.getInstance() is the
     * final receiver, so it gets those extras. The idle delivers the broadcast before the caller
     * continues.
     */
    private static void recognizerSupports(String... languages) {
        Bundle answer = new Bundle();
        answer.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<String>(Arrays.asList(languages)));
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS),
                null, SupportedLanguagesReceiver.getInstance(), null, Activity.RESULT_OK, null, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Android recognizer is used while system recognition is on and its supported languages hold the
     * dialect (or are not known yet); else Nuance, whose stand-in hears nothing: the retry state.
     */
    @Test
    public void systemRecognitionSettingAndSupportedLanguagesPickTheRecognizer() {
        // With the preference off, no platform recognizer is created, and once the looper idles
        // the activity is in the retry state.
        RuntimeEnvironment.getApplication().getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("voice_settings_system_recognition", false).commit();
        VoiceRecordingActivity activity = startRecording();
        assertNull(androidRecognizer());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, showsRetry(activity));

        RuntimeEnvironment.getApplication().getSharedPreferences("at.nk.tools.iTranslate_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("voice_settings_system_recognition", true).commit();
        // With the preference on, a list holding no English dialect still gives no platform
        // recognizer. Adding "en-GB" lets the "en" request match, and a recognizer is created.
        recognizerSupports("de-DE", "fr-FR");
        startRecording();
        assertNull(androidRecognizer());

        recognizerSupports("de-DE", "en-GB");
        startRecording();
        assertNotNull(androidRecognizer());
    }
}
