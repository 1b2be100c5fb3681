/*
 * Each row builds its own name, count and price views, and it is its own click, context-menu and
 * menu-item listener. A tap starts the book page with the item's id. Both context-menu items come
 * back to onMenuItemClick, which sends a delete at once or first asks for a new count in a dialog.
 * Either request goes out through send, using the panel's cart handler.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.client.R;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DeleteCartItemPresenter;
import com.obletec.bplusc.presenter.ModifyCartInfoPresenter;
import com.obletec.bplusc.presenter.parser.CartContentItem;
import com.obletec.bplusc.reader.ui.mainscreen.ActivityLifecycle;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;

import java.util.HashMap;

/**
 * One row of the shopping cart: the book's name, count and price. A tap opens the book's page; a
 * long press offers to delete the book from the cart or change its count.
 */
class CartItemView extends LinearLayout implements ActivityLifecycle, View.OnClickListener,
        View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
    /**
     * Item ids of the context menu, told apart in onMenuItemClick.
     */
    private static final int MENU_DELETE = 1;
    private static final int MENU_MODIFY = 2;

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
        // 8 dp in pixels: at a density of 2.0 this is 16 px on each side.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView name = new TextView(activity);
        name.setText(item.name);
        // Width 0 with weight 1 lets the name take whatever room the count and price leave.
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView count = new TextView(activity);
        // A null count shows nothing; a count of 3 shows x3.
        count.setText(item.count == null ? "" : "x" + item.count);
        count.setPadding(padding, 0, padding, 0);
        addView(count);

        TextView price = new TextView(activity);
        price.setText(item.price);
        addView(price);

        setOnClickListener(this);
        setOnCreateContextMenuListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, PhysicalBookAbstract.class);
        // The id goes under the same key that AbsBookAbstract reads into contentId.
        intent.putExtra("CONTENT_ID_TAG", item.id);
        activity.startActivity(intent);
    }

    /** The row's items act through their own listener (onMenuItemClick), for this row's book. */
    public boolean onContextItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each item is bound to this row, so its click reaches onMenuItemClick with this row's
        // book.
        menu.add(0, MENU_DELETE, 0, R.string.button_delete).setOnMenuItemClickListener(this);
        menu.add(0, MENU_MODIFY, 0, R.string.shoppingcart_modify_count).setOnMenuItemClickListener(this);
    }

    /** The answers go to the panel's cart handler, which reloads the cart. */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == MENU_DELETE) {
            // The delete request carries the row's current count.
            send(new DeleteCartItemPresenter(activity, panel.cartHandler), item.count);
            return true;
        }
        // Any item other than delete counts as the count change: a number-only field filled with
        // the current count.
        final EditText count = new EditText(activity);
        count.setInputType(InputType.TYPE_CLASS_NUMBER);
        count.setText(item.count);
        new AlertDialog.Builder(activity).setView(count).setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on confirm; cancel closes the dialog and sends nothing. The
                        // field's text is sent exactly as typed.
                        send(new ModifyCartInfoPresenter(activity, panel.cartHandler), count.getText().toString());
                    }
                }).show();
        return true;
    }

    private void send(AbsPresenter presenter, String count) {
        // Both requests carry the book's id under contentId and the count under count.
        Bundle args = new Bundle();
        args.putString("contentId", item.id);
        args.putString("count", count);
        presenter.sendWithArgs(args);
    }
}
