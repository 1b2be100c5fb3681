package com.obletec.bplusc.reader;

/**
 * A byte range of a content file: size bytes from offset of the file at path.
 */
public class ContentRequest {
    public final String path;
    public final int type;
    public final int offset;
    public final int size;

    public ContentRequest(String path, int type, int offset, int size) {
        this.path = path;
        this.type = type;
        this.offset = offset;
        this.size = size;
    }
}
