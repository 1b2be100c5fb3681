package com.neusoft.html;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.List;

/**
 * MebReadPannel implements this. Page entries are passed as Object and cast to MebPageEntry there,
 * so other types throw ClassCastException.
 */
public interface LayoutView {

	/**
	 * description: 设置字体<br>
	 * 
	 * @param fontSize
	 */
	public void setFontSize(float fontSize);

	/**
	 * description: 设置坐标缩放参数<br>
	 * 
	 * @param paraWidth
	 *            参考宽度
	 * @param paraHeight
	 *            参数高度
	 * @param margin_left
	 *            内间距左
	 * @param margin_top
	 *            内间距上
	 * @param margin_right
	 *            内间距右
	 * @param margin_bottom
	 *            内间距下
	 */
	public void setLayoutScale(int paraWidth, int paraHeight,
			float margin_left, float margin_top, float margin_right,
			float margin_bottom);

	/**
	 * description: 获取布局类<br>
	 */
	public Object getLayoutLibrary();

	/**
	 * description: 行间距倍数<br>
	 * 
	 * @param lineSpace
	 */
	public void setLineSpace(float lineSpace);

	/**
	 * description: 设置页面内容<br>
	 * 
	 * @param pageEntry
	 * @param notBreakEntry
	 */
	public void setPageContent(Object pageEntry, boolean notBreakEntry);

	/**
	 * description: 显示参数是否可拖动<br>
	 * 
	 * @param dragType
	 */
	public void setDragArea(int dragType);

	/**
	 * description: 计算路径<br>
	 * 
	 * @param voiceStart
	 * @param voiceEnd
	 * @param margin
	 * @param autoOff
	 */
	public void caculateVoiceArea(int voiceStart, int voiceEnd, int margin,
			boolean autoOff);

	/**
	 * description: 清空语音路径<br>
	 */
	public void clearVoiceArea();
	/**
	 * In MebReadPannel, touchEvent only handles events while this is enabled.
	 */
	public void setSelectAble(boolean canTouchSelect);

	/**
	 * MebReadPannel returns true only when touch selection is enabled and the event was forwarded,
	 * otherwise false.
	 */
	public boolean touchEvent(MotionEvent event);

	public String getSelectText();

	/**
	 * Typed as Object, but MebReadPannel casts it to SelectStatusNotify.
	 */
	public void registSelectObserver(Object observer);

	/**
	 * description: 设置默认字体<br>
	 * 
	 * @param fileName
	 */
	public void setDefaultFont(String fileName);

	/**
	 * description:重置数据 <br>
	 */
	public void clear();

	/**
	 * description:设置是否允许绘图 <br>
	 * 
	 * @param enable 是否需要绘图
	 */
	public void setNeedDraw(boolean enable);

	/**
	 * description:绘制当前也 <br>
	 * 
	 * @param canvas
	 * @param pageEntry
	 */
	public void drawPage(Canvas canvas, Object pageEntry);

	/**
	 * description: 绘制<br>
	 * 
	 * @param canvas
	 */
	public void drawTextSelector(Canvas canvas);

	/**
	 * description:设置字体颜色 <br>
	 * 
	 * @param color
	 */
	public void setTextColor(int color);

	/**
	 * description: 绘制笔记下划线<br>
	 * 
	 * @param canvas
	 * @param pageEntry
	 * @param arrayList
	 */
	public void drawBookAnnotations(Canvas canvas, MebPageEntry pageEntry,
			List arrayList);
	/**
	 * 获取视图框在屏幕中的偏移量
	 * 
	 * @return 视图框在屏幕中的x,y位移
	 */
	public abstract int[] getLocation();

	/**
	 * 根据触摸的位置，设置视图框的触摸选中区域
	 * 
	 * @param event
	 */
	public boolean setTouchSelect(MotionEvent event);

}
