/*
 * Routes data-request results back into LocalLoginUtil on the handler's thread. Every message is
 * ignored once the owner has no activity or the singleton has been released.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ResponseData;

/**
 * 
 * <p>Description: 数据回调消息分发</p>
 */

class DataMessageHandler extends Handler {
    final LocalLoginUtil owner;
    
    DataMessageHandler(LocalLoginUtil owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // LocalLoginUtil.release() sets instance to null, so replies that arrive after release are
        // dropped here.
        if (owner.activity != null&&LocalLoginUtil.instance != null) {
            super.handleMessage(msg);
            int action = msg.what;           
            switch (action) {
               
                // Code 105 carries a result code in arg1 and response text in obj, which feed the
                // device-id check.
                case 105:
                    owner.checkTokenChanged(String.valueOf(msg.arg1),
                        (String) msg.obj);
                    break;
                
                // Code 29 carries a ResponseData that is parsed into the config map. The default
                // label that follows has only a break.
                case 29:
                    owner.onNewspaperConfig((ResponseData)msg.obj);
                default:
                
                    break;
            }
        }
    }
}
