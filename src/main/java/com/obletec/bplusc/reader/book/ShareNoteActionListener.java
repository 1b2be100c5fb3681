/*
 * Handles the toolbar shown for selected text in the reader. Hiding the toolbar turns to the next
 * page. An action first stores the selection in bookUrl. NOTE then checks login through
 * noteLoginCallback, and SHARE opens a ShareDialog. Both need a network: without one, a long toast
 * shows the network error and selection mode is switched off.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

class ShareNoteActionListener implements ToolbarActionListener {
    
    final BookReader reader;
    
    ShareNoteActionListener(BookReader reader) {
        this.reader = reader;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.reader.book.ToolbarActionListener#onHide()
     */
    @Override
    public void onHide() {
        reader.goNextPage();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.reader.book.ToolbarActionListener#onAction(com.obletec.bplusc.reader.book.ShareAction)
     */
    @Override
    public void onAction(ShareAction action) {
        // The selection is read for every action; SHARE passes it to the dialog and treats null as
        // nothing selected.
        reader.bookUrl = reader.contentView.getSelectedText();
        switch (action) {
            case NOTE:
                // The event is tracked before the network check, so it is logged offline too.
                reader.startTrackOnEvent("book_lPress_addNote", "");
                // Without a network, a hint is shown and selection mode is switched off.
                if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
                    Toast.makeText(reader,
                    reader.getString(R.string.network_error_hint),
                            Toast.LENGTH_LONG)
                            .show();
                    reader.setSelectMode(false);

                } else {
                	LoginHelper.checkLogin(reader, reader.noteLoginCallback);
                }
                break;
                
            case SHARE:
                if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
                    Toast.makeText(reader,
                    reader.getString(R.string.network_error_hint),
                            Toast.LENGTH_LONG)
                            .show();
                    reader.setSelectMode(false);

                } else {

                    if (reader.bookUrl != null) {
                    	// A dialog is built only when none exists or the previous one has closed,
                    	// so repeated taps don't stack dialogs.
                    	if (reader.shareDialog == null || !reader.shareDialog.isShowing()) {
    						reader.shareDialog = new ShareDialog(
    								reader,
    								Boolean.valueOf(true),
    								reader.contentId, 
    								reader.bookUrl, 
    								reader.bookName,
    								reader.chapterId,
    								reader.bigLogo, 
    								"1");
    						reader.shareDialog.show();
                        }
                    } else {
                    	// With no selection, a short guide toast is shown and selection mode is
                    	// left on.
                    	Toast.makeText(reader, R.string.bookreader_share_guide, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                
            default:
                break;
        }
    }
}
