package com.obletec.bplusc.reader.pdf.highlight;

/**
 * Receives the buttons of the crop toolbar: confirm applies the frame, cancel drops any applied
 * crop, close leaves crop mode as it is.
 */
public interface CropActionListener {
    void onCropConfirm();

    void onCropCancel();

    void onCropClose();
}
