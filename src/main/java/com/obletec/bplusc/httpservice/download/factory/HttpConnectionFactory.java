package com.obletec.bplusc.httpservice.download.factory;

public class HttpConnectionFactory {
}
