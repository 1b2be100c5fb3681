package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;
import java.util.ArrayList;

/** One batch offer on the purchase page: its block position and its text. */
public class BatchProductItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int displayOrder;
    public String content;
    public String productId;

}
