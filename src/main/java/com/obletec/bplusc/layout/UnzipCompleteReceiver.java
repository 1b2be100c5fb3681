package com.obletec.bplusc.layout;

public class UnzipCompleteReceiver {
}
