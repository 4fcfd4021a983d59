/*
 * Gives every test a fresh TranslationServer before it runs and stops it afterwards. It points
 * ScanResult's static translateBaseUrl at that server, so no test reaches a real service. open,
 * start and translateTo block until a translation has finished. waitFor pumps the main looper
 * while background work runs on real threads. The remaining helpers drive the speech engine, the
 * media player, the save dialog and the saved-files folder.
 */
package com.tellevik.Activitiy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.tellevik.R;
import com.tellevik.stubs.TranslationServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * What the tests share: the translation stand-in that ScanResult is pointed at, waiting for
 * AsyncTasks, the engine's and player's parts, the save dialog and saved files.
 */
public abstract class TestSupport {

    /**
     * A new server is made for each test. Its requests list records each translation call in
     * order, with parameters such as sl and tl.
     */
    protected TranslationServer server;

    /** The controller of the ScanResult that start() opened last. */
    protected ActivityController<ScanResult> scanResultController;

    @Before
    public void startServer() throws Exception {
        server = new TranslationServer();
        // translateBaseUrl is static, so it must be set before any ScanResult starts, and it is
        // replaced for every test.
        ScanResult.translateBaseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens ScanResult with the text ready and waits for its start-up translation to English. */
    public ScanResult open(String text) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), ScanResult.class).putExtra("detettext", text));
    }

    /** Starts ScanResult as the intent asks and waits for its start-up translation. */
    public ScanResult start(Intent intent) throws Exception {
        scanResultController = Robolectric.buildActivity(ScanResult.class, intent).setup();
        final ScanResult activity = scanResultController.get();
        // Both conditions are needed: the progress bar hides once a result is shown, and exactly
        // one request means the start-up call has reached the server.
        waitFor(() -> activity.progress_bar.getVisibility() == View.GONE && server.requests.size() == 1);
        return activity;
    }

    /** Chooses a language in select_translation and waits for that translation. */
    public void translateTo(ScanResult activity, int position) throws Exception {
        // Counting requests first lets the wait tell the new translation apart from earlier ones.
        final int before = server.requests.size();
        ((Spinner) activity.findViewById(R.id.select_translation)).setSelection(position);
        waitFor(() -> server.requests.size() > before && activity.progress_bar.getVisibility() == View.GONE);
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The wait gives up after 30 s with an AssertionError, so a hung translation fails the
        // test instead of blocking it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs the results posted back to the main thread; the 20 ms sleep gives the
            // worker thread time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Plays the engine's part: the last TextToSpeech made reports SUCCESS and completes files. */
    public static void engineReady() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // onInit with SUCCESS marks the engine ready, and the synthesize result makes later
        // synthesizeToFile calls report success.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
    }

    /**
     * Makes the player keep Android's state rules (a call in the wrong state is an error, which
     * Robolectric lets pass by default), then leaves the screen and comes back to it.
     */
    public static void leaveAndReturn(ActivityController<?> screen, MediaPlayer player) {
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The controller goes through pause, stop, restart and resume in lifecycle order, so the
        // screen's handler for each step runs.
        screen.pause().stop().restart().resume();
    }

    /** Lets the player open the wav that the app synthesizes under external storage. */
    public static File playable(String fileName) {
        File wav = new File(Environment.getExternalStorageDirectory(), fileName);
        // The player only opens sources registered with addMediaInfo, so the data source must
        // match the file URI the player is given. MediaInfo sets 60000 ms of media with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("file://" + wav.getAbsolutePath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return wav;
    }

    /** Taps save and answers the dialog with the name. */
    public static void saveAs(View save, String name) {
        save.performClick();
        // The save dialog's custom view is the name field itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the positive button finish before the caller checks files
        // or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File saved(String name) {
        // Returns a path under the Books Reader folder; an empty name gives the folder itself.
        return new File(Environment.getExternalStorageDirectory(), "Books Reader/" + name);
    }
}
