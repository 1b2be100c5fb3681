package com.obletec.bplusc.reader.mag;

import android.view.View;

/**
 * The exit prompt's "no": the reader closes without keeping the magazine.
 */
class ExitCancelListener implements View.OnClickListener {
    final MagazineReader reader;

    ExitCancelListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.exitDialog.dismiss();
        reader.closeReader();
    }
}
