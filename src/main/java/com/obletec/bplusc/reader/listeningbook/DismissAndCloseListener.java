/*
 * Closes the login prompt by dismissing exitDialog and then leaving the listening screen through
 * backToLastView. exitDialog must be non-null when clicked.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 登录提示对话框的“关闭”按钮的OnClickListener实现。
 */
class DismissAndCloseListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    DismissAndCloseListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitDialog.dismiss();
        activity.backToLastView();
    }
}
