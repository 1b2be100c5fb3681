/*
 * Keeps a scrollable indicator bar in step with a seek bar: user drags move the bar and update
 * both percentage labels, a drag start records a tracking event and shows the progress label, and
 * a drag end hides it and passes the final value to the bar's listener.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.SeekBar;

class ProgressBarListener implements SeekBar.OnSeekBarChangeListener
{

    final BookScrollableIndicatorBar indicatorBar;

    int progress;

    ProgressBarListener(BookScrollableIndicatorBar indicatorBar)
    {
        this.indicatorBar = indicatorBar;
        this.progress = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Changes made from code leave the labels and stored progress untouched.
        if (fromUser)
        {
            this.progress = progress;
            indicatorBar.setProgress(progress, 0);
            indicatorBar.progressText.setText(String.valueOf(progress) + "%");
            indicatorBar.percentText.setText((progress) + "%");

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // The book_pro_flipProBar event is tracked, with an empty label, whenever a drag begins.
        indicatorBar.trackEvent("book_pro_flipProBar", "");
        indicatorBar.progressText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        progress = seekBar.getProgress();
        indicatorBar.progressText.setText(String.valueOf(progress) + "%");
        
        indicatorBar.progressText.setVisibility(View.GONE);
        // The listener is optional; it is told once per drag, with first argument 0.
        if (indicatorBar.listener != null)
        {
            indicatorBar.listener.onProgressChanged(0, progress);
        }

    }
}
