/*
 * Robolectric test of HelpMainPage swapping the single child of its content frame. First that
 * child is a ListView of topics, and clicking item 0 replaces it with a WebView that loads that
 * topic's page from the app assets. onBackPressed puts back the same ListView instance. shown
 * reads whichever view is currently the content frame's first child, and each step is observed
 * through it.
 */
package com.obletec.bplusc.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpMainPageTest {

    private static View shown(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The help screen lists the shipped help pages; choosing one shows it, and back returns to the list. */
    @Test
    public void choosingATopicShowsItsPage() {
        HelpMainPage page = Robolectric.buildActivity(HelpMainPage.class).setup().get();
        ListView list = (ListView) shown(page);
        // Item 0 is the topic whose page is expected below.
        assertEquals("Account", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);

        WebView view = (WebView) shown(page);
        assertEquals("file:///android_asset/help/Account.html", shadowOf(view).getLastLoadedUrl());
        page.onBackPressed();
        // assertSame requires the very same list object, not a rebuilt list.
        assertSame(list, shown(page));
    }
}
