/*
 * Tests TextToSpeechPlayer and SpeechSynthesizer under Robolectric against a local server that
 * StandInServerRule starts for each test. ShadowMediaPlayer's static providers decide how every
 * file plays: a 500 ms MediaInfo lets it play, and a scheduled error makes it fail at 100 ms.
 * Callback counts live in one- or two-element arrays, because the anonymous listeners can only
 * reach effectively final locals. Answers that go through the server are awaited with idleUntil,
 * while paths served from the cache need only one idle of the main looper.
 */
package com.privelio.itranslate.app.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.providers.LanguageProvider;
import com.privelio.itranslate.app.utils.SpeechSynthesizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPlayerTest {

    /**
     * Before each test the rule starts a server on a free port, points translator.server at it and
     * clears the app's singletons, so each test's Activity gets new ones.
     */
    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void serverSpeechIsCachedAndPlayedAndThenPlayedFromTheCache() throws Exception {
        // Robolectric's MediaPlayer plays whatever file it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialect dialect = LanguageProvider.getDialectWithKey(activity, "en-US");
        // Counts onPrepared calls; the array lets the anonymous callback change the count.
        final int[] prepared = {0};
        TextToSpeechPlayer player = new TextToSpeechPlayer(activity, activity);
        player.setCallback(new TextToSpeechPlayer.PlaybackCallback() {
            public void onPrepared() { prepared[0]++; }
            public void onError(String error) { fail(error); }
            public void onCompleted() { }
        });

        player.play("Good morning", dialect, dialect.ttsProvider(activity));
        // The first answer depends on the server, so the main looper is idled repeatedly until one
        // prepare is counted; idleUntil fails the test after 10 s.
        StandInServerRule.idleUntil(() -> prepared[0] == 1);

        // Exactly one .mp3 in the cache directory shows the download was stored once.
        File[] cached = activity.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp3"));
        assertEquals(1, cached.length);
        ByteBuffer audio = ByteBuffer.wrap(Files.readAllBytes(cached[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // the stand-in's WAV, whole: "RIFF" and the chunk size that counts the rest of the file
        assertEquals("RIFF", new String(audio.array(), 0, 4, "US-ASCII"));
        // Read little-endian, bytes 4 to 7 must equal the file size minus 8; a 1,044-byte file
        // must read 1,036, so a cut-short or padded file fails.
        assertEquals(audio.capacity() - 8, audio.getInt(4));

        // the same request again plays the cached file, with the server gone
        standIn.server.stop();
        player.play("Good morning", dialect, dialect.ttsProvider(activity));
        // One idle is enough here, since no server answer is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prepared[0]);
        player.release();
    }

    /** Players check their state as a device's do; every file plays 500 ms and fails at 100 ms. */
    private static void failingPlayback() {
        // Set on each player as it is created, so it also reaches the player that
        // TextToSpeechPlayer creates inside itself.
        ShadowMediaPlayer.setCreateListener((mp, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500, 0);
            // The error is MEDIA_ERROR_UNKNOWN with extra 0, at 100 ms into the 500 ms file; the
            // tests then idle 200 ms to pass it.
            info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
    }

    /** A player whose callback counts onPrepared in calls[0] and keeps the last error in error[0]. */
    private static TextToSpeechPlayer player(Activity activity, final int[] calls, final String[] error) {
        TextToSpeechPlayer player = new TextToSpeechPlayer(activity, activity);
        player.setCallback(new TextToSpeechPlayer.PlaybackCallback() {
            public void onPrepared() { calls[0]++; }
            public void onError(String message) { error[0] = message; }
            public void onCompleted() { }
        });
        return player;
    }

    @Test
    public void releaseReleasesTheMediaPlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextToSpeechPlayer player = new TextToSpeechPlayer(activity, activity);
        // Reads the private field named mediaPlayer by reflection, so renaming that field breaks
        // this test.
        Field field = TextToSpeechPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) field.get(player);
        player.release();
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void aPlaybackErrorLeavesThePlayerReadyForTheNextPhrase() throws Exception {
        failingPlayback();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialect dialect = LanguageProvider.getDialectWithKey(activity, "en-US");
        int[] prepared = {0};
        String[] error = {null};
        TextToSpeechPlayer player = player(activity, prepared, error);
        player.play("Good morning", dialect, dialect.ttsProvider(activity));
        StandInServerRule.idleUntil(() -> prepared[0] == 1);
        // 200 ms of main-looper time passes the error scheduled at 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0", error[0]);

        // Playing the same phrase again after the error must prepare once more, now from the
        // cached file; a player left in its error state would keep the count at 1.
        player.play("Good morning", dialect, dialect.ttsProvider(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prepared[0]);
    }

    @Test
    public void aFileThePlayerRefusesReachesTheCallbackAsAnError() throws Exception {
        // no media info: Robolectric's MediaPlayer refuses every file
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialect dialect = LanguageProvider.getDialectWithKey(activity, "en-US");
        String[] error = {null};
        // The prepare count is thrown away; only an error reaching the callback ends the wait.
        player(activity, new int[1], error).play("Good morning", dialect, dialect.ttsProvider(activity));
        StandInServerRule.idleUntil(() -> error[0] != null);
    }

    @Test
    public void speechStoppedWhileDownloadingIsCachedButNotPlayed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialect dialect = LanguageProvider.getDialectWithKey(activity, "en-US");
        int[] prepared = {0};
        TextToSpeechPlayer player = player(activity, prepared, new String[1]);
        player.play("Good morning", dialect, dialect.ttsProvider(activity));
        // stop() comes right after play(), before the server has answered.
        player.stop();
        // The test waits for the file rather than a callback, since no callback is expected; the
        // download must still be written while onPrepared never runs.
        StandInServerRule.idleUntil(
                () -> activity.getCacheDir().list((dir, name) -> name.endsWith(".mp3")).length == 1);
        assertEquals(0, prepared[0]);
    }

    /** A synthesizer whose listener counts onStart in calls[0] and onError in calls[1]. */
    private static SpeechSynthesizer synthesizer(Activity activity, final int[] calls) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(activity, activity);
        synthesizer.setListener(new SpeechSynthesizer.SpeechSynthesizerListener() {
            public void onStart() { calls[0]++; }
            public void onStop() { }
            public void onCancel() { }
            public void onSuccess() { }
            // The error code is only counted, never checked.
            public void onError(int error) { calls[1]++; }
        });
        return synthesizer;
    }

    /** The synthesizer's cache file of the phrase in the dialect's voice and speed. */
    private static File cachedSpeech(Activity activity, Dialect dialect, String phrase) {
        // Builds the cache key as dialect key, phrase, voice and TTS speed joined by underscores,
        // for example "en-US_Hello_" followed by the voice, "_" and the speed. If the synthesizer
        // builds its key differently, the files these tests create are not found.
        String request = dialect.key + "_" + phrase + "_" + dialect.getVoice(activity) + "_"
                + dialect.language.getTTSSpeed(activity);
        // The file is the key's md5Hash plus ".mp3" in the cache directory.
        return new File(activity.getCacheDir(), AppUtils.md5Hash(request) + ".mp3");
    }

    @Test
    public void synthesizerPlaysTheNextCachedPhraseAfterAPlaybackError() throws Exception {
        failingPlayback();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialect dialect = LanguageProvider.getDialectWithKey(activity, "en-US");
        // An empty file is enough, since the media info provider, not the file's content, decides
        // how playback goes.
        cachedSpeech(activity, dialect, "Hello").createNewFile();
        int[] calls = {0, 0};
        SpeechSynthesizer synthesizer = synthesizer(activity, calls);
        synthesizer.speak("Hello", dialect, SpeechSynthesizer.Provider.ISPEECH);
        // 200 ms passes the error scheduled at 100 ms, so onError is counted once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, calls[1]);

        synthesizer.speak("Hello", dialect, SpeechSynthesizer.Provider.ISPEECH);
        shadowOf(Looper.getMainLooper()).idle();
        // Both speak calls must reach onStart; the second one shows the error didn't leave the
        // synthesizer stuck.
        assertEquals(2, calls[0]);
    }

    @Test
    public void synthesizerReportsACachedFileThePlayerRefuses() throws Exception {
        // no media info: Robolectric's MediaPlayer refuses every file
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialect dialect = LanguageProvider.getDialectWithKey(activity, "en-US");
        cachedSpeech(activity, dialect, "Hello").createNewFile();
        int[] calls = {0, 0};
        synthesizer(activity, calls).speak("Hello", dialect, SpeechSynthesizer.Provider.ISPEECH);
        // No idle comes before this assertion, so the refusal must be reported while speak() runs.
        assertEquals(1, calls[1]);
    }

    @Test
    public void synthesizerSpeaksNothingOnceCancelled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialect dialect = LanguageProvider.getDialectWithKey(activity, "en-US");
        int[] calls = {0, 0};
        SpeechSynthesizer synthesizer = synthesizer(activity, calls);
        // Snapshot of the live threads, so the loop below joins only threads that speak() started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        synthesizer.speak("Hello", dialect, SpeechSynthesizer.Provider.ISPEECH);
        // cancel() comes right after speak(), while the download is still running.
        synthesizer.cancel();
        // the download thread (the stand-in has no speech server, so it falls back to the library)
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                // Waits up to 5 s for each new thread, so anything it posts to the main looper is
                // queued before the idle below.
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After everything posted has run, onStart must never have been called.
        assertEquals(0, calls[0]);
    }
}
