/*
 * Confirms a note action from a dialog. Without network it only shows a hint toast and leaves the
 * dialog open. Otherwise it makes sure the list has a noteActionPresenter, sends note action 3 for
 * the list's content and this chapter, and closes the dialog.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.DeleteUserNotesPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.beldetix.client.R;

class DownloadClickListener implements View.OnClickListener {
    private final ChapterListView chapterListView;
    private final String chapterId;
    private final ReaderDialog dialog;

    /**
     * 确认按钮的点击事件监听器
     * @param chapterListView 图书和期刊章节列表
     * @param chapterId 章节ID
     * @param dialog 自定义对话框
     */
    DownloadClickListener(ChapterListView chapterListView, String chapterId, ReaderDialog dialog) {
        this.chapterListView = chapterListView;
        this.chapterId = chapterId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkManager.getInstance(chapterListView.context)
                .isNetworkAvailable()) {
            // The dialog stays open on this path, so the user can press confirm again once the
            // network is back.
            Toast.makeText(chapterListView.context,
                    R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        } else {
            // The presenter is created on the first confirmation, bound to the list's context and
            // handler, and reused afterwards.
            if (chapterListView.noteActionPresenter == null) {
                chapterListView.noteActionPresenter = new DeleteUserNotesPresenter(
                        chapterListView.context, chapterListView.handler);
            }         
            // The request is keyed by the list's current contentId plus the chapter id captured
            // when this listener was built.
            chapterListView.sendNoteAction(3, chapterListView.contentId,
                    chapterId);
            dialog.dismiss();
        }
    }
}
