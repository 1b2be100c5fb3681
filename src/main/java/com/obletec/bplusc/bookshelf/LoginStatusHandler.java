/*
 * Handles codes from the loading fragment and from the failure and relogin dialogs. All of them
 * are ignored once LocalLoginUtil is released or has no activity.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.login.LoginFailureDialogs;
import com.obletec.bplusc.login.LoginModel;

class LoginStatusHandler extends Handler {
    final LocalLoginUtil owner;
    
    LoginStatusHandler(LocalLoginUtil owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner.activity != null && LocalLoginUtil.instance != null) {
        switch (msg.what) {
        
            // Codes -1 and 1 both end the flow as a failure.
            case -1:  
            case 1: {
                owner.onLoginFailed();
                break;
            }
            // Replays the outcome parked by LoginResultHandler to remindHandler, then sets both
            // fields to -100. A second 200 therefore forwards -100, which remindHandler's switch
            // ignores. After release nothing is sent and the parked values stay.
            case 200: {
                if (owner.remindHandler != null) {
                    Message m = Message.obtain();
                    m.what = owner.loadingResult;
                    m.arg1 = owner.loadingResultArg;
                    owner.remindHandler.sendMessage(m);
                    owner.loadingResult = -100;
                    owner.loadingResultArg = -100;
                }
                break;

            }
            // Shows the failure dialog with code -1 and aborts the authentication in progress.
            case 201: {
                LoginFailureDialogs.showLoginFailed(owner.activity, -1, owner.statusHandler);
                LoginModel.getInstance(owner.activity).cancelAuthenticate();
                break;
            }
            
            // Retries by showing a new loading fragment and logging in again with results going to
            // resultHandler, which starts the park-and-replay cycle again.
            case 202: {
                owner.showLoadingDialog();
                LoginModel.getInstance(owner.activity).loginAgain(
                    owner.activity,true, owner.resultHandler);
                break;
            }
            default:
                break;
        
        }
        }
    }
}
