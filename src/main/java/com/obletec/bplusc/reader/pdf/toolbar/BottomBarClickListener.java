/*
 * Click handler shared by BottomBar's controls. It reads the clicked view's ReaderButton tag,
 * clears the bar's conflicting check boxes, then passes the tag to the bar's callback when one is
 * set.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;

class BottomBarClickListener  implements View.OnClickListener {
    final BottomBar bottomBar;

    BottomBarClickListener (BottomBar bb) {
        bottomBar = bb;
    }

    @Override
    public void onClick(View v) {
        bottomBar.uncheckOtherButtons((ReaderButton) v.getTag());
        if (null != bottomBar.callback) {
            bottomBar.callback.onItemClick((ReaderButton) v.getTag());
        }
    }
};
