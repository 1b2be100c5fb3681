/*
 * Login callback for a volume block: execute() shows the block's dialog and then submits the
 * volume order.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback2;

class FascicleLoginAction extends LoginCallback2 {
	final FascicleListBlock block;

	FascicleLoginAction(FascicleListBlock block) {
		this.block = block;
	}

	public void execute() {
		this.block.dialog.show();
		this.block.submitOrder();
	}
}
