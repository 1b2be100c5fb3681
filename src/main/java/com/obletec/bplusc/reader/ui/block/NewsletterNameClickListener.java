package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.view.AdItem;

/**
 * A tap on a newsletter catalog's name opens that catalog's page.
 */
class NewsletterNameClickListener implements View.OnClickListener {
    final NewsletterCatalogAdapter adapter;
    final AdItem item;

    NewsletterNameClickListener(NewsletterCatalogAdapter adapter, AdItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (item.catalogId == null || item.catalogId.length() == 0) {
            return;
        }
        Context context = adapter.context;
        Intent intent = new Intent(context, RankOtherPage.class);
        intent.putExtra("catalogID", item.catalogId);
        intent.putExtra("catalogName", item.name);
        context.startActivity(intent);
    }
}
