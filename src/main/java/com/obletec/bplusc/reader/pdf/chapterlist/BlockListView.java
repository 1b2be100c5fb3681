/*
 * ListView whose key presses first cancel a stored touch gesture: when pendingTouchEvent is set,
 * onKeyDown turns it into ACTION_CANCEL and feeds it to the list's own touch handling before
 * normal key handling runs.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class BlockListView extends ListView {

	public BlockListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlockListView(Context context) {
		super(context);
	}

	/**
	 * Layout is requested before the superclass attach, so the list is measured again each time it
	 * joins a window.
	 */
	protected void onAttachedToWindow() {
		requestLayout();
		super.onAttachedToWindow();
	}

	public MotionEvent pendingTouchEvent = null;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			if (pendingTouchEvent != null) {
				pendingTouchEvent.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(pendingTouchEvent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onTouchEvent(MotionEvent e) {
		return super.onTouchEvent(e);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
}
