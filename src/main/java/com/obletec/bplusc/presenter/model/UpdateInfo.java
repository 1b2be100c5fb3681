/*
 * Holds what is known about a newer client: where to fetch it, its version, a message and whether
 * it is required. Values are stored as given, with no checks.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A newer client as the store page reports it. */
public class UpdateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String updateUrl;
    /**
     * False until set, so an update counts as optional unless the setter is called.
     */
    private boolean updateMust;
    /**
     * Stored as text and never compared here; deciding whether it is newer is left to callers.
     */
    private String updateVersion;
    private String updateMessage;

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public boolean isUpdateMust() {
        return updateMust;
    }

    public void setUpdateMust(boolean updateMust) {
        this.updateMust = updateMust;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

}
