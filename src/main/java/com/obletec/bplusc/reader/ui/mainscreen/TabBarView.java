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
 * A row of tabs for the store's navigation bars; tapping one selects it and tells the listener its
 * tag. A tab's label is the string named "title_name_" + the tag's name without its "TAB_TAG_" or
 * "pub_" and "_catalog_id" parts (lower case), or that name.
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

    /** Shows the given tabs with the given one (or the first) selected; a bar without tabs hides. */
    void showTabs(String channel, String[] tags, String tab) {
        channelTag = channel;
        removeAllViews();
        tabs.clear();
        for (final String tag : tags) {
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
        setVisibility(tags.length > 0 ? VISIBLE : GONE);
        select(tab != null && tabs.containsKey(tab) ? tab : tags.length > 0 ? tags[0] : null);
    }

    private String labelOf(String tag) {
        String word = tag.replaceAll("^(TAB_TAG_|pub_)|_catalog_id$", "").toLowerCase();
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
