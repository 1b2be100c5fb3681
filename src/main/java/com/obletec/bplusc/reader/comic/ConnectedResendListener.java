/*
 * Login callback that resends the reader request it was built for once the connection check
 * succeeds, and exits the reader when the check fails.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.login.LoginCallback;

class ConnectedResendListener implements LoginCallback {
    final ComicReader reader;
    final int requestType;

    ConnectedResendListener(ComicReader reader, int requestType) {
        super();
        this.reader = reader;
        this.requestType = requestType;
    }

    @Override
    public void resendRequest(boolean flag) {
        AppLogger.debug("ComicReader", (new StringBuilder()).append("isConnected = ").append(flag).toString());
        // Type 3 resends the part-content request and records the order, and type 10 resends the
        // buy request; any other type does nothing when connected.
        if (flag) {
            if (requestType == 3) {
                reader.sendGetPartContentRequest();
                reader.recordRequestOrder();
            } else if (requestType == 10) {
                reader.sendBuyRequest();
            }
        } else {
            reader.exitReader();
        }
    }
}
