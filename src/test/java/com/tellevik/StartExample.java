/*
 * Builds MainActivity through Robolectric, then reads its laid-out window twice: once to print
 * button labels, once to draw it into a PNG.
 */
package com.tellevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tellevik.Activitiy.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: launches MainActivity, prints the words of its buttons and
 * saves a PNG of its window as target/main-screen.png. Run by name, see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume and makes the window visible, so the views exist
        // and have a size before they are read below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = main.getWindow().getDecorView();
        printButtons(window);

        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException when no target folder exists there.
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved target/main-screen.png");
    }

    /**
     * Walks depth-first in child index order; Button is not a ViewGroup, so each button ends its
     * branch.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) System.out.println("Button: " + ((Button) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
        }
    }
}
