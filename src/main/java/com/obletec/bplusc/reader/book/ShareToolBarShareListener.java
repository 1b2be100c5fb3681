/*
 * Forwards a tap on the share button to ShareToolBar as a SHARE action. Unlike the note listener,
 * it does not check the enabled flag.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * 监听分享按钮的点击事件
 * 
 */
class ShareToolBarShareListener implements View.OnClickListener {
	final ShareToolBar toolBar;

	ShareToolBarShareListener(ShareToolBar toolBar) {
		this.toolBar = toolBar;
	}

	@Override
	public void onClick(View v) {
		 ShareToolBar.notifyListener(this.toolBar, ShareAction.SHARE);
	}

}
