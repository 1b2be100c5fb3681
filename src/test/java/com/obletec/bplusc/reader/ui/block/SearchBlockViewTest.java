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
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The store's search box as a page's block: a keyword opens the results, a blank one is refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchBlockViewTest {

    @Test
    public void keywordOpensTheResultsAndBlankIsRefused() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SearchBlockView search = new SearchBlockView(page, "0", "BlockView");

        search.setKeyword("   ");
        search.search();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.search_block_edit_box_blank), ShadowToast.getTextOfLatestToast());

        search.setKeyword(" moon river ");
        search.search();
        Intent results = shadowOf(page).getNextStartedActivity();
        assertEquals(PhySearchResult.class.getName(), results.getComponent().getClassName());
        assertEquals("moon river", results.getStringExtra("KEYWORD"));
    }

    /** From the shelf's store, the printed-books page's search block opens the hot search, which lists the hot words. */
    @Test
    public void storeSearchBlockOpensTheHotSearch() throws Exception {
        Map<String, String> replies = new HashMap<String, String>();
        replies.put("getCatalogInfo", "<Response><GetCatalogInfoRsp><BlockList><Block><blockId>b1</blockId>"
                + "<blockType>search</blockType><blockTitle>Search</blockTitle></Block></BlockList>"
                + "</GetCatalogInfoRsp></Response>");
        replies.put("getHotSearchInfo", "<Response><GetHotSearchInfoRsp><HotKeywordList><HotKeyword>"
                + "<keyword>lighthouse</keyword><code>1</code></HotKeyword></HotKeywordList>"
                + "<HotAuthorList><HotAuthor><name>Ada Reed</name></HotAuthor></HotAuthorList>"
                + "<HotContentList><HotContent><name>Tide</name></HotContent></HotContentList>"
                + "</GetHotSearchInfoRsp></Response>");
        HttpServer server = MainScreenTest.serve(replies);
        try {
            MainScreen screen = MainScreenTest.openStore();
            MainScreenTest.tap(screen.getWindow().getDecorView(), "Printed books");

            screen.findViewById(R.id.super_search).performClick();
            Intent search = shadowOf(screen).getNextStartedActivity();
            assertEquals(SearchMainActivity.class.getName(), search.getComponent().getClassName());
            Activity hot = Robolectric.buildActivity(SearchMainActivity.class, search).setup().get();
            MainScreenTest.await();
            assertFalse(hot.isFinishing());
            assertNotNull(MainScreenTest.find(hot.getWindow().getDecorView(), "Tide"));
        } finally {
            server.stop(0);
            System.clearProperty("bplusc.server");
        }
    }
}
