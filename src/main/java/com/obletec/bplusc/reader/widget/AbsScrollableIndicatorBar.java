package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.ui.ThemeResources;

/**
 * The readers' progress bar: a title, a seek bar between a previous and a next button, a reset
 * button back to where reading was, a label with the position and a hint that follows the seek
 * bar's thumb while it is dragged. Subclasses set up the seek bar (setupSeekBar or initSeekBar)
 * and show the buttons they want (initButton or setupButton); events go to the
 * {@link FlipListener}.
 * <p>
 * Several views and methods are known to the readers under two or three names; those names
 * refer to the same objects.
 */
public abstract class AbsScrollableIndicatorBar extends LinearLayout {

    public Context context;

    /** Screen density and width, given by the reader. */
    public float density = 1.0f;

    public int screenWidth;

    public SeekBar seekBar;

    /** The chapter or book title. */
    public TextView titleText;

    /** Same view as {@link #titleText}. */
    public TextView chapterLabel;

    /** Same view as {@link #titleText}. */
    public TextView titleView;

    /** The position, as percent or "page/pages". */
    public TextView percentText;

    /** Same view as {@link #percentText}. */
    public TextView pageCountLabel;

    /** The position shown beside the seek bar. */
    public TextView seekPercentText;

    /** The hint over the thumb while dragging. */
    public TextView progressText;

    /** Same view as {@link #progressText}. */
    public TextView pageHint;

    public Button prevButton;

    public Button nextButton;

    /** Goes back to where reading was before the bar was used. */
    public Button resetButton;

    /** Same view as {@link #resetButton}. */
    public Button seekButton;

    /** Same view as {@link #resetButton}. */
    public View resetView;

    public FlipListener listener;

    /** Same listener as {@link #listener}. */
    public FlipListener pageChangeListener;

    /** In page mode (total > 0) the seek bar runs over pages 1 to total. */
    public int total;

    protected boolean nightMode;

    private FrameLayout hintLayer;

    public AbsScrollableIndicatorBar(Context context) {
        super(context);
        init(context);
    }

    public AbsScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        setOrientation(VERTICAL);
        int pad = (int) (8 * density);
        setPadding(pad, pad, pad, pad);

        titleText = new TextView(context);
        titleText.setSingleLine(true);
        titleText.setVisibility(GONE);
        chapterLabel = titleView = titleText;
        addView(titleText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        hintLayer = new FrameLayout(context);
        progressText = new TextView(context);
        progressText.setGravity(Gravity.CENTER);
        progressText.setVisibility(GONE);
        pageHint = progressText;
        hintLayer.addView(progressText, new FrameLayout.LayoutParams((int) (60 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(hintLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        prevButton = newButton(ReaderButton.PREBUTTON, "<");
        nextButton = newButton(ReaderButton.NEXTBUTTON, ">");
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new DefaultSeekListener());
        seekPercentText = new TextView(context);
        row.addView(prevButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(seekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(nextButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(seekPercentText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        percentText = new TextView(context);
        pageCountLabel = percentText;
        resetButton = newButton(ReaderButton.RESETBUTTON, "\u21ba");
        seekButton = resetButton;
        resetView = resetButton;
        bottom.addView(percentText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(resetButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(bottom, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setupSeekBar();
        initSeekBar();
        applyTheme();
    }

    private Button newButton(final ReaderButton id, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTag(id);
        button.setVisibility(GONE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fireButton(id);
            }
        });
        return button;
    }

    /** Lets a subclass set up the seek bar; the bar's own handling reports page jumps. */
    protected void setupSeekBar() {
    }

    /** Same hook as {@link #setupSeekBar()}. */
    protected void initSeekBar() {
    }

    /** Shows the button and lets it report its clicks. */
    public void initButton(ReaderButton id) {
        Button button = buttonOf(id);
        if (button != null) {
            button.setVisibility(VISIBLE);
        }
    }

    /** Same as {@link #initButton(ReaderButton)}. */
    public void setupButton(ReaderButton id) {
        initButton(id);
    }

    protected Button buttonOf(ReaderButton id) {
        switch (id) {
        case PREBUTTON:
            return prevButton;
        case NEXTBUTTON:
            return nextButton;
        case RESETBUTTON:
            return resetButton;
        default:
            return null;
        }
    }

    public void setButtonEnabled(ReaderButton id, boolean enabled) {
        Button button = buttonOf(id);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    protected void fireButton(ReaderButton id) {
        if (id == ReaderButton.RESETBUTTON) {
            progressText.setVisibility(GONE);
        }
        if (listener != null) {
            listener.onProgressButtonClick(id);
        }
    }

    public void setListener(FlipListener listener) {
        this.listener = listener;
        this.pageChangeListener = listener;
    }

    public void setProgressListener(FlipListener listener) {
        setListener(listener);
    }

    public void setScrollListener(FlipListener listener) {
        setListener(listener);
    }

    public void setOnPageJumpListener(FlipListener listener) {
        setListener(listener);
    }

    /** The screen width in pixels and the density, for placing the drag hint. */
    public void setDisplayMetrics(int width, float density) {
        this.screenWidth = width;
        this.density = density;
    }

    public void setScreenMetrics(int width, float density) {
        setDisplayMetrics(width, density);
    }

    public void setScreenSize(int width, float density) {
        setDisplayMetrics(width, density);
    }

    public void setSize(int width, float density) {
        setDisplayMetrics(width, density);
    }

    /**
     * Puts the drag hint over the thumb at progress (of the seek bar's max), moved by offset
     * pixels.
     */
    public void updateIndicatorPosition(int progress, int offset) {
        int max = Math.max(1, seekBar.getMax());
        int barWidth = seekBar.getWidth() > 0 ? seekBar.getWidth() : screenWidth;
        int track = barWidth - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        int x = seekBar.getLeft() + seekBar.getPaddingLeft() + track * progress / max + offset;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressText.getLayoutParams();
        lp.leftMargin = Math.max(0, x - lp.width / 2);
        progressText.setLayoutParams(lp);
    }

    /** Same as {@link #updateIndicatorPosition(int, int)}. */
    public void setPosition(int progress, int offset) {
        updateIndicatorPosition(progress, offset);
    }

    /** Same as {@link #updateIndicatorPosition(int, int)}. */
    public void setProgress(int progress, int offset) {
        updateIndicatorPosition(progress, offset);
    }

    /** Whether the drag hint shows. */
    public void setIndicatorVisible(boolean visible) {
        progressText.setVisibility(visible ? VISIBLE : GONE);
    }

    /** While seeking the hint follows the thumb; otherwise it is hidden. */
    public void setSeeking(boolean seeking) {
        setIndicatorVisible(seeking);
    }

    public void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    /** Page mode: the seek bar runs over pages 1 to total. */
    public void setTotal(int total) {
        this.total = total;
        seekBar.setMax(Math.max(0, total - 1));
    }

    public void setPageCount(int pageCount) {
        setTotal(pageCount);
    }

    /** In page mode, shows page (counted from 1); highlight also marks the position label. */
    public void setProgress(int page, boolean highlight) {
        if (total > 0) {
            seekBar.setProgress(Math.max(0, page - 1));
            percentText.setText(page + "/" + total);
        } else {
            seekBar.setProgress(page);
            percentText.setText(page + "%");
        }
        setHighlighted(highlight);
    }

    public void setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(title != null && title.length() > 0 ? VISIBLE : GONE);
    }

    public void setHighlighted(boolean highlighted) {
        percentText.setTextColor(highlighted ? Color.rgb(0xcc, 0x33, 0x00) : textColor());
    }

    /** Enables the reset button, which returns to where reading was. */
    public void setResetEnabled(boolean enabled) {
        resetButton.setVisibility(VISIBLE);
        resetButton.setEnabled(enabled);
    }

    public void setRestoreEnabled(boolean enabled) {
        setResetEnabled(enabled);
    }

    public void showResetButton(boolean show) {
        resetButton.setVisibility(show ? VISIBLE : GONE);
        resetButton.setEnabled(show);
    }

    /** The page moved from where the bar was opened: reset becomes possible. */
    public void setChanged(boolean changed) {
        showResetButton(changed);
    }

    /** Shows a page's position; bars that show pages override it. */
    public void updateFromPageInfo(PageEntry page, boolean noEffect, boolean nightMode) {
    }

    /** Same as {@link #updateFromPageInfo(PageEntry, boolean, boolean)}. */
    public void bind(PageEntry page, boolean noEffect, boolean nightMode) {
        updateFromPageInfo(page, noEffect, nightMode);
    }

    private int textColor() {
        return nightMode ? Color.LTGRAY : Color.WHITE;
    }

    protected void applyNightTheme() {
        nightMode = true;
        applyColors();
    }

    protected void applyDayTheme() {
        nightMode = false;
        applyColors();
    }

    private void applyColors() {
        setBackgroundColor(nightMode ? Color.rgb(0x20, 0x20, 0x20) : Color.argb(0xdd, 0x33, 0x33, 0x33));
        int color = textColor();
        titleText.setTextColor(color);
        percentText.setTextColor(color);
        seekPercentText.setTextColor(color);
        progressText.setTextColor(color);
    }

    /** Takes the colours of the skin in force. */
    public void applyTheme() {
        if (ThemeResources.isNightMode()) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
    }

    public void applySkin() {
        applyTheme();
    }

    public void updateSkin() {
        applyTheme();
    }

    public void updateUIResource() {
        applyTheme();
    }

    /** Reports a page jump when a drag ends (page mode), and shows the hint meanwhile. */
    private final class DefaultSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                String text = total > 0 ? (progress + 1) + "/" + total : progress + "%";
                progressText.setText(text);
                percentText.setText(text);
                updateIndicatorPosition(progress, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            progressText.setVisibility(VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            progressText.setVisibility(GONE);
            if (listener == null) {
                return;
            }
            if (total > 0) {
                listener.onPageJump(bar.getProgress() + 1, total);
            } else {
                listener.onProgressChanged(0, bar.getProgress());
            }
        }
    }
}
