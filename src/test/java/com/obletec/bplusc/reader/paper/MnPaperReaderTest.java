package com.obletec.bplusc.reader.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MnPaperReaderTest {

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /** A downloaded newspaper issue (.meb) of two articles. */
    private static File writeIssue() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "issue.meb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        put(zip, "book.properties", "bookId=p1\nname=Morning Post\npaperName=Morning Post\nissueNumber=12\npublishDate=2013-05-02\n");
        put(zip, "toc.txt", "a1\tHarbour reopens\na2\tWeather\n");
        put(zip, "chapters/a1/text.txt", "<html><body><div class=\"read_text\">The harbour opened again today.</div></body></html>");
        put(zip, "chapters/a2/text.txt", "<html><body><div class=\"read_text\">Rain is expected.</div></body></html>");
        zip.close();
        return file;
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user opens a downloaded issue from the shelf: its articles are read from the file and shown. */
    @Test
    public void opensDownloadedIssueAndShowsItsArticles() throws Exception {
        File issue = writeIssue();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MnPaperReader.class);
        intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
        intent.putExtra("MN_PAPER_MEB_PATH", issue.getPath());
        intent.putExtra("MN_PAPER_MEB_PAPER_NAME", "Morning Post");
        MnPaperReader reader = Robolectric.buildActivity(MnPaperReader.class, intent).setup().get();
        settle();

        assertEquals(2, reader.articleCount);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(reader.webView).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Morning Post"));
        assertTrue(page.data.contains("a1".equals(reader.articleData.contentId)
                ? "The harbour opened again today." : "Rain is expected."));
    }
}
