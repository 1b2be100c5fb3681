/*
 * Click handler whose only effect is dismissing the exit dialog held by the given reader.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

class DismissListener implements View.OnClickListener
{

    final BookReader reader;

    DismissListener(BookReader reader)
    {
        this.reader = reader;
    }

    @Override
    public void onClick(View v)
    {
        reader.exitDialog.dismiss();
    }
}
