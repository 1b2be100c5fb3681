package com.obletec.bplusc.reader.physicalbook.rank;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After logging in or out from the menu, the ranks are asked for again.
 */
class LoginStatusCallback extends LoginCallback2 {
    final RankMainView view;

    LoginStatusCallback(RankMainView view) {
        this.view = view;
    }

    @Override
    public void execute() {
        view.refresh();
    }
}
