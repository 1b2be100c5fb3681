/*
 * Click listener whose onClick does nothing; the ListeningBookReaderView it holds is never read.
 */
package com.obletec.bplusc.reader;

import android.view.View;

class ListeningViewNoopClickListener implements View.OnClickListener {

    final ListeningBookReaderView view;

    ListeningViewNoopClickListener(ListeningBookReaderView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // do nothing
    }

}
