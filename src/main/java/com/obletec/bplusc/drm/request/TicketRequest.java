/*
 * Holds one ticket request: URL, parameters, listener and counters. The constructor sets method to
 * 1 and status to 0; the caller sets requestType afterwards.
 */
package com.obletec.bplusc.drm.request;

import com.obletec.bplusc.network.listener.ResponseListener;

/**
 * Simple request entity<br/>
 */

public final class TicketRequest
{
    
    public int requestType; // 证书请求类型
    
    public String url = null;
    
    public int method = 0;
    
    public ResponseListener listener = null;
    
    public int status = 0;
    
    public String[] params = null;
    
    public String[] extraParams = null;
    
    public int retryCount = 0;
    
    public TicketRequest(String url, String[] params, ResponseListener listener)
    {
        super();
        this.url = url;
        this.listener = listener;
        this.status = 0;
        this.method = 1;
        setParams(params);
    }
    
    /**
     * The array is copied element by element, so later changes to the caller's array do not reach
     * the request. A null array throws NullPointerException.
     */
    public void setParams(String[] params)
    {
        int count = params.length;
        this.params = new String[count];
        for (int i = 0; i < count; i++)
        {
            this.params[i] = params[i];
        }
    }
    
}
