/*
 * Sends the "subscribeFascicle" request and reports its result. parseArgs keeps the "fascicleId"
 * from the outgoing bundle before the base parsing runs. onResult returns that id together with
 * loadCachedDoc() inside the result bundle and posts what 24 with the code in arg1.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SubscribeFasciclePresenter extends AbsPresenter {

    /**
     * Stays null until parseArgs runs, and also when the bundle lacks the key.
     */
    private String fascicleId;

    public SubscribeFasciclePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String resultCode, Bundle args) {
        if (mHandler == null || resultCode == null) {
            return;
        }
        Message msg = Message.obtain();
        // The result bundle is filled before setData, so the handler finds "doc" and "fascicleId"
        // in getData().
        args.putSerializable("doc", loadCachedDoc());
        args.putSerializable("fascicleId", this.fascicleId);
        msg.setData(args);
        msg.arg1 = Integer.valueOf(resultCode).intValue();
        msg.what = 24;
        mHandler.sendMessage(msg);
    }

    @Override
    public void parseArgs(Bundle args) {
        this.fascicleId = args.getString("fascicleId");
        super.parseArgs(args);
    }

    @Override
    public String getRequestName() {
        return "subscribeFascicle";
    }

}
