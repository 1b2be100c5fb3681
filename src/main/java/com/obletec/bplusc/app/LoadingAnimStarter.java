/*
 * Runnable that starts the loading dialog's animation; LoadingDialog posts it to that view in
 * onStart.
 */
package com.obletec.bplusc.app;

class LoadingAnimStarter
    implements Runnable
{

    final LoadingDialog dialog;

    LoadingAnimStarter(LoadingDialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        dialog.animView.startAnimation();
    }
}
