/*
 * Opens the PDF off the main thread and then signals the activity's refresh handler. The
 * background step creates and configures the renderer, gives it the system fallback font and loads
 * the document. When c() is nonzero it records the page count and builds a page navigator that
 * starts at page 1. onPostExecute always sends message 0, so the handler runs on failure too and
 * checks the document itself.
 */
package com.obletec.bplusc.reader.pdf;

import android.os.AsyncTask;

import com.obletec.bplusc.reader.pdf.toolbar.PageNavigator;

class OpenDocumentTask extends AsyncTask<Void, Void, Void> {
    final PDFMainActivity activity;

    OpenDocumentTask(PDFMainActivity activity) {
        this.activity = activity;
    }

    private void loadDocument(String documentPath, String fontDirectory, String extraParam) {
        try {
            activity.pdfRenderer = new com.foxit.a.b();
            activity.pdfRenderer.a(8388608);
            activity.pdfRenderer.b();
            activity.pdfRenderer.c();
            activity.pdfRenderer.d();
            activity.pdfRenderer.a(fontDirectory);
            activity.pdfDocument = activity.pdfRenderer.a(documentPath, extraParam);

            if (activity.pdfDocument.c() == 0) {
                return;
            }
            activity.pageCount = activity.pdfDocument.b();
            activity.pageNavigator = new PageNavigator(activity.fileName, 1, activity.pageCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voidArray) {
        loadDocument(activity.filePath, "/system/fonts/DroidSansFallback.ttf", "");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        activity.refreshHandler.sendEmptyMessage(0);
    }
}
