/*
 * Shows the user's book orders as plain text in a scrolling view. Each onResume calls refresh,
 * which puts up a loading text, shows the loading hint and sends a BookOrderPresenter request with
 * an empty bundle. The reply arrives on resultHandler, which hides the hint and writes either the
 * flattened leaf values of the answer, built by PhysicalBookAbstract.describe, or the error
 * message for the status code.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.BookOrderPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenBaseView;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.beldetix.client.R;

import java.util.HashMap;

/**
 * The "my orders" tab of the shop: asks the server for the user's book orders (answer 30) each
 * time it is shown and lists what comes back.
 */
public class MyOrderPanel extends MainScreenBaseView {
    final TextView ordersView;

    /**
     * A Handler made with no arguments uses the looper of the thread that builds the panel, so
     * replies touch ordersView on that thread.
     */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoadingHint();
            // arg1 carries the status as an int; it is turned into text because both the "0"
            // success test and ErrorMessages.getMessage take strings.
            String status = String.valueOf(msg.arg1);
            if ("0".equals(status) && msg.obj instanceof ResponseData) {
                ResponseData data = (ResponseData) msg.obj;
                ordersView.setText(PhysicalBookAbstract.describe(data.getDocument()));
                // The response is released only after its text has been copied into the view.
                data.release();
            } else {
                ordersView.setText(ErrorMessages.getMessage(status));
            }
        }
    };

    public MyOrderPanel(SuperAbstractActivity activity, HashMap data) {
        super(activity, activity);
        ScrollView scroll = new ScrollView(activity);
        ordersView = new TextView(activity);
        // Twelve density-independent pixels converted to pixels, truncated; at density 2.0 the
        // padding is 24 px on every side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        ordersView.setPadding(padding, padding, padding, padding);
        scroll.addView(ordersView);
        addView(scroll);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        ordersView.setText(R.string.loading_data);
        showLoadingHint();
        new BookOrderPresenter(mParent, resultHandler).sendWithArgs(new android.os.Bundle());
    }

    @Override
    public boolean handleResult(int resultCode) {
        // Every result code is reported as handled.
        return true;
    }

    @Override
    public void updateUIResource() {
        ordersView.invalidate();
    }
}
