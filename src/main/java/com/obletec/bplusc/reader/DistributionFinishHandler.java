/*
 * On any message, cleans up the LocalBookDistribution and then finishes it, always in that order;
 * the message contents are ignored.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

class DistributionFinishHandler extends Handler {

    final LocalBookDistribution distribution;

    DistributionFinishHandler(LocalBookDistribution distribution) {
        this.distribution = distribution;
    }

    @Override
    public void handleMessage(Message msg) {
        distribution.cleanUp();
        distribution.finish();
    }

}
