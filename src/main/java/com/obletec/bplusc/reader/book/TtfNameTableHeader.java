/*
 * Holds the three name table header fields that TtfNameReader reads before the records.
 */
package com.obletec.bplusc.reader.book;

/**
 * ttfName表结构
 * 
 */
class TtfNameTableHeader {
	int format;

	int recordCount;

	int storageOffset;
}
