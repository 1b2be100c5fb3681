package com.obletec.bplusc.drm.request;

public class TicketResponse {
}
