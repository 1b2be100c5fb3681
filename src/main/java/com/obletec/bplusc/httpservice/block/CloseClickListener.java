/*
 * Finishes the owning activity when a page's ad image is tapped; buildPages puts this listener on
 * every image view.
 */
package com.obletec.bplusc.httpservice.block;

import android.view.View;

class CloseClickListener implements View.OnClickListener{
    final AdvertisingBlock owner;

    CloseClickListener(AdvertisingBlock owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.finish();
    }
}
