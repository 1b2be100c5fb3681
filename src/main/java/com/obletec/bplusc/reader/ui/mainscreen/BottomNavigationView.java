package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The store's bottom tab bar: the channel's kinds of page (recommend, classification, rank ...).
 * Its state value is the selected tab's tag; a tab's top section is named by the same tag.
 */
public class BottomNavigationView extends TabBarView {

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the channel's tabs with the given one selected (the first when null). */
    public void selectTab(String channelTag, String tabTag) {
        showTabs(channelTag, tabTag);
    }

    /** The selected tab's tag. */
    public String getBottomView() {
        return selectedTab;
    }

    /** The top section shown for a tab. */
    public String getTopView(String tabTag) {
        return tabTag;
    }

    /** The catalog section shown for a tab. */
    public String getCatalogTopView(String tabTag) {
        return tabTag;
    }

    /** The value a tab stands for: its tag. */
    public String getTabValue(String tabTag) {
        return tabTag;
    }
}
