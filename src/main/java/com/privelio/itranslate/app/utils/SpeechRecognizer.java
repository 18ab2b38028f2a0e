/*
 * Records one spoken utterance through either the Nuance SpeechKit recognizer or Android's
 * platform recognizer, and turns each engine's callbacks into one SpeechRecognizerListener stream.
 * startAudioRecording cancels any running session, shuts down the engine that was not chosen, then
 * starts the chosen one. That engine's listener class later reports speech start and end,
 * loudness, the first recognized text and errors mapped to the three ERROR_ constants. Both
 * listener classes read the shared mIsInput flag and the outer listener, and the Nuance side
 * treats a non-null mNuanceRecognizer as a live session, which also keeps its level polling
 * running. stopVoiceRecording ends capture but waits for a result, cancelVoiceRecording discards
 * it, and tearDown shuts down both engines.
 */
package com.privelio.itranslate.app.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;

import crash.reporting.CrashReporter;
import com.nuance.nmdp.speechkit.Recognition;
import com.nuance.nmdp.speechkit.Recognizer;
import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.SpeechKit;
import com.privelio.itranslate.app.EncodedData;
import com.privelio.itranslate.app.model.Dialect;

import java.util.ArrayList;

public class SpeechRecognizer {
    public static enum SpeechRecognizerType {
        NUANCE, GOOGLE
    }

    /**
     * Error codes passed to onError; both engine listeners fold their own, finer error codes into
     * these three values.
     */
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_NO_MATCH = 2;
    public static final int ERROR_NETWORK = 3;

    private Context mContext;
    /**
     * Created on the constructing thread, so it binds to that thread's Looper; Nuance recognizer
     * callbacks and the 50 ms audio level polling run through it.
     */
    private Handler mHandler;
    private Recognizer mNuanceRecognizer;
    private android.speech.SpeechRecognizer mGoogleSpeechRecognizer;
    private SpeechKit mNuanceSpeechKit;

    public interface SpeechRecognizerListener {
        void onStart(boolean isInput);
        void onResult(String result);
        void onError(int error);
        void onCancel();
        void onEndOfSpeech();
        void onBeginningOfSpeech(boolean isInput);
        void onRmsDBChanged(float dB);
        void onVoiceLevelChanged(float level);
    }

    private SpeechRecognizerListener mSpeechRecognizerListener;
    /**
     * Set on each call of startAudioRecording and echoed back in onStart and onBeginningOfSpeech,
     * so the caller can tell which side of the exchange is being recorded.
     */
    private boolean mIsInput = true;

    public SpeechRecognizer(Context context, SpeechRecognizerListener listener) {
        mHandler = new Handler();
        mContext = context;
        mSpeechRecognizerListener = listener;
    }

    /**
     * The listener gets onCancel (from cancelVoiceRecording) and then onStart on every call, even
     * when nothing was running before and even when starting the engine fails, because those
     * failures are only logged.
     */
    public void startAudioRecording(Dialect dialect, SpeechRecognizerType type, boolean allowsBargeInRecording, boolean isInput) {
        cancelVoiceRecording();
        mIsInput = isInput;

        // Only the engine being used stays alive; the other one is shut down first, so the two
        // never listen at once.
        if (type == SpeechRecognizerType.NUANCE) {
            killGoogleRecognizer();
            startNuanceAudioRecording(dialect, allowsBargeInRecording);
        } else if (type == SpeechRecognizerType.GOOGLE) {
            killNuanceRecognizer();
            startGoogleAudioRecording(dialect);
        }

        if (mSpeechRecognizerListener != null) {
            mSpeechRecognizerListener.onStart(mIsInput);
        }
    }

    /*
     * GOOGLE ASR
     */

    private void setupGoogleASR(){
        // Any earlier instance is shut down before a new one is made. Android requires the
        // platform recognizer to be created and driven from the main thread. The
        // GoogleASRListener, and with it its level calculator, lives as long as this recognizer
        // instance.
        killGoogleRecognizer();
        mGoogleSpeechRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(mContext);
        mGoogleSpeechRecognizer.setRecognitionListener(new GoogleASRListener());
    }

    private void startGoogleAudioRecording(final Dialect dialect) {
        try {
            if (mGoogleSpeechRecognizer == null) {
                setupGoogleASR();
            }

            Intent intent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            // Most dialects pass their language key unchanged; the three Chinese dialect keys are
            // replaced by explicit locale tags. For example, a dialect keyed "zh-TW" sends
            // "cmn-Hant-TW".
            String languageKey = dialect.language.key;
            if(dialect.key.equals("zh-CN")){
                languageKey = "cmn-Hans-CN";
            }else if(dialect.key.equals("zh-TW")){
               languageKey = "cmn-Hant-TW";
            }else if(dialect.key.equals("zh-HK")){
                languageKey = "yue-Hant-HK";
            }
            intent.putExtra(android.speech.RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
            intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE, languageKey);
            // Because only one result is requested, GoogleASRListener.onResults reads only index
            // 0.
            intent.putExtra(android.speech.RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            mGoogleSpeechRecognizer.startListening(intent);

        } catch (Exception e) {
            CrashReporter.log(e);
        }
    }

    /*
     * NUANCE ASR
     */

    private void setupNuanceSpeechKitWithHost(String host){
        // A new SpeechKit session is initialized and connected on every Nuance start, using the
        // dialect's host, so switching dialects can switch servers.
        killNuanceVoiceRecorder();
        mNuanceSpeechKit =
                SpeechKit.initialize(
                        mContext,
                        "YOUR_NUANCE_APP_ID",
                        host,
                        443, true, EncodedData.bytes);
        mNuanceSpeechKit.connect();
    }

    private void startNuanceAudioRecording(Dialect dialect, boolean allowsBargeInRecording){
        try {
            setupNuanceSpeechKitWithHost(dialect.asrHost);
            killNuanceVoiceRecorder();

            String topic = dialect.asr;
            // end-of-speech detection mode passed to the recognizer
            int detection = allowsBargeInRecording ? 1 : 0;
            // A new NuanceASRListener, with a fresh level calculator, is made for each recording,
            // and its callbacks run on mHandler.
            mNuanceRecognizer = mNuanceSpeechKit.createRecognizer("dictation", detection, topic, new NuanceASRListener(), mHandler);
            mNuanceRecognizer.start();
        } catch (Exception e) {
            CrashReporter.log(e);
        }
    }

    /**
     * Nuance takes priority: when a Nuance recognizer is live, the platform recognizer is not
     * touched. Stopping ends capture but still lets the engine deliver results or an error.
     */
    public void stopVoiceRecording() {
        try {
            if (mNuanceRecognizer != null) {
                mNuanceRecognizer.stopRecording();
            } else if (mGoogleSpeechRecognizer != null) {
                mGoogleSpeechRecognizer.stopListening();
            }
        } catch (Exception e) {
            CrashReporter.log(e);
        }
    }

    /**
     * Unlike stop, this cancels both engines and always notifies onCancel, even if neither was
     * recording.
     */
    public void cancelVoiceRecording() {
        try {
            if (mNuanceRecognizer != null) {
                mNuanceRecognizer.cancel();
            }
            if (mGoogleSpeechRecognizer != null) {
                mGoogleSpeechRecognizer.cancel();
            }
            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onCancel();
            }
        } catch (Exception e) {
            CrashReporter.log(e);
        }
    }

    /**
     * Cancels first, so the listener hears onCancel before the engines are shut down.
     */
    public void tearDown(){
        cancelVoiceRecording();
        killGoogleRecognizer();
        killNuanceRecognizer();
    }

    /**
     * Calls stopListening, cancel and destroy in that order; a throw from any of them is logged
     * and skips the remaining calls.
     */
    private void killGoogleRecognizer(){
        try {
            if(mGoogleSpeechRecognizer != null){
                mGoogleSpeechRecognizer.stopListening();
                mGoogleSpeechRecognizer.cancel();
                mGoogleSpeechRecognizer.destroy();
            }
        } catch (Exception e) {
            CrashReporter.log(e);
        }
    }

    /**
     * Dropping the SpeechKit reference means the next Nuance start must initialize a new one,
     * which startNuanceAudioRecording always does.
     */
    private void killNuanceRecognizer(){
        killNuanceVoiceRecorder();

        try {
            mNuanceSpeechKit = null;
        } catch (Exception e) {
            CrashReporter.log(e);
        }
    }

    /**
     * Nulling mNuanceRecognizer ends the audio level polling loop and makes stopVoiceRecording
     * fall through to the platform recognizer.
     */
    private void killNuanceVoiceRecorder(){
        try {
            if(mNuanceRecognizer != null){
                mNuanceRecognizer.cancel();
                mNuanceRecognizer = null;
            }
        } catch (Exception e) {
            CrashReporter.log(e);
        }
    }

    /**
     * Adapts Nuance callbacks; after a result or a reported error it clears the recognizer, so the
     * next start begins from scratch.
     */
    private class NuanceASRListener implements Recognizer.Listener {
        private VoiceLevelCalculator mVoiceLevelCalculator = new VoiceLevelCalculator();

        /**
         * The Runnable runs once right away, then reposts itself every 50 ms while
         * mNuanceRecognizer is non-null, sending the raw audio level and the scaled voice level
         * each time. A throw inside it stops the loop, because the repost is skipped.
         */
        @Override
        public void onRecordingBegin(Recognizer recognizer) {
            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onBeginningOfSpeech(mIsInput);
            }

            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mNuanceRecognizer != null) {
                            if (mSpeechRecognizerListener != null) {
                                float dB = mNuanceRecognizer.getAudioLevel();
                                mSpeechRecognizerListener.onRmsDBChanged(dB);
                                float level = mVoiceLevelCalculator.updateLevel(dB);
                                mSpeechRecognizerListener.onVoiceLevelChanged(level);
                            }

                            mHandler.postDelayed(this, 50);
                        }
                    } catch (Exception e) {
                    }
                }
            }.run();
        }

        @Override
        public void onRecordingDone(Recognizer recognizer) {
            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onEndOfSpeech();
            }
        }

        /**
         * Nuance codes 0, 3 and 4 map to ERROR_UNKNOWN, 1 maps to ERROR_NETWORK, 5 is dropped, and
         * any other code maps to ERROR_NO_MATCH. For code 5 the method returns before
         * killNuanceVoiceRecorder, so the recognizer and its level polling stay in place.
         */
        @Override
        public void onError(Recognizer recognizer, SpeechError error) {
            int errorCode;
            switch  (error.getErrorCode()){
                case 0:
                case 3:
                case 4:
                    errorCode = ERROR_UNKNOWN;
                    break;
                case 1:
                    errorCode = ERROR_NETWORK;
                    break;
                case 5:
                    // not reported to the listener
                    return;
                default:
                    errorCode = ERROR_NO_MATCH;
                    break;
            }

            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onError(errorCode);
            }
            killNuanceVoiceRecorder();
        }

        /**
         * The listener receives null when there are no results or reading the first one throws; in
         * every case the recognizer is cleared afterwards.
         */
        @Override
        public void onResults(Recognizer recognizer, Recognition results) {
            String result = null;

            try {
                if (results.getResultCount() > 0) {
                    result = results.getResult(0).getText();
                }
            } catch (Exception e) {
            }

            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onResult(result);
            }
            killNuanceVoiceRecorder();
        }
    }

    /**
     * Adapts platform recognizer callbacks. Unlike the Nuance side, it leaves the recognizer in
     * place after results or errors, and its level calculator keeps its min and max across
     * recordings made with the same recognizer.
     */
    private class GoogleASRListener implements RecognitionListener {
        private VoiceLevelCalculator mVoiceLevelCalculator = new VoiceLevelCalculator();

        /**
         * This method and onBeginningOfSpeech both forward onBeginningOfSpeech, so the listener
         * can receive it twice per recording.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onBeginningOfSpeech(mIsInput);
            }
        }

        @Override
        public void onBeginningOfSpeech() {
            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onBeginningOfSpeech(mIsInput);
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onRmsDBChanged(rmsdB);

                float level = mVoiceLevelCalculator.updateLevel(rmsdB);
                mSpeechRecognizerListener.onVoiceLevelChanged(level);
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onEndOfSpeech();
            }
        }

        /**
         * Network timeout and network errors become ERROR_NETWORK, no match becomes
         * ERROR_NO_MATCH, and every other platform code becomes ERROR_UNKNOWN.
         */
        @Override
        public void onError(int error) {
            int errorCode;
            switch (error){
                case android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                case android.speech.SpeechRecognizer.ERROR_NETWORK:
                    errorCode = ERROR_NETWORK;
                    break;
                case android.speech.SpeechRecognizer.ERROR_NO_MATCH:
                    errorCode = ERROR_NO_MATCH;
                    break;
                default:
                    errorCode = ERROR_UNKNOWN;
                    break;
            }

            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onError(errorCode);
            }
        }

        /**
         * Reads RESULTS_RECOGNITION; a missing or empty list, or a throw while reading it, sends
         * null to the listener.
         */
        @Override
        public void onResults(Bundle results) {
            String result = null;

            try {
                ArrayList<String> resultsArray = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);

                if (resultsArray != null && resultsArray.size() > 0) {
                    result = resultsArray.get(0);
                }
            } catch (Exception e) {
            }

            if (mSpeechRecognizerListener != null) {
                mSpeechRecognizerListener.onResult(result);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

    // Maps a dB value onto the range 0.8..1.0, relative to the min/max seen so far.
    private class VoiceLevelCalculator {
        /**
         * The bounds start outside any expected dB value, so the first sample sets both of them.
         */
        private float mMinDB = 9999;
        private float mMaxDB = -9999;

        /**
         * The floor is raised to at least 40% of the loudest value seen and stays raised. Example:
         * samples 10, then 5, then 8 give min 5 and max 10; for 8, partial 3 of total 5 yields 0.8
         * + 0.6 × 0.2 = 0.92. When total is not positive, as on the first sample, the result is
         * 0.8.
         */
        protected float updateLevel(float dB) {
            mMinDB = Math.min(dB, mMinDB);
            mMaxDB = Math.max(dB, mMaxDB);
            mMinDB = Math.max(mMaxDB * 0.4f, mMinDB);

            float total = mMaxDB - mMinDB;
            float partial = dB - mMinDB;

            return 0.8f + (total > 0 ? ((partial / total) * 0.19999999f) : 0);
        }
    }
}
