/*
 * Observer interface with two callbacks; it carries no state and no default behaviour.
 */
package com.obletec.bplusc.web;

public interface JsObserver {

	public void contibueTasksAfterCharge();

	/**
	 * onBtnClicked 响应webview页面按钮点击事件
	 *
	 * @param methodName：点击按钮所对应的jsMethod
	 */
	public void onBtnClicked(String methodName);
}
