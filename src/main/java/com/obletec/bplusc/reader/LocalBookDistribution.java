package com.obletec.bplusc.reader;

import android.app.Activity;
import android.os.Handler;

/**
 * The screen shown while local books are handed out; any message to its finish handler tidies it
 * up and closes it.
 */
public class LocalBookDistribution extends Activity {
    final Handler finishHandler = new DistributionFinishHandler(this);

    /**
     * Drops the messages still waiting for this screen.
     */
    void cleanUp() {
        finishHandler.removeCallbacksAndMessages(null);
    }
}
