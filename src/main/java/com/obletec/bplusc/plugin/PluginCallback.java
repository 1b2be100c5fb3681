package com.obletec.bplusc.plugin;

/**
 * The plug-in screen that opened a delete dialog: told whether the user confirmed (with the
 * dialog's mode) or cancelled.
 */
public interface PluginCallback {

    void onConfirmDelete(int mode);

    void onCancelDelete();
}
