/*
 * List adapter that shows each element of a given list as one text row. It reuses recycled row
 * views and keeps a BlockItemHolder in each view's tag, so bindView can read the label back from
 * the view alone.
 */
package com.obletec.bplusc.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.ArrayList;

/**
 * 文本列表item适配器。
 */
final class MyReadingBlockAdapter extends BaseAdapter
{
    /**
     * 当前界面上下文
     */
    protected Context context;

    /**
     * 列表item集合
     */
    protected ArrayList items;

    /**
     * 布局导入
     */
    protected LayoutInflater inflater;

    /**
     * 构造MyReadingBlockAdapter
     * @param context 当前界面上下文
     */
    public MyReadingBlockAdapter(Context context, ArrayList stringList)
    {
        this.context = context;
        inflater = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is held by reference, and getCount, getItem and bindView read it
        // directly.
        items = stringList;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id only matches an item while the list order stays
        // the same.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BlockItemHolder holder = null;
        View view = null;
        
        if(convertView != null)
        {
            view = convertView;
            holder = (BlockItemHolder) view.getTag();
        }
        else
        {
            holder = new BlockItemHolder();
            view = inflater.inflate(R.layout.myreading_block_item, parent, false);
        }
        // Background, label lookup and text colour are applied on every call, whether the view was
        // just inflated or recycled.
        view.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
        holder.label = (TextView) view.findViewById(R.id.myreading_block_item_label);
        holder.label.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        // The tag must be set before bindView, which reads the holder back from it; each item must
        // be a CharSequence or the cast in bindView fails.
        view.setTag(holder);
        bindView(view, position);
        return view;
    }
    
    protected void bindView(View view, int position)
    {
        BlockItemHolder holder = (BlockItemHolder) view.getTag();
        holder.label.setText((CharSequence) items.get(position));
    }
}
