/*
 * Adapts a list of AdItem entries so that each row shows the item's name in a single text view.
 * getView inflates a row only when there is no view to reuse, keeps a view holder in the row's
 * tag, and then calls bindItem to set the text.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.view.AdItem;
import com.beldetix.client.R;

import java.util.ArrayList;

final class MonthCatalogAdapter extends BaseAdapter
{
  
  protected Context context;
  protected ArrayList items;
  protected LayoutInflater inflater;
  
  public MonthCatalogAdapter(Context context, ArrayList items) {
    super();
    
    this.context = context;    
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    this.items = items;
  }
  
  /**
   * The position argument is not read. A null item, or a holder without a text view, leaves the
   * row as it was.
   */
  protected void bindItem (View view, AdItem item, int position) {
    MonthCatalogViewHolder vh = (MonthCatalogViewHolder) view.getTag();
    if (item == null || vh.textView == null)
    {
      return;
    }
    vh.textView.setText(item.name); 
  }
  
  @Override
  public int getCount() {
    // Items are cast to AdItem when bound, so the list must hold only AdItem entries.
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    AdItem item = (AdItem) items.get(position);    
    MonthCatalogViewHolder vh;     
    
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.month_catalog_block_item, parent, false);
      vh = new MonthCatalogViewHolder();
    } else {
      vh = (MonthCatalogViewHolder) convertView.getTag();
    }
    
    // The text view is looked up on every call, even for reused rows, and the holder is then
    // stored in the tag before bindItem reads it back.
    vh.textView = (TextView)convertView.findViewById(R.id.month_catalog_block_item_text); 
    
    convertView.setTag(vh);
    bindItem(convertView, item, position);    
    return convertView;
  }
  
}
