package com.obletec.bplusc.reader.ui.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.beldetix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
