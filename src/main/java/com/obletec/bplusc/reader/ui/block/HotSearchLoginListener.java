package com.obletec.bplusc.reader.ui.block;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After the user logins in from the hot search menu, the hot words are fetched again for the
 * new user.
 */
class HotSearchLoginListener extends LoginCallback2 {

    final HotSearchBlock block;

    HotSearchLoginListener(HotSearchBlock block) {
        this.block = block;
    }

    @Override
    public void execute() {
        block.loadHotSearch(true);
    }
}
