/*
 * Parses a catalog reply with DocumentParser and hands it to BlockViewFactory, then checks the
 * built blocks: a SearchBlockView and a CatalogListBlock, in the reply's order. The catalog
 * block's inner list must hold its two items. openCatalog must start RankOtherPage with the
 * block's catalog id and title.
 */
package com.obletec.bplusc.reader.ui.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.beldetix.client.R;

import com.obletec.bplusc.presenter.xml.DocumentParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A store page's blocks built from the catalog reply, as the catalog page builds them. */
@RunWith(RobolectricTestRunner.class)
public class BlockViewFactoryTest {

    /**
     * Block b1 is a search block with no items, and block b2 is catalog 77, titled Newsletters,
     * with two items; so two blocks and two rows are expected.
     */
    private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><GetCatalogInfoRsp><BlockList>"
            + "<Block><blockId>b1</blockId><blockType>search</blockType><blockTitle>Search</blockTitle></Block>"
            + "<Block><blockId>b2</blockId><blockType>catalog</blockType><blockTitle>Newsletters</blockTitle>"
            + "<catalogId>77</catalogId><ItemList>"
            + "<Item><name>Morning Post</name><contentId>n1</contentId><catalogId>771</catalogId></Item>"
            + "<Item><name>Evening News</name><contentId>n2</contentId><catalogId>772</catalogId></Item>"
            + "</ItemList></Block></BlockList></GetCatalogInfoRsp></Response>";

    @Test
    public void catalogReplyGivesTheSearchAndCatalogBlocks() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        BlockViewFactory factory = new BlockViewFactory(page, new DocumentParser().parse(REPLY), "77", "other",
                "refresh", null);

        // The list is raw, so each element is checked with instanceof or cast.
        ArrayList blocks = factory.createBlockViews("RankOtherPage", Boolean.FALSE);

        assertEquals(2, blocks.size());
        assertTrue(blocks.get(0) instanceof SearchBlockView);
        CatalogListBlock catalog = (CatalogListBlock) blocks.get(1);
        assertEquals(2, ((ListView) catalog.getView().findViewById(R.id.block_inner_list)).getAdapter().getCount());
        catalog.openCatalog();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(RankOtherPage.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("catalogID"));
        // catalogName is the block's title, not an item's name.
        assertEquals("Newsletters", opened.getStringExtra("catalogName"));
    }
}
