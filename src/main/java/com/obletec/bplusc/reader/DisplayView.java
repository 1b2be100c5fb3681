/*
 * Inflates the display-settings panel, which holds a radio group of reading formats and three
 * page-mode radio buttons, each tagged with a ReaderButton value. Format changes go to
 * FormatChangeListener through the group, and page-mode taps go to PageModeClickListener through
 * each button. applyFormat pushes a format into the ComicReader singleton and checks the matching
 * buttons, but only while that reader's needUpdateRecord is true. The class also keeps an autoPlay
 * flag with setters, a toggle and getters, and public panel and state fields for other classes to
 * read.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.comic.ComicReader;
import com.beldetix.client.R;

/**
 * 设置ViewGroup
 * 
 */
public class DisplayView extends RelativeLayout {
    /**
     * 播放模式布局
     */
    public LinearLayout playModeLayout;
    /**
     * 当前阅读器节目排版方式
     */
    private RadioGroup formatGroup;
    /**
     * 漫画阅读模式-标准阅读
     */
    RadioButton formatStandardButton;
    /**
     * 漫画阅读模式-紧凑阅读
     */
    RadioButton formatCompactButton;
    /**
     * 漫画阅读模式-松散阅读
     */
    RadioButton formatLooseButton;
    /**
     * 自动播放布局
     */
    public LinearLayout autoPlayLayout;
    /**
     * 滚屏方式群组
     */
    public RadioGroup pageModeGroup;
    /**
     * 舒适翻页
     */
    RadioButton pageSmoothButton;
    /**
     * 仿真翻页
     */
    RadioButton pageSimulateButton;
    /**
     * 平移翻页
     */
    RadioButton pageTranslateButton;
    /**
     * 设置界面监听
     */
    DisplayListener displayListener;
    /**
     * 是否自动播放
     */
    public boolean autoPlay = false;
    /**
     * These three flags, like autoPlay, are public and are neither read nor changed by the code in
     * this class.
     */
    public boolean overlayShown = false;
    public boolean locked = false;
    public boolean paused = false;
    /**
     * 排版方式改变监听
     */
    private RadioGroup.OnCheckedChangeListener formatChangeListener = new FormatChangeListener(this);
    /**
     * 滚屏方式改变监听
     */
    private RadioGroup.OnCheckedChangeListener pageModeChangeListener = new PageModeChangeListener(this);
    /**
     * 滚屏方式点击监听
     */
    private View.OnClickListener pageModeClickListener = new PageModeClickListener(this);

    public DisplayView(Context context) {
        super(context);
        initViews(context);

    }

    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this puts the panel's views under this layout, so the findViewById calls
        // below search this view.
        layoutInflater.inflate(R.layout.bottombar_display_layout, this);
        playModeLayout = (LinearLayout) this.findViewById(R.id.playmode_layout);
        formatGroup = (RadioGroup) this.findViewById(R.id.reader_display_setting_format_group);
        formatStandardButton = (RadioButton) this.findViewById(R.id.reader_display_setting_format_standard);
        formatCompactButton = (RadioButton) this.findViewById(R.id.reader_display_setting_format_compact);
        formatLooseButton = (RadioButton) this.findViewById(R.id.reader_display_setting_format_loose);

        autoPlayLayout = (LinearLayout) this.findViewById(R.id.autoplay_layout);

        pageModeGroup = (RadioGroup) this.findViewById(R.id.reader_display_setting_pagemode_group);
        pageSmoothButton = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_smooth);
        pageSimulateButton = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_simulate);
        pageTranslateButton = (RadioButton) this.findViewById(R.id.reader_display_setting_pagemode_translate);

        // The tags are crossed relative to the button names: the compact button carries
        // bigPictureMode and the loose button carries morePictureMode.
        formatStandardButton.setTag(ReaderButton.mixMode);
        formatCompactButton.setTag(ReaderButton.bigPictureMode);
        formatLooseButton.setTag(ReaderButton.morePictureMode);

        pageSmoothButton.setTag(ReaderButton.comfort);
        pageSimulateButton.setTag(ReaderButton.slow);
        pageTranslateButton.setTag(ReaderButton.close);

        formatGroup.setOnCheckedChangeListener(formatChangeListener);
        pageSmoothButton.setOnClickListener(pageModeClickListener);
        pageSimulateButton.setOnClickListener(pageModeClickListener);
        pageTranslateButton.setOnClickListener(pageModeClickListener);
    }

    /**
     * 清除自动播放标记后再切换
     */
    public void resetAutoPlay() {
        // Clearing and then toggling always ends with autoPlay true. From true it goes to false
        // and then true; from false it stays false and then becomes true.
        if (autoPlay)
            autoPlay = false;
        toggleAutoPlay();
    }

    /**
     * 更新阅读节目排版方式
     * 
     * @param format
     *            0=标准阅读(mixMode);1=松散阅读(morePictureMode);2=紧凑阅读(bigPictureMode)
     */
    public void applyFormat(int format, String propertyValue) {
        // Runs only while a ComicReader exists and its needUpdateRecord is set, and clears that
        // flag at the end, so later calls do nothing until it is set again. An unknown format
        // changes no format button, but it still checks the translate button and still clears the
        // flag.
        if (ComicReader.getInstance() != null
            && ComicReader.getInstance().needUpdateRecord) {
            switch (format) {
            case 0:
                formatStandardButton.setChecked(true);
                if (ComicReader.getInstance() != null) {
                    ComicReader.getInstance().saveReadMode(0);
                }
                break;
            case 1:
                formatLooseButton.setChecked(true);
                if (ComicReader.getInstance() != null) {
                    ComicReader.getInstance().saveReadMode(1);
                }
                break;
            case 2:
                formatCompactButton.setChecked(true);
                if (ComicReader.getInstance() != null) {
                    ComicReader.getInstance().saveReadMode(2);
                }
                break;
            default:
                break;
            }
            pageTranslateButton.setChecked(true);
            ComicReader.getInstance().needUpdateRecord = false;
        }
    }

    /**
     * 设置监听者
     */
    public void setListener(DisplayListener listener) {
        this.displayListener = listener;
    }

    /**
     * 选择哪一种模式
     */
    public void selectPageMode(ReaderButton pageMode) {
        // Values other than these three leave all buttons as they were. A null pageMode throws
        // NullPointerException from the switch.
        switch (pageMode) {
        case comfort:
            pageSmoothButton.setChecked(true);
            pageSimulateButton.setChecked(false);
            pageTranslateButton.setChecked(false);
            break;
        case slow:
            pageSimulateButton.setChecked(true);
            pageSmoothButton.setChecked(false);
            pageTranslateButton.setChecked(false);
            break;
        case close:
            pageTranslateButton.setChecked(true);
            pageSmoothButton.setChecked(false);
            pageSimulateButton.setChecked(false);
            break;
        default:
            break;
        }
    }

    /**
     * 设置是否自动播放
     */
    public void setAutoPlay(Boolean autoPlay) {
        // The parameter is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed.
        if (autoPlay) {
            this.autoPlay = true;
        } else {
            this.autoPlay = false;
        }
    }

    /**
     * 切换自动播放
     */
    public void toggleAutoPlay() {
        if (autoPlay) {
            autoPlay = false;
        } else if (!autoPlay) {
            autoPlay = true;
        }
    }

    /**
     * Returns the same field as isAutoPlay.
     */
    public boolean isAutoPlaying() {
        return autoPlay;
    }

    /**
     * Lines the play mode panel up under the play button at (x, y) on screen.
     */
    public void setPosition(int x, int y) {
        // Only x is applied, as a horizontal translation of both panels; y is not used.
        if (playModeLayout != null) {
            playModeLayout.setTranslationX(x);
        }
        if (autoPlayLayout != null) {
            autoPlayLayout.setTranslationX(x);
        }
    }

    /**
     * 是否自动播放
     */
    public boolean isAutoPlay() {
        return autoPlay;
    }
}
