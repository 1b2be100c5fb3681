/*
 * Receives the tool bar's share actions and a notification when the bar hides.
 */
package com.obletec.bplusc.reader.book;

public interface ToolbarActionListener
{
    public void onAction(ShareAction action);

    public void onHide();
}
