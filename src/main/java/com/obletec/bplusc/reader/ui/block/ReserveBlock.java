package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.obletec.bplusc.presenter.SubscribeCatalogPresenter;
import com.obletec.bplusc.view.BaseView;
import com.beldetix.client.R;

/**
 * Orders a book that is not out yet (a reservation); the order reply reaches the page's handler as what 11. The name of the content being ordered is kept, so that the page can name it
 * when the reply arrives.
 */
public class ReserveBlock extends BaseView {

    /** The content of the order under way (or last made). */
    public static String reservedContentName;

    /** Whether an order is under way; a second tap waits for the reply. */
    static boolean reserving;

    private final String catalogId;

    private final String contentName;

    private final Handler handler;

    private Button reserveButton;

    public ReserveBlock(Context context, String title, String catalogId, String contentName, Handler handler) {
        super(context, title, false);
        this.catalogId = catalogId;
        this.contentName = contentName;
        this.handler = handler;
    }

    @Override
    protected void createContentView() {
        reserveButton = new Button(context);
        reserveButton.setText(R.string.boutique_reserve_confirm);
        reserveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reserve();
            }
        });
        contentView = reserveButton;
    }

    /** Sends the order for the block's catalog. */
    void reserve() {
        if (reserving || catalogId == null) {
            return;
        }
        reserving = true;
        reservedContentName = contentName;
        Bundle args = new Bundle();
        args.putString("catalogId", catalogId);
        new SubscribeCatalogPresenter(context, handler).sendWithArgs(args);
    }

    /** The order's reply has come: another order may be made. */
    public static void resetReserveState() {
        reserving = false;
    }
}
