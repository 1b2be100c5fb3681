package com.obletec.bplusc.reader.physicalbook;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.parser.CartContentItem;
import com.obletec.bplusc.reader.ui.mainscreen.ActivityLifecycle;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;

import java.util.HashMap;

/**
 * One row of the shopping cart: the book's name, count and price. A tap opens the book's page.
 */
class CartItemView extends LinearLayout implements ActivityLifecycle, View.OnClickListener {
    final SuperAbstractActivity activity;
    final ShoppingCartPanel panel;
    final CartContentItem item;
    final int position;

    CartItemView(SuperAbstractActivity activity, ShoppingCartPanel panel, HashMap data,
            CartContentItem item, LinearLayout parent, int position) {
        super(activity);
        this.activity = activity;
        this.panel = panel;
        this.item = item;
        this.position = position;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView name = new TextView(activity);
        name.setText(item.name);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView count = new TextView(activity);
        count.setText(item.count == null ? "" : "x" + item.count);
        count.setPadding(padding, 0, padding, 0);
        addView(count);

        TextView price = new TextView(activity);
        price.setText(item.price);
        addView(price);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, PhysicalBookAbstract.class);
        intent.putExtra("CONTENT_ID_TAG", item.id);
        activity.startActivity(intent);
    }

    /** The cart rows have no context menu items of their own. */
    public boolean onContextItemSelected(MenuItem menuItem) {
        return false;
    }
}
