/*
 * Speaks a phrase through one of two text-to-speech back ends and reports progress through a
 * single SpeechSynthesizerListener. speak records the chosen provider so that cancel targets the
 * same one. The iSpeech path caches each download as an MP3 in the app cache directory, keyed by
 * dialect, phrase, voice and speed. It plays cached files through one shared MediaPlayer whose
 * listeners turn playback events into onStart, onSuccess and onError, and it lets the library
 * speak the phrase directly when downloading or playing fails. The Nuance path builds a new
 * SpeechKit session and vocalizer for each phrase and retries once on failure.
 */
package com.privelio.itranslate.app.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import crash.reporting.CrashReporter;

import com.nuance.nmdp.speechkit.SpeechError;
import com.nuance.nmdp.speechkit.SpeechKit;
import com.nuance.nmdp.speechkit.Vocalizer;
import com.privelio.itranslate.app.EncodedData;
import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.widgets.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.InvalidApiKeyException;

public class SpeechSynthesizer {
    public static enum Provider {
        NONE, ISPEECH, NUANCE
    }

    /**
     * Used for the cache directory, the voice and speed settings, and the application context
     * handed to Nuance.
     */
    private Context mContext;
    private Activity mActivity;
    private MediaPlayer mMediaPlayer;
    private ISpeechSynthesizer mISpeechSynthesizer;
    private NuanceSynthesizer mNuanceSynthesizer;
    private SpeechSynthesizerListener mListener;
    /**
     * Set on each speak, so cancel only stops the provider of the latest phrase.
     */
    private Provider mCurrentProvider;

    public interface SpeechSynthesizerListener {
        void onStart();
        void onStop();
        void onCancel();
        void onSuccess();
        void onError(int error);
    }

    public SpeechSynthesizer(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;

        mISpeechSynthesizer = new ISpeechSynthesizer();
        mNuanceSynthesizer = new NuanceSynthesizer();

        // One player is shared by every cached file; the listeners below return it to idle after
        // each file, so setDataSource can be called again.
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (mListener != null) {
                    mListener.onStart();
                }
            }

        });

        // Success is reported before the stop and reset, and a failure in stop or reset is only
        // logged.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onSuccess();
                }
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                } catch (Exception e) {
                    CrashReporter.log(e);
                }
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mListener != null) {
                    // Error code 0 is the only value this class passes to onError.
                    mListener.onError(0);
                }

                // Handled here, so MediaPlayer does not call the completion listener as well (an
                // error followed by onSuccess, and a stop that throws in the error state); reset
                // returns the player to idle for the next file.
                mp.reset();
                return true;
            }
        });
    }

    public void setListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    /**
     * A provider of NONE, or null, matches neither branch, so nothing is spoken and no callback
     * fires.
     */
    public void speak(String text, Dialect dialect, Provider provider) {
        mCurrentProvider = provider;

        if (provider == Provider.ISPEECH){
            mISpeechSynthesizer.speak(text, dialect);

        } else if (provider == Provider.NUANCE){
            mNuanceSynthesizer.speak(text, dialect);
        }
    }

    /**
     * Any exception from the provider's cancel is swallowed.
     */
    public void cancel() {
        try {
            if (mCurrentProvider == Provider.ISPEECH  && mISpeechSynthesizer != null) {
                mISpeechSynthesizer.cancel();
            } else if (mCurrentProvider == Provider.NUANCE && mNuanceSynthesizer != null) {
                mNuanceSynthesizer.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * After kill the shared MediaPlayer is released and dropped, so this object cannot play cached
     * audio again.
     */
    public void kill() {
        // iSpeech is shut down first, which also releases the player; the Nuance vocalizer is
        // cancelled and dropped after that.
        try {
            if (mISpeechSynthesizer != null) {
                mISpeechSynthesizer.kill();
            }
            if (mNuanceSynthesizer != null) {
                mNuanceSynthesizer.kill();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The file is written to the app cache directory under the given name and overwrites any
     * existing file of that name.
     */
    private void writeMp3File(String filename, byte[] bytes) throws IOException {
        File file = new File(mContext.getCacheDir(), filename);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
        } catch (IOException e) {
            // A partial file would be played as the cached audio by later requests.
            file.delete();
            throw e;
        }
    }

    /**
     * setDataSource needs an idle player. A playing player is stopped and reset here, and a
     * finished or failed one was already reset by the completion or error listener.
     */
    private void playMp3File(String filename) throws IOException {
        try {
            File file = new File(mContext.getCacheDir(), filename);

            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }

            FileInputStream fis = new FileInputStream(file);
            mMediaPlayer.setDataSource(fis.getFD());
            // Closing the stream right after setDataSource is allowed, because the player keeps
            // its own reference to the file descriptor.
            fis.close();
            // prepare is synchronous, so it blocks whichever thread called this method, including
            // the download thread.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // A failed setDataSource or prepare leaves the player out of idle; the caller reports
            // the failure or falls back to the library.
            mMediaPlayer.reset();
            throw e;
        }
    }

    /*
     * Nuance Synthesizer
     */

    private class NuanceSynthesizer {
        /**
         * These fields are replaced by setupVocalizer on every speak and cleared by kill.
         */
        private SpeechKit mNuanceSpeechKit;
        private Vocalizer mNuanceVocalizer;
        private Handler mHandler;

        /**
         * The Vocalizer callbacks are posted through the Handler created here, which belongs to
         * the thread that called speak.
         */
        private void setupVocalizer(Context context, String voice, String host){
            mNuanceSpeechKit =
                    SpeechKit.initialize(
                            context,
                            "YOUR_NUANCE_APP_ID",
                            host,
                            443, true, EncodedData.bytes);
            mNuanceSpeechKit.connect();
            mHandler = new Handler();

            mNuanceVocalizer = mNuanceSpeechKit.createVocalizerWithVoice(
                                    voice,
                                    new Vocalizer.Listener() {
                                        @Override
                                        public void onSpeakingBegin(Vocalizer vocalizer, String utterance, Object context) {
                                            if (mListener != null) {
                                                mListener.onStart();
                                            }
                                        }
                                        @Override
                                        public void onSpeakingDone(Vocalizer vocalizer, String utterance, SpeechError error, Object context) {
                                            // A non-null error from the vocalizer becomes
                                            // onError(0); otherwise the phrase finished and
                                            // onSuccess fires.
                                            if (error != null) {
                                                if (mListener != null) {
                                                    mListener.onError(0);
                                                }
                                            } else {
                                                if (mListener != null) {
                                                    mListener.onSuccess();
                                                }
                                            }
                                        }
                                    },
                                    mHandler);
        }

        /**
         * Starts with a try count of zero, which allows one retry.
         */
        private void speak(String dialogPhrase, Dialect dialect){
            speak(dialogPhrase, dialect, 0);
        }

        /**
         * An exception during setup or speakString retries once with tries set to 1; a second
         * failure is logged and reported as onError(0). Example: the first call throws at tries 0,
         * the recursive call runs with tries 1, and if that also throws, the listener gets the
         * error.
         */
        private void speak(String dialogPhrase, Dialect dialect, int tries){
            final String voice = dialect.getVoice(mContext);

            try {

                // The application context is used both to build SpeechKit and as the context
                // object passed back to the Vocalizer callbacks.
                Context applicationContext = mContext.getApplicationContext();

                setupVocalizer(applicationContext, voice, dialect.asrHost);

                mNuanceVocalizer.speakString(dialogPhrase, applicationContext);

            } catch (Exception e) {
              if (tries == 0){
                speak(dialogPhrase, dialect, tries+1);
              }else{
                CrashReporter.log(e);
                if (mListener != null) {
                    mListener.onError(0);
                }
              }
            }
        }

        private void cancel() {
            if (mNuanceVocalizer != null) {
                mNuanceVocalizer.cancel();
            }
        }

        /**
         * Cancels any speech in progress and drops the vocalizer, SpeechKit and Handler, so the
         * next speak rebuilds them.
         */
        private void kill() {
            try {
                if (mNuanceVocalizer != null) {
                    cancel();
                    mNuanceVocalizer = null;
                }
                mNuanceSpeechKit = null;
                mHandler = null;
            } catch (Exception e) {
                CrashReporter.log(e);
            }
        }
    }


    /*
     * iSpeech Synthesizer
     */

    private class ISpeechSynthesizer {
        /**
         * Obtained once in the constructor; if the API key is rejected, the exception is logged
         * and this field stays null.
         */
        private SpeechSynthesis mSpeechSynthesis;
        // The download thread of the phrase to speak; cancel clears it, so an older download
        // stays unplayed.
        private volatile Thread mSpeakThread;

        /**
         * Library playback events map directly onto the listener: start, success, stop, cancel,
         * and failure as onError(0).
         */
        private ISpeechSynthesizer() {
            try {
                mSpeechSynthesis = SpeechSynthesis.getInstance(
                        mContext, mActivity, "YOUR_ISPEECH_API_KEY");

                mSpeechSynthesis
                        .setSpeechSynthesisEvent(new SpeechSynthesisEvent() {
                            @Override
                            public void onPlayStart() {
                                if (mListener != null) {
                                    mListener.onStart();
                                }
                            }

                            @Override
                            public void onPlaySuccessful() {
                                if (mListener != null) {
                                    mListener.onSuccess();
                                }
                            }

                            @Override
                            public void onPlayStopped() {
                                if (mListener != null) {
                                    mListener.onStop();
                                }
                            }

                            @Override
                            public void onPlayCanceled() {
                                if (mListener != null) {
                                    mListener.onCancel();
                                }
                            }

                            @Override
                            public void onPlayFailed(Exception e) {
                                if (mListener != null) {
                                    mListener.onError(0);
                                }
                            }
                        });
            } catch (InvalidApiKeyException e) {
                CrashReporter.log(e);
            }
        }

        /**
         * Shares its lock with the download thread's play check, so once this clears mSpeakThread,
         * no earlier download can start playing. It also stops the shared player if it is playing,
         * and stops and cancels library playback.
         */
        private synchronized void cancel() {
            mSpeakThread = null;
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                }

                mSpeechSynthesis.stop();
                mSpeechSynthesis.cancel();
            } catch (Exception e) {
                CrashReporter.log(e);
            }
        }

        /**
         * Cancels and clears the outer mISpeechSynthesizer, then stops, releases and drops the
         * shared MediaPlayer.
         */
        private void kill() {
            try {
                if (mISpeechSynthesizer != null) {
                    cancel();
                    mISpeechSynthesizer = null;
                }
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                CrashReporter.log(e);
            }
        }

        /**
         * Cancelling first stops current audio and invalidates any download still running for an
         * earlier phrase. Dialects without TTS get no audio and no callback.
         */
        private void speak(final String dialogPhrase, Dialect dialect) {
            cancel();

            if (dialect.ttsAvailable()) {
                final int speechSpeed = dialect.language.getTTSSpeed(mContext);
                final String voice = dialect.getVoice(mContext);

                // A change to the dialect, phrase, voice or speed gives a different key and so a
                // different cache file. For example, a new speed setting forces a fresh download.
                final String uniqueKey = dialect.key + "_" + dialogPhrase + "_" + voice + "_" + speechSpeed;
                // Hashing keeps the file name short and free of characters taken from the phrase.
                final String filename = AppUtils.md5Hash(uniqueKey) + ".mp3";
                File file = new File(mContext.getCacheDir(), filename);

                // A cached file is played at once on the calling thread; a playback failure is
                // logged and reported as onError(0), with no fresh download.
                if ( file.exists() ) {
                    try {
                        playMp3File(filename);
                    } catch (Exception e) {
                        CrashReporter.log(e);
                        if (mListener != null) {
                            mListener.onError(0);
                        }
                    }

                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The cast keeps the low 32 bits of the clock, so the id can be negative.
                    params.put("utteranceId", "UniqueID" + (int) System.currentTimeMillis());

                    final float minRate = -10f;
                    final float maxRate = 10f;
                    // Maps the 0..100 speed setting linearly onto -10..10: 50 gives 0, 75 gives 5
                    // and 0 gives -10. The int cast truncates toward zero, so 33 gives -3 (from
                    // -3.4).
                    final int rate = (int) (minRate + (((float)speechSpeed * (maxRate-minRate))/100.0f));

                    mSpeechSynthesis.setSpeed(rate);
                    mSpeechSynthesis.setVoiceType(voice);

                    // Download, write and play run off the calling thread. playMp3File is called
                    // only while holding the same lock as cancel, and only if this thread is still
                    // the current one.
                    Thread speakThread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(30);
                            } catch (Exception e) {
                            }

                            try {
                                mSpeechSynthesis.addOptionalCommand("speed", "" + rate);
                                byte[] bytes = mSpeechSynthesis.downloadByteArray(dialogPhrase);
                                writeMp3File(filename, bytes);
                                // If cancel ran or a newer speak replaced mSpeakThread, the file
                                // stays cached but is not played.
                                synchronized (ISpeechSynthesizer.this) {
                                    if (mSpeakThread == Thread.currentThread()) {
                                        playMp3File(filename);
                                    }
                                }

                            } catch (Exception e) {
                                CrashReporter.log(e);

                                try {
                                    // If the download, write or playback throws, the library
                                    // speaks the phrase itself, without caching, unless it was
                                    // cancelled or followed by another phrase meanwhile.
                                    if (mSpeakThread == Thread.currentThread()) {
                                        mSpeechSynthesis.speak(dialogPhrase);
                                    }
                                } catch (Exception ex) {
                                    CrashReporter.log(ex);
                                }
                            }
                        }
                    });

                    // Assigned before start, so the thread's identity check matches from its first
                    // instruction.
                    mSpeakThread = speakThread;
                    speakThread.start();
                }
            }
        }
    }
}
