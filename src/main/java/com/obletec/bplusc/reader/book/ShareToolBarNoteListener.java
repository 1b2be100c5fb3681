/*
 * Forwards a tap on the note button to ShareToolBar as a NOTE action, but only while the toolbar's
 * enabled flag is true; otherwise the tap is ignored.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * 监听笔记按钮的点击事件
 * 
 */
class ShareToolBarNoteListener implements View.OnClickListener {
	final ShareToolBar toolBar;

	ShareToolBarNoteListener(ShareToolBar toolBar) {
		this.toolBar = toolBar;
	}

	@Override
	public void onClick(View v) {
		if(this.toolBar.enabled){
			ShareToolBar.notifyListener(this.toolBar, ShareAction.NOTE);
		}
	}

}
