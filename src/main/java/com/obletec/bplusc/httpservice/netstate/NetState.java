package com.obletec.bplusc.httpservice.netstate;

public class NetState {
}
