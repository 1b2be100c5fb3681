/*
 * Reacts to the outcome of a login flow for the magazine reader. On success it refreshes the tools
 * bar and requests content. On cancel or failure it closes the reader and clears
 * MagazineReader.instance. Each path checks the static instance first, so a callback that arrives
 * after the instance was cleared does nothing.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.login.LoginCallback2;

class LoginFlowCallbackTask extends LoginCallback2 {
    final MagazineReader reader;

    LoginFlowCallbackTask(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void execute() { // login success
        if (null != MagazineReader.instance) {
            reader.updateToolsBar(false);
            // When isOnline is false it fetches part content; when it is true it fetches chapter
            // info.
            if (!reader.isOnline) {
                reader.sendGetPartContentRequest();
            } else {
                reader.sendGetChapterInfoRequest();
            }
        }
    }

    @Override
    public void onCancel() {
        if (null != MagazineReader.instance) {
            reader.closeReader();
            MagazineReader.instance = null;
        }
    }

    @Override
    public void onLoginFail(String result) {
        // The base class handles the failure before the reader is closed.
        super.onLoginFail(result);
        if (null != MagazineReader.instance) {
            reader.closeReader();
            MagazineReader.instance = null;
        }
    }
}
