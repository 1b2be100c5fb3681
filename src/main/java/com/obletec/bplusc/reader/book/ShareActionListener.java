package com.obletec.bplusc.reader.book;

/**
 * 分享操作的监听器接口
 * 
 */
public interface ShareActionListener {
	/**
	 * 点击分享操作的回调函数
	 * 
	 * @param shareAction
	 * 			分享操作类型
	 */
	 void onShareAction(ShareAction shareAction);
}
