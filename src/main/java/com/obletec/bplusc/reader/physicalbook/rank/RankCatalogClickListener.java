/*
 * Opens the RankOtherPage screen for the catalog of the row this listener was made for. The
 * catalog name and id are read from the adapter's items at click time, using the captured
 * position, and are sent with a fixed mOtherID of "47".
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.block.RankOtherPage;

class RankCatalogClickListener implements View.OnClickListener {
    private final RankAdapter adapter;
    private final int position;

    RankCatalogClickListener(RankAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    public void onClick(View v) {
        final Intent intent = new Intent(this.adapter.owner.activity, RankOtherPage.class);
        intent.putExtra("catalogName", ((RankItem) this.adapter.items.get(this.position)).getCatalogName());
        intent.putExtra("catalogID", ((RankItem) this.adapter.items.get(this.position)).getCatalogId());
        intent.putExtra("mOtherID", "47");
        this.adapter.owner.activity.startActivity(intent);
    }
}
