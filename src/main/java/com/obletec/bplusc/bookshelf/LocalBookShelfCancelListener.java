/*
 * Cancel listener that clears the shelf's menuPopup reference once the popup is cancelled.
 */
package com.obletec.bplusc.bookshelf;

class LocalBookShelfCancelListener implements com.obletec.bplusc.view.CancelListener
{
    final LocalBookShelf shelf;

    LocalBookShelfCancelListener(LocalBookShelf shelf)
    {
        this.shelf = shelf;
    }

    public void cancel()
    {
        shelf.menuPopup = null;
    }
}
