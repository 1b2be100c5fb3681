/*
 * A click listener whose onClick does nothing. The reader reference it holds is never read.
 */
package com.obletec.bplusc.reader.mag;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final MagazineReader reader;

    EmptyClickListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
    }
}
