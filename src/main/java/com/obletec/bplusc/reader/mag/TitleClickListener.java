/*
 * Every title bar event is forwarded unchanged to the reader's toolsListener, so taps on the title
 * bar and on the tool bar go through one switch and behave the same.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;

/**
 * Title bar taps go to the same handling as the tool bar's items.
 */
class TitleClickListener implements BarClickListener {
    final MagazineReader reader;

    TitleClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onItemClick(ReaderButton button) {
        // The reader's toolsListener is read at each event, so it must be set on the reader before
        // the first tap arrives.
        reader.toolsListener.onItemClick(button);
    }

    @Override
    public void onToggle(boolean hidden) {
        reader.toolsListener.onToggle(hidden);
    }

    @Override
    public void onItemClickChecked(ReaderButton button, boolean checked) {
        reader.toolsListener.onItemClickChecked(button, checked);
    }
}
