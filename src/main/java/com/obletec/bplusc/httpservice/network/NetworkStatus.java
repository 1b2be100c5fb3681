package com.obletec.bplusc.httpservice.network;

public class NetworkStatus {
}
