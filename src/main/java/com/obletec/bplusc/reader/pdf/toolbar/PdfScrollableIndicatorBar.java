/*
 * PDF page indicator built on AbsScrollableIndicatorBar. It has prev and next buttons with
 * localized labels, a seek bar on a 0 to 100 scale driven by PageSeekBarListener, and labels for
 * the chapter text and the page position. showPageInfo turns a PageNavigator into a seek bar
 * position and "page/count" labels. setButtonEnabled dims a disabled button by lowering its text
 * alpha.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;
import com.beldetix.client.R;

public class PdfScrollableIndicatorBar extends AbsScrollableIndicatorBar {
    
    public PdfScrollableIndicatorBar(Context context, int pageCount ) {
        super(context);
        this.setupButton(ReaderButton.NEXTBUTTON);
        this.setupButton(ReaderButton.PREBUTTON);
        this.setButtonLabels();
        this.setPageCount(pageCount);
    }

	/**
	 * This constructor leaves pageCount at 0 until setPageCount is called.
	 */
	public PdfScrollableIndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setupButton(ReaderButton.NEXTBUTTON);
		this.setupButton(ReaderButton.PREBUTTON);
		this.setButtonLabels();
	}

	/**
	 * Total page count shown after the slash in the labels and read by PageSeekBarListener to map
	 * progress to pages.
	 */
	int pageCount = 0;

	/**
	 * Maps page 1 to 0 and the last page to 100 with rounding: page 4 of 10 gives round(100*3/9) =
	 * 33. Results above 100 are clamped. With a count of 1, 0.0/0 is NaN and Math.round gives 0.
	 * The labels use the field pageCount, not the argument.
	 */
	private void updateProgress(int page, int pageCount) {
		int progress = (int) Math.round(100.0 * (page - 1) * 1 / (pageCount - 1));
		if (progress >= 100)
			progress = 100;
		seekBar.setProgress(progress);

		setPosition(progress, 0);

		pageCountLabel.setText(page + "/" + this.pageCount);
		pageHint.setText(page + "/" + this.pageCount);
	}

	private void setButtonLabels() {
		prevButton.setText(context.getString(R.string.btn_listchange_prev));
		nextButton.setText(context.getString(R.string.btn_listchange_next));
	}
	
    @Override
    protected void initSeekBar() {
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new PageSeekBarListener(this));
    }

	/**
	 * @param pageCount
	 *            the pageCount to set
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

    public void showPageInfo(PageNavigator navigator) {
        if (navigator == null)
            return;
        
		int pageCount = navigator.getPageCount();
        chapterLabel.setText(navigator.getText());
        chapterLabel.setVisibility(View.VISIBLE);
        // A navigator reporting zero pages falls back to this bar's own count, which puts the
        // thumb at the end.
        if (pageCount != 0) {
            updateProgress(navigator.getCurrentPage(), pageCount);
        } else {
			updateProgress(this.pageCount, this.pageCount);
		}
    }
    
    @Override
	public void setButtonEnabled(ReaderButton id, boolean enabled) {
		// A disabled button keeps white text at alpha 50 of 255; ids other than these three are
		// ignored.
		switch (id) {
		case NEXTBUTTON:
			nextButton.setEnabled(enabled);
			if (enabled) {
				nextButton.setTextColor(Color.argb(255, 255, 255, 255));
			} else {
				nextButton.setTextColor(Color.argb(50, 255, 255, 255));
			}
			break;

		case PREBUTTON:
			prevButton.setEnabled(enabled);
			if (enabled) {
				prevButton.setTextColor(Color.argb(255, 255, 255, 255));
			} else {
				prevButton.setTextColor(Color.argb(50, 255, 255, 255));
			}
			break;

		case RESETBUTTON:
			resetButton.setEnabled(enabled);
			if (enabled) {
				resetButton.setTextColor(Color.argb(255, 255, 255, 255));
			} else {
				resetButton.setTextColor(Color.argb(50, 255, 255, 255));
			}
			break;
		}
	}

}
