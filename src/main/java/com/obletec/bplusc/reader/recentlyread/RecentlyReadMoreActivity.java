/*
 * Hosts the recently-read view inside the common secondary page layout. onCreate places an empty
 * frame under the title bar, wires the back button, and then refreshes navigation with an empty
 * state. createTabViews stores a RecentlyReadMoreView under the given navigation state, and
 * getContentView returns the frame that content views are placed in.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.beldetix.client.R;

import java.util.HashMap;

/** The recently-read screen: a title bar over the list of books read last. */
public class RecentlyReadMoreActivity extends SuperAbstractActivity {

    private FrameLayout contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonSecondaryPageLayout page = new CommonSecondaryPageLayout(this);
        contentView = new FrameLayout(this);
        page.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(page);
        page.findViewById(R.id.secondary_title_back_button).setOnClickListener(new BackClickListener(this));
        refreshNavigation(new HashMap());
    }

    @Override
    protected void createTabViews(HashMap navigationState) {
        contentViews.put(navigationState, new RecentlyReadMoreView(this, this));
    }

    @Override
    protected ViewGroup getContentView() {
        return contentView;
    }
}
