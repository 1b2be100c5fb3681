// Stand-in for the Foxit PDF SDK's document class (com.foxit.a.a_2 under its obfuscated name):
// page count and sizes, page rendering into bitmaps and the outline walk. The pages are
// rendered by Android's own android.graphics.pdf.PdfRenderer; it exposes no outline, so the
// document has no bookmarks (d() answers 0, the end of the walk).
package com.foxit.a;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.foxit.exception.memoryException;

import java.io.File;
import java.io.IOException;

public class a_2 {
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    void open(File file) {
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            a();
        }
    }

    /** The document handle: 0 when the document is not open. */
    public int c() {
        return renderer == null ? 0 : System.identityHashCode(this) | 1;
    }

    /** Number of pages. */
    public int b() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /** Closes the document. */
    public synchronized void a() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            descriptor = null;
        }
    }

    /** Width of the page in points. */
    public synchronized float b(int page) {
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            return p.getWidth();
        } finally {
            p.close();
        }
    }

    /** Height of the page in points. */
    public synchronized float c(int page) {
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            return p.getHeight();
        } finally {
            p.close();
        }
    }

    /** The whole page scaled into a width x height bitmap (sizes times scaleX/scaleY). */
    public Bitmap a(int page, int width, int height, float scaleX, float scaleY, int rotate) {
        return render(page, 0, 0, width, height, width * scaleX, height * scaleY, rotate);
    }

    /**
     * A width x height bitmap showing the page drawn at (startX, startY) with the size
     * width * scaleX by height * scaleY.
     */
    public Bitmap b(int page, int startX, int startY, int width, int height, float scaleX,
            float scaleY, int rotate) {
        return render(page, startX, startY, width, height, width * scaleX, height * scaleY, rotate);
    }

    /**
     * A width x height bitmap showing the page drawn at (startX, startY) with the size
     * sizeX by sizeY.
     */
    public Bitmap a(int page, int startX, int startY, int width, int height, float sizeX,
            float sizeY, int rotate) {
        return render(page, startX, startY, width, height, sizeX, sizeY, rotate);
    }

    private synchronized Bitmap render(int page, int startX, int startY, int width, int height,
            float sizeX, float sizeY, int rotate) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(sizeX / p.getWidth(), sizeY / p.getHeight());
            if (rotate != 0) {
                matrix.postRotate(rotate * 90, sizeX / 2, sizeY / 2);
            }
            matrix.postTranslate(startX, startY);
            p.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            p.close();
        }
        return bitmap;
    }

    /** Handle of the first outline entry, 0 when there is none. */
    public int d() {
        return 0;
    }

    /** Handle of the outline entry after the given one, 0 at the end. */
    public int d(int bookmark) {
        return 0;
    }

    /** Page index the outline entry points at. */
    public int e(int bookmark) {
        throw new IllegalArgumentException("no outline entry " + bookmark);
    }

    /** Title of the outline entry. */
    public String f(int bookmark) throws memoryException {
        throw new IllegalArgumentException("no outline entry " + bookmark);
    }
}
