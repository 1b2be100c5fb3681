/*
 * Shows a block whose inner ListView lists catalog entries through NewsletterCatalogAdapter and
 * can open a ranking page for its catalog. The constructor builds the adapter before initListView
 * attaches it. updateListHeight sizes the list to its rows, and recycle drops the list, the
 * adapter and the catalog id.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obletec.bplusc.view.BaseView;
import com.beldetix.client.R;

import java.util.ArrayList;

public class CatalogListBlock extends BaseView
{
    private Context context;
    private NewsletterCatalogAdapter adapter;

    private ListView listView;

    /**
     * Row height in pixels, read from a dimension resource; updateListHeight multiplies it by the
     * adapter's row count.
     */
    private int itemHeight;
    private String catalogId;
    private String otherId;

    public CatalogListBlock(Context context, String title, ArrayList list,
            String catalogIdx, boolean overflow, String otherId, int widthHeight)
    {
        super(context, title, overflow);
        adapter = new NewsletterCatalogAdapter(this, this.blockContext, list);
        this.catalogId = catalogIdx;
        this.context = context;
        this.otherId = otherId;
        initListView();
    }

    private void initListView()
    {
        itemHeight = (int) blockContext.getResources().getDimension(R.dimen.CatalogNewsletterListItem_height);
        listView = (ListView) rootLayout.findViewById(R.id.block_inner_list);
        listView.setFocusable(false);
        listView.setAdapter(adapter);

        // Rows are neither focusable nor clickable as a whole; taps are handled by the listeners
        // that the adapter sets on each row's text views.
        listView.setFocusableInTouchMode(false);
        listView.setFocusable(false);
        listView.setClickable(false);
    }

    /**
     * Gives the list the height of all its rows, so it does not scroll inside the block. For
     * example, 4 rows of 60 px give 240 px.
     */
    public void updateListHeight()
    {
        listView.getLayoutParams().height = itemHeight * adapter.getCount();
    }

    @Override
    public void scrollToTop()
    {
        if (null != listView)
        {
            listView.setSelection(0);
        }
    }

    @Override
    public void scrollToBottom()
    {
        if (null != listView)
        {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    @Override
    protected void createView()
    {
        rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.single_list_block, null);
    }

    @Override
    public void openCatalog()
    {
        // Does nothing without a non-empty catalog id, which is also the case after recycle. The
        // block title is passed as the catalog name.
        if (catalogId != null && catalogId.length() > 0)
        {
            Intent intent = new Intent(blockContext, RankOtherPage.class);
            intent.putExtra("catalogID", catalogId);
            intent.putExtra("catalogName", blockTitle);
            intent.putExtra("mOtherID", otherId);
            blockContext.startActivity(intent);
        }
    }

    @Override
    public void recycle()
    {
        // The scroll methods check listView for null, so they do nothing once it is cleared here.
        super.recycle();
        listView = null;
        adapter = null;
        catalogId = null;
    }

}
