/*
 * Builds comic chapters in the app's storage or serves them from a local StoreServer, opens
 * ComicReader on them and checks page count, current page and the chapter panel. downloadChapter
 * writes the zip and its download record before open starts the activity, so the reader finds the
 * chapter already local. seekTo sets the progress bar and then reports the finger lifting, and the
 * tests read page indexes back from comicView, which count from zero. The two server tests set the
 * bplusc.server property and bind MainServiceBinding before opening, and undo both in finally.
 */
package com.obletec.bplusc.reader.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldetix.store.StoreServer;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.database.model.DownloadData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComicReaderTest {

    /** A downloaded chapter: a zip of page images, recorded as a finished download. */
    private static void downloadChapter(String contentId, String chapterId, int pages) throws Exception {
        // The zip is named after the chapter id, so tests that share a chapter id would overwrite
        // each other's file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), chapterId + ".zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < pages; i++) {
            Bitmap page = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            // The red level grows by 20 a page, so three pages come out as 0, 20 and 40 and no two
            // pages are the same image.
            page.eraseColor(Color.rgb(20 * i, 100, 200));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.PNG, 100, png);
            zip.putNextEntry(new ZipEntry("page" + i + ".png"));
            zip.write(png.toByteArray());
            zip.closeEntry();
        }
        zip.close();
        // The record points the reader at the zip just written; localPath and fileExtension must
        // match that file.
        DownloadData data = new DownloadData();
        data.contentId = contentId;
        data.chapterId = chapterId;
        data.chapterName = "Chapter one";
        data.localPath = file.getPath();
        data.fileExtension = ".zip";
        data.resourceType = "2";
        data.state = 3; // DownloadState.DOWNLOAD_FINISH
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insert(data);
    }

    private static ComicReader open(String contentId, String chapterId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicReader.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("BOOKNAME_TAG", "A comic");
        ComicReader reader = Robolectric.buildActivity(ComicReader.class, intent).setup().get();
        // Idling runs the work the activity posted while starting, so the page count and current
        // page are set when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    /** The user drags the progress bar to the given 1-based page and lets go. */
    private static void seekTo(ComicReader reader, int page) {
        SeekBar bar = reader.indicatorBar.seekBar;
        // Progress counts from zero, so page 3 becomes progress 2.
        bar.setProgress(page - 1);
        // setProgress reports no lifted finger, so the stop-tracking callback is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user opens a downloaded comic chapter and jumps to its last page on the progress bar. */
    @Test
    public void opensDownloadedChapterAndTurnsPage() throws Exception {
        downloadChapter("c100", "ch1", 3);
        ComicReader reader = open("c100", "ch1");

        assertFalse(ComicReader.isOnline);
        assertEquals(3, reader.comicView.getPageCount());
        assertEquals(0, reader.comicView.getCurrentPage());

        seekTo(reader, 3);
        // Page 3 on the bar is index 2 in comicView.
        assertEquals(2, reader.comicView.getCurrentPage());
    }

    /**
     * The bars were opened on page 2; the user drags to page 3, which enables restore, and restore
     * takes the reader back to page 2.
     */
    @Test
    public void restoreReturnsToThePageTheBarsWereOpenedOn() throws Exception {
        downloadChapter("c200", "ch2", 3);
        ComicReader reader = open("c200", "ch2");
        // The reader is moved to page 2 (index 1) before the bars open, so that page is the one
        // restore should return to.
        seekTo(reader, 2);

        reader.showControls();
        reader.toolsListener.onItemClick(ReaderButton.PROGRESSBUTTON);
        // Restore stays disabled until the bar is moved away from the page it opened on.
        assertFalse(reader.indicatorBar.resetButton.isEnabled());

        seekTo(reader, 3);
        assertTrue(reader.indicatorBar.resetButton.isEnabled());

        reader.indicatorBar.resetButton.performClick();
        // Index 1 is page 2, the page the bars were opened on, not page 3.
        assertEquals(1, reader.comicView.getCurrentPage());
    }

    /** The chapter panel lists the comic's chapters as the store stand-in sends them. */
    @Test
    public void chapterPanelListsTheChapters() throws Exception {
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            downloadChapter("2001", "k1", 2);
            ComicReader reader = open("2001", "k1");
            List<String> shown = new ArrayList<String>();
            // Polls for up to ten seconds, idling the main looper between passes so the chapter
            // list the server sends can arrive and be shown.
            for (long end = System.currentTimeMillis() + 10000; !shown.contains("The Nap") && System.currentTimeMillis() < end;
                    Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                // Each pass gathers the texts afresh, so rows shown on an earlier pass are not
                // counted again.
                shown.clear();
                collectTexts(reader.chapterListView, shown);
            }
            assertTrue(shown.toString(), shown.contains("The Box") && shown.contains("The Nap"));
        } finally {
            // Stopping the server and clearing the property even on failure keeps later tests from
            // reaching a server that is gone.
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }

    /** An online chapter (not downloaded) of the stand-in's comic opens on its first page; the D-pad turns to the next. */
    @Test
    public void opensOnlineChapterAndTurnsPage() throws Exception {
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        try {
            MainServiceBinding.bind(RuntimeEnvironment.getApplication());
            ComicReader reader = open("2001", "k2");
            // Nothing for k2 is downloaded, so the pages must come from the server; the loop waits
            // until comicView reports contentReady.
            for (long end = System.currentTimeMillis() + 10000; !reader.comicView.contentReady
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ComicReader.isOnline);
            assertEquals(2, reader.comicView.getPageCount());
            assertEquals(0, reader.comicView.getCurrentPage());
            // Decoding to a non-null Bitmap shows the bytes of the first page are a readable
            // image.
            assertTrue(BitmapFactory.decodeByteArray(reader.comicView.getPageBytes(0, 1), 0,
                    reader.comicView.getPageBytes(0, 1).length) != null);

            // onKeyUp is called directly with a D-pad right release; it should move the reader
            // from index 0 to index 1.
            reader.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(10000, 10000, KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_DPAD_RIGHT, 0));
            assertEquals(1, reader.comicView.getCurrentPage());
        } finally {
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }

    /**
     * Walks the tree depth first, adding a view's own text before its children's, so texts come
     * out in layout order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
