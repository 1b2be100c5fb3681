/*
 * Runnable that, when run, makes the observer's reader show its first-chapter dialog.
 */
package com.obletec.bplusc.reader.book;

class ReaderStartTask implements Runnable
{

    final MebObserver owner;

    ReaderStartTask(MebObserver owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.reader.showFirstChapterDialog();
    }
}
