/*
 * Creates two saved files before each test, one with a language suffix and one without. It checks
 * that SavedFilesActivity lists them sorted, and that reopening one starts ScanResult translating
 * from the language in its name, or from English when the name has none.
 */
package com.tellevik.Activitiy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import com.tellevik.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SavedFilesActivityTest extends TestSupport {

    private ActivityController<SavedFilesActivity> controller;

    @Before
    public void saveTwoFiles() throws Exception {
        // saved("") is the Books Reader folder itself, which must exist before the files are
        // written into it.
        saved("").mkdirs();
        for (String name : new String[]{"notes_de.txt", "notes.txt"}) {
            FileOutputStream out = new FileOutputStream(saved(name));
            out.write("Guten Tag.".getBytes("UTF-8"));
            out.close();
        }
        // The activity is built after the files exist, because it reads the folder only in
        // onCreate.
        controller = Robolectric.buildActivity(SavedFilesActivity.class).setup();
    }

    @After
    public void closeSavedFiles() {
        // Destroying the activity resets the static isactivity flag, so it does not leak into
        // later tests.
        controller.destroy();
    }

    private ScanResult open(int position) throws Exception {
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        // A null view is enough here, because the click listener uses only the position.
        list.performItemClick(null, position, position);
        return start(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void listsSavedNamesAndReopensOneInItsLanguage() throws Exception {
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // notes.txt sorts first since '.' comes before '_'.
        assertEquals("notes.txt", list.getAdapter().getItem(0));
        assertEquals("notes_de.txt", list.getAdapter().getItem(1));

        ScanResult activity = open(1);
        // The _de in the name selects spinner position 1 and makes "de" the source language of the
        // first request.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.select_translation)).getSelectedItemPosition());
        assertEquals("de", server.requests.get(0).get("sl"));
        assertEquals("[de] Guten Tag.", activity.ocrtv.getText().toString());
    }

    @Test
    public void nameWithoutLanguageOpensAsEnglish() throws Exception {
        ScanResult activity = open(0);
        assertEquals("en", activity.final_key);
        assertEquals("en", server.requests.get(0).get("sl"));
    }
}
