package com.obletec.bplusc.network.listener;

public interface ProgressListener {
}
