/*
 * Item provider that asks the folder detail activity's controller to load the items for the
 * activity's current folder id.
 */
package com.obletec.bplusc.bookshelf.folder;

import java.util.List;

import com.obletec.bplusc.bookshelf.ItemProvider;

class FolderItemSource implements ItemProvider {
    final FolderDetailListActivity activity;

    FolderItemSource(FolderDetailListActivity activity) {
        this.activity = activity;
    }

    @Override
    public List getItems() {
        return this.activity.controller.loadItems(this.activity.folderId);
    }
}
