package com.obletec.bplusc.gexin;

/**
 * A view that follows its screen's life: the screen forwards each of its steps.
 */
public interface Lifecycle {

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
