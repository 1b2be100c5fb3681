/*
 * Click handler on a volume block that requires login, passing the block's loginCallback, whose
 * execute() shows the order dialog and submits the order.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

class LoginClickListener implements android.view.View.OnClickListener {
    final FascicleListBlock block;

    LoginClickListener(FascicleListBlock block) {
        this.block = block;
    }

    public void onClick(View view) {
        LoginHelper.requireLogin(block.context, block.loginCallback);
    }
}
