package com.obletec.bplusc.reader.ui.block;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * The hot search screen's menu (the item's tag is its action id): 0 fetches the hot words again,
 * 68 logs in, 69 and the user-switch items 32 and 33 change the user; each then fetches the words
 * for that user. The menu closes after any item.
 */
class HotSearchMenuClickListener implements View.OnClickListener {

    final HotSearchBlock block;

    HotSearchMenuClickListener(HotSearchBlock block) {
        this.block = block;
    }

    @Override
    public void onClick(View view) {
        if (block.popupView != null) {
            block.popupView.dismiss();
        }
        int action;
        try {
            action = Integer.parseInt(String.valueOf(view.getTag()));
        } catch (NumberFormatException e) {
            return;
        }
        switch (action) {
        case 0:
            block.loadHotSearch(true);
            break;
        case 68:
            LoginHelper.login(block.activity, new HotSearchLoginListener(block));
            break;
        case 32:
        case 33:
        case 69:
            LoginHelper.switchUser(block.activity, LoginHelper.getLoginOption(), new HotSearchLogoutListener(block));
            break;
        default:
            break;
        }
    }
}
