/*
 * Reads the tapped view's tag as a number. Tag 0 resets the page's error view and requests the
 * data again, other numbers do nothing, and a tag that is not an integer throws
 * NumberFormatException.
 */
package com.obletec.bplusc.reader.ui.block;

import android.view.View;

class SearchTabClickListener implements View.OnClickListener {

    final RankOtherPage page;

    SearchTabClickListener(RankOtherPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        switch (Integer.parseInt(v.getTag().toString())) {
            case 0:
                page.errorView.reset();
                page.requestData();
                break;

            default:
                break;
        }
    }
}
