/*
 * Callbacks for a reader action, optionally with an intent, and dismissal.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;

public interface ReaderActionCallback {
    public void onReaderAction();
    
    public void onReaderActionWithIntent(Intent intent);
    
    public void onReaderDismiss();
}
