/*
 * Adapts AdItem entries into rows that show a catalog name and its newest newsletter title, each
 * of which can be tapped. Each bind attaches new click listeners for the row's item. Holding the
 * owning CatalogListBlock lets those listeners reach the block's view and its context.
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

final class NewsletterCatalogAdapter extends BaseAdapter {
	
	/**
	 * Click listeners reach the block through this field in order to get a context for starting
	 * activities.
	 */
	final CatalogListBlock owner;
	protected Context context;
	protected ArrayList items;
	protected LayoutInflater inflater;
	
	public NewsletterCatalogAdapter(CatalogListBlock owner, Context context, ArrayList items) {
		super();
		
		this.owner = owner;
		this.context = context;		
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.items = items;
	}
	
	protected void bindItem (View view, AdItem item) {
		NewsletterViewHolder vh = (NewsletterViewHolder) view.getTag();
		// Listeners are created again on every bind, so a reused row always acts on the item it
		// shows now.
		vh.catalogNameView.setText(item.name);
		vh.catalogNameView.setOnClickListener(new NewsletterNameClickListener(this,item));
		
		String newestNewsletter = item.newestNewsletter;
		
		// A missing title shows as empty. Titles longer than 12 characters show their first 8
		// characters and "..." (a 15-character title becomes 11 characters), and titles of 9 to 12
		// characters are shown whole.
		if(newestNewsletter == null)
		{
			newestNewsletter = "";
		} else if ( newestNewsletter.length() > 12 ) {
			newestNewsletter = newestNewsletter.substring(0,8) + "...";
		}
		
		vh.nameView.setText(newestNewsletter); 
		vh.nameView.setOnClickListener(new NewsletterItemClickListener(this, item));
	}
	
	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		AdItem item = (AdItem) items.get(position);
		NewsletterViewHolder vh;		
		
		if (convertView == null) {
			// The holder is created before the row is inflated. Its views are filled in below for
			// new and reused rows alike.
			vh = new NewsletterViewHolder(this);
			
			convertView = inflater.inflate(R.layout.catalog_newsletter_block_item, parent, false);
		} else {
			vh = (NewsletterViewHolder) convertView.getTag();
		}
		vh.nameView = (TextView)convertView.findViewById(R.id.catalog_newletter_list_block_item_name);
		vh.catalogNameView = (TextView)convertView.findViewById(R.id.catalog_newletter_list_block_item_catalogname);
		// The tag must be set before bindItem, because bindItem reads the holder back from it.
		convertView.setTag(vh);
		bindItem(convertView, item);		
		return convertView;
	}
	
}
