/*
 * Shows and hides the reader's top title bar and bottom tool bar together with paired
 * slide-and-fade animations, and shows option panels in a popup just above the bottom bar.
 * switchShowing alternates direction through hideNext, and onAnimationFinished flips hideNext
 * after every second call, which also hides the whole layout after a hide. The animating flag
 * blocks new toggles until that pair completes. While the bars show, this layout consumes touches,
 * and a release in the gap between the bars hides them. setVisibleArea must run before such
 * touches, because that is where the gap rectangle is built.
 */
package com.obletec.bplusc.reader.book;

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
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.beldetix.client.R;

/**
 *工具栏，控制着阅读界面工具条的展示与隐藏，分为顶部与底部两个部分。顶部
 *为TitleBar，底部则为BottomBar。
 * */
public class ReaderToolsBar extends RelativeLayout {
	/**
	 * 上下文
	 * */
	private Context context;
	public PopupWindow popupWindow;
	public TitleBar titleBar;
	private BottomBar bottomBar;
	BarClickListener toolbarListener;
	private ReaderButton currentPanel;
	/**
	 * Starts true and changes only in switchShowing, so showPanel ignores panels until the bars
	 * are shown.
	 */
	private boolean toolbarHidden = true;
	private boolean animating;
	private Animation showTopAnimation;
	private Animation hideTopAnimation;
	private Animation showBottomAnimation;
	private Animation hideBottomAnimation;
	private Rect visibleRect;
	private Rect hideToolbarRect;
	private int clickCount;
	private float toolbarHeight;
	private float bottomToolbarHeight;
	/**
	 * Starts false, so the first switchShowing shows the bars.
	 */
	private boolean hideNext;
	private ImageView catalogButton;
	private OnClickListener catalogClickListener = new CatalogClickListener(this);
	private Animation.AnimationListener animationListener = new AnimationEndListener(this);

	public ReaderToolsBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ReaderToolsBar(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initViews();
	}

	/**
	 * Slides by the given offsets while fading between 0.3 and full opacity over 200 ms. fillAfter
	 * keeps the end position. Every animation shares animationListener.
	 */
	private Animation createFadeAnimation(float fromY, float toY, boolean in) {
		AnimationSet animationset = new AnimationSet(true);
		if(in){
			animationset.addAnimation(new AlphaAnimation(0.3f, 1.0f));
		}else{
			animationset.addAnimation(new AlphaAnimation(1.0f, 0.3f));
		}
		animationset.addAnimation(new TranslateAnimation(0.0f, 0.0f, fromY,
				toY));
		animationset.setDuration(200L);
		animationset.setFillAfter(true);
		animationset.setAnimationListener(animationListener);
		return animationset;
	}

	private void initViews() {
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.reader_toolbar, this);
		titleBar = (TitleBar) findViewById(R.id.reader_topbar);
		bottomBar = (BottomBar) findViewById(R.id.reader_bottombar);
		bottomBar.setDayModeVisible(true);
		// The more button is hidden for LocalBookReader. The speech button shows only when the
		// host is BookReader or LocalBookReader.
		if (context instanceof LocalBookReader) {
			bottomBar.setMoreVisible(false);
		}
		if (context instanceof BookReader || context instanceof LocalBookReader) {
			bottomBar.setTtsVisible(true);
		} else {
			bottomBar.setTtsVisible(false);
		}
		Resources res = getContext().getResources();
		toolbarHeight = res.getDimension(R.dimen.reader_toolbar_height);
		bottomToolbarHeight = res.getDimension(R.dimen.reader_toolbar_height);
		
		RelativeLayout.LayoutParams titleBarLp = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		// Pushes the title bar down by the system status-bar height so it is not drawn under it.
		titleBarLp.setMargins(titleBarLp.leftMargin, ReaderPreferences.getStatusBarHeight(), titleBarLp.rightMargin, titleBarLp.bottomMargin);
		titleBar.setLayoutParams(titleBarLp);
		
		showTopAnimation = createFadeAnimation(-toolbarHeight, 0.0f, true);
		hideTopAnimation = createFadeAnimation(0.0f, -toolbarHeight, false);
		showBottomAnimation = createFadeAnimation(bottomToolbarHeight, 0.0f, true);
		hideBottomAnimation = createFadeAnimation(0.0f, bottomToolbarHeight, false);
		catalogButton = (ImageView) findViewById(R.id.book_catalog);
		catalogButton.setOnClickListener(catalogClickListener);
		catalogButton.setTag(ReaderButton.CHAPTERANDBOOKMARK);
	}

	/**
	 * Counts calls in pairs, matching the two bar animations each switchShowing starts. On the
	 * second call it clears animating, then either hides the layout after a hide or sets up the
	 * next toggle as a hide.
	 */
	final void onAnimationFinished() {
		clickCount++;
		if (2 == clickCount) {
			animating = false;
			clickCount = 0;
			if (hideNext) {
				setVisibility(View.INVISIBLE);
				hideNext = false;
			} else {
				hideNext = true;
			}
		}
	}

	private int getVisibleBottom() {
		Rect rt = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rt);
		return rt.bottom;
	}

	public void reset() {
	}

	/**
	 * Trims the status bar, scrollbar and toolbar heights from the edges. For example, with a 50
	 * px status bar, 40 px scrollbar and 100 px toolbar, the rectangle runs from y 190 to height −
	 * 140.
	 */
	public void setVisibleArea(int visibleWidth, int visibleHeight) {
		int statusBarHeight = ReaderPreferences.getStatusBarHeight();
		int reader_scrollbar_height = (int) getResources().getDimension(R.dimen.reader_scrollbar_height);
		int reader_toolbar_height = (int) getResources().getDimension(R.dimen.reader_toolbar_height);
		int offset = reader_scrollbar_height + reader_toolbar_height;
		visibleRect = new Rect(0, statusBarHeight + offset, visibleWidth,
				visibleHeight - offset);
		int titleLocation[] = new int[2];
		int bottomBarLocation[] = new int[2];
		titleBar.getLocationOnScreen(titleLocation);
		bottomBar.getLocationOnScreen(bottomBarLocation);
		// Built from on-screen positions, so it spans from the title bar's bottom edge to the
		// bottom bar's top edge as currently laid out.
		hideToolbarRect = new Rect(0, titleLocation[1] + titleBar.getHeight(), visibleWidth, bottomBarLocation[1]);
	}

	/**
	 * When the bars are hidden, this only closes any open panel. When they show, a tap on the
	 * button whose panel is open closes it, and a tap on another button swaps the content of the
	 * single reused popup.
	 */
	public void showPanel(View contentView, ReaderButton button) {
		if (toolbarHidden) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			bottomBar.clearSelection();

		} else {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				if (this.currentPanel == button) {
					return;
				}
			}

			this.currentPanel = button;
			if (popupWindow == null) {
				popupWindow = new PopupWindow(context);
				popupWindow.setWidth(LayoutParams.FILL_PARENT);
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
				popupWindow.setBackgroundDrawable(new BitmapDrawable(context
						.getResources()));
				popupWindow.setOutsideTouchable(true);
				popupWindow.setTouchInterceptor(new OutsideTouchListener(this));
			}
			popupWindow.setContentView(contentView);
			int[] location = new int[2];
			int offset = getVisibleBottom();
			bottomBar.getLocationInWindow(location);
			// Gravity.BOTTOM with this y offset puts the popup's bottom edge at the bottom bar's
			// top. For example, visible bottom 1920 and bar top 1780 give 140.
			popupWindow.showAtLocation(bottomBar, Gravity.BOTTOM, 0, offset
					- location[1]);
		}
	}

	public void setToolbarListener(BarClickListener listener) {
		toolbarListener = listener;
		bottomBar.setBarListener(toolbarListener);
		titleBar.setTitleListener(toolbarListener);
	}

	public void setTitleBarType(ReaderButton button) {
		titleBar.hideButton(button);
	}

	public void setTitle(String title) {
		titleBar.setBookName(title);
	}

	public void notifyVisibility(boolean visibility) {
	}

	public Rect getVisibleArea() {
		return visibleRect;
	}

	public void setBottomBarEnabled(boolean pageable) {
		bottomBar.setDayMode(pageable);
	}

	public void setTitleBarMode(ReaderButton mode) {
		titleBar.showButton(mode);
	}

	public void switchShowing() {
		AppLogger.info("ToolBar", "switchShowing()");
		// Ignores toggles while the previous pair of animations runs; resetToggle clears the flag.
		if (animating)
			return;
		AppLogger.info("ToolBar", "switchShowing() start");
		titleBar.clearAnimation();
		bottomBar.clearAnimation();
		// While the bars are shown the window goes fullscreen; otherwise
		// fullscreen is cleared.
		if (getVisibility() == View.VISIBLE) {
			((Activity) context).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			((Activity) context).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN); // 将页面设置成非全屏
		}

		// The direction comes from hideNext, not from visibility, and any open panel is closed
		// before the bars slide out.
		if (hideNext) {
			hidePopup();
			titleBar.startAnimation(hideTopAnimation);
			bottomBar.startAnimation(hideBottomAnimation);
			toolbarHidden = true;
		} else {
			setVisibility(View.VISIBLE);
			titleBar.startAnimation(showTopAnimation);
			bottomBar.startAnimation(showBottomAnimation);
			toolbarHidden = false;
		}
		if (toolbarListener != null) {
			toolbarListener.onToggle(toolbarHidden);
		}
		animating = true;
	}

	public void setTitleBarExtra(ReaderButton emailShare) {
		titleBar.disableButton(emailShare);
	}

	/**
	 * Clears the bars, animations and popup. Later calls that use titleBar or bottomBar without a
	 * null check must not follow.
	 */
	public void release() {
		if (null != showTopAnimation) {
			showTopAnimation = null;
		}
		if (null != hideTopAnimation) {
			hideTopAnimation = null;
		}
		if (null != showBottomAnimation) {
			showBottomAnimation = null;
		}
		if (null != hideBottomAnimation) {
			hideBottomAnimation = null;
		}
		if (null != visibleRect) {
			visibleRect = null;
		}
		if (null != hideToolbarRect) {
			hideToolbarRect = null;
		}
		if (null != toolbarListener) {
			toolbarListener = null;
		}
		if (null != popupWindow) {
			popupWindow = null;
		}
		if (null != titleBar) {
			titleBar.removeAllViews();
			titleBar = null;
		}
		if (null != bottomBar) {
			bottomBar.releaseResources();
			bottomBar = null;
		}
	}

	public void setTitleBarOption(ReaderButton emailShare) {
		titleBar.enableButton(emailShare);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {     
		return super.dispatchTouchEvent(event);

	}

	public void hidePopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			bottomBar.clearSelection();
		}
	}

	public void setBottomBarMode(ReaderButton button) {
		if (bottomBar != null) {
			bottomBar.selectButton(button);
			currentPanel = button;
		}
	}

	public boolean isPopupShowing() {
		return popupWindow != null ? popupWindow.isShowing() : false;
	}

	public ReaderButton getCurrentPanel() {
		return currentPanel;
	}

	public boolean isHidden() {
		return toolbarHidden;
	}

	public RelativeLayout.LayoutParams getTitleBarLayoutParams() {
		return (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
	}

	public void refresh() {
		if (titleBar != null) {
			titleBar.refreshTheme();
		}
		if (bottomBar != null) {
			bottomBar.refreshIcons();
		}
	}

	public void resetToggle() {
		animating = false;
	}

	/**
	 * Any touch first closes an open panel. While the bars show, every event is consumed and a
	 * release inside hideToolbarRect hides them. While they are hidden, false lets the touch reach
	 * views below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			bottomBar.clearSelection();
		}
		if (!toolbarHidden) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (hideToolbarRect.contains((int) event.getX(),
						(int) event.getY())) {
					AppLogger.info("ReaderToolsBar",
							"mHideToolbarRect.contains(event)");
					switchShowing();
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/** Hides the bars if they show. */
	public void hide() {
		// Does nothing if the bars are already hidden, so switchShowing never turns this into a
		// show.
		if (!toolbarHidden) {
			switchShowing();
		}
	}

	/** Marks button as the bar's current item while view is its panel. */
	public void updateItem(View view, ReaderButton button) {
		setBottomBarMode(button);
	}

	/** Notes can be written only for books on the shelf. */
	public void setNoteEnabled(boolean enabled) {
		if (bottomBar != null) {
			bottomBar.setCommentVisible(enabled);
		}
	}

	public void updateUIResource() {
		refresh();
	}
}
