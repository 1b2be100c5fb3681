package com.obletec.bplusc.httpservice.config;

public class HttpConfig {
}
