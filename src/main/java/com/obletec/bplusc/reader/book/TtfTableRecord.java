package com.obletec.bplusc.reader.book;

/**
 * ttf字体的索引表
 * 
 */
class TtfTableRecord {
	String tag;// 表名
	/**
	 * TtfNameReader reads checksum and length but does not check either.
	 */
	int checksum;// 校验和
	int offset;// 表的offset
	int length;// 表的长度
}
