/*
 * Exercises the PDF reader activity in five cases: restoring a saved page and crop state from the
 * bookshelf database, showing and turning pages of a PDF built with PDFBox, listing its outline,
 * dimming the screen for the night, and closing on a non-PDF file or on a start with no file. The
 * rendering tests share writePdf and open. writePdf makes a three-page file with known white and
 * black areas, and open starts the activity with its path and waits until the gallery adapter
 * exists or the activity is finishing. The database helper is closed after each test and also
 * before the progress test.
 */
package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetix.client.R;

import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.database.DatabaseHelper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFMainActivityTest {

    @After
    public void close() {
        DatabaseHelper.close();
    }

    /** A PDF left at page 8 with a zoom state reopens there, with that state to restore. */
    @Test
    public void reopenedPdfStartsOnTheSavedPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper.close();
        File pdf = new File(app.getFilesDir(), "manual.pdf");
        // Only a header line is written: buildActivity without setup runs no lifecycle callbacks,
        // so this file is never rendered.
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes("UTF-8"));
        assertTrue(LocalFileUtil.saveToDatabase(pdf, app));
        // The stored page "7" is what loadSavedPage must return, while the test's summary calls it
        // page 8, so the stored page counts from zero.
        BookshelfManager.getInstance(app).saveReadProgress(pdf.getPath(), "zoom:1.5", "7", "8%");

        // No lifecycle has run, so filePath is set by hand before the saved state is read.
        PDFMainActivity reader = Robolectric.buildActivity(PDFMainActivity.class).get();
        reader.filePath = pdf.getPath();

        assertEquals(7, reader.loadSavedPage());
        assertEquals("zoom:1.5", reader.savedCropState);
        assertTrue(reader.cropApplied);
    }

    /** Writes a PDF of three pages, each with its title on top and a black band below, and an outline naming them. */
    public static File writePdf(File file) throws Exception {
        // PDPage defaults to US Letter, 612 by 792 points with the origin at bottom left. The
        // 48-point title sits at y 600, and the filled rectangle covers the lower 300 points in
        // the default black, which leaves the top corner white.
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (String title : new String[] {"North", "South", "East"}) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 48);
                    content.newLineAtOffset(72, 600);
                    content.showText(title);
                    content.endText();
                    content.addRect(0, 0, 612, 300);
                    content.fill();
                }
                // Each outline item goes to its own page with a fit-page destination, so the
                // outline lists North, South and East in page order.
                PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(page);
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle(title);
                item.setDestination(destination);
                outline.addLast(item);
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }
        return file;
    }

    /** Opens the file as the shelf does and waits for the document to load. */
    private static PDFMainActivity open(File file) throws Exception {
        PDFMainActivity reader = Robolectric.buildActivity(PDFMainActivity.class,
                new Intent().putExtra("PATH", file.getPath())).setup().get();
        // Waits up to 100 rounds, each a 50 ms sleep plus 50 ms of looper time. A file that fails
        // to open finishes the activity without setting the adapter, and that also ends the wait.
        // The final second of looper time runs messages posted after loading.
        for (int i = 0; i < 100 && reader.galleryAdapter == null && !reader.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return reader;
    }

    /**
     * A PDF made by hand shows its first page as drawn, turns to the next on a tap at the right,
     * and its contents list its outline; choosing an entry shows that page.
     */
    @Test
    public void pdfShowsItsPagesTurnsThemAndListsItsOutline() throws Exception {
        PDFMainActivity reader = open(writePdf(new File(RuntimeEnvironment.getApplication().getFilesDir(), "compass.pdf")));
        assertEquals(3, reader.galleryAdapter.getCount());
        // Pixel (10, 10) must be in the white top of the page and (10, height - 10) in the black
        // band, which shows the first page drawn the right way up.
        Bitmap page = ((BitmapDrawable) ((ImageView) reader.gallery.getSelectedView()).getDrawable()).getBitmap();
        assertEquals(0xffffffff, page.getPixel(10, 10));
        assertEquals(0xff000000, page.getPixel(10, page.getHeight() - 10));

        long t = SystemClock.uptimeMillis();
        // A tap at 90% of the screen width and at mid height, 50 ms from down to up, must move the
        // selection from page 0 to page 1.
        float x = PDFMainActivity.screenWidth * 0.9f;
        float y = PDFMainActivity.screenHeight * 0.5f;
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, reader.gallery.getSelectedItemPosition());

        // The menu key brings up the tool bar, whose list_index button opens the chapter manager;
        // each looper drain lets that step's posted work run.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        reader.findViewById(R.id.list_index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) reader.chapterManager.findViewById(R.id.localbook_chapterlist_block_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("East", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text)).getText().toString());
        // Clicking row 2 with id 2 must select the third page, the target of the East entry.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reader.gallery.getSelectedItemPosition());
    }

    /** The tool bar the menu key brings up offers the day/night button, and a tap on it dims the screen for the night. */
    @Test
    public void menuOffersTheDayModeButtonThatDimsTheScreen() throws Exception {
        PDFMainActivity reader = open(writePdf(new File(RuntimeEnvironment.getApplication().getFilesDir(), "compass.pdf")));
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.findViewById(R.id.button_day).isShown());

        reader.findViewById(R.id.button_day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Night mode must set the window brightness to 30 of 255, about 0.118, checked within
        // 0.001.
        assertEquals(30 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /** A file that is not a PDF: the reader says it could not open it and closes. */
    @Test
    public void fileThatIsNotAPdfFailsToOpen() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.pdf");
        Files.write(notes.toPath(), "shopping: bread, milk".getBytes("UTF-8"));
        PDFMainActivity reader = open(notes);
        // open's wait ends early once isFinishing is true, so the toast and the finishing state
        // are both settled by then.
        assertEquals(reader.getString(R.string.open_pdf_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    /** Started with no file to show, the reader closes at once. */
    @Test
    public void readerStartedWithoutAFileCloses() {
        // No PATH extra is given, so the reader must finish during setup.
        PDFMainActivity reader = Robolectric.buildActivity(PDFMainActivity.class).setup().get();
        assertTrue(reader.isFinishing());
    }
}
