package com.obletec.bplusc.httpservice.response;

public class ServerResponseInfo {
}
