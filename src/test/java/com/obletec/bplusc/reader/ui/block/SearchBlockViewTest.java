/*
 * Tests the store's search block in two ways. First, directly on a bare activity, where the
 * keyword is checked and trimmed before the results activity starts. Second, end to end, where a
 * local StoreServer serves files from stubs/server/data, the shelf's store button signs in, and
 * the printed-books page's search button starts SearchMainActivity, which loads its hot words from
 * that server. The server's address reaches the app through the bplusc.server system property, so
 * the second test clears the property and stops the server in its finally block, leaving neither
 * behind for later tests in the same JVM.
 */
package com.obletec.bplusc.reader.ui.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.beldetix.client.R;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenTest;
import com.beldetix.store.StoreServer;
import com.obletec.bplusc.bookshelf.LocalMainActivityTest;
import com.obletec.bplusc.httpservice.service.MainServiceBinding;
import com.obletec.bplusc.layout.SignInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** The store's search box as a page's block: a keyword opens the results, a blank one is refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchBlockViewTest {

    @Test
    public void keywordOpensTheResultsAndBlankIsRefused() {
        // A plain activity is enough as the host, and its shadow records every intent the block
        // starts and every toast it shows.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // ReaderNavigatorTest's tapMicrophone builds the block with the same constructor
        // arguments.
        SearchBlockView search = new SearchBlockView(page, "0", "BlockView");

        // A keyword of spaces only counts as blank.
        search.setKeyword("   ");
        search.search();
        // Nothing is started for a blank keyword; the block shows the search_block_edit_box_blank
        // toast instead.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.search_block_edit_box_blank), ShadowToast.getTextOfLatestToast());

        // The surrounding spaces are dropped, so " moon river " arrives as "moon river" in the
        // KEYWORD extra.
        search.setKeyword(" moon river ");
        search.search();
        Intent results = shadowOf(page).getNextStartedActivity();
        assertEquals(PhySearchResult.class.getName(), results.getComponent().getClassName());
        assertEquals("moon river", results.getStringExtra("KEYWORD"));
    }

    /** From the shelf's store (the server stand-in), the printed-books page's search block opens the hot search, which lists the hot words. */
    @Test
    public void storeSearchBlockOpensTheHotSearch() throws Exception {
        // The server's address is read back from the server and published as the property before
        // any screen starts.
        StoreServer server = StoreServer.start(0, new File("stubs/server/data"));
        System.setProperty("bplusc.server", server.address());
        try {
            // The main service binding is registered on the application before the shelf starts,
            // as MainScreenTest does.
            MainServiceBinding.register(RuntimeEnvironment.getApplication());
            LocalMainActivityTest.startShelf().findViewById(R.id.title_online_book_store_btn).performClick();
            MainScreenTest.await();
            // Robolectric does not launch the started MainScreen by itself, so its intent is taken
            // and the activity is built by hand.
            Intent store = SignInTest.started(MainScreen.class);
            MainScreen screen = Robolectric.buildActivity(MainScreen.class, store).setup().get();
            MainScreenTest.tap(screen.getWindow().getDecorView(), "Printed books");

            screen.findViewById(R.id.super_search).performClick();
            Intent search = shadowOf(screen).getNextStartedActivity();
            assertEquals(SearchMainActivity.class.getName(), search.getComponent().getClassName());
            // The hot search opens from the intent the search button started, then waits for the
            // server's answer.
            Activity hot = Robolectric.buildActivity(SearchMainActivity.class, search).setup().get();
            MainScreenTest.await();
            assertFalse(hot.isFinishing());
            // The hot word is expected shortened with an ellipsis, which ties this check to the
            // data under stubs/server/data.
            assertNotNull(MainScreenTest.find(hot.getWindow().getDecorView(), "Garde\u2026"));
        } finally {
            server.stop();
            System.clearProperty("bplusc.server");
        }
    }
}
