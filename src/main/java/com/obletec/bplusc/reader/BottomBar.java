/*
 * Builds the reader's bottom toolbar by inflating a layout into itself, wiring every button to one
 * shared click listener (and some to a shared touch listener), and tagging each button with a
 * ReaderButton constant so those listeners can tell them apart. Two maps from ReaderButton to
 * drawable id, one for normal icons and one for selected icons, drive all icon painting.
 * resetIcons paints normal icons, selectButton toggles a single highlighted button, and
 * refreshIcons combines both with the day/night flag. The visibility setters show or hide a button
 * together with its wrapper layout, and releaseResources recycles bitmaps, drops the listener and
 * repaints.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读器下边栏布局
 * 
 */
public class BottomBar extends RelativeLayout {
    
    /**
     * 关联的Context
     */
    private Context mContext;
    /**
     * 目录按钮的外层布局
     */
    public RelativeLayout progressLayout;
    /**
     * 设置按钮的外层布局
     */
    public RelativeLayout displayLayout;
    public RelativeLayout playLayout;
    /** The comic reader's names for the display and the play button layouts. */
    public RelativeLayout leftGroup;
    /**
     * rightGroup and leftGroup hold the same objects as playLayout and displayLayout, assigned in
     * initViews, so changing one also changes the other.
     */
    public RelativeLayout rightGroup;
    /**
     * 分享按钮的外层布局
     */
    private RelativeLayout shareLayout;
    /**
     * Only recycled and nulled in releaseResources; nothing in this class assigns it, so it stays
     * null unless code elsewhere in the package sets it.
     */
    private Bitmap bitmapBg;
    /**
     * 评论按钮的外层布局
     */
    private RelativeLayout commentLayout;
    /**
     * 目录按钮
     */
    Button progressButton;
    /**
     * 设置按钮
     */
    Button displayButton;
    /**
     * 播放按钮
     */
    private Button playButton;
    /**
     * 显示日间或者夜间按钮。
     */
    Button dayButton;
    /**
     * 评论按钮
     */
    private Button commentButton;
    /**
     * 按钮栏布局
     */
    private LinearLayout barLayout;
    /**
     * 按钮点击监听者
     */
    BarClickListener listener;
    /**
     * 日间模式按钮的外层布局
     */
    private RelativeLayout dayLayout;
    /**
     * 分享按钮
     */
    private Button shareButton;
    /**
     * 朗读按钮的外层布局
     */
    private RelativeLayout voiceLayout;
    /**
     * 当前选中的按钮
     */
    private ReaderButton selectedButton;
    /**
     * 文字朗读按钮
     */
    private Button ttsButton;
    /**
     * 更多对应布局
     */
    private RelativeLayout moreLayout;
    /**
     * 更多按钮
     */
    Button moreButton;
    /**
     * 是否显示白天黑夜
     */
    private boolean dayModeVisible = false;
    /**
     * 是否日间模式 true为日间模式
     */
    private boolean dayMode;
    /**
     * Like bitmapBg and bitmapCover, this is only released in releaseResources, which checks
     * isRecycled first so that a second release does nothing.
     */
    private Bitmap bitmapForeground;
    private Bitmap bitmapCover;
    /**
     * 按钮常态图标
     */
    private Map normalIcons = new HashMap();
    /**
     * 按钮选中态图标
     */
    private Map selectedIcons = new HashMap();
    /**
     * 底部Bar对Button的触摸动作监听
     */
    private View.OnTouchListener onTouchListener = new BottomBarTouchListener(this);
    /**
     * 底部Bar对Button的点击动作监听
     */
    private View.OnClickListener onClickListener = new BottomBarClickListener(this);

    /**
     * 构造方法
     */
    public BottomBar(Context context) {
        super(context);
        // Must be stored before initViews, which inflates through this context and also casts it
        // to Activity to read display metrics.
        mContext = context;
        // 初始化Views
        initViews();
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // 初始化Views
        initViews();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // 初始化Views
        initViews();
    }
    /**
     * 设置View的背景
     * @param view 用来设置背景的View
     * @param index 背景的drawable资源id
     */
    private void setButtonBackground(View view, int index) {
        // The old drawable's callback is cleared so it no longer points back to this view before
        // it is replaced. The new drawable comes from ThemeResources, so the icon follows the
        // current skin; for example, an id of R.drawable.bottom_bar_progress is resolved through
        // the theme rather than taken straight from resources.
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.setCallback(null);
            view.setBackgroundDrawable(null);
        }
        view.setBackgroundDrawable(ThemeResources.getDrawable(index));
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        // Inflating with this as the root attaches the layout's children directly under this
        // RelativeLayout, which is why the lookups below can call findViewById on this.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载下边栏布局xml
        layoutInflater.inflate(R.layout.bottom_bar, this);

        barLayout = (LinearLayout) this.findViewById(R.id.linear_layout);

        displayLayout = (RelativeLayout) this.findViewById(R.id.buttom_display_layout);
        progressLayout = (RelativeLayout) this.findViewById(R.id.buttom_progerss_layout);
        playLayout = (RelativeLayout) this.findViewById(R.id.buttom_play_layout);
        leftGroup = displayLayout;
        rightGroup = playLayout;
        dayLayout = (RelativeLayout) this.findViewById(R.id.buttom_day_layout);
        shareLayout = (RelativeLayout) this.findViewById(R.id.buttom_share_layout);
        commentLayout = (RelativeLayout) this.findViewById(R.id.buttom_comment_layout);
        voiceLayout = (RelativeLayout) this.findViewById(R.id.buttom_voice_layout);
        moreLayout = (RelativeLayout) this.findViewById(R.id.buttom_more_layout);

        progressButton = (Button) this.findViewById(R.id.button1);
        displayButton = (Button) this.findViewById(R.id.button2);
        playButton = (Button) this.findViewById(R.id.button_play);
        dayButton = (Button) this.findViewById(R.id.button_day);
        commentButton = (Button) this.findViewById(R.id.button_comment);
        shareButton = (Button) this.findViewById(R.id.button_share);
        moreButton = (Button) this.findViewById(R.id.button_more);
        ttsButton = (Button) this.findViewById(R.id.button_voice);

        // All eight buttons share one click listener, and the tags set below are what distinguish
        // them.
        progressButton.setOnClickListener(onClickListener);
        displayButton.setOnClickListener(onClickListener);
        playButton.setOnClickListener(onClickListener);
        dayButton.setOnClickListener(onClickListener);
        commentButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        ttsButton.setOnClickListener(onClickListener);
        moreButton.setOnClickListener(onClickListener);

        // Only progress, display, tts and more receive the touch listener; play, day, comment and
        // share get clicks only.
        progressButton.setOnTouchListener(onTouchListener);
        displayButton.setOnTouchListener(onTouchListener);

        ttsButton.setOnTouchListener(onTouchListener);
        
        moreButton.setOnTouchListener(onTouchListener);

        // Each tag is the same ReaderButton constant used as a key in normalIcons and
        // selectedIcons, which pairs every view with its icon entries.
        progressButton.setTag(ReaderButton.PROGRESSBUTTON);
        displayButton.setTag(ReaderButton.DISPLAYBUTTON);
        playButton.setTag(ReaderButton.PLAYBUTTON);

        dayButton.setTag(ReaderButton.DAYMODEBUTTON);
        commentButton.setTag(ReaderButton.COMMENTBUTTON);
        shareButton.setTag(ReaderButton.SHAREBUTTON);
        ttsButton.setTag(ReaderButton.TTSBUTTON);
        moreButton.setTag(ReaderButton.MOREBUTTON);

        BitmapFactory.Options option = new BitmapFactory.Options();
        // The context is cast to Activity here, so creating this bar with a non-Activity context
        // throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        option.outWidth = metrics.widthPixels;
        option.outHeight = metrics.heightPixels;
        option.inPreferredConfig = Bitmap.Config.RGB_565;

        // Both maps hold all eight ReaderButton keys mapped to autoboxed Integer ids. The icon
        // code unboxes map values without null checks, so a missing key would throw
        // NullPointerException.
        normalIcons.put(ReaderButton.PROGRESSBUTTON, R.drawable.bottom_bar_progress);
        normalIcons.put(ReaderButton.DISPLAYBUTTON, R.drawable.bottom_bar_display);
        normalIcons.put(ReaderButton.PLAYBUTTON, R.drawable.bottom_bar_play);

        normalIcons.put(ReaderButton.DAYMODEBUTTON, R.drawable.bottom_bar_day);
        normalIcons.put(ReaderButton.MOREBUTTON, R.drawable.bottom_bar_more);
        normalIcons.put(ReaderButton.TTSBUTTON, R.drawable.bottom_bar_voice);
        normalIcons.put(ReaderButton.SHAREBUTTON, R.drawable.bottom_bar_share);
        normalIcons.put(ReaderButton.COMMENTBUTTON, R.drawable.bottom_bar_comment);

        selectedIcons.put(ReaderButton.PROGRESSBUTTON, R.drawable.bottom_bar_progress_click);
        selectedIcons.put(ReaderButton.DISPLAYBUTTON, R.drawable.bottom_bar_display_click);
        selectedIcons.put(ReaderButton.PLAYBUTTON, R.drawable.bottom_bar_play_click);
        // For DAYMODEBUTTON, selectedIcons holds the night icon rather than a pressed icon. refreshIcons
        // uses it whenever dayMode is false.
        selectedIcons.put(ReaderButton.DAYMODEBUTTON, R.drawable.bottom_bar_night);
        selectedIcons.put(ReaderButton.MOREBUTTON, R.drawable.bottom_bar_more_click);
        selectedIcons.put(ReaderButton.TTSBUTTON, R.drawable.bottom_bar_voice_click);
        selectedIcons.put(ReaderButton.SHAREBUTTON, R.drawable.bottom_bar_share_click);
        selectedIcons.put(ReaderButton.COMMENTBUTTON, R.drawable.bottom_bar_comment_click);

        // Paints the initial state. dayMode starts false, so dayButton first shows the night icon.
        refreshIcons();
    }

    /**
     * 回收位图、移除监听者并恢复图标
     */
    public void releaseResources() {
        if (bitmapForeground != null && !bitmapForeground.isRecycled()) {
            bitmapForeground.recycle();
            bitmapForeground = null;
        }
        // After this, clicks reach no BarClickListener until setBarListener is called again.
        listener = null;
        // selectedIcons entries are only ever put and never removed, so the TTSBUTTON entry missing here
        // keeps its value from initViews. These puts restore the same ids initViews set.
        selectedIcons.put(ReaderButton.PROGRESSBUTTON, R.drawable.bottom_bar_progress_click);
        selectedIcons.put(ReaderButton.DISPLAYBUTTON, R.drawable.bottom_bar_display_click);
        selectedIcons.put(ReaderButton.PLAYBUTTON, R.drawable.bottom_bar_play_click);
        selectedIcons.put(ReaderButton.DAYMODEBUTTON, R.drawable.bottom_bar_night);
        selectedIcons.put(ReaderButton.MOREBUTTON, R.drawable.bottom_bar_more_click);
        selectedIcons.put(ReaderButton.SHAREBUTTON, R.drawable.bottom_bar_share_click);
        selectedIcons.put(ReaderButton.COMMENTBUTTON, R.drawable.bottom_bar_comment_click);
        if (bitmapBg != null && !bitmapBg.isRecycled()) {
            bitmapBg.recycle();
            bitmapBg = null;
        }
        if (bitmapCover != null && !bitmapCover.isRecycled()) {
            bitmapCover.recycle();
            bitmapCover = null;
        }
        // Repainting after a release also clears any selection, because refreshIcons deselects.
        refreshIcons();
    }

    /**
     * 设置监听者
     * 
     * @param barClickListener
     *            底部Bar上按钮被点击监听者
     */
    public void setBarListener(BarClickListener barClickListener) {
        this.listener = barClickListener;
    }

    /**
     * 选择底部Bar上的一个按钮
     * 
     * @param readerButton
     *            被选中的按钮，再次选择同一按钮则取消选中
     */
    public void selectButton(ReaderButton readerButton) {
        // Everything is reset to normal icons first, so that at most one button shows a selected
        // icon. For example, selecting PROGRESSBUTTON and then DISPLAYBUTTON reverts progress and
        // highlights display; selecting DISPLAYBUTTON again sets selectedButton to null and leaves
        // all icons normal. Passing null also clears the selection.
        resetIcons();
        if (selectedButton == readerButton) {
            selectedButton = null;
        } else {
            selectedButton = readerButton;
            if (readerButton != null) {
                // SHAREBUTTON and COMMENTBUTTON fall to default: they are recorded as selected,
                // but no selected icon is painted for them. The DAYMODEBUTTON case paints the
                // night icon, because that is what selectedIcons holds for it.
                switch (readerButton) {
                case PROGRESSBUTTON:
                    setButtonBackground(progressButton, ((Integer) selectedIcons.get(readerButton)).intValue());
                    break;
                case DISPLAYBUTTON:
                    setButtonBackground(displayButton, ((Integer) selectedIcons.get(readerButton)).intValue());
                    break;
                case PLAYBUTTON:
                    setButtonBackground(playButton, ((Integer) selectedIcons.get(readerButton)).intValue());
                    break;
                case MOREBUTTON:
                    setButtonBackground(moreButton, ((Integer) selectedIcons.get(readerButton)).intValue());
                    break;
                case TTSBUTTON:
                    setButtonBackground(ttsButton, ((Integer) selectedIcons.get(readerButton)).intValue());
                    break;
                case DAYMODEBUTTON:
                    setButtonBackground(dayButton, ((Integer) selectedIcons.get(readerButton)).intValue());
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * 设置是否需要显示日间模式
     * 
     * @param dayMode
     *            true 显示日间模式按钮
     */
    public void setDayModeVisible(boolean dayMode) {
        // The stored flag gates setDayMode. Showing the button resets its background straight to
        // the day icon through setBackgroundResource, not ThemeResources, whatever dayMode is; the
        // next refreshIcons repaints it from dayMode.
        dayModeVisible = dayMode;
        if (dayMode) {
            dayButton.setBackgroundResource(R.drawable.bottom_bar_day);
            dayButton.setVisibility(VISIBLE);
            dayLayout.setVisibility(VISIBLE);
        } else {
            dayButton.setVisibility(GONE);
            dayLayout.setVisibility(GONE);
        }
    }

    /**
     * 清除被选按钮的状态
     */
    public void clearSelection() {
        // Because selectedButton is nulled first, selectButton(null) takes its equal branch: it
        // resets icons and leaves the selection null. dayButton is not repainted here.
        selectedButton = null;
        selectButton(selectedButton);
    }

    /**
     * 设置是否显示评论按钮
     * 
     * @param commen
     *            true 显示
     */
    public void setCommentVisible(boolean commen) {
        if (commen) {
            commentButton.setVisibility(VISIBLE);
            commentLayout.setVisibility(VISIBLE);
        } else {
            commentButton.setVisibility(GONE);
            commentLayout.setVisibility(GONE);
        }
    }

    /**
     * 刷新按钮状态
     */
    public void refreshIcons() {
        // selectButton toggles, so passing the current selection deselects it. After this call
        // selectedButton is always null, and every button except dayButton shows its normal icon
        // from normalIcons.
        selectButton(selectedButton);
        // dayButton follows dayMode, not the selection. True shows the normalIcons day icon and false the
        // selectedIcons night icon. setDayMode does not repaint, so call refreshIcons afterwards for a
        // change to show.
        if (dayMode) {
            setButtonBackground(dayButton, ((Integer) normalIcons.get(ReaderButton.DAYMODEBUTTON)).intValue());
        } else {
            setButtonBackground(dayButton, ((Integer) selectedIcons.get(ReaderButton.DAYMODEBUTTON)).intValue());
        }

        // The bar background is the same drawable whatever the mode; only the per-button icons
        // vary with dayMode and the selection.
        setButtonBackground(barLayout, R.drawable.comic_bottom_bar_bg);
    }

    /**
     * 设置是否需要显示分享按钮
     * 
     * @param share
     *            true 显示
     */
    public void setShareVisible(boolean share) {
        if (share) {
            shareButton.setVisibility(VISIBLE);
            shareLayout.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
            shareLayout.setVisibility(GONE);
        }
    }

    /**
     * dayButton is left out, so its day or night icon is not overwritten by a selection change.
     */
    public void resetIcons() {
        setButtonBackground(progressButton, ((Integer) normalIcons.get(ReaderButton.PROGRESSBUTTON)).intValue());
        setButtonBackground(displayButton, ((Integer) normalIcons.get(ReaderButton.DISPLAYBUTTON)).intValue());
        setButtonBackground(playButton, ((Integer) normalIcons.get(ReaderButton.PLAYBUTTON)).intValue());
        setButtonBackground(ttsButton, ((Integer) normalIcons.get(ReaderButton.TTSBUTTON)).intValue());
        setButtonBackground(moreButton, ((Integer) normalIcons.get(ReaderButton.MOREBUTTON)).intValue());
        setButtonBackground(shareButton, ((Integer) normalIcons.get(ReaderButton.SHAREBUTTON)).intValue());
        setButtonBackground(commentButton, ((Integer) normalIcons.get(ReaderButton.COMMENTBUTTON)).intValue());
    }

    /**
     * 设置底部Bar视图配色是否为日间模式
     * 
     * @param dayMode
     *            true 日间模式 false夜间模式
     */
    public void setDayMode(boolean dayMode) {
        // A value passed while the day-mode button is hidden is dropped. For example,
        // setDayMode(true) before setDayModeVisible(true) leaves dayMode false.
        if (dayModeVisible) {
            this.dayMode = dayMode;
        }
    }

    /**
     * As with the other visibility setters, the button and its wrapper layout are switched
     * together, so GONE frees the button's slot in the bar.
     */
    public void setProgressVisible(boolean progress) {
        if (progress) {
            progressLayout.setVisibility(View.VISIBLE);
            progressButton.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
            progressButton.setVisibility(View.GONE);
        }
    }

    /** The magazine reader's bar: progress, day mode and more, without the display button. */
    public void setMagazineMode(boolean magazine) {
        // Only the day-mode button and the display layout change here; progress, more, play and
        // the other buttons keep whatever visibility they already had.
        setDayModeVisible(magazine);
        displayLayout.setVisibility(magazine ? View.GONE : View.VISIBLE);
    }

    public void setMoreVisible(boolean more) {
        if (more) {
            moreLayout.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }
    }

    public void setTtsVisible(boolean tts) {
        if (tts) {
            voiceLayout.setVisibility(View.VISIBLE);
            ttsButton.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
            ttsButton.setVisibility(View.GONE);
        }
    }
}
