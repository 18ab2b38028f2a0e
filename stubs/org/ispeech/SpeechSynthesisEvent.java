package org.ispeech;

/**
 * Stand-in for the iSpeech SDK's playback listener (see {@link SpeechSynthesis}).
 */
public interface SpeechSynthesisEvent {
    void onPlayStart();

    void onPlaySuccessful();

    void onPlayStopped();

    void onPlayCanceled();

    void onPlayFailed(Exception e);
}
