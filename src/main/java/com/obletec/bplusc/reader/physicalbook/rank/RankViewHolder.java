package com.obletec.bplusc.reader.physicalbook.rank;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one rank row: cover, catalogue link, title and price.
 */
class RankViewHolder {
    final RankMainView owner;
    ImageView icon;
    TextView catalogIdValue;
    LinearLayout catalogIdLayout;
    TextView dataView;
    TextView priceValue;

    RankViewHolder(RankMainView owner) {
        this.owner = owner;
    }
}
