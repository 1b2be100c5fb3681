/*
 * Handles each "batchDownloadFascicle" result. It toasts for 2013 and parses the cache file into
 * obj when the code is 0 or 2016. For codes 2045, 2013, 3115 and 3107 it broadcasts
 * DOWNLOADFASCICLE_ACK_ACTION with the download ids. It then posts what 77 with the code in both
 * arg1 and arg2, plus the args bundle.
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
import com.obletec.bplusc.presenter.DownloadResponseParser;
import com.obletec.bplusc.logging.ErrorMessages;

public class BatchDownloadFasciclePresenter extends AbsPresenter {
    
    public BatchDownloadFasciclePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getRequestName() {
        return "batchDownloadFascicle";
    }
    
    @Override
    public void onResult(String resultCode, Bundle args) {
        
        // The toast runs before the handler guard, so it appears even when no message will be
        // posted.
        if ("2013".equals(resultCode)) {
            Toast.makeText(context, ErrorMessages.getErrorMessage(resultCode),
                    Toast.LENGTH_SHORT).show();
        }
        
        // args must be non-null here; a missing "downloadData" entry only yields null.
        DownloadData downloadData = (DownloadData) args.getSerializable("downloadData");
        if (mHandler == null || resultCode == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.arg1 = Integer.parseInt(resultCode);
        msg.arg2 = msg.arg1;

        String filePath = getCacheFilePath();
        // Code 0 goes through DownloadResponseParser and 2016 through ChapterParser, both on the
        // same cache file; every other code posts obj as null.
        if (msg.arg1 == 0) {
            msg.obj = DownloadResponseParser.parse(filePath);
        } else if (msg.arg1 == 2016) {
            msg.obj = ChapterParser.parse(filePath);
        }
        
        if ("2045".equals(resultCode) || "2013".equals(resultCode)
                || "3115".equals(resultCode) || "3107".equals(resultCode)) {
            Intent sendIntent = new Intent("DOWNLOADFASCICLE_ACK_ACTION");
            Bundle dataBundle = new Bundle();
            // Without DownloadData, all four ids are sent as the text "null".
            if (downloadData == null) {
                dataBundle.putString("transactionId", "null");
                dataBundle.putString("contentId", "null");
                dataBundle.putString("chapterId", "null");
                dataBundle.putString("fascicleId", "null");
            } else {
            dataBundle.putString("transactionId",
                    downloadData.transactionId);
            dataBundle.putString("contentId",
                    downloadData.contentId);
            dataBundle.putString("chapterId",
                    downloadData.chapterId);
            // The fascicle id comes from the first list entry, so fascicles must be non-null and
            // non-empty whenever DownloadData is present.
            dataBundle.putString("fascicleId",
                    downloadData.fascicles.get(0).fascicleId);
            }
            sendIntent.putExtras(dataBundle);
            context.sendBroadcast(sendIntent);
        }
        
        msg.setData(args);
        msg.what = 77;
        mHandler.sendMessage(msg);
        
    }

    @Override
    public void parseArgs(Bundle args) {
        super.parseArgs(args);
    }
    
}
