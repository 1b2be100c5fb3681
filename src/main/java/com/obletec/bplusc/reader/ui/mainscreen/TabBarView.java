package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.client.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of tabs for the store's navigation bars. Each channel has its own tabs; tapping one selects
 * it and tells the listener its tag. A tab's label is the string named "title_name_" + the tag's
 * last word (lower case), or that word.
 */
class TabBarView extends LinearLayout implements MainScreenCallback {

    private final Map<String, TextView> tabs = new LinkedHashMap<String, TextView>();

    private ChannelSwitchListener listener;

    String channelTag;

    String selectedTab;

    TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setSwitchListener(ChannelSwitchListener listener) {
        this.listener = listener;
    }

    /** The tabs a channel offers. */
    static String[] tabsOf(String channelTag) {
        if ("47".equals(channelTag)) {
            return new String[] {"TAB_TAG_RECOMMEND", "TAB_TAG_CLASSIFICATION", "TAB_TAG_RANK", "TAB_TAG_SHOPPINGCART"};
        }
        if ("CHANNEL_TAG_MYSPACE".equals(channelTag)) {
            return new String[] {"TAB_TAG_INFO", "TAB_TAG_MYSHOPPINGCART", "TAB_TAG_MYORDER"};
        }
        return new String[] {"TAB_TAG_RECOMMEND", "TAB_TAG_CLASSIFICATION", "TAB_TAG_RANK", "TAB_TAG_MONTH"};
    }

    /** Shows the channel's tabs with the given one (or the first) selected. */
    void showTabs(String channel, String tab) {
        channelTag = channel;
        removeAllViews();
        tabs.clear();
        for (final String tag : tabsOf(channel)) {
            TextView view = new TextView(getContext());
            view.setText(labelOf(tag));
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tag);
                    if (listener != null) {
                        listener.onTabSelected(tag);
                    }
                }
            });
            addView(view, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tabs.put(tag, view);
        }
        select(tab != null && tabs.containsKey(tab) ? tab : tabsOf(channel)[0]);
    }

    private String labelOf(String tag) {
        String word = tag.substring(tag.lastIndexOf('_') + 1).toLowerCase();
        int id = getResources().getIdentifier("title_name_" + word, "string", getContext().getPackageName());
        return id != 0 ? getContext().getString(id) : word;
    }

    void select(String tag) {
        selectedTab = tag;
        updateUIResource();
    }

    @Override
    public void updateUIResource() {
        for (Map.Entry<String, TextView> e : tabs.entrySet()) {
            boolean on = e.getKey().equals(selectedTab);
            e.getValue().setSelected(on);
            e.getValue().setTextColor(on ? Color.rgb(0xFF, 0xB0, 0x30) : Color.GRAY);
        }
    }

    /** Nothing is registered; kept for the screens that release their views. */
    public void unregisterReceivers() {
    }
}
