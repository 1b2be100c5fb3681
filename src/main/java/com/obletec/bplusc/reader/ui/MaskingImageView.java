package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A ImageView that lays a dark veil over itself while it is pressed, and under the night skin.
 */
public class MaskingImageView extends ImageView {

    public MaskingImageView(Context context) {
        super(context);
    }

    public MaskingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskingImageView(Context context, AttributeSet attrs, int defStyle) {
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
