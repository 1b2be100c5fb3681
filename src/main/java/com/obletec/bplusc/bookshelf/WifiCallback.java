package com.obletec.bplusc.bookshelf;

/**
 * Goes on with the start once the network question is settled (at once, or after the WLAN-first
 * connecter has tried the WLAN): the start screen registers and starts its splash.
 */
class WifiCallback implements Runnable {

    final LocalMainActivity activity;

    WifiCallback(LocalMainActivity activity) {
        this.activity = activity;
    }

    void start() {
        new LocalMainInitializer(activity).initialize();
    }

    @Override
    public void run() {
        start();
    }
}
