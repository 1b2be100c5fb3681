package com.obletec.bplusc.app;

/**
 * Told when the user cancels a loading dialog with BACK.
 */
public interface LoadingCallback {

    void onCancel();
}
