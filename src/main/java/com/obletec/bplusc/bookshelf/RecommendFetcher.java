/*
 * Requests the recommendation message list and broadcasts an intent once a successful reply
 * arrives. The request goes through RecommendMsgListPresenter with RecommendHandler as its
 * handler; setting stopped makes the handler ignore later replies.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.RecommendMsgListPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecommendFetcher
{
    private Context context;

    private Handler handler = new RecommendHandler(this);

    /**
     * Read by RecommendHandler before each broadcast; true suppresses the broadcast.
     */
    boolean stopped = false;

    public RecommendFetcher(Context context)
    {
        this.context = context;
    }

    final void sendRecommendBroadcast()
    {
        Intent intent = new Intent("GET_RECOMMENDMSG_SUCCESScom.beldetix.client");
        context.sendBroadcast(intent);
    }

    public void requestRecommend()
    {
	   // The timestamp is the current local time to the millisecond, as 17 digits.
	   SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	   String date = simpleDateFormat.format(new Date());
	   RecommendMsgListPresenter recommendMsgListPresenter = new RecommendMsgListPresenter(context, handler);
	   Bundle bundle = new Bundle();
	   bundle.putString("timestamp", date);
	   bundle.putString("recommendType", "1");
	   recommendMsgListPresenter.sendRequest(bundle);
    }
}
