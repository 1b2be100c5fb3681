/*
 * Two bottom-bar actions that the shelf implements; BottomBarCallback fires onSecondAction() after
 * hiding the bar.
 */
package com.obletec.bplusc.bookshelf;

public abstract interface LocalBookShelfActionListener
{
    public abstract void onFirstAction();

    public abstract void onSecondAction();
}
