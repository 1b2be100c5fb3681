/*
 * Orders File objects by last-modified time, oldest first, through a raw Comparator whose compare
 * casts both arguments to File.
 */
package com.obletec.bplusc.httpservice.download;

import java.io.File;
import java.util.Comparator;

/*
 * 按修改日期排序比较器
 */
class LastModifiedComparator implements Comparator {
	
	@Override
	public int compare(Object first, Object second) {
		return compareLastModified((File)first, (File)second);
	}
	
	/*
	 * 比较最后修改时间的大小
	 * @param file1						第一个文件 <br>
	 * @param file2						第二个文件<br>
	 * @return 							返回-1:更加早修改，返回 1更加近修改，返回0一致。<br>
	 */
	public int compareLastModified(File file1, File file2) {
		// The long difference is clamped to -1, 0 or 1 before the int cast, so a large millisecond
		// gap cannot overflow into the wrong sign.
		long returnValue = (file1.lastModified() - file2.lastModified());
		
		if (returnValue < 0) {
			returnValue = -1L;
		} else if (returnValue > 0) {
			returnValue = 1L;
		}
		
		return (int) returnValue;
	}
}
