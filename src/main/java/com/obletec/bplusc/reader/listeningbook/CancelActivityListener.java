package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.view.CancelListener;

/**
 * CancelListener的实现，在取消时关闭界面。
 */
class CancelActivityListener implements CancelListener {
    
    final ListeningBookActivity activity;
    
    CancelActivityListener(ListeningBookActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void cancel() {
        AppLogger.debug("ListeningBook", "cancel()");
        // The flag is set before dismissProgressDialog and backToLastView run, so anything they trigger
        // already sees the cancel.
        activity.cancelled = true;         
        activity.dismissProgressDialog();
        activity.backToLastView();
    }
}
