package com.belratix.mandroid.handle;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Keeps the last signal strength the phone reported, as a level from 0 to 4.
 */
public class SignalListener extends PhoneStateListener {

    private static volatile int level = -1;

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        level = signalStrength.getLevel();
    }

    /** The last reported level, or -1 while none was reported. */
    public static int getSignalStrength(Context context) {
        return level;
    }
}
