/*
 * Posts the "getPluginList" result with what 93; only status 0 fills obj, with PluginListParser's
 * parse of the cache file path.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.PluginListParser;

public class PluginListPresenter extends AbsPresenter {

    public PluginListPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResult(String status, Bundle extras) {
        if (null != handler && null != status) {
            Message msg = Message.obtain();
            msg.arg1 = Integer.parseInt(status);
            msg.what = 93;
            // The path is fetched on every call but parsed only when arg1 is 0; for other statuses
            // obj is not assigned and the handler must rely on arg1.
            String filename = getCacheFilePath();
            if (msg.arg1 == 0) {
                msg.obj = PluginListParser.parse(filename);
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    protected String getRequestName() {
        return "getPluginList";
    }
}
