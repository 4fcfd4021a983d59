// Stand-in for Google Play services' vision API, whose client needs Play services on the device:
// detect() hands the bitmap to Debian's tesseract-ocr and makes one TextBlock per Tesseract block.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Lacks the library's isOperational(), so callers cannot ask whether recognition is ready.
 */
public class TextRecognizer {

    private final Context context;

    private TextRecognizer(Context context) {
        this.context = context;
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<TextBlock>();
        File png = null;
        try {
            png = File.createTempFile("frame", ".png", context.getCacheDir());
            OutputStream out = new FileOutputStream(png);
            frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // Unlike the library, this starts an outside tesseract program that must be on the
            // PATH. If writing the frame or starting the program fails, detect() throws
            // IllegalStateException.
            Process process = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            reader.readLine(); // column names
            // Columns: level page block paragraph line word left top width height confidence text
            Rect box = null;
            StringBuilder text = new StringBuilder();
            String lineKey = null;
            String row;
            while ((row = reader.readLine()) != null) {
                String[] c = row.split("\t", -1);
                int level = Integer.parseInt(c[0]);
                if (level == 2) {
                    add(blocks, box, text);
                    int left = Integer.parseInt(c[6]);
                    int top = Integer.parseInt(c[7]);
                    box = new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]));
                    text = new StringBuilder();
                    lineKey = null;
                } else if (level == 5 && c.length > 11 && !c[11].trim().isEmpty()) {
                    String key = c[3] + "/" + c[4];
                    if (lineKey != null) text.append(key.equals(lineKey) ? " " : "\n");
                    text.append(c[11].trim());
                    lineKey = key;
                }
            }
            add(blocks, box, text);
            reader.close();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("tesseract failed", e);
        } finally {
            if (png != null) png.delete();
        }
        return blocks;
    }

    /** Nothing to free: each detect() runs its own tesseract process to the end. */
    public void release() {
    }

    private static void add(SparseArray<TextBlock> blocks, Rect box, StringBuilder text) {
        if (box != null && text.length() > 0) {
            blocks.append(blocks.size(), new TextBlock(text.toString(), box));
        }
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}
