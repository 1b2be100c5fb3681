/*
 * Handler owned by PullRefreshHeaderView; for any message, whatever its what or data, it calls the
 * header's listener pullRefreshStart when a listener is set.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.os.Handler;
import android.os.Message;

/**
 * 首页下拉更新消息处理器
 * @category 首页下拉更新消息处理器
 *
 */
class HeaderRefreshHandler extends Handler
{
    
    final PullRefreshHeaderView headerView;
    
    HeaderRefreshHandler(PullRefreshHeaderView headerView)
    {
        this.headerView = headerView;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        // 若监听对象不为空，则通知它刷新页面
        if (headerView.listener != null)
        {
            headerView.listener.pullRefreshStart();
        }
    }
    
}
