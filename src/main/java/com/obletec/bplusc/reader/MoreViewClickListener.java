/*
 * Turns a click in MoreView into a ReaderButton event; the clicked view's tag must be a
 * ReaderButton, and nothing happens while no listener is set.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class MoreViewClickListener implements View.OnClickListener {

    final MoreView moreView;

    MoreViewClickListener(MoreView moreView) {
        this.moreView = moreView;
    }

    @Override
    public void onClick(View v) {
        //点击更多监听
        if (moreView.buttonClickListener != null) {
            moreView.buttonClickListener.onButtonClick((ReaderButton) v.getTag());
        }
    }

}
