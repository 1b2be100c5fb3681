/*
 * Builds a reader panel from two full-size children: an HtmlViewer that lays out and draws page
 * content, and an HtmlSelectView that handles word selection, drag areas and voice highlighting.
 * The select view is added first and the viewer second, so the viewer sits above it with a
 * transparent background. Layout scale goes to both views, while font, line spacing, text colour
 * and default font go only to the viewer. Touch input reaches the select view only while it is
 * selectable. clear() tears down and drops both views, which is why many methods check them for
 * null.
 */
package com.neusoft.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.region.TouchRegion;

import java.util.List;

/**
 * class: MebReadPannel <br>
 * description: 阅读器面板,绘图和选择状态逻辑在界面层面分隔，处理是一体的 <br>
 */
public class MebReadPannel extends RelativeLayout implements LayoutView {

	private HtmlViewer mPageView;
	private HtmlSelectView mSelectView;
	/**
	 * Fill-parent in both directions, shared by the panel itself and both child views.
	 */
	private ViewGroup.LayoutParams DEFAULT_PARAMS = new ViewGroup.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	private Context mContext;
	private float mFontSize;
	private float mLineSpace;

	public MebReadPannel(Context context) {
		super(context);
		mContext = context;
		setLayoutParams(DEFAULT_PARAMS);
		initView();
	}

	/**
	 * The select view is given the page view before either is added, so its selection logic can
	 * consult the viewer's layout.
	 */
	private void initView() {
		mPageView = new HtmlViewer(mContext);
		mSelectView = new HtmlSelectView(mContext);
		mSelectView.setPageView(mPageView);
		addView(mSelectView, DEFAULT_PARAMS);
		addView(mPageView, DEFAULT_PARAMS);
		mPageView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void setFontSize(float fontSize) {
		mFontSize = fontSize;
		mPageView.setTextSize(fontSize);
	}

	/**
	 * One Margin instance is passed to both views, so drawing and selection use the same reference
	 * size and insets.
	 */
	@Override
	public void setLayoutScale(int paraWidth, int paraHeight, float marginLeft,
			float marginTop, float marginRight, float marginBottom) {
		Margin margin = new Margin(marginLeft, marginTop, marginRight,
				marginBottom);
		mPageView.setLayoutScale(paraWidth, paraHeight, margin);
		mSelectView.setLayoutScale(paraWidth, paraHeight, margin);
	}

	@Override
	public Object getLayoutLibrary() {
		// 获取PageView
		return mPageView;
	}

	@Override
	public void setLineSpace(float lineSpace) {
		// 设置行间距和文字间距 ，文字间距不变
		mLineSpace = lineSpace;
		// mLineSpace is stored only so that getLineSpace can report it back.
		mPageView.setLineSpace(0, lineSpace);
	}

	public void setPageContent(String htmlPage) {
	}

	/**
	 * notBreakEntry is not used here. pageEntry must be a MebPageEntry or null because of the
	 * cast. The selection cache is cleared so that no state from the previous page carries over.
	 */
	@Override
	public void setPageContent(Object pageEntry, boolean notBreakEntry) {
		if (mPageView != null)
			mPageView.setPageEntry((MebPageEntry) pageEntry);
		if (mSelectView != null)
			mSelectView.clearCache();
	}

	/**
	 * description: 设置拖动选择<br>
	 * 
	 * @param dragType
	 */
	@Override
	public void setDragArea(int dragType) {
		if (mSelectView != null)
			mSelectView.setDragArea(dragType);
	}

	@Override
	public void caculateVoiceArea(int voiceStart, int voiceEnd, int margin,
			boolean autoOff) {
		if (mSelectView != null)
			mSelectView.caculateVoiceArea(voiceStart, voiceEnd, margin, autoOff);
	}

	@Override
	public void clearVoiceArea() {
		if (mSelectView != null)
			mSelectView.clearVoiceArea();
	}

	@Override
	public void setSelectAble(boolean canTouchSelect) {
		mSelectView.setSelectAble(canTouchSelect);
	}

	/**
	 * Returns true when the select view took the event, and false so the caller can handle it
	 * otherwise.
	 */
	@Override
	public boolean touchEvent(MotionEvent event) {
		if (mSelectView.isSelectAble()) {
			mSelectView.touchEvent(event);
			return true;
		}
		return false;
	}

	@Override
	public String getSelectText() {
		return mSelectView.getSelectedText();
	}

	/**
	 * The observer must implement SelectStatusNotify, otherwise the cast throws
	 * ClassCastException.
	 */
	@Override
	public void registSelectObserver(Object observer) {
		mSelectView.registerSelectedNotify((SelectStatusNotify) observer);
	}

	@Override
	public void setDefaultFont(String fileName) {
		if (fileName != null)
			mPageView.setDefaultFont(fileName);
	}

	/**
	 * Clears both children, detaches them from the layout, and then drops the references.
	 */
	@Override
	public void clear() {
		mSelectView.clear();
		mPageView.clear();
		removeAllViews();
		mPageView = null;
		mSelectView = null;
	}

	@Override
	public void setNeedDraw(boolean enable) {
		if (mPageView != null)
			mPageView.setNeedDraw(enable);
	}

	/**
	 * Goes through the static HtmlViewer.drawPage, so it uses no state held by this panel.
	 */
	@Override
	public void drawPage(Canvas canvas, Object pageEntry) {
		HtmlViewer.drawPage(canvas, (MebPageEntry) pageEntry);
	}

	@Override
	public void drawTextSelector(Canvas canvas) {
		if (mSelectView != null)
			mSelectView.drawTextSelector(canvas);
	}

	@Override
	public void setTextColor(int color) {
		mPageView.setTextColor(color);
	}

	public float getTextSize() {
		return mFontSize;
	}

	public float getLineSpace() {
		return mLineSpace;
	}

	public Paint getPaint() {
		return mPageView.getPaint();
	}

	public float getDrawWidth() {
		return mPageView.getWidth();
	}

	public float getDrawHeight() {
		return mPageView.getHeight();
	}

	public float getLineHeight() {
		return mPageView.getLineHeight();
	}

	@Override
	public void drawBookAnnotations(Canvas canvas, MebPageEntry pageEntry,
			List bookMarkInfo) {
		HtmlViewer.drawBookAnnotations(canvas, pageEntry,
				bookMarkInfo);
	}

	public void setBookNoteFootBitmap(Bitmap bitmap) {
		if (mPageView != null)
			mPageView.setFootNoteBitmap(bitmap);
	}

	public int getCurPageWordCount() {
		return mPageView.getPageLength();
	}

	/**
	 * Returns an empty string once the page view has been released.
	 */
	public String getPartText(int start, int end) {
		if (mPageView != null) {
			return mPageView.getPartText(start, end);
		}
		return "";
	}

	public void setHightlightColor(int color) {
		// 阅读页划词产生的返光颜色
		if (mSelectView != null)
			mSelectView.setHightlightColor(color);
	}

	public TouchRegion getSelectTextRegion() {
		// 划词后对应的词汇范围
		if (mSelectView != null) {
			return mSelectView.getSelectTextRegion();
		} else
			return null;
	}
	/**
	 * Yields {0, 0} when the select view is absent.
	 */
	public int[] getLocation() {
		int[] location = new int[2];
		if (mSelectView != null)
			mSelectView.getLocationOnScreen2(location);
		return location;
	}
	/**
	 * Shifts the event point into select-view coordinates by subtracting the view's screen offset,
	 * e.g. an event at (200, 300) with the view at (0, 50) becomes (200, 250). Points outside the
	 * visible rectangle return false without touching the selection.
	 */
	public boolean setTouchSelect(MotionEvent event) {
		Rect selectRect = new Rect();
		mSelectView.getGlobalVisibleRect2(selectRect);
		if (selectRect.contains((int) event.getX(), (int) event.getY())) {
			int location[] = new int[2];
			mSelectView.getLocationOnScreen2(location);
			location[0] = (int) event.getX() - location[0];
			location[1] = (int) event.getY() - location[1];
			return mSelectView.setTouchSelect(new PointF(location[0], location[1]));
		} else
			return false;
	}
}
