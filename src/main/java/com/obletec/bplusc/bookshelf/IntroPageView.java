/*
 * Full-screen intro slideshow built from welcome entries stored in the database. The constructor
 * keeps only entries whose image resolves to a readable local file and adds one flipper page for
 * each. It then starts auto-flipping every 5000 ms and adds a bottom sliding drawer. A watcher
 * thread sees the last page and asks FlipperHandler to end the show 4000 ms later; the drawer and
 * finishWelcome end it early through the same handler. The volatile stopped flag tells that thread
 * to exit, and loadingDismisser gets "1" when the page is done or has nothing to show.
 */
package com.obletec.bplusc.bookshelf;


import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.ViewFlipper;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.WelcomeInfoDb;
import com.obletec.bplusc.httpservice.model.WelcomeImage;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.shakelottery.MaskingRelativeLayout;
import com.obletec.bplusc.web.CommonWebPage;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用首页View
 * 
 */
public class IntroPageView extends MaskingRelativeLayout implements
		GestureDetector.OnGestureListener, Runnable {

	private LayoutInflater inflater = null;
	private ViewFlipper flipper = null;
	private GestureDetector gestureDetector;
	/**
	 * Loop index of setupFlipper kept as a field; the displayed page comes from the flipper
	 * instead.
	 */
	private int currentIndex;
	/**
	 * Runs run(); it is only signalled through stopped and is never interrupted or joined.
	 */
	private Thread flipThread = null;

	/**
	 * Kept in the same order as the flipper's pages because setupFlipper removes each entry whose
	 * image fails, so page positions index it directly.
	 */
	List<WelcomeImage> items = new ArrayList<WelcomeImage>();
	/**
	 * volatile because the UI thread writes it while run() reads it on flipThread.
	 */
	volatile boolean stopped = false;
	private Context context;
	
	/**
	 * resolveImagePath tries these three directories in this order.
	 */
	private String sdcardImageDir;
	private String dataImageDir;
	private String backupImageDir;
	/**
	 * Every message this handler receives ends the slideshow, whatever its what.
	 */
	Handler handler = new FlipperHandler(this);
	/**
	 * Several paths call onLoadFinished("1"), so it can be told more than once for one page.
	 */
	LoadingDismisser loadingDismisser;

	public IntroPageView(Context context, LoadingDismisser loadingDismisser) {
		super(context);
		this.context = context;
		this.loadingDismisser = loadingDismisser;

		// Items must be loaded before setupFlipper filters them, and the drawer is added last so
		// it is drawn above the flipper.
		initFields();
		loadItems();
		setupFlipper();
		setupDrawer();		
	}

	private void initFields() {
		inflater = LayoutInflater.from(context);
		flipper = new ViewFlipper(context);
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(true);
		sdcardImageDir = "/sdcard/Reader_beldetix/Images/";
		dataImageDir = "/data/data/com.beldetix.client/Reader_beldetix/Images/";
		backupImageDir = "/data/data/com.beldetix.client/bak_image/";
	}

	/**
	 * 初始化首页数据
	 */
	private void loadItems() {
		items = WelcomeInfoDb.getInstance(context).getWelcomeInfo();
	}

	/**
	 * 设置viewflipper，用于滚动首页展示数据
	 */
	private void setupFlipper() {
		setBackgroundColor(context.getResources().getColor(R.color.black));
		// With nothing to show, loading ends at once and no flipper is added, though the
		// constructor still adds the drawer.
		if (items == null || items.isEmpty()) {
			loadingDismisser.onLoadFinished("1");
		} else {
			for (currentIndex = 0; currentIndex < items.size(); currentIndex++) {
				FlipperViewHolder holder;
				View view = inflater.inflate(R.layout.flipper_view_item, null);
				holder = new FlipperViewHolder(this);
				String imagePath = resolveImagePath(items.get(currentIndex).getImageUrl());
				if (imagePath != null && !"".equals(imagePath)) {
					holder.image = (ImageView) view.findViewById(R.id.welcome_first_picture);
					Uri image = Uri.parse(imagePath);				
					holder.image.setImageURI(image);					
					// setImageURI leaves no drawable when the file can't be decoded, so such
					// entries are dropped too.
					if (holder.image.getDrawable() == null) {
						// Stepping back keeps the loop on the element that shifted into this slot:
						// removing index 1 of 3 moves old index 2 to index 1, which the next pass
						// checks.
						items.remove(currentIndex);
						--currentIndex;
					} else {
						holder.infoLayout = (LinearLayout) view.findViewById(R.id.welcome_first_information);
						holder.checkView = (ImageView) view.findViewById(R.id.welcome_first_check_decription);
						holder.checkView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.check_information));
						holder.infoLayout.setOnClickListener(new FlipperItemClickListener(this));
						
						// Without a click URL the check icon hides and the info area stops being
						// clickable, so its listener never fires for that slide.
						if (items.get(currentIndex).getClickUrl() == null) {
							holder.checkView.setVisibility(View.INVISIBLE);
							holder.infoLayout.setClickable(false);
						}
						
						flipper.addView(view, new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
					}
				} else {
					items.remove(currentIndex);
					--currentIndex;
				}
			}
			// Every entry may have been filtered out, which ends loading the same way as an empty
			// list.
			if (items.isEmpty()) {
				loadingDismisser.onLoadFinished("1");
				return;
			}
			flipper.setAutoStart(true);
			flipper.setFlipInterval(5000);
			// isAutoStart was just set, so this runs whenever the flipper is not yet flipping: it
			// starts flipping and launches the watcher thread with stopped cleared.
			if (flipper.isAutoStart() && !flipper.isFlipping()) {
				flipper.setOutAnimation(context,R.anim.out_welcome_anim_right_to_left);
				flipper.setInAnimation(context,R.anim.in_welcome_anim_left_to_right);
				flipper.startFlipping();
				flipThread = new Thread(this);
				stopped = false;
				flipThread.start();
			}
			// 将首页滑动区域添加到首页
			addView(flipper, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 设置首页拉动热区，用于响应用户拉动首页的动作
	 */
	private void setupDrawer() {
		View view = inflater.inflate(R.layout.flipper_view_drawer, null);
		FlipperViewHolder holder = new FlipperViewHolder(this);
		holder.drawer = (SlidingDrawer) view.findViewById(R.id.welcome_image_fling_drawer);
		holder.drawer.setOnTouchListener(new DrawerTouchListener(this));
		holder.drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
		holder.drawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
		
		ImageView drawerArrow = (ImageView) view.findViewById(R.id.welcome_image_fling);
		drawerArrow.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.welcome_sleek));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Pins the drawer to the bottom, raised by a dimension resource.
		params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.welcome_page_slidingbar_marginbottom);
		addView(view, params);		
	}

	/**
	 * 停止自动滚动任务
	 */
	final void stopFlipping() {
		// stopped is set only while flipping, which is why DrawerTouchListener and FlipperHandler
		// also set it directly.
		if (flipper != null && flipper.isFlipping()) {
			stopped = true;
			flipper.setAutoStart(false);
			flipper.stopFlipping();
		}
	}

	/**
	 * 用于触发轮播图的点击事件的响应动作
	 */
	final void openCurrentItem() {
		// Valid as an items index only because setupFlipper kept pages and items in step.
		int index = flipper.getDisplayedChild();
		Intent intentHelp = new Intent(context, CommonWebPage.class);
		intentHelp.putExtra("URL", items.get(index).getClickUrl());
		NotificationDispatcher.getInstance((CMActivity) context).loginNoCallback(intentHelp);
		loadingDismisser.onLoadFinished("1");
	}

	/**
	 * 根据图片的下载地址获得图片在本地的路线,图片将优先在文件夹/sdcard/Reader_	中寻找，若找不到再查看包括备份数据在内的其他文件夹
	 * 
	 * @param url
	 * @return 返回null时标识图片在本地不存在
	 */
	public String resolveImagePath(String url) {
		if (!StringUtils.isEmpty(url)) {
			if (url.startsWith("http://")) {
				String filePath1 = sdcardImageDir + StorageUtils.getImageFileName(url);
				String filePath2 = dataImageDir + StorageUtils.getImageFileName(url);
				String filePath3 = backupImageDir + StorageUtils.getImageFileName(url);
				
				if (FileUtils.fileExists(filePath1)) {
					return filePath1;
				} else if (FileUtils.fileExists(filePath2)) {
					return filePath2;
				} else if (FileUtils.fileExists(filePath3)) {
					return filePath3;
				}
			}
		}
		return null;
	}

	/** 
	 * 取消首页图片展示定时器
	 *  
	 */
	public void finishWelcome() {
		// With both present, message 0 makes FlipperHandler end the show.
		if (handler != null && loadingDismisser != null) {
			handler.sendEmptyMessage(0);
			loadingDismisser.onLoadFinished("1");
		}
	}

	/**
	 * 创建首页展示结束动画
	 * @return
	 */
	protected Animation createFadeOutAnimation() {
		// Fades alpha from 1 to 0 over 1000 ms at a constant rate.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	/**
	 * 用于释放首页View占用的资源
	 * 
	 */
	public void release() {
		flipper.setAutoStart(false);
		flipper.stopFlipping();
		if (flipThread != null) {
			// The thread is told to leave through stopped, and the reference is dropped without
			// waiting for it.
			stopped = true;
			flipThread = null;
		}
		if(items!=null){
			items.clear();
			items = null;
		}
		// After this, items and flipper are null, so openCurrentItem, onFling and onTouchEvent
		// must not run again on this view; an exception the watcher hits on the null flipper ends
		// its loop.
		removeAllViews();
		flipper = null;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (flipper.getCurrentView() == null) {
			return false;
		}
		// A leftward swipe shows the next page, except on the last page, where it reports loading
		// finished; a rightward swipe goes back unless on the first page. Equal x values change
		// nothing but still return true.
		if ((e1.getX() - e2.getX()) > 0) {
			// items.size() - 1 is the last page only because pages and items were kept in step.
			if (flipper.getCurrentView().equals(
					flipper.getChildAt(items.size() - 1))) {
				loadingDismisser.onLoadFinished("1");
				return false;
			}
			flipper.setInAnimation(context, R.anim.in_welcome_anim_left_to_right);
			flipper.setOutAnimation(context, R.anim.out_welcome_anim_right_to_left);
			flipper.showNext();
		} else if ((e1.getX() - e2.getX()) < 0) {
			if (flipper.getCurrentView().equals(flipper.getChildAt(0))) {
				return false;
			}
			flipper.setInAnimation(context, R.anim.in_welcome_anim_right_to_left);
			flipper.setOutAnimation(context, R.anim.out_welcome_anim_left_to_right);
			flipper.showPrevious();
		}
		AppLogger.info("flipper_log", "child displayed count " + flipper.getDisplayedChild() + " child count " + flipper.getChildCount());
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch turns auto-flipping off for good, but stopped is left as is, so the watcher
		// keeps polling.
		flipper.stopFlipping();
		flipper.setAutoStart(false);
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 循环任务，用于检查首页图片展示是否完毕，即与首页滚动控制一起，共同控制首页的响应事件
	 */
	@Override
	public void run() {
		// Polls once a second until stopped. Each poll that finds the last page showing queues a
		// message 4000 ms ahead, so the show ends about four seconds after that page appears.
		while (true) {
			if (stopped) {
				break;
			}
			
			try {
				if (flipper.getDisplayedChild() + 1 == flipper.getChildCount()) {
					handler.sendEmptyMessageDelayed(0, 4000L);
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}

			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
