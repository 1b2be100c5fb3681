/*
 * Counts the results of book order messages posted with what 20 and warns once the batch is done.
 * Each such message closes an open menu popup, adds one to the shelf's started count and, when its
 * success flag is false, adds one to the skipped count; other messages are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.logging.AppLogger;
import com.beldetix.client.R;

/**
 * 订购进度提示
 */
class BookOrderProgressHandler extends Handler {
    final LocalBookShelf shelf;

    BookOrderProgressHandler(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 20:
            if (shelf.menuPopup != null && shelf.menuPopup.isVisible()) {
                shelf.menuPopup.close();
            }
            final boolean success = msg.getData().getBoolean("success");
            shelf.startedCount++;
            if (!success) {
                shelf.skippedCount++;
            }

            AppLogger
                    .debug("tag", "position = " + shelf.startedCount);
            // Example: with 5 unfinished items and 2 selected, the toast shows on the third
            // message if any of the three failed; the counts are not reset here.
            if (shelf.startedCount == shelf.unfinishedItems.size()
                    - shelf.selectedCount
                    && shelf.skippedCount > 0) {
                Toast.makeText(shelf.context,
                        shelf.getResources()
                                .getString(R.string.have_unorder_book),
                        Toast.LENGTH_LONG).show();
            }
            break;
        default:
            break;
        }
    }
}
