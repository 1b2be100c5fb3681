/*
 * Opens the newsletter detail page for one row's item when it is tapped. The page receives a label
 * string, the item's catalog id and its content id. The context is taken from the owning block's
 * view through the adapter.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.view.AdItem;
import com.beldetix.client.R;

class NewsletterItemClickListener implements View.OnClickListener {
	
	final NewsletterCatalogAdapter adapter;
	final AdItem item;

	
	NewsletterItemClickListener(NewsletterCatalogAdapter adapter, AdItem item)
	{
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View view)
	{
		// The same view context is used to build the intent, to read the label string and to start
		// the activity.
		Intent intent = new Intent(adapter.owner.getView().getContext(),
		    BoutiqueNewsletterDetail.class);
		intent.putExtra("BOUTIQUE_NEWS_TAG", adapter.owner.getView().getContext()
		    .getString(R.string.newsletter));
		intent.putExtra("NEWS_CATALOGID_TAG", item.catalogId);
		intent.putExtra("NEWS_CONTENTID_TAG", item.contentId);
		adapter.owner.getView().getContext().startActivity(intent);
	}

}
