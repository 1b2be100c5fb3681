package com.neusoft.html;

import android.graphics.PointF;

/**
 * class： SelectStatusNotify <br>
 * description: 用于处理划词状态消息 <br>
 */
public interface SelectStatusNotify {
	/**
	 * description: 划词开始<br>
	 */
	void onSelectionStart();

	/**
	 * description: 划词改变<br>
	 * 
	 * @param startPoint
	 * @param startHeight
	 * @param endPoint
	 * @param endHeight
	 */
	void onSelectionChanged(PointF startPoint, float startHeight,
			PointF endPoint, float endHeight);

	/**
	 * description: 划词结束<br>
	 */
	void onSelectionEnd();

	/**
	 * description: 选择消失<br>
	 */
	void onSelectionCleared();
}
