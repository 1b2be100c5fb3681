package com.obletec.bplusc.httpservice.download;

public enum ParseState {
}
