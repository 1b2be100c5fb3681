package com.obletec.bplusc.reader.ui.block;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.DownloadItem;

/**
 * The check box of a chapter row (its tag is the row's position): a ticked chapter is added to
 * the batch download, an unticked one removed.
 */
class ChapterCheckClickListener implements View.OnClickListener {
    final ChapterListBlock owner;

    ChapterCheckClickListener(ChapterListBlock block) {
        owner = block;
    }

    @Override
    public void onClick(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        int position = (Integer) view.getTag();
        ChapterItem item = (ChapterItem) owner.chapters.get(position);
        if (checked) {
            owner.checkedPositions.put(position, true);
        } else {
            owner.checkedPositions.remove(position);
        }
        if (owner.readerListener == null) {
            return;
        }
        DownloadItem downloadItem = owner.toDownloadItem(item);
        if (checked) {
            owner.readerListener.onItemAdded(downloadItem);
        } else {
            owner.readerListener.onItemRemoved(downloadItem);
        }
    }
}
