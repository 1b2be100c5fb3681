package com.obletec.bplusc.httpservice.download.connection;

public class HttpConnection {
}
