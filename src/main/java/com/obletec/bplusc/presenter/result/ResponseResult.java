/*
 * Holds what a checkUpdate reply says about a newer client: its version, its download address, a
 * message for the user and whether installing it is required.
 */
package com.obletec.bplusc.presenter.result;

/** What a checkUpdate reply says about a newer client. */
public class ResponseResult {

    private String updateVersion;

    private String updateUrl;

    /**
     * One flag answers isMandatory, isForceUpdate, isUpdateMust and isForceUpgrade alike, so a
     * single setMustUpdate call changes all four answers at once.
     */
    private boolean mustUpdate;

    private String updateMessage;

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    /** Whether the update is mandatory; the screens ask it in several words. */
    public boolean isMandatory() {
        return mustUpdate;
    }

    public boolean isForceUpdate() {
        return mustUpdate;
    }

    public boolean isUpdateMust() {
        return mustUpdate;
    }

    public boolean isForceUpgrade() {
        return mustUpdate;
    }
}
