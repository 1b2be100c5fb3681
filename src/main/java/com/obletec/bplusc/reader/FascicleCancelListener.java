/*
 * Handles cancel for the fascicle list. When the list was opened from the book reader, it finishes
 * the list and also the current BookReader instance if one exists. Otherwise it only sets the
 * list's loading flag.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.view.CancelListener;

class FascicleCancelListener implements CancelListener {

    final FascicleList fascicleList;

    FascicleCancelListener(FascicleList fascicleList) {
        this.fascicleList = fascicleList;
    }

    @Override
    public void cancel() {
        if (fascicleList.fromBookReader) {
            fascicleList.finish();
            if (BookReader.getInstance() != null) {
                BookReader.getInstance().finish();
            }
        } else {
            fascicleList.loading = true;
        }
    }

}
