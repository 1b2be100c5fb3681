package com.obletec.bplusc.reader.paper;

/**
 * One block of a newspaper article: its kind and its index among the article's divs.
 */
public abstract class PaperBlock {
    public BlockType type;
    protected int index;
    /** Serial number and body tag of the block as a whole. */
    protected String blockOrderNum;
    protected String blockBodyTag;

    public void setType(BlockType type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
