package com.nuance.nmdp.speechkit;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for Nuance SpeechKit's entry point, which no registry serves (plain: it lets the code run;
 * it has no microphone, no voices and no server, so it hears and speaks nothing). The app id, host,
 * port and key are taken and kept unread; connect() reaches nothing.
 */
public class SpeechKit {

    private SpeechKit() {
    }

    public static SpeechKit initialize(Context context, String appId, String host, int port, boolean ssl,
                                       byte[] appKey) {
        return new SpeechKit();
    }

    public void connect() {
    }

    /** detection: 0 records until stopRecording(), any other value ends the recording on silence. */
    public Recognizer createRecognizer(String type, int detection, String language, Recognizer.Listener listener,
                                       Handler handler) {
        return new Recognizer(detection, listener, handler);
    }

    public Vocalizer createVocalizerWithVoice(String voice, Vocalizer.Listener listener, Handler handler) {
        return new Vocalizer(listener, handler);
    }
}
