package com.obletec.bplusc.reader.pdf.gallery;

/**
 * The way the gallery is about to move, so the new page is aligned with the edge it enters from.
 */
public enum PageDirection {
    Previous, Next, NONE
}
