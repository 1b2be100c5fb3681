package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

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
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes("UTF-8"));
        assertTrue(LocalFileUtil.saveToDatabase(pdf, app));
        BookshelfManager.getInstance(app).saveReadProgress(pdf.getPath(), "zoom:1.5", "7", "8%");

        PDFMainActivity reader = Robolectric.buildActivity(PDFMainActivity.class).get();
        reader.filePath = pdf.getPath();

        assertEquals(7, reader.loadSavedPage());
        assertEquals("zoom:1.5", reader.storedFilePath);
        assertTrue(reader.titleMissing);
    }
}
