package com.obletec.bplusc.network.listener;

/**
 * Told how far a long job has come, in percent.
 */
public interface ProgressListener {

    void onProgress(int percent);
}
