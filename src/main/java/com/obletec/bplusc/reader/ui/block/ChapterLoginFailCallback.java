package com.obletec.bplusc.reader.ui.block;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback2;
import com.beldetix.client.R;

/**
 * Runs when the latest-chapter block cannot download for want of a login: the user is told to
 * log in first.
 */
class ChapterLoginFailCallback extends LoginCallback2 {
    final ChapterListBlock2 owner;

    ChapterLoginFailCallback(ChapterListBlock2 block) {
        owner = block;
    }

    @Override
    public void execute() {
        Toast.makeText(owner.context, R.string.download_warning, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginFail(String reason) {
        execute();
    }
}
