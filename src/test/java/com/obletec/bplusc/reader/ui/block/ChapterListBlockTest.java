/*
 * Builds a ChapterListBlock from three chapters inside a ReaderScreen activity and checks the
 * adapter rows, the unread count, indexOfChapter, and what a tap hands back. ReaderScreen
 * implements ReaderActionCallback and keeps the last intent passed to onReaderActionWithIntent.
 * The block delivers the tapped chapter there, so the test reads it back rather than a started
 * activity.
 */
package com.obletec.bplusc.reader.ui.block;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.ReaderActionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A volume's chapter list inside a reader, as the reader's chapter panel builds and uses it. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListBlockTest {

    /** The reader screen the panel sits in: it opens what the list hands it. */
    public static class ReaderScreen extends Activity implements ReaderActionCallback {
        /**
         * Null until the block calls back with an intent; the test reads its extras.
         */
        Intent opened;

        public void onReaderAction() {
        }

        public void onReaderActionWithIntent(Intent intent) {
            opened = intent;
        }

        public void onReaderDismiss() {
        }
    }

    private static ChapterItem chapter(String id, String name, boolean read) {
        ChapterItem item = new ChapterItem();
        item.setChapterId(id);
        item.setChapterName(name);
        item.setRead(read);
        return item;
    }

    @Test
    public void listShowsTheChaptersAndOpensTheOneTapped() {
        ReaderScreen screen = Robolectric.buildActivity(ReaderScreen.class).setup().get();
        ArrayList items = new ArrayList();
        items.add(chapter("ch1", "Chapter One", true));
        items.add(chapter("ch2", "Chapter Two", false));
        items.add(chapter("ch3", "Chapter Three", false));

        ChapterListBlock block = new ChapterListBlock(screen, "A Book", "Volume 1", items, "book9", false, true,
                false, false, "1", "", false, "page", "block", 480, 800, false, "CHAPTER_LIST_VIEW");
        // The flag is set before initItems runs, and listView is read only after it.
        block.showInChapterList = true;
        block.initItems();

        assertEquals(3, block.listView.getAdapter().getCount());
        // Two of the three chapters were built with read set to false.
        assertEquals(2, block.getUnreadCount());
        TextView row = (TextView) block.listView.getAdapter().getView(1, null, block.listView).findViewById(R.id.text);
        assertEquals("Chapter Two", row.getText().toString());
        // Positions are zero-based, so ch3, added third, is at 2.
        assertEquals(2, block.indexOfChapter("ch3"));
        // Tapping position 1 picks ch2; the intent reaches ReaderScreen.opened with the chapter
        // and book ids as extras.
        block.listView.performItemClick(null, 1, 1);
        assertEquals("ch2", screen.opened.getStringExtra("CHAPTER_ID_TAG"));
        assertEquals("book9", screen.opened.getStringExtra("CONTENT_ID_TAG"));
    }
}
