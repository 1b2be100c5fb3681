/*
 * One cart entry, bound by CartContentParser; when binding leaves id null, it falls back to
 * contentID or itemID.
 */
package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;
import java.util.ArrayList;

/** One item of the shopping cart. */
public class CartContentItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String price;
    public String count;
    public String imageUrl;

}
