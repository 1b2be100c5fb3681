/*
 * Four header states; setState leaves STATE_LOADING only for STATE_IDLE.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * 下拉刷新界面顶部状态(空闲，下移，上移，刷新中)
 * 
 * @category 下拉刷新界面顶部状态(空闲，下移，上移，刷新中)
 */
public enum PullRefreshState
{
    STATE_IDLE, STATE_DOWN, STATE_UP, STATE_LOADING;
}
