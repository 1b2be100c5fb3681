/*
 * Login callback that resends the month-ticket purchase request when the connection check succeeds
 * and exits the reader when it fails.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

class ConnectionResultListener implements LoginCallback {
    final ComicReader reader;

    ConnectionResultListener(ComicReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean flag) {
        if (flag) {
            reader.sendBuyMonthRequest();
        } else {
            reader.exitReader();
        }
    }
}
