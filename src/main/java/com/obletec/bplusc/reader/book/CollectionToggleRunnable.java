/*
 * Runnable that puts the collection button on the reader's toolbar. Books whose source is not
 * ONLINE get it in the title bar's extra slot, and online books get it as a title-bar option.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.ReaderButton;

class CollectionToggleRunnable implements Runnable {

    final MebObserver reader;
    
    CollectionToggleRunnable(MebObserver reader) {
        this.reader = reader;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The reader is reached through the observer's reader field.
        if (reader.reader.bookSource != BookSource.ONLINE){
        	 reader.reader.toolsBar.setTitleBarExtra(ReaderButton.COLLECTION);
        }else{
        	reader.reader.toolsBar.setTitleBarOption(ReaderButton.COLLECTION);
        }
    }

}
