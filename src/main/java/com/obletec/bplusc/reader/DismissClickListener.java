/*
 * Dismisses the ReaderDialog it was built with whenever its view is clicked, and does nothing
 * else.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

class DismissClickListener implements View.OnClickListener {

    private final ChapterListView chapterListView;
    /**
     * The same dialog instance that shows the button is closed on click.
     */
    private final ReaderDialog dialog;

    /**
     * 取消按钮的点击事件监听器
     * @param chapterListView 图书和期刊章节列表
     * @param dialog 自定义对话框
     */
    DismissClickListener(ChapterListView chapterListView, ReaderDialog dialog) {
        this.chapterListView = chapterListView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
