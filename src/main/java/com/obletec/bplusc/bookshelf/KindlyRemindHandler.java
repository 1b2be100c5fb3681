/*
 * Acts on login outcome codes, whether they come straight from auto-login or are replayed by
 * LoginStatusHandler. Depending on the code it shows a reminder dialog or asks LocalLoginUtil to
 * upgrade, retry or relogin. Nothing happens once the owner has lost its activity or the singleton
 * was released. The reminder dialog reports back through the owner's flowHandler.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.login.KindlyRemindDialog;
import com.obletec.bplusc.preferences.ReaderPreferences;

class KindlyRemindHandler extends Handler {
    final LocalLoginUtil owner;
    
    KindlyRemindHandler(LocalLoginUtil owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
       if (owner.activity != null&&LocalLoginUtil.instance != null) {
        int resultMessage = msg.what;
        final int responseCode = msg.arg1;
        AppLogger.info("LocalLoginUtil", "resultType=" + resultMessage + ",responseCode=" + msg.arg1);
        switch (resultMessage) {
            case 3:
                // The reminder count is stored as a string, and parseInt throws if it is not
                // numeric. If the count starts at 0, the first four code-3 messages raise it to 4
                // and show reminder type 1. From the fifth message on the count stays at 4 and
                // type 3 is shown.
                int counter = Integer.parseInt(ReaderPreferences.getRemindCount());
                if (counter > 3) {
                    KindlyRemindDialog.showRemind(owner.activity, owner.flowHandler,
                            3);
                    // This returns without writing preferences, so the count stops growing once it
                    // passes 3.
                    return;
                } else {
                    counter += 1;
                    ReaderPreferences.setRemindCount(String.valueOf(counter));
                    ReaderPreferences.commit();
                    KindlyRemindDialog.showRemind(owner.activity, owner.flowHandler,
                            1);
                }
                break;
            case 2:
                owner.onUpgradeRequested();
                break;
            case 5:
                // arg1 becomes the code shown in the failure dialog, unless LocalLoginUtil is in
                // its deferred state.
                owner.retryLogin(responseCode);
                break;
        
            case 4:
                owner.onRelogin();
                break;
            case 1:
                KindlyRemindDialog.showRemind(owner.activity, owner.flowHandler,
                        1);
                break;
            default:
                break;
        }
      }
    }
}
