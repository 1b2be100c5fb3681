/*
 * Reads the name table of a TrueType font file into a map from name id to string and picks a
 * display name from it. load clears the map, opens the file read-only, parses it and closes it.
 * getFontName then prefers the full name over the family name. If the header version is not 1.0 or
 * no name table is found, the map stays empty and getFontName returns null.
 */
package com.obletec.bplusc.reader.book;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class TtfNameReader {
	
	public static int COPYRIGHT_ID = 0;

	public static int FAMILY_NAME_ID = 1;

	public static int SUBFAMILY_NAME_ID = 2;

	public static int UNIQUE_ID = 3;
	
	public static int FULL_NAME_ID = 4;
	
	public static int VERSION_ID = 5;
	
	public static int POSTSCRIPT_NAME_ID = 6;

	public static int TRADEMARK_ID = 7;
	
	public static int MANUFACTURER_ID = 8;
	
	public static int DESIGNER_ID = 9;
	
	public static int DESCRIPTION_ID = 10;
	
	public static int VENDOR_URL_ID = 11;
	
	public static int DESIGNER_URL_ID = 12;
	
	public static int LICENSE_DESCRIPTION_ID = 13;
	
	public static int LICENSE_URL_ID = 14;

	/**
	 * Keys are boxed nameId ints. A later record with the same nameId replaces an earlier one, so
	 * the last platform or language variant wins.
	 */
	private Map nameTable = new HashMap();

	private void parseNameTable(final RandomAccessFile file) throws IOException {
		int version = file.readShort();
		int minorVersion = file.readShort();
		int tableCount = file.readShort();
		// 不支持的ttf格式
		if (version != 1 || minorVersion != 0) {
			return;
		}

		// Skips the 12-byte offset table header; each table record after it takes 16 bytes: a
		// 4-byte tag, then the checksum, offset and length.
		file.seek(12);
		// table tag得到name表
		boolean containName = false;
		byte[] buf = new byte[4];
		TtfTableRecord record = new TtfTableRecord();
		for (int i = 0; i < tableCount; ++i) {
			file.read(buf);
			record.tag = new String(buf);
			record.checksum = file.readInt();
			record.offset = file.readInt();
			record.length = file.readInt();
			// On a match, record keeps the name table's offset. If tableCount records pass with no
			// match, containName stays false and parsing stops.
			if ("name".equalsIgnoreCase(record.tag)) {
				containName = true;
				break;
			}
			if (record.tag == null) {
				containName = false;
				break;
			}
			if (record.tag != null) {
				if (record.tag.length() == 0) {
					containName = false;
					break;
				}
			}
		}

		if (containName == false) {
			return;
		}

		// 定位name表
		file.seek(record.offset);
		TtfNameTableHeader nameTableHeader = new TtfNameTableHeader();

		nameTableHeader.format = file.readShort();
		nameTableHeader.recordCount = file.readShort();
		nameTableHeader.storageOffset = file.readShort();

		TtfNameRecord nameRecord = new TtfNameRecord();
		long fp = 0;
		// 得到name表中的索引表
		for (int i = 0; i < nameTableHeader.recordCount; ++i) {
			nameRecord.platformId = file.readShort();
			nameRecord.encodingId = file.readShort();
			nameRecord.languageId = file.readShort();
			nameRecord.nameId = file.readShort();
			nameRecord.stringLength = file.readShort();
			nameRecord.stringOffset = file.readShort();
			// Remembers where the next 12-byte name record starts before jumping to the string
			// data.
			fp = file.getFilePointer();
			byte[] names = new byte[nameRecord.stringLength];
			// The string position is the table offset plus storageOffset plus stringOffset. For
			// example, offset 1000, storageOffset 78 and stringOffset 20 give byte 1098.
			file.seek(record.offset + nameRecord.stringOffset
					+ nameTableHeader.storageOffset);
			file.read(names);
			// Java's UTF-16 charset reads the bytes as big-endian unless they begin with a
			// byte-order mark.
			String nameString = new String(names,"utf-16");
			// 存入name表
			nameTable.put(nameRecord.nameId, nameString);			
			// Returns to the saved position so the next iteration reads the following record.
			file.seek(fp);
		}
	}
	
	/**
	 * Returns null when neither FULL_NAME_ID nor FAMILY_NAME_ID was stored.
	 */
	public String getFontName(){
		String fontName = null;
		if(nameTable.containsKey(FULL_NAME_ID)){
			fontName = (String)nameTable.get(FULL_NAME_ID);
		}else if(nameTable.containsKey(FAMILY_NAME_ID)){
			fontName = (String)nameTable.get(FAMILY_NAME_ID);
		}
		return fontName;
	}
	
	/**
	 * Clearing first keeps names from an earlier font out of the result. IOExceptions from opening
	 * or parsing propagate, while a failure on close is swallowed.
	 */
	public void load(String fileName) throws IOException {
		nameTable.clear();
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(fileName, "r");
			parseNameTable(file);
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Exception ex) {
				}
			}

		}
	}
		
	@Override
	public String toString(){
		return nameTable.toString(); 
	}
}
