package com.neusoft.html;

/**
 * class： HtmlViewerObserver <br>
 */
public interface HtmlViewerObserver {
	/**
	 * description: 绘图监听<br>
	 * 
	 * @param draw
	 */
	public abstract Object obtainViewerValue(boolean draw);
}
