/*
 * Wraps one content view sized to fill it, and tracks through a receiver registered for both mode
 * broadcasts whether the main screen is in channel-switch or content-display mode. In
 * channel-switch mode it takes every touch from the content view and, on finger lift, broadcasts a
 * request to change to content display; otherwise touches follow the normal RelativeLayout path.
 * unregisterReceiver must balance the constructor's registration.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ViewModeSwitchLayout extends RelativeLayout
{
    private Context context;

    private View contentView;

    private IntentFilter filter;

    // 1: 频道切换模式, 2: 内容显示模式
    int viewMode = 2;

    /**
     * Bound to this layout and registered in the constructor for the two mode actions.
     */
    private BroadcastReceiver receiver = new ViewModeReceiver(this);

    public ViewModeSwitchLayout(Context context, View contentView)
    {
        super(context);
        this.context = context;
        this.contentView = contentView;
        registerReceiver();
        attachContentView();
    }

    private void registerReceiver()
    {
        filter = new IntentFilter();
        filter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCHcom.beldetix.client");
        filter.addAction("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAYcom.beldetix.client");
        context.registerReceiver(receiver, filter);
    }

    private void attachContentView()
    {
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        contentView.setOnClickListener(new ContentClickListener(this));
        addView(contentView);
    }

    public void unregisterReceiver()
    {
        context.unregisterReceiver(receiver);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // In mode 1 every event is intercepted, so the content view cannot be used while channel
        // switching is shown.
        if (viewMode == 1)
        {
            return true;
        }
        else
        {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (viewMode == 1)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_UP:
                    context.sendBroadcast(new Intent(
                            "MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTIONcom.beldetix.client"));
                    break;
            }
            // Consumes every action in mode 1 so the layout keeps receiving the gesture through to
            // ACTION_UP.
            return true;
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }
}
