/*
 * A NetworkSettingsSpan that also keeps its LocalLoginUtil. Click handling and link styling are
 * inherited unchanged.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;

class DnsSettingsSpan extends NetworkSettingsSpan {
    final LocalLoginUtil owner;

    DnsSettingsSpan(LocalLoginUtil owner, Context ctx) {
        super(ctx);
        this.owner = owner;
    }

}
