/*
 * Web view for the picture screen. It turns horizontal flings into picture changes and zoom
 * callbacks from the page into zoom changes on its PictureController. init sets the black
 * background, installs the client and gesture detector, and computes flip thresholds from the
 * screen size. Touches reach the detector first and then normal WebView handling. setControl must
 * be called before touches or callbacks have any effect.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.web.BPlusCWebView.Actions;
import com.obletec.bplusc.web.JSWebView;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MnPaperPictureWebView extends JSWebView {

	public MnPaperPictureWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MnPaperPictureWebView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 此宽度比例为移动翻页宽度触发扇页比例。意思为，在图片显示界面如果向左或者向右有2.08%的手势偏移的时候，
	 * 就出现下一页或者上一页的动作。
	 */
	private static float flipWidthRatio = 0.020833F;

	/**
	 * 此高度比例用于计算翻页高度距离（1/8）。
	 */
	private static float flipHeightRatio = 0.125F;

	PictureController control;
	private PictureWebViewClient viewClient;
	protected Context context;
	// 图片翻页
	private GestureDetector gestureDetector;
	private int flipHeightDistance;
	int flipWidthDistance;

	/**
	 * Example: a 1080x1920 screen gives flipWidthDistance (int)(1080*0.020833)=22 px and
	 * flipHeightDistance (int)(1920*0.125)=240 px.
	 */
	private void init(Context context) {
		this.setBackgroundColor(0xFF000000);
		this.context = context;
		viewClient = new PictureWebViewClient(context);
		setWebViewClient(viewClient);
		int screenHeight = PaperUtils.getDisplayMetrics(context).heightPixels;
		int screenWidth = PaperUtils.getDisplayMetrics(context).widthPixels;

		flipHeightDistance = (int) (screenHeight * flipHeightRatio);
		flipWidthDistance = (int) (screenWidth * flipWidthRatio);
		AppLogger.info("MnPaperPictureWebView", "43.." + "flipHeightDistince="
				+ flipHeightDistance + ", flipWidthDistince="
				+ flipWidthDistance);

		gestureDetector = new GestureDetector(this.context,
				new PictureGestureListener(this));
	}

	/**
	 * Replaces WebView's private zoom controller with one whose controls are hidden. If the field
	 * is missing or inaccessible, the stack trace is printed and nothing changes.
	 */
	public void hideZoomControls(View view) {
		try {
			Field field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController zoomCont = new ZoomButtonsController(view);
			zoomCont.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, zoomCont);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public void setControl(PictureController control) {
		this.control = control;
	}

	/**
	 * Only zoom and noZoom are acted on here, and other actions reach only the superclass. An
	 * exception, for example from an unset controller, is printed and dropped.
	 */
	@Override
	public void onCallBack(Actions actionType, HashMap map) {
		super.onCallBack(actionType, map);
		try {
			switch (actionType) {
			case zoom:
				control.enableZoom();
				break;
			case noZoom:
				control.disableZoom();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		this.setVisibility(View.GONE);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Until a controller is set and the picture activity exists, touches are consumed and
		// ignored.
		if (control == null || MnPaperPicture.getInstance() == null) {
			return true;
		}

		// 图片的上一页下一页
		gestureDetector.onTouchEvent(event);
		// The detector's result is ignored and WebView still handles every event, so scrolling and
		// zooming keep working alongside flips.
		return super.onTouchEvent(event);
	}
}
