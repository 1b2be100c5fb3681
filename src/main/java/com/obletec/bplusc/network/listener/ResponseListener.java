package com.obletec.bplusc.network.listener;

import com.obletec.bplusc.drm.request.TicketResponse;

/**
 * Receives the response to a ticket request.
 */
public interface ResponseListener {

    void onResponse(TicketResponse response);
}
