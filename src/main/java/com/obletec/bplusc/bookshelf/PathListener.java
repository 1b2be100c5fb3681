package com.obletec.bplusc.bookshelf;

/** Told when the folder the local-file screen shows changes. */
interface PathListener {

    void onPathChanged(String path);
}
