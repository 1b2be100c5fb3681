/*
 * Handles each message on the HttpDownloadQueue worker thread while holding the queue's lock. A
 * control code clears its static flag, and then every message is checked for a
 * PlugInDownloadContent request. Its type, data, suffix, size and URL are copied into the owner,
 * the ICallBack is taken from msg.obj, and one guarded download attempt runs. The outcome is
 * stored back in the request and passed to owner.notifyCallBack, unless a pending flag or a delete
 * ends handling early.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.PlugInDownloadContent;
import com.beldetix.client.httpservice.aidl.ICallBack;

/**
 * HttpDownloadQueue下载线程的消息回调。
 */
class DownloadTaskMessageCallback implements Handler.Callback
{
    final HttpDownloadQueue owner;
    
    DownloadTaskMessageCallback(HttpDownloadQueue queue)
    {
        owner = queue;
    }
    
    @Override
    public boolean handleMessage(Message msg)
    {
        // Everything below runs while holding the owner's monitor, so code that synchronizes on
        // the same queue waits until this message is done.
        synchronized(owner)
        {
        	AppLogger.error("sunyu_9", "handleMessage msg what is " + msg.what);
            switch(msg.what)
            {
                // These cases do not return: after the flag is cleared, the message is still
                // checked for a request. The last case has no break, but nothing follows it.
                case 777777:
                {
                    HttpDownloadQueue.globalPaused = false;
                    break;
                }
                case 888888:
                {
                    HttpDownloadQueue.pendingPluginAction = false;
                    break;
                }
                case 999999:
                {
                    HttpDownloadQueue.allPaused = false;
                }
            }
            
            Bundle bundle = msg.getData();
            NativeRequest request = (NativeRequest)bundle.getSerializable("download");
            if(request == null || (!(request instanceof PlugInDownloadContent)))
            {
                return false;
            }
            owner.downloadRequest = (PlugInDownloadContent)request;
            owner.downloadType = owner.downloadRequest.getRequestMsgType();
            owner.downloadData = owner.downloadRequest.getDownloadData();
            owner.downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
            // msg.obj must be an ICallBack or null; any other object fails this cast.
            owner.callBack = (ICallBack)msg.obj;
            owner.fileExtension = owner.downloadRequest.getCustomSuffix();

            // totalLength is replaced only when a non-empty size is given; otherwise the previous
            // value remains.
            if(owner.downloadData.totalSize != null && !"".equals(owner.downloadData.totalSize))
            {
            	owner.totalLength = Long.parseLong(owner.downloadData.totalSize);
            }
            owner.requestUrl = owner.downloadData.downloadUrl;
            // With count starting at 1 and bound 2, the body runs once; a failed handleResponse
            // sleeps 4 seconds and then falls through to notify.
            for (int count = 1; count < 2; count++)
            {
                if (!NetworkManager.getInstance(HttpStorageUtils.getContext()).isDownloadRestricted(HttpStorageUtils.getContext())
                        && NetworkManager.getInstance(HttpStorageUtils.getContext()).isNetworkAvailable())
                {
                    // A set pending flag ends handling without notifying. It is checked before the
                    // download and again when the URL is null or downloadFile fails.
                    if(owner.consumePendingFlag())
                    {
                        return false;
                    }
                    
                    if(owner.requestUrl != null && owner.downloadFile())
                    {
                        if(owner.handleResponse())
                        {
                            // A successful delete returns without notifying the callback.
                            if(owner.downloadType == DownloadAction.DOWNLOAD_DELETE)
                            {
                                return false;
                            }
                            break;
                        }
                        else
                        {
                            try
                            {
                                Thread.sleep(4000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else if(owner.consumePendingFlag())
                    {
                        return false;
                    }
                }
                else
                {
                    // Restricted downloads or no network report the task as paused.
                    owner.downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
                    break;
                }
            }
            owner.downloadRequest.setDownloadData(owner.downloadData);
            owner.notifyCallBack(owner.downloadRequest);
        }
        return false;
    }
}
