/*
 * Listening-book player bar that holds a seek bar on a 0 to 1000 scale, current and total time
 * labels, a loading label and a floating tip label. initViews finds these children by id and
 * applies theme drawables and colours, so it must run once they exist: bars built from XML reach
 * it through onFinishInflate, while the one-argument constructor calls it directly. showTips moves
 * the tip over a progress point through positionTips and sets its text. Both hide methods make the
 * tip INVISIBLE, so it keeps its layout space.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 *	听书播放相关组件的布局
 */
public class ListeningBookScrollableIndicatorBar extends RelativeLayout {
	/**
	 * Public and also returned by getSeekBar; it stays null until initViews has run.
	 */
	public SeekBar seekBar;

	private TextView currentTimeView;

	private TextView totalTimeView;

	private TextView loadingView;
	
	private TextView tipsView;
	
	/**
	 * Display width in pixels, read in initViews; positionTips uses it as the right limit for the
	 * tip.
	 */
	private int screenWidth;
	private float density;
	
	/**
	 * Cast to Activity in initViews to read display metrics, so the bar must be created with an
	 * Activity context.
	 */
	private Context context;
	
    public ListeningBookScrollableIndicatorBar(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }
    
    private String currentTime;
    
    public ListeningBookScrollableIndicatorBar(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		// Only stores the context; child lookup waits for onFinishInflate, since the children do
		// not exist yet at this point.
		this.context = context;
	}

    /**
     * progress is on the SeekBar's 0 to 1000 scale. The left padding (in pixels) shrinks the
     * track by 1.45 times that margin. The tip is centred on that point plus adjust, then clamped
     * to [0, screenWidth - tipWidth]. Example: width 1000, margin 20 gives a track of 971;
     * progress 500, tip width 100 and adjust 0 give 485.5 + 20 - 50 = 455.5.
     */
    private void positionTips(int progress, int adjust) {
		float leftmargin = seekBar.getPaddingLeft();
		leftmargin = Math.round(leftmargin);
    	float movewidth = (float) (seekBar.getWidth() - (leftmargin * 1.45));
    	
    	int tipWidth = tipsView.getWidth();
    	
    	float lm = (float) (progress * movewidth * 0.001 + leftmargin) - (tipWidth / 2) + adjust;
    	int maxlm = screenWidth - tipWidth;
    	
    	if (lm < 0) {
    		lm = 0;
    	}
    	
    	if (lm > maxlm) {
    		lm = maxlm;
    	}
    	
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tipsView.getLayoutParams();
		// Only the left margin moves the tip; the other margins are kept as they were.
		lp.setMargins((int)lm, lp.topMargin, lp.rightMargin, lp.bottomMargin);
		tipsView.setLayoutParams(lp);
		tipsView.requestLayout();
	}
    
	private void initViews(Context context) {
		 DisplayMetrics dm = new DisplayMetrics();
		 ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		 density = dm.density;
		 screenWidth = dm.widthPixels;
    	
		 seekBar = (SeekBar) findViewById(R.id.bookprogress);
    	 currentTimeView = (TextView) findViewById(R.id.currenttime);
    	 totalTimeView = (TextView) findViewById(R.id.totaltime);
    	 tipsView = (TextView) findViewById(R.id.localbook_indicatorbar_tips_text);
    	 loadingView = (TextView) findViewById(R.id.loading);
    	 
         // Matches the 0.001 factor in positionTips, so progress maps straight to a fraction of
         // the track.
         seekBar.setMax(1000);
         seekBar.setProgressDrawable(ThemeResources.getDrawable(R.drawable.reader_toolbar_seekbar));
         // The thumb is replaced only when the theme supplies one; otherwise the seek bar keeps
         // its default thumb.
         if(ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb) != null){
           	 seekBar.setThumb(ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb));
         }
         currentTimeView.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
         totalTimeView.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
         loadingView.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
	}
	    
    public SeekBar getSeekBar() {
    	return seekBar;
    }
    
    /**
     * 设置SeekBar内部的进度条进度
     */
    public void setProgress(int progress) {
    	seekBar.setProgress(progress);
    }

	public void showTips(int progress, String text) {
		if (tipsView.getVisibility() == View.INVISIBLE) {
			tipsView.setVisibility(View.VISIBLE);
		}
		// The current time label's width is the extra shift. The tip width used is the one from
		// the last layout, because it is read before the new text is set.
		positionTips(progress, currentTimeView.getWidth());
		tipsView.setText(text);
    }
	
    /**
     * 设置seekbar左侧的当前时间显示
     * @param currentTime 当前时间
     */
    public void setCurrentTime(String currentTime) {
    	currentTimeView.setText(currentTime);
    	this.currentTime = currentTime;
    }
    
    /**
     * 返回当前已播放时间的显示控件
     */
    public TextView getCurrentTimeView() {
    	return currentTimeView;
    }
    
	public void hideTips(int progress) {
		// INVISIBLE rather than GONE, so the tip keeps its margin and showTips only needs to flip
		// it back.
		tipsView.setVisibility(View.INVISIBLE);
    }
	
    /**
     * 设置播放器内部的全部播放时间
     * @param totalTime 总时长
     */
    public void setTotalTime(String totalTime) {
    	totalTimeView.setText(totalTime);
    }
    
    public TextView getTotalTimeView() {
    	return totalTimeView;
    }

	/**
	 * Shows the text without moving the tip, unlike showTips.
	 */
	public void showTipText(String text) {
		tipsView.setText(text);
		tipsView.setVisibility(View.VISIBLE);
	}
	
	public TextView getLoadingView() {
		return loadingView;
	}
	
	public void hideTipsView() {
		tipsView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onFinishInflate() {
		// For XML-inflated bars this is where the child lookup and theming happen.
		initViews(context);
	}
}
