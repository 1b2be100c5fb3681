package com.obletec.bplusc.reader.paper;

/**
 * Kinds of block in a newspaper article, named after the read_* divs they come from.
 */
public enum BlockType {
    paragraph, img, imggroup, video, audio
}
