package com.obletec.bplusc.settings;

import android.widget.SeekBar;

/**
 * Seek bar change listener for the dialog shown by
 * {@link CacheSizeDialogClickListener}.
 */
class CacheSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CacheSizeDialogClickListener parent;

    CacheSizeSeekBarListener(CacheSizeDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Every progress change, whether from the user or from code, is converted by the dialog
        // helper and applied at once through setScreenBrightness.
        parent.customer.setScreenBrightness(parent.customer.dialogHelper.toBrightness(
                seekBar, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
