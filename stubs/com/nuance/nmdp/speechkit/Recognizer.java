package com.nuance.nmdp.speechkit;

import android.os.Handler;

/**
 * Stand-in for Nuance SpeechKit's recognizer (see {@link SpeechKit}): it hears nothing. A started
 * recording reports its beginning; with end-of-speech detection it then ends at once on the silence,
 * else at stopRecording(); an ended recording reports a recognition with no result. cancel() ends it
 * with no further report. Reports arrive on the handler given to SpeechKit.createRecognizer.
 */
public class Recognizer {

    public interface Listener {
        void onRecordingBegin(Recognizer recognizer);

        void onRecordingDone(Recognizer recognizer);

        void onError(Recognizer recognizer, SpeechError error);

        void onResults(Recognizer recognizer, Recognition results);
    }

    private final int detection;
    private final Listener listener;
    private final Handler handler;
    private boolean recording;
    private boolean cancelled;

    Recognizer(int detection, Listener listener, Handler handler) {
        this.detection = detection;
        this.listener = listener;
        this.handler = handler;
    }

    public void start() {
        recording = true;
        handler.post(new Runnable() {
            public void run() {
                if (cancelled) {
                    return;
                }
                listener.onRecordingBegin(Recognizer.this);
                if (detection != 0) {
                    stopRecording();
                }
            }
        });
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.post(new Runnable() {
            public void run() {
                if (cancelled) {
                    return;
                }
                listener.onRecordingDone(Recognizer.this);
                listener.onResults(Recognizer.this, new Recognition());
            }
        });
    }

    public void cancel() {
        recording = false;
        cancelled = true;
    }

    /** No microphone: the level is silence. */
    public float getAudioLevel() {
        return 0f;
    }
}
