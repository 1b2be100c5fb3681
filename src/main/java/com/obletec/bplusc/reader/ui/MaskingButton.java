package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that lays a dark veil over itself while it is pressed, and under the night skin.
 */
public class MaskingButton extends Button {

    public MaskingButton(Context context) {
        super(context);
    }

    public MaskingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int mask = Masks.maskColor(this);
        if (mask != 0) {
            canvas.drawColor(mask);
        }
    }
}
