/*
 * When the content view settles on page code 1, any popup the toolbar is showing is hidden. Every
 * other settle code is ignored.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.PageSettleListener;

/**
 * Handle settle event for content view, call the handler to interact
 *
 */
class ReaderMenuListener implements PageSettleListener {
    final LocalBookReader reader;

    ReaderMenuListener(LocalBookReader localBookReader) {
        reader = localBookReader;
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.reader.PageSettleListener#onPageSettled(int)
     */
    @Override
    public void onPageSettled(int whichPage) {
        switch (whichPage) {
        case 1:
            // The null check lets settle events arrive before the toolbar exists.
            if (reader.toolsBar != null && reader.toolsBar.isPopupShowing()) {
                reader.toolsBar.hidePopup();
            }
            break;

        default:
            break;
        }
    }
}
