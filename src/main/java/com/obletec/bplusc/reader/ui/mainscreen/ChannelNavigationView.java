package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.login.AuthResult;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.AdItem;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel list that slides in beside the content: the store's channels and the entries for
 * the personal space, recent reading, search, app recommendations and settings. The store's channels
 * are the ones the sign-in brought (AuthResult), in its order. Tapping an entry tells the listener
 * its tag; the screen selects the channel it switches to. An entry's label is the string named
 * "channel_name_" + its tag (lower case), or the tag itself.
 */
public class ChannelNavigationView extends ScrollView implements MainScreenCallback {

    /** The store's channels when the sign-in brought none. */
    static final String[] STORE_CHANNEL_TAGS = {"1", "2", "3", "5", "6", "7", "47"};

    static final String[] OWN_TAGS = {"CHANNEL_TAG_MYSPACE", "CHANNEL_TAG_RECENTREAD", "CHANNEL_TAG_SEARCH",
            "CHANNEL_TAG_APP_RECOMMOND", "CHANNEL_TAG_SETTING"};

    private final LinearLayout list;

    private final Map<String, TextView> entries = new LinkedHashMap<String, TextView>();

    private ChannelSwitchListener listener;

    private String selectedTag;

    public ChannelNavigationView(Context context, int width) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        int height = (int) context.getResources().getDimension(R.dimen.top_title_height);
        List<String> tags = new ArrayList<String>();
        for (AdItem channel : AuthResult.getInstance().getChannelList()) {
            tags.add(channel.channelId);
        }
        if (tags.isEmpty()) {
            tags.addAll(Arrays.asList(STORE_CHANNEL_TAGS));
        }
        tags.addAll(Arrays.asList(OWN_TAGS));
        for (final String tag : tags) {
            TextView entry = new TextView(context);
            entry.setText(labelOf(context, tag));
            entry.setGravity(Gravity.CENTER_VERTICAL);
            entry.setPadding(height / 3, 0, 0, 0);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabSelected(tag);
                    }
                }
            });
            list.addView(entry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            entries.put(tag, entry);
        }
        updateUIResource();
    }

    private static String labelOf(Context context, String tag) {
        int id = context.getResources().getIdentifier("channel_name_" + tag.toLowerCase(), "string",
                context.getPackageName());
        return id != 0 ? context.getString(id) : tag;
    }

    public void setListener(ChannelSwitchListener listener) {
        this.listener = listener;
    }

    public void setSwitchListener(ChannelSwitchListener listener) {
        this.listener = listener;
    }

    /** Marks the channel as the selected one, without telling the listener. */
    public void selectChannel(String tag) {
        selectedTag = tag;
        for (Map.Entry<String, TextView> e : entries.entrySet()) {
            e.getValue().setSelected(e.getKey().equals(tag));
        }
        updateUIResource();
    }

    public void setChannel(String tag) {
        selectChannel(tag);
    }

    public void updateChannel(String tag) {
        if (tag != null) {
            selectChannel(tag);
        }
    }

    public String getSelectedChannelTag() {
        return selectedTag;
    }

    public String getSelectedChannel() {
        return selectedTag;
    }

    @Override
    public void updateUIResource() {
        boolean night = ThemeResources.isNightMode();
        setBackgroundColor(night ? Color.rgb(0x20, 0x20, 0x20) : Color.rgb(0x30, 0x30, 0x30));
        for (TextView entry : entries.values()) {
            entry.setTextColor(entry.isSelected() ? Color.rgb(0xFF, 0xB0, 0x30) : Color.WHITE);
        }
    }

    /** Nothing is registered; kept for the screens that release their views. */
    public void unregisterReceivers() {
    }

    public void release() {
        listener = null;
        entries.clear();
        list.removeAllViews();
    }
}
