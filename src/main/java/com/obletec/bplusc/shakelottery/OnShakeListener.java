package com.obletec.bplusc.shakelottery;

/**
 * Told when the phone was shaken.
 */
public interface OnShakeListener {

	void onShake();
}
