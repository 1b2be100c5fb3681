/*
 * Runnable that saves the reader's progress and then finishes the reader.
 */
package com.obletec.bplusc.reader.book;

class FinishRunnable implements Runnable {
    
    final MebObserver reader;
    
    FinishRunnable(MebObserver reader) {
        this.reader = reader;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
		// Progress is saved before finish() is called, while the reader's state is still in place.
		reader.reader.saveReadingProgress();
		reader.reader.finish();
    }
}
