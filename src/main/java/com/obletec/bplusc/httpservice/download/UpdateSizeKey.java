/*
 * Keys naming stored values for an update file's total and downloaded sizes.
 */
package com.obletec.bplusc.httpservice.download;

enum UpdateSizeKey
{
	UPDATE_FILE_TOTAL_SIZE,		//更新文件总大小
	UPDATE_FILE_DOWNLOAD_SIZE;  //更新文件已下载大小
}
