/*
 * Receives the presenter's reply for RecommendFetcher and triggers its broadcast only for what 44
 * with arg1 0, and only while the fetcher is not stopped; every other message is ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class RecommendHandler extends Handler
{
    final RecommendFetcher owner;

    RecommendHandler(RecommendFetcher fetcher)
    {
        super();

        owner = fetcher;
    }

    @Override
    public void handleMessage(Message msg){
    	if (!owner.stopped && msg.what == 44)
        {
    		if (msg.arg1 == 0)
            {
                owner.sendRecommendBroadcast();
            }
        }
    }
    
}
