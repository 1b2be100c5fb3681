/*
 * Forwards every share action it receives to the display view's font-change listener, adapting one
 * listener interface to another.
 */
package com.obletec.bplusc.reader.book;

class DisplayActionListener implements ShareActionListener
{

    final ContentDisplayView displayView;

    DisplayActionListener(ContentDisplayView displayView)
    {
        this.displayView = displayView;
    }

    @Override
    public void onShareAction(ShareAction action)
    {
        displayView.fontChangeListener.onAction(action);
    }
}
