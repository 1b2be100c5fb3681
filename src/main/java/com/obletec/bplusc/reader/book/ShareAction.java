package com.obletec.bplusc.reader.book;

/**
 * 分享操作的类型
 * 
 */
public enum ShareAction {
	// 正文分享
	 SHARE,
	// 笔记操作
	 NOTE
}
