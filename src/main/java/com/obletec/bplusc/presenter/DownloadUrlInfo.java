/*
 * Serializable holder for a downloadContent reply's fields, filled by ItemBinder.bind in
 * DocDownloadResolver and read through its getters.
 */
package com.obletec.bplusc.presenter;

import java.io.Serializable;
import java.util.ArrayList;

/** Where a bought item is downloaded from (the downloadContent reply). */
public class DownloadUrlInfo implements Serializable {

    /**
     * Fixed so that serialized instances still deserialize after compatible field changes;
     * changing it makes such objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String fileName;
    /**
     * A long, so sizes past 2 GB fit; it stays 0 when the reply gives no size.
     */
    private long fileSize;
    private String signature;
    private String transactionId;
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
