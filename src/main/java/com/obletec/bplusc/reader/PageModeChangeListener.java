/*
 * Passes a checked change in a page mode radio group to the display listener, as the ReaderButton
 * tagged on the checked button.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Tells the display listener which page mode was checked, by the checked button's tag.
 */
class PageModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final DisplayView displayView;

    PageModeChangeListener(DisplayView displayView) {
        this.displayView = displayView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View checked = group.findViewById(checkedId);
        // Nothing is sent when the id has no view in the group (for instance when the check is
        // cleared), when no listener is set yet, or when the tag is not a ReaderButton.
        if (checked != null && displayView.displayListener != null
                && checked.getTag() instanceof ReaderButton) {
            displayView.displayListener.onAutoPlayModeChanged((ReaderButton) checked.getTag());
        }
    }
}
