/*
 * Runnable that shows a short toast with the file error message, using the reader's context, and
 * then calls the reader's onFileError, in that order.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.beldetix.client.R;

class FileErrorRunnable implements Runnable
{
    FileErrorRunnable(MebObserver observer)
    {
        this.observer = observer;
    }

    @Override
    public void run()
    {
        Toast.makeText(observer.reader.context, R.string.meb_file_error, Toast.LENGTH_SHORT).show();
        observer.reader.onFileError();
    }

    final MebObserver observer;
}
