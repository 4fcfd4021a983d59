package com.tellevik.Activitiy;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

/** What the tests share: waiting for AsyncTasks, the engine's and player's parts, saved files. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Plays the engine's part: the last TextToSpeech made reports SUCCESS and completes files. */
    public static void engineReady() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
    }

    /** Lets the player open the wav that the app synthesizes under external storage. */
    public static File playable(String fileName) {
        File wav = new File(Environment.getExternalStorageDirectory(), fileName);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("file://" + wav.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return wav;
    }

    public static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Books Reader/" + name);
    }
}
