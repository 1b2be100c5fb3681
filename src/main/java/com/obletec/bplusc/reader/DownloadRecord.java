package com.obletec.bplusc.reader;

import java.io.Serializable;

/**
 * A fascicle of a book: its ids, price text and order state from the fascicle list, and its
 * download state. Every field must stay a serializable type for instances to serialize.
 */
public class DownloadRecord implements Serializable {
    public String name;
    public String url;
    public String path;
    public boolean completed;
    public String version;
    public String sizeText;
    /** The fascicle this record stands for, as the fascicle list reply describes it. */
    public String fascicleId;
    public String productId;
    public String feeDescription;
    public boolean isOrdered;
    public String fascicleName;
    public String fascicleSize;
}
