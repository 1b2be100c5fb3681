package com.obletec.bplusc.httpservice.service;

public class WorkerHandlerCallback {
}
