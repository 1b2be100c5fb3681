package com.obletec.bplusc.reader.ui.block;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.reader.DownloadItem;

/**
 * The check box of a latest-chapter block: ticking adds its chapter to the batch download,
 * unticking removes it.
 */
class ChapterRowClickListener implements View.OnClickListener {
    final ChapterListBlock2 owner;

    ChapterRowClickListener(ChapterListBlock2 block) {
        owner = block;
    }

    @Override
    public void onClick(View view) {
        if (!(view instanceof CheckBox) || owner.readerListener == null) {
            return;
        }
        DownloadItem item = owner.toDownloadItem();
        if (((CheckBox) view).isChecked()) {
            owner.readerListener.onItemAdded(item);
        } else {
            owner.readerListener.onItemRemoved(item);
        }
    }
}
