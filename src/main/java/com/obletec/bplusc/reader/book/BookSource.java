package com.obletec.bplusc.reader.book;

/**
 * 数据源
 */
public enum BookSource
{
    ONLINE, // 线上
    LOCAL_NORMAL, // 本地
    /**
     * Adding or reordering constants shifts the ordinal() values of later ones.
     */
    LOCAL_FASCICLE
    // 本地期刊
}
