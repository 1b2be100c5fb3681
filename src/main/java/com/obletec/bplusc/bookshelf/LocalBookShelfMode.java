package com.obletec.bplusc.bookshelf;

//本地书架的模式
enum LocalBookShelfMode {
	/**
	 * ONLINE sync goes through syncBookShelf; DOWNLOAD goes through syncDownload and counts
	 * progress per page.
	 */
	ONLINE, // 在线
	DOWNLOAD // 下载
}
