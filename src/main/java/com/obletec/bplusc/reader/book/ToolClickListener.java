/*
 * Click handler that reads the clicked view's tag as a ReaderButton and, when the toolbar has a
 * listener set, forwards the button to it with false.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;

class ToolClickListener implements android.view.View.OnClickListener
{
    ToolClickListener(ReaderToolsBar bar)
    {
        this.bar = bar;
    }

    @Override
    public void onClick(View view)
    {
        if (bar.toolbarListener != null)
        {
            // The tag must be a ReaderButton or null, otherwise the cast throws.
            bar.toolbarListener.onItemClickChecked((ReaderButton)view.getTag(), false);
        }
    }

    final ReaderToolsBar bar;
}
