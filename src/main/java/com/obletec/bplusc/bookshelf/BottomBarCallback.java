/*
 * Dismiss callback that hides the bottom bar once an operation finishes and then fires the bar
 * listener's second action.
 */
package com.obletec.bplusc.bookshelf;

class BottomBarCallback implements DismissCallback
{
    final LocalBookShelfBottomBar bar;

    BottomBarCallback(LocalBookShelfBottomBar bar)
    {
        this.bar = bar;
    }

    @Override
    public void onFinish()
    {
        bar.hide();
        bar.listener.onSecondAction();
    }
}
