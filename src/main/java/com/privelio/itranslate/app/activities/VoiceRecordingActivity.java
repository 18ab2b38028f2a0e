/*
 * Runs one speech-recognition session in an overlay and returns the recognized text to the caller
 * as an activity result. onCreate reads a language key and a sender id from the intent, wires the
 * buttons, builds a SpeechRecognitionManager whose callback drives the mic gauge, spinner and stop
 * button, and starts recognition at once. The canStop flag, set when speech begins, decides
 * whether the stop button ends recording or cancels, and whether an error shows the retry view. A
 * result finishes with RESULT_OK; the overlay, cancel button and an early stop tap finish with
 * RESULT_CANCELED.
 */
package com.privelio.itranslate.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.model.Language;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.store.SpeechSettings;
import com.privelio.itranslate.app.views.AnimateableMic;
import com.privelio.itranslate.app.widgets.SpeechRecognitionManager;
import com.privelio.itranslate.app.widgets.SupportedLanguagesReceiver;
import com.privelio.itranslatevoiceandroid.R;

public class VoiceRecordingActivity extends Activity {
    /**
     * The language and sender keys are read on launch; the textKey and sender keys are written
     * into the result intent.
     */
    public static String EXTRA_LANGUAGE = "language";
    public static String EXTRA_TEXT_KEY = "textKey";
    public static String EXTRA_SENDER = "sender";

    private SpeechRecognitionManager recognizer;

    private AnimateableMic mic;
    private View progressContainer;
    private Button stopButton;
    /**
     * Read from EXTRA_SENDER and put back unchanged into the result intent.
     */
    private int senderId;

    /**
     * True only from onSpeechStarted until the next stop tap, error, result or cancel callback.
     */
    protected boolean canStop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recording);

        Bundle extras = getIntent().getExtras();

        // The extras are read without a null check, so the launching intent must carry them.
        senderId = extras.getInt(EXTRA_SENDER);
        final String language = extras.getString(EXTRA_LANGUAGE);

        mic = (AnimateableMic) findViewById(R.id.animateable_mic);

        // Makes the window fill the screen so the overlay behind the card can receive taps.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        progressContainer = findViewById(R.id.voice_recording_progress_bar_container);

        // Consumes taps on the card so they do not reach the overlay, whose click cancels.
        findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intercept tap events on the card
            }
        });

        // setup "Cancel" on overlay tap
        findViewById(R.id.voice_recording_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);

                finish();
            }
        });

        // button to stop the recording process
        stopButton = (Button) findViewById(R.id.voice_recording_stop_button);
        // Disabled until onSpeechStarted enables it; a tap before speech starts cancels the
        // activity instead of stopping.
        stopButton.setEnabled(false);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canStop) {
                    setResult(Activity.RESULT_CANCELED);

                    finish();

                    return;
                }

                // Cleared before stopping, so a second tap or a later error is not treated as
                // active speech; the outcome arrives through the callback.
                canStop = false;

                recognizer.stop();
            }
        });

        // Retry button
        Button retryButton = (Button) findViewById(R.id.voice_recording_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the same recognizer, and startRecognition switches the error view
                // back to the input view.
                startRecognition(language);
            }
        });

        // Cancel button
        Button cancelButton = (Button) findViewById(R.id.voice_recording_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);

                finish();
            }
        });

        // Initialize and start recognition
        initRecognizer();
        // initRecognizer must run first because startRecognition calls recognizer.start; the hint
        // and spinners are set up after recognition has started.
        startRecognition(language);

        // hint text next to the mic
        TextView hintTextView = (TextView) findViewById(R.id.voice_recording_hint_text_view);
        Language lang = LanguageProvider.getLanguageWithKey(this, language);
        // Stays empty if the language or dialect lookup throws, so the hint shows with an empty
        // name.
        String localizedName = "";

        try {
            localizedName = lang.getDialect(this).getLocalizedName(this);
        } catch (Exception e) {
        }

        hintTextView.setText(String.format(getResources().getString(R.string.speak_in_xyz), localizedName));

        // counter-rotating loading indicators
        RotateAnimation spinner = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Two endless linear spins around their centers in opposite directions, at 1800 ms and
        // 1400 ms per turn, so the rings drift against each other.
        spinner.setInterpolator(new LinearInterpolator());
        spinner.setRepeatCount(Animation.INFINITE);
        spinner.setDuration(1800);
        ImageView loading_one = (ImageView) findViewById(R.id.loading_one);
        loading_one.startAnimation(spinner);
        RotateAnimation spinner2 = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinner2.setInterpolator(new LinearInterpolator());
        spinner2.setRepeatCount(Animation.INFINITE);
        spinner2.setDuration(1400);
        ImageView loading_two = (ImageView) findViewById(R.id.loading_two);
        loading_two.startAnimation(spinner2);
    }

    @Override
    public void onDestroy() {
        // The recognizer is reset whenever the activity is destroyed, whichever path finished it.
        if (recognizer != null) {
            recognizer.reset();
        }

        super.onDestroy();
    }

    /**
     * Initializes the recognizer and sets a SpeechRecognitionManager.RecognitionCallback
     * which will receive ASR events
     */
    private void initRecognizer() {
        recognizer = new SpeechRecognitionManager(this, new SpeechRecognitionManager.RecognitionCallback() {
            @Override
            public void onStarted(boolean recording) {
                mic.setGaugeHidden(false);
            }

            @Override
            public void onSpeechStarted(boolean recording) {
                // First speech unlocks stopping: the stop button is enabled and the progress
                // spinner hides while the gauge tracks the level.
                canStop = true;
                stopButton.setEnabled(true);
                mic.setGaugeHidden(false);

                // hide progress indicator
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAudioLevel(float value) {
                mic.setRmsDB(value);
            }

            @Override
            public void onSmoothedLevel(float value) {
            }

            @Override
            public void onSpeechEnded() {
                // When speech ends the gauge hides and the spinner returns while the result is
                // awaited.
                mic.setGaugeHidden(true);

                progressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int error) {
                mic.setGaugeHidden(true);

                // The error view appears only if speech had started; an error before that leaves
                // the listening view as it is.
                if (canStop) {
                    // Show some feedback
                    finishWithResult(null);
                }

                canStop = false;
            }

            @Override
            public void onResult(String result) {
                finishWithResult(result);

                canStop = false;
            }

            @Override
            public void onCancelled() {
                Log.e("", "");

                canStop = false;
            }
        });
    }

    /**
     * Finishes this activity signalizing the recognition result
     * @param result Recognized text or null if recognition failed
     */
    private void finishWithResult(String result) {
        progressContainer.setVisibility(View.GONE);

        // Null switches to the error view with its retry button and keeps the activity open.
        if (result == null) {
            findViewById(R.id.voice_recording_error_container).setVisibility(View.VISIBLE);
            findViewById(R.id.voice_recording_input_container).setVisibility(View.GONE);
        } else {
            // The text is added to the launching intent itself, so the caller gets back its
            // original extras, such as the language, along with the result.
            Intent intent = getIntent();
            intent.putExtra(EXTRA_TEXT_KEY, result);
            intent.putExtra(EXTRA_SENDER, senderId);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Starts recording and the speech recognizer
     * @param language language code of the language to recognize
     */
    private void startRecognition(String language) {
        // Resets the views so a retry leaves the error state.
        findViewById(R.id.voice_recording_error_container).setVisibility(View.GONE);
        findViewById(R.id.voice_recording_input_container).setVisibility(View.VISIBLE);

        // read in prefs
        SharedPreferences sharedPref = getSharedPreferences(
                "at.nk.tools.iTranslate_preferences", MODE_PRIVATE);
        // End-of-speech detection defaults to on. The system-recognition flag defaults to true
        // unless SpeechSettings.provider equals the SpeechProvider constant it is compared with.
        boolean eos = sharedPref.getBoolean("voice_settings_end_of_speech", true);
        boolean system = sharedPref.getBoolean("voice_settings_system_recognition", (SpeechSettings.provider != SpeechSettings.SpeechProvider.AMAZON));

        Language lang = LanguageProvider.getLanguageWithKey(this, language);
        Dialect dialect = lang.getDialect(this);
        SupportedLanguagesReceiver supported = SupportedLanguagesReceiver.getInstance();

        // The first-branch engine is used only when the system flag is on and the supported list
        // is either not ready or contains this dialect's key. Example: flag on, list ready and key
        // missing selects the other engine.
        if ((!supported.isReady() || supported.supportsLanguage(lang.getDialect(this).key)) && system) {
            recognizer.start(dialect, SpeechRecognitionManager.RecognitionEngine.GOOGLE, eos, true);
        } else {
            recognizer.start(dialect, SpeechRecognitionManager.RecognitionEngine.NUANCE, eos, true);
        }
    }
}
