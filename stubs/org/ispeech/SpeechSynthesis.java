package org.ispeech;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.ispeech.error.InvalidApiKeyException;

import java.io.IOException;

/**
 * Stand-in for the iSpeech text-to-speech SDK, which no registry serves (plain: it lets the code run
 * and speaks nothing). There is no speech server, so downloadByteArray fails; speak() reports the
 * start and the successful end of the (silent) playback on the main looper, and stop()/cancel() drop
 * what is not yet reported. An empty API key is refused.
 */
public class SpeechSynthesis {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechSynthesisEvent event;

    private SpeechSynthesis() {
    }

    public static SpeechSynthesis getInstance(Context context, Activity activity, String apiKey)
            throws InvalidApiKeyException {
        if (apiKey == null || apiKey.length() == 0) {
            throw new InvalidApiKeyException();
        }
        return new SpeechSynthesis();
    }

    public void setSpeechSynthesisEvent(SpeechSynthesisEvent event) {
        this.event = event;
    }

    public void setSpeed(int speed) {
    }

    public void setVoiceType(String voice) {
    }

    public void addOptionalCommand(String name, String value) {
    }

    public byte[] downloadByteArray(String text) throws IOException {
        throw new IOException("no speech server to download \"" + text + "\" from");
    }

    public void speak(String text) {
        handler.post(new Runnable() {
            public void run() {
                if (event != null) {
                    event.onPlayStart();
                    event.onPlaySuccessful();
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
