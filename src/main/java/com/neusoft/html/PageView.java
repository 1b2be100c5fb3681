/*
 * Draws the owning activity's current page entry through the activity's reader panel, and draws
 * nothing until an entry exists.
 */
package com.neusoft.html;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class PageView extends View
{
	final TestActivity owner;
    public PageView(TestActivity activity, Context context) {
        super(context);
        this.owner = activity;
    }
    @Override
    public void onDraw(Canvas canvas) {
    	if(owner.mPageEntry != null)
    		owner.mReadPannel.drawPage(canvas, owner.mPageEntry);
    }
}
