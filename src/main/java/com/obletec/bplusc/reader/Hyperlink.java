package com.obletec.bplusc.reader;

/**
 * A link on a magazine page: the address it opens, or the page it jumps to.
 */
public class Hyperlink {
    public String url;
    public int page;
}
