/*
 * AsyncTask that calls ClientHashProvider.computeHash off the main thread. It passes itself as the
 * progress listener and the first Boolean argument as the force-update flag, and any exception
 * gives a null result. onProgress ignores updates.
 */
package com.obletec.bplusc.drm;

import android.os.AsyncTask;

import com.obletec.bplusc.network.listener.ProgressListener;

public class DrmTicketTask extends AsyncTask<Boolean, Void, String> implements ProgressListener
{
    private String fetchTicket(boolean needForceUpdate)
    {
        String drmData = null;
        try
        {
            // 调 drm 鉴权
            drmData = ClientHashProvider.getInstance().computeHash(this, needForceUpdate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return drmData;
    }
    
    protected String fetchTicketArgs(Boolean... params)
    {
        // With no arguments there is no flag to pass, so null is returned.
        if (params.length < 1)
            return null;
            
        return fetchTicket(params[0]);
    }
    
    @Override
    public void onProgress(int percent)
    {
        
    }
    
    @Override
    protected String doInBackground(Boolean... params)
    {
        return fetchTicketArgs(params);
    }
}
