package com.obletec.bplusc.gexin;

/**
 * Told the server's result of a push request: the status code, and the request's category
 * (100 saving the push token, 101 reporting a clicked recommendation).
 */
public interface GexinListener {

    void onResult(int status, int category);
}
