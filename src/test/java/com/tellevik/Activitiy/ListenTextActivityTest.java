/*
 * Follows text from ScanResult to ListenTextActivity. After a German translation, the listen
 * intent must carry the language, and the new screen must show the text and delete a stale wav. It
 * must then speak and pause, and save under unique names. On Back it must remove its wav and
 * return to MainActivity with the exit extra.
 */
package com.tellevik.Activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ListenTextActivityTest extends TestSupport {

    @Test
    public void listenScreenFromScanResultSpeaksSavesAndGoesBack() throws Exception {
        ScanResult scan = open("Hello.");
        // Spinner position 1 is the German entry, as the "de" checks that follow show.
        translateTo(scan, 1);
        scan.listen.performClick();
        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("trans_lang", -1));
        assertEquals("de", intent.getStringExtra("input_language"));
        File stale = new File(Environment.getExternalStorageDirectory(), "wpta_tts.wav");
        // A one-byte leftover wav, which the new screen is expected to remove during setup.
        Files.write(stale.toPath(), new byte[]{1});
        ActivityController<ListenTextActivity> screen = Robolectric.buildActivity(ListenTextActivity.class, intent).setup();
        ListenTextActivity activity = screen.get();
        assertEquals("[de] Hello.", activity.listentext.getText().toString());
        assertFalse(stale.exists());

        // Strict player states are turned on before speaking, so a call made out of order after
        // the pause, stop, restart and resume cycle fails the test.
        leaveAndReturn(screen, activity.mMediaPlayer);
        engineReady();
        File wav = playable("wpta_tts.wav");
        activity.btnSpeak.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mMediaPlayer.isPlaying());
        activity.btnSpeak.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mMediaPlayer.isPlaying());

        saveAs(activity.save, "name");
        // Saving the same name twice must not overwrite: the second file gets the _1 suffix.
        saveAs(activity.save, "name");
        assertTrue(saved("name.txt").exists());
        assertTrue(saved("name_1.txt").exists());

        assertTrue(wav.exists());
        activity.onBackPressed();
        // Back removes the synthesized wav, then starts MainActivity asking it to exit and clear
        // the screens above it.
        assertFalse(wav.exists());
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("exit", false));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
