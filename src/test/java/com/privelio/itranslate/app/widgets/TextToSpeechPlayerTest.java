package com.privelio.itranslate.app.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privelio.itranslate.app.model.Dialect;
import com.privelio.itranslate.app.providers.LanguageProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPlayerTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void serverSpeechIsCachedAndPlayedAndThenPlayedFromTheCache() throws Exception {
        // Robolectric's MediaPlayer plays whatever file it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialect dialect = LanguageProvider.getDialectWithKey(activity, "en-US");
        final int[] prepared = {0};
        TextToSpeechPlayer player = new TextToSpeechPlayer(activity, activity);
        player.setCallback(new TextToSpeechPlayer.PlaybackCallback() {
            public void onPrepared() { prepared[0]++; }
            public void onError(String error) { fail(error); }
            public void onCompleted() { }
        });

        player.play("Good morning", dialect, dialect.ttsProvider(activity));
        StandInServerRule.idleUntil(() -> prepared[0] == 1);

        File[] cached = activity.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp3"));
        assertEquals(1, cached.length);
        ByteBuffer audio = ByteBuffer.wrap(Files.readAllBytes(cached[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // the stand-in's WAV, whole: "RIFF" and the chunk size that counts the rest of the file
        assertEquals("RIFF", new String(audio.array(), 0, 4, "US-ASCII"));
        assertEquals(audio.capacity() - 8, audio.getInt(4));

        // the same request again plays the cached file, with the server gone
        standIn.server.stop();
        player.play("Good morning", dialect, dialect.ttsProvider(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prepared[0]);
        player.release();
    }
}
