// Stand-in for the android-pdf-viewer library, a renderer on native pdfium that no registry here
// serves: it shows the file's name and page count as plain text, counted with iText.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        // No page is drawn here, so the page to open first changes nothing.
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /**
         * Counts pages right away on the calling thread and draws none, whereas the library
         * decodes the file in the background and then renders its pages.
         */
        public void load() {
            int pages;
            try {
                PdfReader reader = new PdfReader(file.getAbsolutePath());
                pages = reader.getNumberOfPages();
                reader.close();
            } catch (IOException e) {
                setText("Cannot open " + file.getName());
                return;
            }
            setText(file.getName() + "\n" + pages + " pages");
            if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(pages);
        }
    }
}
