package com.obletec.bplusc.reader.pdf;

/**
 * What the PDF reader's touches drive: page flipping in the gallery, the crop frame on the current
 * page, or the chapter panel swipe.
 */
public enum ViewMode {
    GALLERY, CROPING, SCROLL
}
