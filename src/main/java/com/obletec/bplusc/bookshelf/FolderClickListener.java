package com.obletec.bplusc.bookshelf;

import android.view.View;

/** The file-type button opens the popup that filters the scan result by type. */
class FolderClickListener implements View.OnClickListener {

    final LocalFileActivity activity;

    FolderClickListener(LocalFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FileStylePopup popup = new FileStylePopup(activity.context, activity, activity.fileItems, activity.currentDir);
        popup.showAsDropDown(v);
    }
}
