/*
 * Turns drags on the page seek bar, whose range is 0 to 100, into a page number. While the user
 * drags, the number is shown in the hint and count labels; when the touch ends, it is reported to
 * the bar's pageChangeListener. lastPage carries the page from the last user move through to
 * onStopTrackingTouch.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.view.View;
import android.widget.SeekBar;

import com.beldetix.client.R;

class PageSeekBarListener  implements SeekBar.OnSeekBarChangeListener {

    int lastPage;

    final PdfScrollableIndicatorBar bar;

    PageSeekBarListener(PdfScrollableIndicatorBar b) {
        bar = b;
        lastPage = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code, such as the setProgress call in updateProgress, arrive
        // with fromUser false and leave the labels alone.
        if (fromUser) {
            int page;
            if (bar.pageCount > 1) {
                // Progress maps to a 0-based index and is then shifted to 1-based. 100 is
                // special-cased because progress*pageCount/100 would equal pageCount, one past the
                // last index. Example with 10 pages: progress 37 gives 370/100 = 3, so page 4, and
                // progress 100 gives page 10.
                if (progress == 100) {
                    page = bar.pageCount - 1;
                } else {
                    page = progress * bar.pageCount / 100;
                }
                page = page + 1;
                lastPage = page;
            } else {
                // With zero or one page, every position means page 1.
                lastPage = 1;
            }

            bar.setPosition(progress, 0);
            bar.pageHint.setText(bar.context.getResources().getString(R.string.about) + String.valueOf(lastPage)
                    + bar.context.getResources().getString(R.string.page));
            bar.pageCountLabel.setText(lastPage + "/" + bar.pageCount);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The hint width is 80 density-independent units, scaled by the bar's density.
        bar.pageHint.getLayoutParams().width = (int) (80 * bar.density);
        bar.pageHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        bar.pageHint.setText(bar.context.getResources().getString(R.string.about) + String.valueOf(lastPage)
                + bar.context.getResources().getString(R.string.page));
        bar.pageHint.setVisibility(View.GONE);
        // If the user touched without moving the thumb, lastPage still holds the previous value,
        // which is 0 before any drag.
        if (null != bar.pageChangeListener) {
            bar.pageChangeListener.onPageChanged(lastPage, 0);
        }
    }
};
