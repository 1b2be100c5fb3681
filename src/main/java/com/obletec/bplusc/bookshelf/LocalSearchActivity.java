/*
 * Shows the shelf's search results for the "keyword" extra as a three-column grid of covers.
 * onCreate asks BookshelfManager for the items that match the trimmed keyword, wraps them in a
 * BookGridAdapter and puts the grid inside a secondary page layout whose title is the keyword.
 * Taps go to a SearchResultClickListener built on this activity. A skin refresh is passed on to
 * the page layout.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf search's results: the finished books whose names hold the keyword, as a grid of
 * covers; tapping one opens it.
 */
public class LocalSearchActivity extends CMActivity {

    Context context;

    BookGridAdapter adapter;

    BookLauncher bookLauncher;

    /** Set once a result has been opened. */
    boolean isBookOpened;

    private CommonSecondaryPageLayout pageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but before setContentView, because Android rejects window
        // features requested once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        // Built once per screen from this activity.
        bookLauncher = new BookLauncher(this);

        String keyword = getIntent().getStringExtra("keyword");
        // A missing extra searches for the empty string, and a keyword like "  novel " is searched
        // as "novel".
        List results = BookshelfManager.getInstance(this).searchItems(keyword == null ? "" : keyword.trim());
        // Replaces a null result with an empty list, so the adapter always gets a list and an
        // empty search shows an empty grid.
        if (results == null) {
            results = new ArrayList();
        }

        pageLayout = new CommonSecondaryPageLayout(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BookGridAdapter(this, results);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new SearchResultClickListener(this));
        pageLayout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(pageLayout);

        // Can only be looked up after setContentView, because the title view belongs to the page
        // layout's own content.
        TextView title = (TextView) pageLayout.findViewById(R.id.secondary_title_text);
        title.setText(keyword);
    }

    @Override
    public void updateUIResource() {
        super.updateUIResource();
        // Guards the case where this runs before onCreate has built the layout.
        if (pageLayout != null) {
            pageLayout.updateUIResource();
        }
    }
}
