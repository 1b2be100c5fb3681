/*
 * Makes a plain FrameLayout the screen's content container and then asks the base class to show
 * the page for a state holding only the intent's channel. On that first refresh the base class
 * finds no page for the state and calls createTabViews, which builds the hot-search block. The
 * menu key, onStop and onDestroy are then handed on to that block.
 */
package com.obletec.bplusc.reader.ui.block;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;

import java.util.HashMap;

/**
 * The store's search screen: the search box over the hot words ({@link HotSearchBlock}). The
 * intent's "CHANNEL_NAVIGATION_VIEW" names the channel it was opened from.
 */
public class SearchMainActivity extends SuperAbstractActivity {

    private FrameLayout container;

    HotSearchBlock searchBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        HashMap state = new HashMap();
        state.put("CHANNEL_NAVIGATION_VIEW", getIntent().getStringExtra("CHANNEL_NAVIGATION_VIEW"));
        refreshNavigation(state);
    }

    @Override
    protected void createTabViews(HashMap navigationState) {
        searchBlock = new HotSearchBlock(this, navigationState);
        // The channel id is read out of the same state map that was handed to the block's
        // constructor.
        searchBlock.channelId = (String) navigationState.get("CHANNEL_NAVIGATION_VIEW");
        // The page has to be stored under this exact map, because refreshNavigation looks it up
        // again with the same key right after this call.
        contentViews.put(navigationState, searchBlock);
    }

    @Override
    protected ViewGroup getContentView() {
        return container;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // searchBlock is still null until the first refresh has built it, and only the menu key is
        // routed to it.
        if (searchBlock != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return searchBlock.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (searchBlock != null) {
            searchBlock.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The block is released before super.onDestroy takes this activity off the base class's
        // list of store screens.
        if (searchBlock != null) {
            searchBlock.onDestroy();
        }
        super.onDestroy();
    }
}
