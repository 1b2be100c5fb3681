/*
 * Checks that a bookmark saved by BookmarkStore for a PDF path appears in ChapterListPage's
 * bookmark tab, with a one-based page label and the time it was saved.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.reader.pdf.BookmarkStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterListPageTest {

    /**
     * The PDF reader marked page 5 of a book; its bookmark list shows the page and when it was
     * marked.
     */
    @Test
    public void bookmarkListShowsPageAndTimeMarked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String book = "/sdcard/books/manual.pdf";
        BookmarkStore store = new BookmarkStore(activity, book);
        store.addBookmark(4);
        // The bookmark lands in a preferences file named from the book path with each slash turned
        // into a space. It is keyed by the zero-based page index and holds the save time as a
        // Long, which the test reads back to compare with the shown date.
        long marked = (Long) activity.getSharedPreferences("LocalPDFBookMark  sdcard books manual.pdf", 0).getAll().get("4");

        ChapterListPage page = new ChapterListPage(activity, book, null);
        activity.setContentView(page);
        page.findViewById(R.id.read_bookmark_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) page.chapterListBlock.findViewById(R.id.localbook_chapterlist_block_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Page index 4 must be shown as page 5, between the about and page strings.
        assertEquals(activity.getString(R.string.about) + 5 + activity.getString(R.string.page),
                ((TextView) row.findViewById(R.id.text)).getText().toString());
        // The expected text is the stored time formatted with Android's DateFormat, so the row is
        // checked down to the minute.
        assertEquals(DateFormat.format("yyyy-MM-dd kk:mm", marked).toString(),
                ((TextView) row.findViewById(R.id.addtime)).getText().toString());
    }
}
