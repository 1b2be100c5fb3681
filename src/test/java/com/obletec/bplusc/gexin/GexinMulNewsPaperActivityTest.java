/*
 * Checks that push messages stored in PushMessageStore and read back with queryOrdered show as
 * rows of GexinMulNewsPaperActivity when passed in its "GexinItemData" extra. A test inserts items
 * built by item(), starts the activity with the list, and collects every TextView's text to look
 * for the titles and message text. Setup clears the store's static instance, so getInstance gives
 * each test a new store.
 */
package com.obletec.bplusc.gexin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GexinMulNewsPaperActivityTest {

    private Application app;

    @Before
    public void freshStore() {
        // Clearing the static instance makes getInstance build a new store for this test.
        PushMessageStore.instance = null;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds an unread item whose msg is the title plus " news"; in the test below, picType "1"
     * gives the big-picture row and "" a small row.
     */
    private static GexinItem item(String id, String title, String picType) {
        GexinItem item = new GexinItem();
        item.recommendId = id;
        item.title = title;
        item.msg = title + " news";
        item.isRead = "0";
        item.url = "http://127.0.0.1/paper/" + id;
        item.picType = picType;
        return item;
    }

    /** Stored push messages, read back, show as the rows of the multi-message screen, each in its kind. */
    @Test
    public void storedMessagesShowAsRows() {
        PushMessageStore store = PushMessageStore.getInstance(app);
        store.insert(item("1", "Morning edition", "1"));
        store.insert(item("2", "Evening edition", ""));
        // Read back with a null argument, both inserted messages return.
        List stored = store.queryOrdered(null);
        assertEquals(2, stored.size());

        Intent intent = new Intent(app, GexinMulNewsPaperActivity.class);
        // The list is copied into an ArrayList so it can go into the intent as a Serializable.
        intent.putExtra("GexinItemData", (Serializable) new ArrayList(stored));
        GexinMulNewsPaperActivity activity = Robolectric.buildActivity(GexinMulNewsPaperActivity.class, intent)
                .setup().get();

        assertFalse(activity.isFinishing());
        View root = activity.findViewById(android.R.id.content);
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        assertEquals(true, texts.contains("Morning edition"));
        assertEquals(true, texts.contains("Evening edition"));
        // a small row shows the message text under its title
        assertEquals(true, texts.contains("Evening edition news"));
        // the first message has a big picture, the second is a small row
        assertNotNull(root.findViewWithTag("big_logo"));
        assertNotNull(root.findViewWithTag("small_logo"));
    }

    /**
     * Depth-first collection of every TextView's text, hidden or not, unlike shows in the folder
     * tests, which counts only views that are shown.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
