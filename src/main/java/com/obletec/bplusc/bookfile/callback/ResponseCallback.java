package com.obletec.bplusc.bookfile.callback;

public interface ResponseCallback {
}
