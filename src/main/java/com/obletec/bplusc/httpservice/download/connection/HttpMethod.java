package com.obletec.bplusc.httpservice.download.connection;

public enum HttpMethod {
}
