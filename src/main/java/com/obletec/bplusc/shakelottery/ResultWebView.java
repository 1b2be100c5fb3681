package com.obletec.bplusc.shakelottery;

public class ResultWebView {
}
