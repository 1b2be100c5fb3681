package com.obletec.bplusc.httpservice.download;

public class RequestManager {
}
