/*
 * Handles each message on the HttpDownloadQueue2 worker thread. Three control codes clear their
 * static request flag and the owner's current-task fields, while a message carrying a
 * downloadContent request becomes the owner's current task. The handler fills in total size and
 * URL and marks the task starting. It then either re-sends the task as paused or makes up to two
 * download attempts, each guarded by network, restriction and delete checks. Results go back
 * through owner.sendRequestMessage.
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
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

class DownloadQueueMessageCallback implements Handler.Callback
{
    final HttpDownloadQueue2 owner;

    DownloadQueueMessageCallback(HttpDownloadQueue2 queue)
    {
        owner = queue;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
    	AppLogger.error("sunyu_9", "handleMessage msg what is " + msg.what);
        switch(msg.what)
        {
            // Each control code resets only its flag and the current task, and returns without
            // reading the bundle.
            case 777777:
            {
            	HttpDownloadQueue2.pauseRequested = false;
                owner.downloadData = null;
                owner.downloadRequest = null;
                owner.url = null;
                owner.downloadType = null;
                return false;
            }
            case 888888:
            {
            	HttpDownloadQueue2.deleteRequested = false;
                owner.downloadData = null;
                owner.downloadRequest = null;
                owner.url = null;
                owner.downloadType = null;
                return false;
            }
            // Besides clearing its flag, this code is passed on to owner.callbackHandler as an
            // empty message.
            case 999999:
            {
            	HttpDownloadQueue2.pauseAllRequested = false;
                owner.callbackHandler.sendEmptyMessage(999999);
                owner.downloadData = null;
                owner.downloadRequest = null;
                owner.url = null;
                owner.downloadType = null;
                return false;
            }
        }

        // A message without a downloadContent under the "download" key is ignored, and the owner
        // fields are left as they were.
        Bundle bundle = msg.getData();
        NativeRequest request = (NativeRequest)bundle.getSerializable("download");
        if(request == null || (!(request instanceof downloadContent)))
        {
            return false;
        }
        owner.downloadRequest = (downloadContent)request;
        owner.downloadType = owner.downloadRequest.getRequestMsgType();
        owner.downloadData = owner.downloadRequest.getDownloadData();
        // For update downloads the total size comes from the stored config value, and a missing or
        // empty value resets it to 0; a non-numeric value makes Long.parseLong throw, which is not
        // caught here.
        if (owner.downloadType == DownloadAction.DOWNLOAD_UPDATE )
        {
        	String updateSizeStr = owner.getConfigValue(UpdateSizeKey.UPDATE_FILE_TOTAL_SIZE.toString());
        	if (updateSizeStr != null && !"".equals(updateSizeStr))
        	{
        		owner.totalSize = Long.parseLong(updateSizeStr);
        	}
        	else
        	{
        		owner.totalSize = 0;
        	}
        }
        else
        {
            // For other types, totalSize is replaced only when the data carries a non-empty size
            // and the task is not a fascicle start; otherwise the previous totalSize stays.
            if(owner.downloadData.totalSize != null && !"".equals(owner.downloadData.totalSize)
            		&& owner.downloadType != DownloadAction.DOWNLOAD_START_FASCICLE)
            {
                owner.totalSize = Long.parseLong(owner.downloadData.totalSize);
            }
        }

        AppLogger.error("sunyu", "downloadqueue contentid " + owner.downloadData.contentId);

        if (owner.downloadType == DownloadAction.DOWNLOAD_START_FASCICLE)
        {
            // The current fascicle's URL goes into downloadData so the reported request carries
            // the URL actually used.
            owner.url = owner.getCurrentFascicleUrl();
            owner.downloadData.downloadUrl = owner.url;
        }
        else
        {
            // a plug-in's starters give its address under url
            if (owner.downloadData.downloadUrl == null)
            {
                owner.downloadData.downloadUrl = owner.downloadData.url;
            }
            owner.url = owner.downloadData.downloadUrl;
        }
        if (owner.downloadData.status != DownloadState.DOWNLOAD_STARTING.ordinal())
        {
        	owner.downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
        }

        // While pauseAllRequested is set, the task is queued by URL and re-sent as DOWNLOAD_PAUSE
        // with status 1. Returning true marks the message handled.
        if(HttpDownloadQueue2.pauseAllRequested)
        {
            owner.addToDownloadList(owner.downloadData.downloadUrl);
            owner.downloadRequest.setDownloadType(DownloadAction.DOWNLOAD_PAUSE);
            owner.downloadData.status = 1;
            owner.downloadRequest.setDownloadData(owner.downloadData);
            owner.sendRequestMessage(owner.downloadRequest);
            return true;
        }

        // 仅在出现异常时重试
        for(int count = 0; count < 2; count++)
        {
        	// Attempts run with count 0 and 1. No network, or a restricted non-WIFI network, sets
        	// a status and breaks out to report it; a try block that throws nothing also breaks
        	// after one pass. Only an exception loops again, after an 8-second sleep, so at most
        	// two tries are made.
        	String networkType = NetworkManager.getNetworkTypeName();
            if (!NetworkManager.getInstance(HttpStorageUtils.getContext()).isNetworkAvailable())
            {
            	if (owner.downloadType != DownloadAction.DOWNLOAD_UPDATE)
            	{
                    owner.downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
            	}
            	else
            	{
                    owner.downloadData.status = DownloadState.DOWNLOAD_FAIL.ordinal();
            	}
                break;
            }
            // The request type becomes DOWNLOAD_ALL_PAUSE in both cases, but update tasks get a
            // fail status instead of pause; a null network type skips this check.
            if ((networkType != null && !networkType.equals("WIFI"))
                    && NetworkManager.getInstance(HttpStorageUtils.getContext())
                            .isDownloadRestricted(HttpStorageUtils.getContext()))
            {
                owner.downloadRequest.setDownloadType(DownloadAction.DOWNLOAD_ALL_PAUSE);
                owner.downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
            	if (owner.downloadType == DownloadAction.DOWNLOAD_UPDATE)
                {
                    owner.downloadData.status = DownloadState.DOWNLOAD_FAIL.ordinal();
                }
                break;
            }
            // A pending delete drops the task without sending any result.
            if(owner.isDeleteRequested())
            {
                owner.downloadData = null;
                owner.downloadRequest = null;
                owner.url = null;
                owner.downloadType = null;
                return false;
            }
            try
            {
            	owner.setDownloadStatus(DownloadState.DOWNLOAD_STARTING);
                // When url is null or startDownload returns false, the loop breaks and the current
                // status is reported below.
                if(owner.url != null && owner.startDownload())
                {
                    // If resumeDownload returns false, the task is dropped without a report; both
                    // branches below clear the same fields.
                    if(!owner.resumeDownload())
                    {
                        if(owner.downloadType == DownloadAction.DOWNLOAD_DELETE)
                        {
                            owner.downloadData = null;
                            owner.downloadRequest = null;
                            owner.url = null;
                            owner.downloadType = null;
                            return false;
                        }
                        owner.downloadData = null;
                        owner.downloadRequest = null;
                        owner.url = null;
                        owner.downloadType = null;
                        return false;
                    }
                }
                break;
            }
            catch(Exception e)
            {
                // DELETE and PAUSE types return at once on an exception and leave the owner fields
                // set. Other types are marked failed and wait 8 seconds before the next attempt,
                // if one remains.
                e.printStackTrace();
                if(owner.downloadType == DownloadAction.DOWNLOAD_DELETE)
                {
                    return false;
                }
                else if(owner.downloadType == DownloadAction.DOWNLOAD_PAUSE)
                {
                    return false;
                }
                else
                {
                	owner.setDownloadStatus(DownloadState.DOWNLOAD_FAIL);
                }
                try
                {
                    Thread.sleep(8000);
                }
                catch (InterruptedException e1)
                {
                    e.printStackTrace();
                }
            }
        }
        // The final report carries whatever status was set above; the current-task fields are then
        // cleared for the next message.
        owner.downloadRequest.setDownloadData(owner.downloadData);
        owner.sendRequestMessage(owner.downloadRequest);
        owner.downloadData = null;
        owner.downloadRequest = null;
        owner.url = null;
        owner.downloadType = null;

        return false;
    }
}
