package com.obletec.bplusc.reader.ui.block;

import android.widget.TextView;

/**
 * The view of a month catalog row.
 */
class MonthCatalogViewHolder {
    TextView textView;
}
