/*
 * Click handler that closes the reader's exit dialog and then has the reader send its order-number
 * broadcast.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class DismissAndRefreshListener implements View.OnClickListener
{

    final BookReader reader;

    DismissAndRefreshListener(BookReader reader)
    {
        this.reader = reader;
    }

    @Override
    public void onClick(View v)
    {
        reader.exitDialog.dismiss();
        reader.sendOrderNumBroadcast();
    }
}
