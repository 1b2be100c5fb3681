/*
 * Main-thread handler that finishes opening a document once OpenDocumentTask sends its message. It
 * first marks the flip layout loaded. Then it either shows a failure toast and closes the
 * activity, or gives the document to the chapter manager and fills the gallery, starting at the
 * saved page.
 */
package com.obletec.bplusc.reader.pdf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.reader.pdf.gallery.PdfPageAdapter;
import com.beldetix.client.R;

class DocumentLoadHandler extends Handler {
    final PDFMainActivity activity;

    DocumentLoadHandler(PDFMainActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.flipLayout != null) {
            activity.flipLayout.setLoaded(true);
        }

        // OpenDocumentTask uses the same c() == 0 test to skip setting pageCount and
        // pageNavigator, so the steps below never run for such a document.
        if (activity.pdfDocument.c() == 0) {
            Toast toast = Toast.makeText(activity.context,
                    R.string.open_pdf_failed, Toast.LENGTH_SHORT);
            toast.show();
            activity.finish();
            return;
        }

        activity.chapterManager.setDocument(activity.pdfDocument);

        if (activity.gallery != null) {
            // The saved page is read before the adapter is set so that setSelection can jump to it
            // right after.
            int currentPage = activity.loadSavedPage();
            activity.galleryAdapter = new PdfPageAdapter(activity, activity.pdfDocument, activity.pageCount, activity.savedCropState);
            activity.gallery.setAdapter(activity.galleryAdapter);
            activity.gallery.setSelection(currentPage);
        }
    }
}
