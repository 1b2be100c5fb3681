package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;

/**
 * Forwards title bar taps by their ReaderButton tag. The bookmark icon passes the state it toggles
 * to (checked when the page is not yet bookmarked); the other buttons pass false.
 */
class PluginStatus implements View.OnClickListener {
    final TitleBar titleBar;

    PluginStatus(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        if (titleBar.callback == null) {
            return;
        }
        ReaderButton button = (ReaderButton) v.getTag();
        boolean checked = button == ReaderButton.ADDBOOKMARK && !titleBar.bookmarked;
        titleBar.callback.onItemClickChecked(button, checked);
    }
}
