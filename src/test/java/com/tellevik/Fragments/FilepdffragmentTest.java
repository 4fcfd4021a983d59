/*
 * Builds real PDFs with iText and opens them through MainActivity's Read PDF button, with the
 * picker result delivered by hand. It then checks the Filepdffragment that replaces the container.
 * The checks cover the page count it shows, the text it saves to Books text file/file.txt, the
 * 2000-character cap, clearing that file for an unreadable PDF, and speaking the saved text with
 * play and pause.
 */
package com.tellevik.Fragments;

import static com.tellevik.Activitiy.TestSupport.engineReady;
import static com.tellevik.Activitiy.TestSupport.leaveAndReturn;
import static com.tellevik.Activitiy.TestSupport.playable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.tellevik.Activitiy.MainActivity;
import com.tellevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilepdffragmentTest {

    /**
     * Kept so that a test can drive the host activity's lifecycle, as leaveAndReturn does.
     */
    private ActivityController<MainActivity> controller;

    /** Writes a PDF with one page per text and opens it through MainActivity's Read PDF. */
    private Filepdffragment read(String... pages) throws Exception {
        File pdf = File.createTempFile("book", ".pdf", RuntimeEnvironment.getApplication().getCacheDir());
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        for (String page : pages) {
            // Each text is placed on a new page, so three texts give the "3 pages" the first test
            // expects.
            document.newPage();
            document.add(new Paragraph(page));
        }
        document.close();
        return open(pdf);
    }

    private Filepdffragment open(File pdf) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.read_pdf).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // A fragment transaction commit runs later on the main thread, so the looper is idled
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (Filepdffragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String savedText() throws Exception {
        // Every PDF read writes the same fixed file, which is why a failed read can be seen
        // clearing it.
        File file = new File(Environment.getExternalStorageDirectory(), "Books text file/file.txt");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void readsEveryPageAndSavesItsText() throws Exception {
        Filepdffragment fragment = read("Page one ", "Page two", "Page three");
        assertTrue(fragment.pdfView.getText().toString().endsWith("3 pages"));
        // The trailing space of "Page one " does not appear, and every page ends in a newline, the
        // last one included.
        assertEquals("Page one\nPage two\nPage three\n", savedText());
    }

    @Test
    public void savesOnlyTheFirst2000Characters() throws Exception {
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 2600) longText.append("word ");
        read(longText.toString());
        assertEquals(2000, savedText().length());
    }

    @Test
    public void unreadablePdfClearsTheSavedTextAndSaysSo() throws Exception {
        // A good PDF is read first, so the saved file has content that the failed read must then
        // clear.
        read("Old book.");
        File broken = File.createTempFile("broken", ".pdf", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(broken.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        open(broken);
        assertEquals("", savedText());
        assertEquals("Could not read text from this PDF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fabSpeaksTheSavedTextAndASecondTapPauses() throws Exception {
        Filepdffragment fragment = read("Read me aloud.");
        // Leaving and coming back before speaking must not break the player.
        leaveAndReturn(controller, fragment.mMediaPlayer);
        engineReady();
        // The fragment synthesizes into pdf_tts.wav, which must be registered before the player
        // opens it.
        playable("pdf_tts.wav");

        fragment.btnSpeak.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The spoken text is the saved text, trailing newline included.
        assertEquals("Read me aloud.\n", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFileText());
        assertTrue(fragment.mMediaPlayer.isPlaying());

        fragment.btnSpeak.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.mMediaPlayer.isPlaying());
        // After pausing, the button icon is back to ic_play, checked by the drawable's resource
        // id.
        assertEquals(R.drawable.ic_play, shadowOf(fragment.btnSpeak.getDrawable()).getCreatedFromResId());
    }
}
