package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

/**
 * Moves the login progress bar on every 100 ms. It stops one step short of the end while the
 * login runs; once the fragment is marked dismissed it fills the bar and sends 200 to the
 * fragment's result handler, which then replays the login's result; that outcome closes the
 * fragment (LocalLoginUtil.closeLoading), so it is not dismissed here a second time.
 */
class ProgressTickHandler extends Handler {

    private static final int MAX = 55;
    private static final long TICK_MS = 100L;

    final LoadingDialogFragment fragment;

    ProgressTickHandler(LoadingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0) {
            return;
        }
        if (fragment.dismissed) {
            fragment.progress = MAX;
            if (fragment.progressBar != null) {
                fragment.progressBar.setProgress(MAX);
            }
            Handler result = fragment.resultHandler;
            if (result != null) {
                result.sendEmptyMessage(200);
            }
            return;
        }
        if (fragment.progress < MAX - 1) {
            fragment.progress++;
            if (fragment.progressBar != null) {
                fragment.progressBar.setProgress(fragment.progress);
            }
        }
        sendEmptyMessageDelayed(0, TICK_MS);
    }
}
