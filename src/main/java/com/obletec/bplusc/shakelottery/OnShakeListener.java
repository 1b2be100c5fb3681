package com.obletec.bplusc.shakelottery;

public interface OnShakeListener {
}
