// Stand-in for the android-pdf-viewer library, a native renderer that no registry here serves.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
