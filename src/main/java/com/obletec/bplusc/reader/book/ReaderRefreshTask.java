/*
 * A Runnable that, when run, asks the observer's reader to send book info to its chapter list.
 */
package com.obletec.bplusc.reader.book;

class ReaderRefreshTask implements Runnable {
	final MebObserver observer;

	ReaderRefreshTask(MebObserver observer) {
		this.observer = observer;
	}

	@Override
	public void run() {
		this.observer.reader.sendBookInfoToChapterList();
	}
}
