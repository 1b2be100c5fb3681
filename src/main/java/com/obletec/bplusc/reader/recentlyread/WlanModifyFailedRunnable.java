package com.obletec.bplusc.reader.recentlyread;

/** A refused password change empties the fields for another try. */
class WlanModifyFailedRunnable implements Runnable {

    final WlanModifyPasswordHandler handler;

    WlanModifyFailedRunnable(WlanModifyPasswordHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.activity.resetFields();
    }
}
