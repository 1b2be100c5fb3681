/*
 * Four content-load states: initial, waiting for data, idle and stopped.
 */
package com.obletec.bplusc.reader.book;

/**
 * 内容加载状态
 */
enum LoadState
{
    EInit, EWaitingData, EIdle, EStop;
}
