/*
 * Reports the "getContentProductInfo" result as what 12 with the code in arg1. Only code 0 parses
 * the cache file through ChapterParser into obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.ChapterParser;

public class GetContentProductInfoPresenter extends AbsPresenter {

    public GetContentProductInfoPresenter(Context context, Handler uiHandler) {
        super(context, uiHandler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.arg1 = Integer.valueOf(resultCode);
        msg.what = 12;

        // Any non-zero code, such as 2016, leaves obj null, so the handler must check arg1 before
        // reading obj.
        if (msg.arg1 == 0) {
            msg.obj = ChapterParser.parse(getCacheFilePath());
        }

        mHandler.sendMessage(msg);
    }

    @Override
    public String getRequestName() {
        return "getContentProductInfo";
    }

}
