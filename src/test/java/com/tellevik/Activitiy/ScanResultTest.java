/*
 * Exercises ScanResult against the local TranslationServer. The tests cover the start-up
 * translation to English, switching to German, and pull-to-refresh with its delay and offline
 * notice. They also cover failed and blank text, starting offline, saving under language-tagged
 * names, and speaking through the synthesized wav. Each translated sentence is expected back
 * prefixed with its target language, as in "[de] Hello.", which shows that translation took place.
 */
package com.tellevik.Activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Spinner;

import com.tellevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTest extends TestSupport {

    @Test
    public void choosingGermanTranslatesTheTextAndSpeaksGerman() throws Exception {
        ScanResult activity = open("Hello world.\nGood day.");
        // The two input lines come back as two tagged sentences joined by a space, so the newline
        // does not survive translation.
        assertEquals("[en] Hello world. [en] Good day.", activity.ocrtv.getText().toString());

        translateTo(activity, 1);
        // Request 0 was the start-up translation; request 1 is the one the German choice made,
        // from en to de.
        assertEquals("en", server.requests.get(1).get("sl"));
        assertEquals("de", server.requests.get(1).get("tl"));
        assertEquals("[de] Hello world. [de] Good day.", activity.ocrtv.getText().toString());
        // Choosing German also switches the speech language, checked on the last TextToSpeech
        // created.
        assertEquals(Locale.GERMAN, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }

    @Test
    public void pullToRefreshTranslatesAgainAfterItsDelayAndShowsOfflineNotice() throws Exception {
        ScanResult activity = open("Hello.");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly instead of simulating a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // With the network marked down, the refresh shows iv once its delay has passed.
        NetworkChangeReceiver.networkcheck = false;

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // At 2400 ms the delayed refresh has not run yet: there is still only the start-up
        // request, and iv is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(2400, TimeUnit.MILLISECONDS);
        assertEquals(1, server.requests.size());
        assertEquals(View.GONE, activity.iv.getVisibility());

        // Another 100 ms, 2500 ms in all, passes the delay: iv shows, and a second request follows
        // on its background thread.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.iv.getVisibility());
        waitFor(() -> server.requests.size() == 2);
    }

    @Test
    public void failedTranslationKeepsTheTextAndSaysSo() throws Exception {
        final ScanResult activity = open("Hello.");
        // Stopping the server makes the next translation request fail.
        server.stop();
        ((Spinner) activity.findViewById(R.id.select_translation)).setSelection(1);
        waitFor(() -> "Translation failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the field keeps the English result from start-up.
        assertEquals("[en] Hello.", activity.ocrtv.getText().toString());
    }

    @Test
    public void blankFieldIsNotReplacedByTheTranslation() throws Exception {
        ScanResult activity = open("");
        // With empty input the field stays empty, and the "No Text found" toast is shown instead
        // of a translation.
        assertEquals("", activity.ocrtv.getText().toString());
        assertEquals("No Text found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsNoticeAndLeavesFieldBlank() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before open, so ScanResult starts with no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ScanResult activity = open("Hello.");
        assertEquals(View.VISIBLE, activity.iv.getVisibility());
        // Starting offline makes iv visible and leaves the field blank.
        assertEquals("", activity.ocrtv.getText().toString());
    }

    @Test
    public void saveWritesNamesWithTheLanguageAndRefusesBlanks() throws Exception {
        ScanResult activity = open("Hello.");
        translateTo(activity, 1);

        saveAs(activity.save, "notes");
        // The file name is the typed name plus _de for the chosen language, and the file holds
        // exactly the field's text.
        assertEquals("[de] Hello.", new String(Files.readAllBytes(saved("notes_de.txt").toPath()), StandardCharsets.UTF_8));
        saveAs(activity.save, "notes");
        // A repeated name gets _1 after the language suffix rather than replacing the first file.
        assertTrue(saved("notes_de_1.txt").exists());

        saveAs(activity.save, " ");
        assertEquals("Please give name of the file", ShadowToast.getTextOfLatestToast());
        // A name of only a space writes nothing, so the folder still holds just the two earlier
        // files.
        assertEquals(2, saved("").list().length);

        activity.ocrtv.setText("");
        // An empty field is refused with a toast on the tap itself, so a plain performClick is
        // used here rather than saveAs.
        activity.save.performClick();
        assertEquals("No Text found to save", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakPlaysTheSynthesizedTextAndASecondTapPauses() throws Exception {
        ScanResult activity = open("Hello.");
        // The text was set, which resets the player; leaving and coming back must not break it.
        leaveAndReturn(scanResultController, activity.mMediaPlayer);
        // The edit button answers with a toast that points to tapping the text.
        activity.edit.performClick();
        assertEquals("Tap on Text to Edit", ShadowToast.getTextOfLatestToast());

        // engineReady must come after the activity has made its TextToSpeech, since it reports to
        // the last one created.
        engineReady();
        File wav = playable("wpta_tts.wav");
        activity.btnSpeak.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The synthesized text is the field's current text, tag included.
        assertEquals("[en] Hello.", tts.getLastSynthesizeToFileText());
        assertTrue(wav.exists());
        assertTrue(activity.mMediaPlayer.isPlaying());

        activity.btnSpeak.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap stops playback of the same player.
        assertFalse(activity.mMediaPlayer.isPlaying());

        activity.ocrtv.setText("");
        activity.btnSpeak.performClick();
        // An empty field gives the "No Text found to Play" toast.
        assertEquals("No Text found to Play", ShadowToast.getTextOfLatestToast());
    }
}
