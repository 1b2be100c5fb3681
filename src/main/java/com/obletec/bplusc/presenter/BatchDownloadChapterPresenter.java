/*
 * Handles each "batchDownloadChapter" result. It shows a toast for code 2013, picks a payload by
 * code and posts a what 94 message whose arg2 carries the code. For codes 2045, 2013, 3115 and
 * 3107 it also broadcasts DOWNLOADCHAPTER_ACK_ACTION with the ids from the DownloadData stored
 * under "datas".
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.presenter.ChapterParser;
import com.obletec.bplusc.logging.ErrorMessages;

public class BatchDownloadChapterPresenter extends AbsPresenter {
    public BatchDownloadChapterPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getRequestName() {
        return "batchDownloadChapter";
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // args must be non-null, since this method has no handler or null-code guard.
        DownloadData downloadData = (DownloadData) args.getSerializable("datas");
        Message msg = Message.obtain();

        if ("2013".equals(resultCode)) {
            Toast.makeText(context, ErrorMessages.getErrorMessage(resultCode),
                    Toast.LENGTH_SHORT).show();
        }

        // For 2016, ChapterParser parses the cache file into obj. Any other code leaves obj null
        // and stores loadCachedDoc() in args under "doc" instead, which reaches the handler
        // through setData.
        if ("2016".equals(resultCode)) {
            msg.obj = ChapterParser.parse(getCacheFilePath());
        } else {
            args.putSerializable("doc", loadCachedDoc());
        }

        msg.what = 94;
        // For example "3115" gives arg2 3115, while null or "" gives -1; arg1 stays 0.
        if (null != resultCode && !"".equals(resultCode))
            msg.arg2 = Integer.parseInt(resultCode);
        else
            msg.arg2 = -1;

        if ("2045".equals(resultCode) || "2013".equals(resultCode)
                || "3115".equals(resultCode) || "3107".equals(resultCode)) {
            Intent sendIntent = new Intent("DOWNLOADCHAPTER_ACK_ACTION");
            Bundle dataBundle = new Bundle();
            // With no DownloadData, each id is sent as the literal text "null", so receivers still
            // get every key.
            if (downloadData == null) {
                dataBundle.putString("transactionId", "null");
                dataBundle.putString("contentId", "null");
                dataBundle.putString("chapterId", "null");
            } else {
            dataBundle.putString("transactionId",
                    downloadData.transactionId);
            dataBundle.putString("contentId",
                    downloadData.contentId);
            dataBundle.putString("chapterId",
                    downloadData.chapterId);
            }
            sendIntent.putExtras(dataBundle);
            context.sendBroadcast(sendIntent);
        }
        msg.setData(args);
        mHandler.sendMessage(msg);
    }
}
