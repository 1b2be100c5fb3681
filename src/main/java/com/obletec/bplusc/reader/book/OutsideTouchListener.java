package com.obletec.bplusc.reader.book;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements android.view.View.OnTouchListener
{
    OutsideTouchListener(ReaderToolsBar bar)
    {
        this.bar = bar;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Consume ACTION_OUTSIDE events
        // Every other action returns false, so the view handles it normally.
        return event.getAction() == MotionEvent.ACTION_OUTSIDE;
    }

    final ReaderToolsBar bar;
}
