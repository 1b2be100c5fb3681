/*
 * Touch listener for media playback. At the start of each gesture it hides a CMMediaController's
 * controls if they are currently showing.
 */
package com.obletec.bplusc.reader.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 媒体播放器触摸监听器
 */
class MediaTouchListener implements View.OnTouchListener
{
    final CMMediaController controller;

    MediaTouchListener(CMMediaController controller)
    {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        
        // Only the first finger-down of a gesture acts. Moves and ups are ignored.
        if (action == MotionEvent.ACTION_DOWN)
        {
            if(controller.showing)
            {
                controller.hideControls();/** 隐藏播放器 */
            }
        }
        
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
