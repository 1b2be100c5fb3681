/*
 * Caches the views of one row built by FascicleAdapter.createItemView; it is stored as the row's
 * tag so bindView can refill recycled rows directly.
 */
package com.obletec.bplusc.fasciclemanagement;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder
{
    TextView titleView;
    TextView bookmarkView;
    TextView actionView;
    LinearLayout buttonLayout;
    LinearLayout itemLayout;
    LinearLayout statusLayout;
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    TextView sizeView;
}
