package com.obletec.bplusc.reader;

import java.io.Serializable;

/**
 * Every field must stay a serializable type for instances to serialize.
 */
public class DownloadRecord implements Serializable {
    public String name;
    public String url;
    public String path;
    public boolean completed;
    public String version;
    public String sizeText;
}
