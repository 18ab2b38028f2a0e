package com.nuance.nmdp.speechkit;

import android.os.Handler;

/**
 * Stand-in for Nuance SpeechKit's text-to-speech vocalizer (see {@link SpeechKit}): it speaks nothing.
 * speakString reports the beginning, then the end with no error, on the handler given to
 * SpeechKit.createVocalizerWithVoice; cancel() drops what is not yet reported.
 */
public class Vocalizer {

    public interface Listener {
        void onSpeakingBegin(Vocalizer vocalizer, String utterance, Object context);

        void onSpeakingDone(Vocalizer vocalizer, String utterance, SpeechError error, Object context);
    }

    private final Listener listener;
    private final Handler handler;
    private boolean cancelled;

    Vocalizer(Listener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void speakString(final String text, final Object context) {
        cancelled = false;
        handler.post(new Runnable() {
            public void run() {
                if (!cancelled) {
                    listener.onSpeakingBegin(Vocalizer.this, text, context);
                    listener.onSpeakingDone(Vocalizer.this, text, null, context);
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
