package com.obletec.bplusc.reader;

/**
 * 按钮点击事件监听接口
 */
public interface ButtonClickListener {
    /**
     * 按钮点击事件
     */
    void onButtonClick(ReaderButton buttonId);
}
