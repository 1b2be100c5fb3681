/*
 * Subclass of NetworkSettingsSpan that adds no behaviour of its own.
 */
package com.obletec.bplusc.login;

import android.content.Context;

final class OfflineNetworkSettingsSpan extends NetworkSettingsSpan {

    OfflineNetworkSettingsSpan(Context context) {
        super(context);
    }
}
