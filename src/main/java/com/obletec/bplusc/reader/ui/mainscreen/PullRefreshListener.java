package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 下拉更新监听器
 * @category 下拉更新监听器
 *
 */
public interface PullRefreshListener
{
    /**
     * 下拉刷新开始
     */
    public void pullRefreshStart();
}
