/*
 * Handler whose every message, after the base handling, adds one info line through AppLogger.
 */
package com.obletec.bplusc.logging;

import android.os.Handler;
import android.os.Message;

final class ProcessKilledHandler extends Handler
{
    @Override
    public void handleMessage(final Message msg)
    {
        super.handleMessage(msg);
        AppLogger.info("jdoe", "ObleTec killed");
    }
}
