// Stand-in for the Foxit PDF SDK's document class (com.foxit.a.a_2 under its obfuscated name):
// page count and sizes, page rendering into bitmaps and the outline walk. The work is handed on to
// Apache PDFBox (org.apache.pdfbox:pdfbox), which reads PDF in Java: pages are drawn into a
// java.awt image (headless) whose pixels are copied into an android Bitmap, and the outline
// entries are walked in document order (each entry, then its children, then the next one).
package com.foxit.a;

import android.graphics.Bitmap;

import com.foxit.exception.memoryException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private PDDocument document;
    private PDFRenderer renderer;
    /** The outline entries in walk order; an entry's handle is its index plus one. */
    private final List<PDOutlineItem> outline = new ArrayList<PDOutlineItem>();

    synchronized void open(File file, String password) {
        System.setProperty("java.awt.headless", "true");
        try {
            document = Loader.loadPDF(file, password);
            renderer = new PDFRenderer(document);
            if (document.getDocumentCatalog().getDocumentOutline() != null) {
                addOutline(document.getDocumentCatalog().getDocumentOutline());
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            a();
        }
    }

    private void addOutline(PDOutlineNode node) {
        for (PDOutlineItem item : node.children()) {
            outline.add(item);
            addOutline(item);
        }
    }

    /** The document handle: 0 when the document is not open. */
    public synchronized int c() {
        return document == null ? 0 : System.identityHashCode(this) | 1;
    }

    /** Number of pages. */
    public synchronized int b() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    /** Closes the document. */
    public synchronized void a() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        document = null;
        renderer = null;
        outline.clear();
    }

    /** Size of the page as shown (turned by its rotation), in points. */
    private PDRectangle size(int page) {
        PDPage p = document.getPage(page);
        PDRectangle box = p.getCropBox();
        if (p.getRotation() % 180 != 0) {
            return new PDRectangle(box.getHeight(), box.getWidth());
        }
        return box;
    }

    /** Width of the page in points. */
    public synchronized float b(int page) {
        return size(page).getWidth();
    }

    /** Height of the page in points. */
    public synchronized float c(int page) {
        return size(page).getHeight();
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
        width = Math.max(1, width);
        height = Math.max(1, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, width, height);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.translate(startX, startY);
        if (rotate != 0) {
            graphics.rotate(Math.toRadians(rotate * 90), sizeX / 2, sizeY / 2);
        }
        PDRectangle box = size(page);
        try {
            renderer.renderPageToGraphics(page, graphics, sizeX / box.getWidth(), sizeY / box.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Handle of the first outline entry, 0 when there is none. */
    public synchronized int d() {
        return outline.isEmpty() ? 0 : 1;
    }

    /** Handle of the outline entry after the given one, 0 at the end. */
    public synchronized int d(int bookmark) {
        return bookmark < outline.size() ? bookmark + 1 : 0;
    }

    /**
     * Page index the outline entry points at; the page count (past the last page) when it points
     * at no page of the document.
     */
    public synchronized int e(int bookmark) {
        int index = -1;
        try {
            PDPage page = outline.get(bookmark - 1).findDestinationPage(document);
            index = page == null ? -1 : document.getPages().indexOf(page);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return index < 0 ? b() : index;
    }

    /** Title of the outline entry. */
    public synchronized String f(int bookmark) throws memoryException {
        return outline.get(bookmark - 1).getTitle();
    }
}
