package com.obletec.bplusc.network.listener;

public interface ResponseListener {
}
