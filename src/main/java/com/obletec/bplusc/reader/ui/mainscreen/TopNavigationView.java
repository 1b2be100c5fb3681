package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The store's top tab bar: the sections of the channel's current bottom tab. Its state value is
 * the selected section's tag.
 */
public class TopNavigationView extends TabBarView {

    public TopNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the channel's sections with the given one selected (the first when null). */
    public void setChannel(String channelTag, String topTag) {
        showTabs(channelTag, topTag);
    }

    public void setChannelWithTopTab(String channelTag, String bottomTag, String topTag) {
        showTabs(channelTag, topTag != null ? topTag : bottomTag);
    }

    /** The selected section's tag. */
    public String getNavigationView() {
        return selectedTab;
    }
}
