package com.obletec.bplusc.reader.pdf.highlight;

/**
 * What a drag on the crop frame does: nothing, move the frame, or grow it from an edge.
 */
public enum CropMode {
    None, Move, Grow
}
