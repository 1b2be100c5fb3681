package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.reader.ui.mainscreen.ErrorCallback;

/**
 * 请求错误回调
 */
class RecentlyReadErrorCallback implements ErrorCallback {
    final RecentlyReadMoreView controller;

    /**
     * 构造<br>
     */
    RecentlyReadErrorCallback(RecentlyReadMoreView controller) {
        this.controller = controller;
    }

    @Override
    public void onError() {
        // Marking cancelled makes RecentlyReadHandler drop the next reply. The cancel view shows
        // only when nothing has loaded.
        controller.cancelled = true;

        controller.setLoading(false);

        if (!controller.loaded) {
            controller.showCancelView();
        }
    }
}
