package com.obletec.bplusc.reader.listeningbook;

import android.os.Message;

import java.util.TimerTask;

/**
 * 听书界面定时Handler消息任务实现。
 */
class MessageTimerTask extends TimerTask {
    
    ListeningBookActivity activity;
    private int what;
    
    @Override
    public void run() {
        // TimerTask.run executes on the Timer thread, so the work is handed off to delayHandler.
        Message msg = new Message();
        msg.what = what;
        activity.delayHandler.sendMessage(msg);
    }
}
