package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.view.CancelListener;

/**
 * Listener to implement "Back" key event by user to return and exit
 *
 */
class ReaderExitListener implements CancelListener {
    final LocalBookReader reader;

    ReaderExitListener(LocalBookReader localBookReader) {
        reader = localBookReader;
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.view.CancelListener#cancel()
     */
    @Override
    public void cancel() {
        // The dialog is dismissed before finish() so it does not outlive the activity.
        reader.dismissDialog();
        reader.finish();
    }
}
