package com.obletec.bplusc.httpservice.network;

public enum NetworkType {
}
