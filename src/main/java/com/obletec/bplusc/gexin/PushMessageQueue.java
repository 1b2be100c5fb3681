package com.obletec.bplusc.gexin;

public class PushMessageQueue {
}
