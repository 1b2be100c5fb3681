/*
 * Shows one page of chapter entries in a ListView that is grown to the full height of its rows, so
 * the rows scroll with whatever holds this block rather than inside the list. setChapters attaches
 * a ChapterListAdapter built with this block on first use, and setCurrentEntry refreshes that
 * adapter when the current chapter changes. clear detaches the adapter and collapses the list to
 * zero height. Row clicks go to a ChapterItemClickListener built with this block.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.beldetix.client.R;

import java.util.List;

public class LocalBookChapterListBlock extends RelativeLayout
{

    private AdapterView.OnItemClickListener itemClickListener = new ChapterItemClickListener(this);
    
    ChapterListener chapterListener;

    private ListView listView;
    
    private ChapterListAdapter adapter;
    
    List chapters;
    
    Context context;
    
    private LayoutInflater inflater;
    
    BookmarkItem currentEntry;

    public boolean firstPage;
    
    private boolean darkMode;

    public LocalBookChapterListBlock(Context context)
    {
        this(context, null);
    }

    public LocalBookChapterListBlock(Context context, AttributeSet attr)
    {
        super(context, attr);
        this.context = context;
        init();
    }
    
    /**
     * Measures each row with unspecified size limits and adds one divider between each pair of
     * rows: three rows of 60 px with 1 px dividers give 180 + 2 = 182 px. Does nothing when no
     * adapter is set.
     */
    private void measureListHeight(ListView listView) 
    {
        ListAdapter listAdp = listView.getAdapter();  
        if (listAdp != null) 
        {
            int totalHeight = 0;  
            for (int i = 0; i < listAdp.getCount(); i++)
            {  
                View listItem = listAdp.getView(i, null, listView);  
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }  
  
            ViewGroup.LayoutParams params = listView.getLayoutParams();  
            params.height = totalHeight + (listView.getDividerHeight() * (listAdp.getCount() - 1));  
            listView.setLayoutParams(params);  
        } 
    }

    private void init()
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.readlocal_chapterlist_block, this);
        listView = (ListView) findViewById(R.id.localbook_chapterlist_block_list);
        listView.setOnItemClickListener(itemClickListener);
        listView.setVerticalScrollBarEnabled(false);
    }

    public void clear()
    {
        chapters = null;
        listView.setAdapter((ListAdapter) null);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = 0;
        listView.setLayoutParams(params);

    }

    /**
     * Compares by reference, so only a different object triggers a redraw of the rows.
     */
    public void setCurrentEntry(BookmarkItem entry)
    {
        if (currentEntry != entry)
        {
            currentEntry = entry;
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    public void setChapterListener(ChapterListener listener)
    {
        this.chapterListener = listener;
    }

    /**
     * The adapter is created once and then reused; a null list is stored but leaves the list
     * view's current adapter and height as they are.
     */
    public void setChapters(List chapters)
    {
        this.chapters = chapters;
        if (adapter == null)
            adapter = new ChapterListAdapter(this, context);
        if (chapters != null)
        {
            listView.setAdapter(adapter);
            measureListHeight(listView);  
        }
    }

    public void setDarkMode(boolean darkMode)
    {
        this.darkMode = darkMode;
        if (darkMode)
        {
            listView.setDivider(new ColorDrawable(0xFF494444));
        }
        else
        {
            listView.setDivider(new ColorDrawable(0xFFDADADA));
        }
        // setDivider takes the divider height from the drawable, so the 1 px height has to be set
        // after the colour is chosen.
        listView.setDividerHeight(1);
    }
}
