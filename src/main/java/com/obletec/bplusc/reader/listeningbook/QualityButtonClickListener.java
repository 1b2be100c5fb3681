/*
 * Click handler that shows the activity's quality dialog and restarts its hide timer.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * 码率按钮：打开码率选择框，无操作时自动关闭。
 */
class QualityButtonClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    QualityButtonClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Before the dialog exists, the click does nothing, and the timer is not restarted either.
        if (activity.qualityDialog != null) {
            activity.showQualityDialog();
            activity.startHideTimer();
        }
    }
}
