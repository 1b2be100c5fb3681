/*
 * Singleton that links push handling together. Raw messages go to a PushMessageQueue, startQueue
 * has the queue send sendSaveAoiToken, and sendMessage asks GexinManager for a recommendation;
 * both report back through onResult, with this object as the listener. Category 100 results set
 * the success flag in ReaderPreferences, and category 101 results clear pendingMessage on status
 * 0. Status 7071 opens a SessionErrorDialog whose callback repeats the request when it reports
 * success.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.preferences.ReaderPreferences;

public class PushManager implements GexinListener {
    private static PushManager instance;
    Context context;
    /**
     * Kept until a category 101 result with status 0 arrives, so ResendMessageCallback can send
     * the same item again.
     */
    GexinItem pendingMessage;
    private PushMessageQueue queue;

    private PushManager(Context ctx) {
        this.context = ctx;
        this.queue = new PushMessageQueue(this.context);
        ReaderPreferences.init(ctx);
    }

    public static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    private void handleAuthStatus(int status) {
        switch (status) {
            case 0:
                ReaderPreferences.setSendSaveAoiTokenSuccessed(true);
                break;
            case 7071:
                ReaderPreferences.setSendSaveAoiTokenSuccessed(false);
                // A new dialog is made only when dismissStaleDialogs returns false.
                if (!SessionErrorDialog.dismissStaleDialogs(this.context)) {
                    new SessionErrorDialog(this.context).handleSessionError(true, "7071", new ResendAuthCallback(this));
                    break;
                }
                break;
            default:
                ReaderPreferences.setSendSaveAoiTokenSuccessed(false);
                break;
        }
        // Committed after every category 100 result, so each outcome, 7071 included, is saved.
        ReaderPreferences.commit();
    }

    private void handleRetryStatus(int status) {
        switch (status) {
            case 0:
                this.pendingMessage = null;
                return;
            case 7071:
                if (!SessionErrorDialog.dismissStaleDialogs(this.context)) {
                    new SessionErrorDialog(this.context).handleSessionError(true, "7071", new ResendMessageCallback(this));
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void startQueue() {
        this.queue.sendSaveAoiToken(this);
    }

    @Override
    public void onResult(int status, int category) {
        switch (category) {
            case 100:
                handleAuthStatus(status);
                return;
            case 101:
                handleRetryStatus(status);
                return;
            default:
                return;
        }
    }

    public void sendMessage(GexinItem message) {
        this.pendingMessage = message;
        GexinManager.getInstance(this.context).requestRecommend(message, this);
    }

    public void enqueue(String msg) {
        this.queue.enqueue(msg);
    }
}
