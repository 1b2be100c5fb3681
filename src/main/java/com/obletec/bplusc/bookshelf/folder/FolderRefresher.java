package com.obletec.bplusc.bookshelf.folder;

/** Told that a folder's content or name changed, so the shelf can show it. */
public interface FolderRefresher {

    void refreshFolder();
}
