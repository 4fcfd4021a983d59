/*
 * Runs MainActivity under Robolectric. An exit extra must finish it, and the scan button must go
 * through the image picker to ScanResult, which then reads real text from a drawn image. The
 * picker's answer is supplied with receiveResult, since no picker app runs in the test.
 */
package com.tellevik.Activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.tellevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    @Test
    public void exitExtraFinishes() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("exit", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // isFinishing is true because finish() ran in onCreate, before any layout was set.
        assertTrue(main.isFinishing());
    }

    @Test
    public void scanHandsPickedImageToScanResultWhichReadsIt() throws Exception {
        // A wide white image with two lines of large black capitals, 300 px apart, gives text
        // recognition clear and separate lines to find.
        Bitmap image = Bitmap.createBitmap(1400, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(96);
        canvas.drawText("HELLO WORLD", 60, 160, paint);
        canvas.drawText("SCAN TEST", 60, 460, paint);
        // The PNG goes in the app cache so that a file URI to it can be handed back as the picked
        // image.
        File png = File.createTempFile("scan", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(png);
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scan).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // receiveResult runs onActivityResult at once, so the ScanResult intent is already queued
        // here.
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(ScanResult.CAMERA_RESULT_INTENT_URI_ACTION, scan.getAction());
        assertEquals(Uri.fromFile(png).toString(), scan.getStringExtra(ScanResult.URI_KEY));

        // The start-up translation (English) marks the recognized lines, joined by a space.
        ScanResult result = start(scan);
        // trim() allows for spacing around the recognized text; the two lines must appear in
        // top-to-bottom order.
        assertEquals("[en] HELLO WORLD SCAN TEST", result.ocrtv.getText().toString().trim());
    }
}
