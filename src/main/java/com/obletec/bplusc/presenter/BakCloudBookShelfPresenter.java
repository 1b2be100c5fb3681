/*
 * Reports the "bakCloudBookShelf" result as what 102, with loadCachedDoc() in obj, the code in
 * arg1 and the whole args bundle as message data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

public class BakCloudBookShelfPresenter extends AbsPresenter {

    public BakCloudBookShelfPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        // Only the handler is checked, so args must be non-null and resultCode must be numeric,
        // because both are used without checks below.
        if (mHandler == null) {
            return;
        }
        NativeRequest req = (NativeRequest) args.getSerializable("reqInfo");
        Message msg = Message.obtain();
        msg.obj = loadCachedDoc();
        msg.what = 102;
        msg.arg1 = Integer.valueOf(resultCode);
        msg.setData(args);
        mHandler.sendMessage(msg);
    }

    @Override
    protected String getRequestName() {
        return "bakCloudBookShelf";
    }

}
