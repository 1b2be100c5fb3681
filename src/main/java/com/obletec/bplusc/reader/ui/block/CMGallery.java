package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The store's picture gallery. A fling moves one picture at a time, not as far as the fling would
 * carry.
 */
public class CMGallery extends Gallery {

    public CMGallery(Context context) {
        super(context);
    }

    public CMGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean toLeft = e1 != null && e2 != null && e2.getX() > e1.getX();
        onKeyDown(toLeft ? android.view.KeyEvent.KEYCODE_DPAD_LEFT : android.view.KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
