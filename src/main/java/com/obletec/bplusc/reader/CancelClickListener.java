/*
 * Closes the dialog it was built with when its view is tapped, and changes nothing else on the
 * chapter list.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class CancelClickListener implements View.OnClickListener {
    final BookChapterList chapterList;

    final ReaderDialog dialog;

    CancelClickListener(BookChapterList chapterList,
            ReaderDialog dialog) {
        super();
        this.chapterList = chapterList;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
