package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The store's top tab bar: the sections of the channel's current bottom tab (the printed-books
 * recommend and cart tabs have them; it hides elsewhere). Its state value is the selected
 * section's tag.
 */
public class TopNavigationView extends TabBarView {

    public TopNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static String[] sectionsOf(String channelTag, String bottomTag) {
        if (!"47".equals(channelTag) || bottomTag == null) {
            return new String[0];
        }
        if ("TAB_TAG_SHOPPINGCART".equals(bottomTag)) {
            return new String[] {"TAB_TAG_MYSHOPPINGCART", "TAB_TAG_MYORDER"};
        }
        return "TAB_TAG_RECOMMEND".equals(bottomTag) ? new String[] {bottomTag} : new String[0];
    }

    /** Shows the sections of the channel's bottom tab with the first selected. */
    public void setChannel(String channelTag, String bottomTag) {
        showTabs(channelTag, sectionsOf(channelTag, bottomTag), null);
    }

    public void setChannelWithTopTab(String channelTag, String bottomTag, String topTag) {
        showTabs(channelTag, sectionsOf(channelTag, bottomTag), topTag);
    }

    /** The selected section's tag. */
    public String getNavigationView() {
        return selectedTab;
    }
}
