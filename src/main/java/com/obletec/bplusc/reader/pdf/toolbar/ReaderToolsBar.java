/*
 * Hosts the reader's title bar and bottom bar as one overlay and slides them in and out together,
 * switching the activity window's fullscreen flag as it goes. toggleBars starts a 200 ms
 * fade-and-slide on both bars. onBarAnimationEnd counts the finished animations and acts only when
 * both are done: it clears the animating guard, flips collapsed, and makes the overlay invisible
 * after a hide. Popups opened through showPopup sit just above the bottom bar and close on a touch
 * to the overlay or a toggle. The context must be an Activity, because the window is reached by
 * casting it.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.beldetix.client.R;

public class ReaderToolsBar extends RelativeLayout {

	private Context context;
	/**
	 * Set by toggleBars when an animation starts, not when it ends, so it already reads true while
	 * the bars are still sliding out.
	 */
	private boolean hidden = true;

	/**
	 * Must be set before any visibility change, because setVisibility calls it without a null
	 * check.
	 */
	public PageModeListener visibilityListener;

	/**
	 * Slide distances in pixels: the toolbar height for both bars, with the status bar height
	 * added for the title bar.
	 */
	private float titleBarOffset;
	private float bottomBarOffset;

	private Animation titleShowAnim;
	private Animation titleHideAnim;
	private Animation bottomShowAnim;
	private Animation bottomHideAnim;

	public TitleBar titleBar;

	private BottomBar bottomBar;

	private Rect touchArea;

	private BarClickListener callback;

	/**
	 * While true, toggleBars ignores calls, so a toggle cannot start before both bar animations
	 * have ended.
	 */
	private boolean animating;

	/**
	 * Becomes true when a show animation ends and false when a hide ends; toggleBars hides the
	 * bars when it is true and shows them otherwise.
	 */
	private boolean collapsed;

	public PopupWindow popup;

	/**
	 * Id of the button whose popup was opened last; calling showPopup again with the same id while
	 * the popup shows only closes it.
	 */
	private ReaderButton currentButton;

	private Animation.AnimationListener animationListener = new AnimationEndListener(this);

	/**
	 * Counts the bar animations that have finished within one toggle, and is reset to 0 once both
	 * end.
	 */
	private int animationEndCount;

	public ReaderToolsBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ReaderToolsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Alpha moves between 0.3 and 1.0 rather than fading fully. fillAfter keeps each bar at its
	 * end offset, so a hidden bar stays off-screen until the overlay is made invisible.
	 */
	private Animation createFadeSlide(float fromY, float toY, boolean fadeIn) {
		AnimationSet set = new AnimationSet(true);
		if (fadeIn) {
			set.addAnimation(new AlphaAnimation(0.3f, 1.0f));
		} else {
			set.addAnimation(new AlphaAnimation(1.0f, 0.3f));
		}
		set.addAnimation(new TranslateAnimation(0, 0, fromY, toY));
		set.setDuration(200);
		set.setFillAfter(true);
		set.setAnimationListener(animationListener);

		return set;
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pdf_reader_toolbar, this);

		titleBar = (TitleBar) findViewById(R.id.reader_topbar);
		// INVISIBLE hides the collect control but keeps its space in the layout.
		titleBar.findViewById(R.id.collect).setVisibility(View.INVISIBLE);

		bottomBar = (BottomBar) findViewById(R.id.reader_bottombar);
		bottomBar.setDayMode(true);
		bottomBar.setZoomVisible(true);
		bottomBar.setOrientationVisible(true);

		Resources res = getContext().getResources();

		titleBarOffset = res.getDimension(R.dimen.reader_toolbar_height);
		bottomBarOffset = res.getDimension(R.dimen.reader_toolbar_height);

		// Read from a static field once, at construction, so a later change to it does not move
		// the title bar.
		int statusBarHeight = PDFMainActivity.statusBarHeight;

		// push the title bar below the status bar
		RelativeLayout.LayoutParams titleBarLayout = (RelativeLayout.LayoutParams) titleBar
				.getLayoutParams();
		titleBarLayout.setMargins(titleBarLayout.leftMargin, statusBarHeight,
				titleBarLayout.rightMargin, titleBarLayout.bottomMargin);
		titleBar.setLayoutParams(titleBarLayout);

		// The title bar slides up by its height plus the status-bar margin so it clears the top of
		// the screen; the bottom bar slides down by its height only.
		titleBarOffset += statusBarHeight;
		titleShowAnim = createFadeSlide(-titleBarOffset, 0, true);
		titleHideAnim = createFadeSlide(0, -titleBarOffset, false);
		bottomShowAnim = createFadeSlide(bottomBarOffset, 0, true);
		bottomHideAnim = createFadeSlide(0, bottomBarOffset, false);
	}

	/**
	 * Each bar animation ends with a call here, so only the second call finishes the toggle. After
	 * a hide the overlay becomes invisible; after a show, collapsed becomes true.
	 */
	final void onBarAnimationEnd() {
		if (2 == ++animationEndCount) {
			animating = false;
			animationEndCount = 0;
			if (collapsed) {
				setVisibility(View.INVISIBLE);
				collapsed = false;
			} else {
				collapsed = true;
			}
		}
	}

	/**
	 * Bottom edge, in pixels, of the window area not covered by system decorations.
	 */
	private int getVisibleDisplayBottom() {
		Rect rect = new Rect();
		Window window = ((Activity) context).getWindow();
		View decor = window.getDecorView();
		decor.getWindowVisibleDisplayFrame(rect);
		return rect.bottom;
	}

	public void toggleBars() {
		if (!animating) {
			titleBar.clearAnimation();
			bottomBar.clearAnimation();
			// Visibility is checked before the animation changes it: a visible overlay puts the
			// window in fullscreen, and a hidden one clears fullscreen and
			// FLAG_LAYOUT_INSET_DECOR.
			if (getVisibility() == View.VISIBLE) {
				((Activity) context).getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				((Activity) context).getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				((Activity) context)
						.getWindow()
						.clearFlags(
								WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
			}

			// Any open popup closes before the bars slide out.
			if (collapsed) {
				dismissPopup();
				titleBar.startAnimation(titleHideAnim);
				bottomBar.startAnimation(bottomHideAnim);
				hidden = true;
			} else {
				setVisibility(View.VISIBLE);
				titleBar.startAnimation(titleShowAnim);
				bottomBar.startAnimation(bottomShowAnim);
				hidden = false;
			}
			// The callback learns the new hidden state as soon as the animation starts.
			if (null != callback) {
				callback.onToggle(hidden);
			}
			animating = true;
			// Clears the popup owner so the next showPopup opens a popup instead of closing one.
			currentButton = null;
		}
	}

	/**
	 * Slides the bars out when they are shown; does nothing when they are already hidden.
	 */
	public void hide() {
		if (!hidden) {
			toggleBars();
		}
	}

	/**
	 * Sets touchArea to span the given width between the title bar's bottom edge and the bottom
	 * bar's top edge, in screen coordinates. Call it after layout, because before that the heights
	 * and locations are still zero.
	 */
	public void updateTouchArea(int width, int height) {
		int[] title = { 0, 0 };
		int[] bottom = { 0, 0 };

		titleBar.getLocationOnScreen(title);
		bottomBar.getLocationOnScreen(bottom);

		touchArea = new Rect(0, title[1] + titleBar.getHeight(), width,
				bottom[1]);
	}

	/**
	 * If the popup shows the same id, the popup closes and nothing else happens; a different id
	 * replaces the content. The popup is built once and reused. Its y offset up from the visible
	 * bottom equals the gap to the bottom bar's top: with the visible bottom at 1920 and the bar's
	 * top at 1776, it sits 144 pixels up.
	 */
	public void showPopup(View v, ReaderButton id) {
		if ((null != popup) && popup.isShowing()) {
			popup.dismiss();
			if (currentButton == id) {
				return;
			}
		}
		currentButton = id;
		if (null == popup) {
			popup = new PopupWindow(context);
			popup.setWidth(LayoutParams.FILL_PARENT);
			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setOutsideTouchable(true);
			popup.setTouchInterceptor(new PopupTouchInterceptor(this));
		}
		popup.setContentView(v);
		int[] location = { 0, 0 };
		int visibleDisplayBottom = getVisibleDisplayBottom();
		bottomBar.getLocationInWindow(location);
		popup.showAtLocation(bottomBar, Gravity.BOTTOM, 0,
				visibleDisplayBottom - location[1]);
	}

	/**
	 * Both bars share this one listener, so each bar's button clicks go straight to it.
	 */
	public void setCallback(BarClickListener cb) {
		callback = cb;
		bottomBar.setCallback(callback);
		titleBar.setCallback(callback);
	}

	
	public void setVisibilityListener(PageModeListener listener) {
		this.visibilityListener = listener;
	}
	
	public void setTitle(String title) {
		titleBar.setTitle(title);
	}

	public void setBookmarked(boolean value) {
		if (null != titleBar) {
			titleBar.setBookmarked(value);
		}
	}

	/**
	 * A tap counts only while the bars are shown and after updateTouchArea has set touchArea. It
	 * returns true only when a toggle started.
	 */
	public boolean handleTapToToggle(MotionEvent event) {
		boolean handled = false;

		if (!isHidden() && null != touchArea) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (touchArea.contains(x, y)) {
				toggleBars();
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Drops the animations, popup, listener and both child bars. Of the methods that use titleBar
	 * or bottomBar, only setBookmarked checks for null, so other calls must stop after release.
	 */
	public void release() {
		   if (titleShowAnim != null) {
			   titleShowAnim  = null;
	        }
		if (null != titleHideAnim) {
			titleHideAnim = null;
		}
		if (null != bottomShowAnim) {
			bottomShowAnim = null;
		}
		if (null != bottomHideAnim) {
			bottomHideAnim = null;
		}
		if (null != touchArea) {
			touchArea = null;
		}
		if (null != callback) {
			callback = null;
		}
		if (null != popup) {
			popup.dismiss();
			popup = null;
		}
		if (null != titleBar) {
			titleBar.removeAllViews();
			titleBar = null;
		}
		if (null != bottomBar) {
			bottomBar.release();
			bottomBar = null;
		}
	}

	public void updateDayMode(boolean isDay) {
		bottomBar.updateDayModeIcon(isDay);
	}

	/**
	 * Also unchecks the bottom bar's check boxes, so their checked state follows the popup.
	 */
	public void dismissPopup() {
		if ((null != popup) && popup.isShowing()) {
			popup.dismiss();
			bottomBar.resetChecks();
		}
	}

	public void updateZoomIcon(boolean isZoom) {
		bottomBar.updateZoomIcon(isZoom);
	}
	
	public void updateOrientationIcon(boolean isLandscapeMode) {
		bottomBar.updateOrientationIcon(isLandscapeMode);
	}

	public boolean isPopupShowing() {
		return (null != popup) ? popup.isShowing() : false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * @return the currentButton
	 */
	public ReaderButton getCurrentButton() {
		return currentButton;
	}

	/**
	 * @return the hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Any touch on the overlay first closes an open popup. While the bars are shown every event is
	 * consumed, and a finger lifted inside touchArea toggles them; while they are hidden, events
	 * pass through.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;

		if (null != popup && popup.isShowing()) {
			popup.dismiss();
			bottomBar.resetChecks();
		}

		if (!hidden) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (null != touchArea) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (touchArea.contains(x, y)) {
						toggleBars();
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
			default:
				break;
			}
		} else {
			handled = false;
		}

		return handled;
	}

	/**
	 * Every visibility change is passed on to visibilityListener, including the one
	 * onBarAnimationEnd makes after a hide.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		this.visibilityListener.onPageModeChanged(visibility);
	}
	
}
