/*
 * Keeps a reading-progress bar in step with the current page: setupSeekBar fixes the seek bar's
 * range at 0–100, and updateFromPageInfo turns a PageEntry's word position into that percentage.
 * The same percentage goes to the seek bar, the indicator position and both percent labels.
 * updateFromPageInfo also switches between the night and day themes when the flag changes. It then
 * enables or disables the next and previous buttons from the page's cover and locked flags.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.content.PageEntry;
import com.obletec.bplusc.reader.widget.AbsScrollableIndicatorBar;

/**
 * Book's indicator bar. Contains next and previous chapter button and a
 * seekbar.
 */
public class BookScrollableIndicatorBar extends AbsScrollableIndicatorBar {

	public BookScrollableIndicatorBar(Context context) {
		super(context);
		initButton(ReaderButton.NEXTBUTTON);
		initButton(ReaderButton.PREBUTTON);
	}

	public BookScrollableIndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initButton(ReaderButton.NEXTBUTTON);
		initButton(ReaderButton.PREBUTTON);
	}

	void trackEvent(String eventId, String label) {
		TrackManager.getInstance().onEvent(context, eventId, label);
	}

	@Override
	protected void setupSeekBar() {
		// The range is fixed at 100 so that a seek-bar position is a percentage and
		// setProgressPercent(int) can pass one value to the bar and both labels.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new ProgressBarListener(this));
	}

	/**
	 * Expects a value from 0 to 100, the range set in setupSeekBar; updateFromPageInfo caps its
	 * result at 100 before calling.
	 */
	public void setProgressPercent(int p) {
		seekBar.setProgress(p);
		updateIndicatorPosition(p, 0);
		percentText.setText(p + "%");
		seekPercentText.setText(p + "%");
	}

	/** After a drag the reset button can return to where reading was; buttons turn it off. */
	public void setProgressPercent(boolean resetEnabled) {
		setResetEnabled(resetEnabled);
	}

	/**
	 * Last theme applied; starts false, so an initial day-mode update does not re-apply the day
	 * theme.
	 */
	private boolean nightMode = false;

	/**
	 * update the indicator bar according to the reading progress.
	 * 
	 * @param pageInfo
	 * @param noEffect
	 */
	public void updateFromPageInfo(PageEntry pageInfo, boolean noEffect, boolean nightMode) {
		// Themes are reapplied only when the flag actually changes, so repeated page updates do
		// not restyle the bar.
		if(this.nightMode != nightMode){
			if(nightMode){
				applyNightTheme();
			}else{
				applyDayTheme();
			}
			this.nightMode = nightMode;
		}
		if (pageInfo != null) {
			int total = pageInfo.getLength();
			titleText.setText(pageInfo.getText());
			titleText.setVisibility(View.VISIBLE);
			if (total != 0) {
				// Rounded share of words read, for example 250 of 1000 words gives 25. Results
				// above 100 are capped just below.
				int leftPercent = (int) Math.round(1.0 * pageInfo.getWordCount() * 100 / total);
				if (leftPercent >= 100) {
					leftPercent = 100;
				}
				setProgressPercent(leftPercent);
			} else {
				// A page with zero length counts as fully read and never reaches the division
				// above.
				setProgressPercent(100);
			}
			// The next button is enabled on the cover page or when noEffect is set; the previous
			// button below follows only the page's locked flag.
			if (pageInfo.isCover() || noEffect) {
				setButtonEnabled(ReaderButton.NEXTBUTTON, true);
			} else {
				setButtonEnabled(ReaderButton.NEXTBUTTON, false);
			}
			if (pageInfo.isLocked()) {
				setButtonEnabled(ReaderButton.PREBUTTON, true);
			} else {
				setButtonEnabled(ReaderButton.PREBUTTON, false);
			}
		}
	}
}
