package com.obletec.bplusc.reader.ui.block;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * After the user switches or logs out from the hot search menu, the hot words are fetched again for the
 * new user.
 */
class HotSearchLogoutListener extends LoginCallback2 {

    final HotSearchBlock block;

    HotSearchLogoutListener(HotSearchBlock block) {
        this.block = block;
    }

    @Override
    public void execute() {
        block.loadHotSearch(true);
    }
}
