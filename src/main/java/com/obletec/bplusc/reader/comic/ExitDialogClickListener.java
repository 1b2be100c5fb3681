/*
 * Click listener for the chapter-end dialog that exits the reader first and then dismisses that
 * dialog.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

class ExitDialogClickListener implements View.OnClickListener {
    final ComicReader reader;

    ExitDialogClickListener(ComicReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.exitReader();
        reader.chapterEndDialog.dismiss();
    }
}
