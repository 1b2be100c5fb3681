/*
 * Performs the main activity's startup while the static running flag is false. It registers
 * broadcast receivers, starts the splash timer if the intro has not been shown, finishes
 * listening, copies a JavaScript asset and deletes APK files.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;

public class LocalMainInitializer {
    
    final LocalMainActivity activity;
    
    public LocalMainInitializer(LocalMainActivity activity) {
        this.activity = activity;

    }

    public void initialize() {
        // When running is already true, none of these steps run.
        if (!LocalMainActivity.running) {
            activity.registerReceivers();
            if (!activity.introShown) {
                activity.startSplashTimer();
            } else if (activity.introPageView != null) {
            }
        	
            // 完成听书操作
            activity.finishListeningBook();
            // 拷贝js文件
            LocalMainActivity.copyJsAssets(activity.context, "file:///android_asset/js/jquery-1.8.2.min.js", "/data/data/com.beldetix.client/jquery/");
            
            HttpStorageUtils.deleteApkFiles();
        }
    }

}
