/*
 * Shows the sorted names in the Books Reader folder on external storage. A tap reads the chosen
 * file line by line and starts ScanResult with its text and file name as extras. The static
 * isactivity flag is raised in onCreate and dropped in onDestroy.
 */
package com.tellevik.Activitiy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tellevik.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lists the files saved in the "Books Reader" folder; a tap reopens one in ScanResult.
 */
public class SavedFilesActivity extends AppCompatActivity {

    // True while this screen lives: ScanResult then reads its text and language from the file.
    public static boolean isactivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isactivity = true;
        setContentView(R.layout.activity_saved_files);

        final File folder = new File(Environment.getExternalStorageDirectory(), "Books Reader");
        String[] list = folder.list();
        // folder.list() returns null when the folder is missing or unreadable; an empty array then
        // gives an empty list instead of a crash.
        final String[] names = list == null ? new String[0] : list;
        // The sort uses String order, so "notes.txt" comes before "notes_de.txt" because '.' sorts
        // before '_'.
        Arrays.sort(names);

        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringBuilder text = new StringBuilder();
                try {
                    // The captured names array is the same one the adapter shows, so position
                    // indexes the tapped file.
                    BufferedReader br = new BufferedReader(new FileReader(new File(folder, names[position])));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are rejoined with single newlines and no trailing one, so a file
                        // holding "a\nb\n" comes back as "a\nb".
                        if (text.length() > 0) text.append('\n');
                        text.append(line);
                    }
                    br.close();
                } catch (IOException e) {
                    // A read failure is only logged. ScanResult still starts, with whatever text
                    // was read before the error, possibly none.
                    Log.e("Exception", "File read failed: " + e.toString());
                }
                Intent intent = new Intent(SavedFilesActivity.this, ScanResult.class);
                // detettext is the key ScanResult reads its text from; TestSupport.open uses the
                // same key.
                intent.putExtra("detettext", text.toString());
                intent.putExtra("filename", names[position]);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        isactivity = false;
        super.onDestroy();
    }
}
