package com.obletec.bplusc.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list of the pages 1 to pageCount, shown as soon as it is made. Picking one closes it and tells
 * the page list listener.
 */
class PageListDialog implements PageIndexHolder, DialogInterface.OnClickListener {
    private PageIndexCallback pageListListener;
    private int pageIndex = 1;

    PageListDialog(Context context, int pageCount) {
        String[] pages = new String[Math.max(pageCount, 1)];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(context).setItems(pages, this).show();
    }

    void setPageListListener(PageIndexCallback listener) {
        this.pageListListener = listener;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pageIndex = which + 1;
        dialog.dismiss();
        if (pageListListener != null) {
            pageListListener.onPageIndexChanged();
        }
    }
}
