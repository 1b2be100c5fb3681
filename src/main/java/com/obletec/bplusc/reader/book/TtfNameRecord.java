/*
 * Holds the six fields of one name table record as TtfNameReader reads them.
 */
package com.obletec.bplusc.reader.book;

class TtfNameRecord {
	int platformId;

	int encodingId;

	int languageId;

	int nameId;

	int stringLength;

	int stringOffset;
}
