package com.obletec.bplusc.reader.ui.block;

import android.widget.TextView;

/**
 * The views of a newsletter catalog row: the catalog's name and its newest newsletter.
 */
class NewsletterViewHolder {
    final NewsletterCatalogAdapter adapter;
    TextView catalogNameView;
    TextView nameView;

    NewsletterViewHolder(NewsletterCatalogAdapter adapter) {
        this.adapter = adapter;
    }
}
