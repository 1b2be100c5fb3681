/*
 * Drives the store's printed-books channel against a local HTTP server from MainScreenTest.serve.
 * That server answers each request with the XML stored in the replies map under the last segment
 * of the request's path. Each test fills the map and then opens the store, so every screen finds
 * its answer when it asks. The map is read on each request, so entries added after the server
 * starts still count. startServer and stopServer give each test its own server.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import static com.obletec.bplusc.reader.ui.mainscreen.MainScreenTest.find;
import static com.obletec.bplusc.reader.ui.mainscreen.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obletec.bplusc.httpservice.service.CannedServer;
import com.obletec.bplusc.reader.physicalbook.MyOrderPanel;
import com.obletec.bplusc.reader.physicalbook.ShoppingCartPanel;
import com.obletec.bplusc.reader.physicalbook.rank.RankMainView;
import com.obletec.bplusc.reader.ui.block.ImageBlockView;
import com.obletec.bplusc.web.CommonWebPage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The store's printed-books channel, from the shelf's store button with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class BookMainPageTest {

    /**
     * Keyed by operation name, as "getBookCart" for a path ending in /getBookCart. serve also puts
     * the authenticate4 reply here, which brings the books, magazine and printed-books channels.
     */
    private final Map<String, String> replies = new HashMap<String, String>();

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // The map is handed over by reference, so the replies each test puts in later reach this
        // server.
        server = MainScreenTest.serve(replies);
    }

    @After
    public void stopServer() {
        CannedServer.stop(server);
    }

    /**
     * The printed-books channel shows its catalog's blocks (a tap on a picture opens its page), its
     * ranks, the user's cart and, in the cart's second section, the orders.
     */
    @Test
    public void printedBooksChannelShowsBlocksRanksCartAndOrders() throws Exception {
        // Two blocks: b1 is a list whose item "Moon River" must appear on the page, and b2 is an
        // image block whose item url is what a tap on its picture must open.
        replies.put("getCatalogInfo", "<Response><GetCatalogInfoRsp><BlockList><Block><blockId>b1</blockId>"
                + "<blockType>list</blockType><blockTitle>New printed books</blockTitle><ItemList>"
                + "<Item><name>Moon River</name><contentId>p1</contentId></Item></ItemList></Block>"
                + "<Block><blockId>b2</blockId><blockType>image</blockType><blockTitle>Today</blockTitle><ItemList>"
                + "<Item><name>Sea Glass</name><contentId>p2</contentId><url>http://wap.example.com/p2</url></Item>"
                + "</ItemList></Block>"
                + "</BlockList></GetCatalogInfoRsp></Response>");
        // One publisher with one rank standard; the ranked content itself comes from
        // getCpSpecifiedRank, whose "Sea Glass" is checked on the Ranking tab.
        replies.put("getCpRank", "<Response><GetCpRankRsp><CpRankList><CpRank><cpId>c1</cpId>"
                + "<cpName>Harbour Press</cpName><RankStandardList><RankStandard><id>s1</id><name>Best sellers</name>"
                + "</RankStandard></RankStandardList></CpRank></CpRankList></GetCpRankRsp></Response>");
        replies.put("getCpSpecifiedRank", "<Response><GetCpSpecifiedRankRsp><totalRecordCount>1</totalRecordCount>"
                + "<ContentInfoList><ContentInfo><contentID>p2</contentID><contentName>Sea Glass</contentName>"
                + "</ContentInfo></ContentInfoList></GetCpSpecifiedRankRsp></Response>");
        // One cart item and one order, checked on the cart panel and on its orders section as
        // "orderId: o1".
        replies.put("getBookCart", "<Response><GetBookCartRsp><CartItem><contentID>p3</contentID>"
                + "<name>Salt Roads</name><price>1200</price><count>1</count></CartItem></GetBookCartRsp></Response>");
        replies.put("getBookOrder", "<Response><GetBookOrderRsp><Order><orderId>o1</orderId></Order>"
                + "</GetBookOrderRsp></Response>");
        // openStore signs in with stored credentials and returns the main screen once it stays
        // open.
        MainScreen screen = MainScreenTest.openStore();

        // tap clicks the label, then idles the main looper for about a second and a half so the
        // channel's requests are answered.
        tap(screen.channelNavigationView, "Printed books");
        assertTrue(screen.currentView instanceof BookMainPage);
        assertNotNull(find(screen.currentView, "Moon River"));
        // blockViews holds blocks of every kind; only the image blocks are clicked, so the next
        // started intent must be the picture's.
        for (Object block : ((BookMainPage) screen.currentView).blockViews) {
            if (block instanceof ImageBlockView) {
                ((ImageBlockView) block).contentView.performClick();
            }
        }
        Intent picture = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), picture.getComponent().getClassName());
        // The picture opens a web page with the item's own url as its URL extra.
        assertEquals("http://wap.example.com/p2", picture.getStringExtra("URL"));
        tap(screen.bottomNavigationView, "Ranking");
        assertTrue(screen.currentView instanceof RankMainView);
        assertNotNull(find(screen.currentView, "Sea Glass"));
        tap(screen.bottomNavigationView, "Shopping cart");
        assertTrue(screen.currentView instanceof ShoppingCartPanel);
        assertNotNull(find(screen.currentView, "Salt Roads"));
        // The orders are reached from the top navigation, after the cart panel is showing.
        tap(screen.topNavigationView, "My orders");
        assertTrue(screen.currentView instanceof MyOrderPanel);
        assertNotNull(find(screen.currentView, "orderId: o1"));
    }
}
