package com.obletec.bplusc.view;

/**
 * Told when the user cancels a loading dialog.
 */
public interface CancelListener {

    void cancel();
}
