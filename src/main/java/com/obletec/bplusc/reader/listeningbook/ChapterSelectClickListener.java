/*
 * Handles a click on one entry of qualityDialog. When the index differs from qualityIndex and the
 * network is available, the entry's key becomes the button text and its value becomes quality,
 * then the selection is refreshed and switchQuality runs. For any index other than -1 the dialog
 * is dismissed afterwards, even when nothing changed.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.beldetix.client.R;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 选择章节时的OnClickListener实现。
 */
class ChapterSelectClickListener implements View.OnClickListener {
    
    final ListeningBookActivity activity;
    /**
     * Index into qualityMenuItems. The value -1 makes a click do nothing at all, not even dismiss
     * the dialog.
     */
    private int chapterIndex;

    public ChapterSelectClickListener(ListeningBookActivity activity,
            int index) {
        this.activity = activity;
        this.chapterIndex = index;
    }

    @Override
    public void onClick(View v) {
        if (chapterIndex != -1) {
            if (activity.qualityIndex != chapterIndex) {
                if (NetworkManager.getInstance(activity).isNetworkAvailable()) {
                    // 听书=============Start

                    activity.setQualityIndex(chapterIndex);

                    // 显示章节名称
                    Iterator iter = ((HashMap) activity.qualityMenuItems.get(chapterIndex)).keySet().iterator();
                    // Each entry is a HashMap, and every pass overwrites the button text. If the
                    // map held several keys, the text would end as whichever key the iteration
                    // visits last.
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        activity.qualityButton.setText(key);
                    }

                    // 获取每章唯一的chapterID
                    Iterator iter1 = ((HashMap) activity.qualityMenuItems.get(chapterIndex)).values().iterator();
                    while (iter1.hasNext()) {
                        Integer value = (Integer) iter1.next();
                        // Values are cast to Integer, so a value of any other type throws
                        // ClassCastException here.
                        activity.quality = value.intValue();
                    }

                    // 更新当前播放列表
                    activity.refreshQualitySelection();
                    // 听书=============End
                    activity.switchQuality();
                } else {
                    Toast.makeText(activity.appContext, R.string.network_error_hint, Toast.LENGTH_SHORT)
                        .show();
                }
            }
            activity.qualityDialog.dismiss();
        }
    }
}
