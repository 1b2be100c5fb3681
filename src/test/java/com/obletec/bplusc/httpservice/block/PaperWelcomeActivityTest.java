package com.obletec.bplusc.httpservice.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.database.ReaderDatabaseHelper;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.beldetix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PaperWelcomeActivityTest {

    /** A stored welcome picture of show type 0: tapping its text opens the paper at its detail url. */
    @Test
    public void tapOpensThePaperOfTheStoredPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File image = new File(app.getCacheDir(), "welcome.png");
        // Creating an empty file makes image_url point at a real path; its contents are never
        // written.
        new FileOutputStream(image).close();
        ContentValues values = new ContentValues();
        values.put("show_type", "0");
        values.put("detail_url", "127.0.0.1/paper/7");
        values.put("image_url", image.getAbsolutePath());
        values.put("share_text", "Read it");
        values.put("online_url", "http://127.0.0.1/online/7");
        SQLiteDatabase db = new ReaderDatabaseHelper(app).getWritableDatabase();
        db.insert("paperwelcome", null, values);
        // The helper's database is closed before the activity opens its own.
        db.close();

        PaperWelcomeActivity activity = Robolectric.buildActivity(PaperWelcomeActivity.class).setup().get();
        // The view is found by its text across the whole window, decor view included, so its id
        // does not matter.
        View more = findText(activity.getWindow().getDecorView(), app.getString(R.string.welcome_particular_text));
        assertNotNull(more);
        more.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MnPaperReader.class.getName(), started.getComponent().getClassName());
        // Only the scheme-prefixed detail_url is checked; share_text and online_url are not
        // expected in the URL extra.
        assertEquals("http://127.0.0.1/paper/7", started.getStringExtra("URL"));
    }

    /** With two stored pictures, the first page's text opens the first picture's paper, not the next one's. */
    @Test
    public void eachPageOpensItsOwnPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new ReaderDatabaseHelper(app).getWritableDatabase();
        // Two rows are inserted in the order 7 then 8, each with only a show type, detail url and
        // image.
        for (String id : new String[] {"7", "8"}) {
            File image = new File(app.getCacheDir(), "welcome" + id + ".png");
            new FileOutputStream(image).close();
            ContentValues values = new ContentValues();
            values.put("show_type", "0");
            values.put("detail_url", "127.0.0.1/paper/" + id);
            values.put("image_url", image.getAbsolutePath());
            db.insert("paperwelcome", null, values);
        }
        db.close();

        PaperWelcomeActivity activity = Robolectric.buildActivity(PaperWelcomeActivity.class).setup().get();
        // findText returns the first match in child order, which the test takes to be the first
        // page's text.
        findText(activity.getWindow().getDecorView(), app.getString(R.string.welcome_particular_text)).performClick();

        // Expecting 7, not 8, shows the click used its own row rather than the one after it.
        assertEquals("http://127.0.0.1/paper/7", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
    }

    /**
     * Depth-first, pre-order search: the view itself is checked first, then each child from index
     * 0, and the first match is returned; null when no view in the tree has exactly this text.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView
                && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
