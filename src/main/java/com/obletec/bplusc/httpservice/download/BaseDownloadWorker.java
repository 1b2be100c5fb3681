/*
 * Base for download workers that each run on their own HandlerThread. Setup starts the thread,
 * takes its Looper and builds workerHandler on it, so messages posted to workerHandler are handled
 * on that thread, either by this object or by a supplied callback. Both default hooks return
 * false.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 文件下载任务工作线程基类。
 */
public abstract class BaseDownloadWorker implements Handler.Callback
{
    protected HandlerThread workerThread;
    protected Looper looper;
    protected Handler workerHandler;

    /**
     * Leaves the thread fields null; a subclass using this constructor must call
     * setUpThreadWithCallback before posting to workerHandler.
     */
    protected BaseDownloadWorker()
    {
    }

    protected BaseDownloadWorker(String name)
    {
        setUpThread(name);
    }

    /**
     * 设置下载任务工作线程，消息由本对象处理。
     */
    private void setUpThread(String name)
    {
        workerThread = new HandlerThread(name);
        workerThread.start();
        this.looper = workerThread.getLooper();
        workerHandler = new Handler(this.looper, this);
    }

    /**
     * 设置下载任务工作线程。
     */
    protected void setUpThreadWithCallback(String workerThreadName, Callback callback)
    {
        workerThread = new HandlerThread(workerThreadName);
        workerThread.start();
        this.looper = workerThread.getLooper();
        // Messages go to the given callback instead of this object, so this class's handleMessage
        // is not used for them.
        workerHandler = new Handler(this.looper, callback);
    }

    // 子类可重写以处理命令；默认返回false。
    protected boolean handleCommand(String command, Bundle data)
    {
        return false;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }
}
