package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Tells the display listener which reading format was checked, by the checked button's tag.
 */
class FormatChangeListener implements RadioGroup.OnCheckedChangeListener {
    final DisplayView displayView;

    FormatChangeListener(DisplayView displayView) {
        this.displayView = displayView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View checked = group.findViewById(checkedId);
        // No listener is set until the comic reader first opens the play popup.
        if (checked != null && displayView.displayListener != null
                && checked.getTag() instanceof ReaderButton) {
            displayView.displayListener.onReadModeChanged((ReaderButton) checked.getTag());
        }
    }
}
