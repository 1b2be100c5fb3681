/*
 * Shelf entry pairing a type code, 3 by default, with its DownloadData record.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.model.DownloadData;

public class ShelfItem extends BaseShelfItem {
    public int type = 3;

    public DownloadData book;
}
