package com.obletec.bplusc.shakelottery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ui.ThemeResources;

public class MaskingRelativeLayout extends RelativeLayout
{
	public MaskingRelativeLayout(Context context)
	{
		super(context);
	}

	public MaskingRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MaskingRelativeLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// Dim the layout while the night theme is active
		if (ThemeResources.isNightMode())
		{
			// Alpha 122 of 255 lays roughly 48% black over whatever super.dispatchDraw painted.
			canvas.drawARGB(122, 0, 0, 0);
		}
		else
		{
			// Zero alpha leaves the canvas unchanged.
			canvas.drawARGB(0, 0, 0, 0);
		}
	}
}
