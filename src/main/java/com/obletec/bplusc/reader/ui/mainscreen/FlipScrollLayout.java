/*
 * Slides a full-width content child sideways to reveal a channel list child underneath, by
 * dragging, flinging or programmatic snaps. Child 0 is measured at channelWidth and child 1 at
 * full width, and both are placed at the origin. Only child 1 is moved, via
 * scrollTo(-currentOffset), so currentOffset runs from 0 (content covers everything) to
 * channelWidth (channel list exposed). onInterceptTouchEvent claims a gesture once it turns mainly
 * horizontal, onTouchEvent then drags the offset and on release calls startSnap, and computeScroll
 * animates the Scroller toward the target. Each snap broadcasts which mode it heads for, and the
 * receiver registered in the constructor must be released with unregisterReceiver.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.obletec.bplusc.logging.TrackManager;

public class FlipScrollLayout extends ViewGroup
{
    private Context context;
    
    private String animationName;
    
    private String animationArg;
    
    /**
     * Length in milliseconds of every snap animation, which runs with a linear interpolator.
     */
    private final int scrollDuration = 200;
    
    private Scroller scroller;
    
    private IntentFilter filter;
    
    private VelocityTracker velocityTracker;
    
    private ViewConfiguration viewConfiguration;
    
    /**
     * touchState takes stateIdle, stateDragging or stateVertical; the values overlap with
     * stateUnset and stateHorizontal.
     */
    private final int stateIdle = 0;

    private final int stateDragging = 1;

    private final int stateUnset = 0;

    private final int stateHorizontal = 1;

    private final int stateVertical = 2;
    
    /**
     * currentOffset is how far child 1 is pushed right, clamped between minOffset (0) and
     * maxOffset (channelWidth) while dragging.
     */
    private float minOffset, maxOffset, currentOffset;
    
    /**
     * Read from ViewConfiguration in initScroller: touchSlop in pixels, fling limits in pixels per
     * second.
     */
    private int minFlingVelocity, maxFlingVelocity, touchSlop, channelWidth;
    
    /**
     * onTouchEvent advances downX on each move so drags add small steps, while
     * onInterceptTouchEvent measures from the down point.
     */
    private float downX, downY;
    
    /**
     * Optional action broadcast on every drag move; null sends nothing.
     */
    private String broadcastAction;
    
    private int touchState = stateIdle;
    
    /**
     * False while a snap is pending; set true when computeScroll finds the Scroller finished or a
     * touch aborts it.
     */
    private boolean scrollDone = false;
    
    /**
     * When false, both touch methods decline every event, so the children get all touches and no
     * drag happens.
     */
    boolean interceptEnabled = true;
    
    /**
     * Registered in initScroller for the abandon and recover intercept actions.
     */
    private BroadcastReceiver scrollReceiver = new InterceptStateReceiver(this);
    
    public FlipScrollLayout(Context context, int channelWidth)
    {
        super(context);
        this.context = context;
        // channelWidth must be stored before initScroller, which copies it into maxOffset.
        this.channelWidth = channelWidth;
        initScroller();
    }
    
    private void startSnap(int finalX, int finalY)
    {
        // Starts from the rounded current offset, so a snap launched mid-drag continues from where
        // the finger left child 1; e.g. offset 120.6 rounds to 121 and a target of 300 gives a 179
        // px scroll over 200 ms.
        int startX = Math.round(currentOffset);
        scroller.startScroll(startX, 0, finalX - startX, 0, scrollDuration);
        // A target at or below minOffset announces content display and any other target announces
        // channel switch; the broadcast goes out as the animation starts, not when it ends.
        String action = (finalX <= minOffset) ? 
                "MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAYcom.beldetix.client" : 
                    "MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCHcom.beldetix.client";
        if (action != null && action.equalsIgnoreCase(
                "MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCHcom.beldetix.client"))
        {
            // Opening the channel list is logged as the sideflip_enter event with an empty
            // argument.
            animationName = "sideflip_enter";
            animationArg = "";
            logEvent(animationName, animationArg);
        }
        context.sendBroadcast(new Intent(action));
        scrollDone = false;
        // Forces a redraw so computeScroll runs and starts stepping the animation.
        postInvalidate();
    }

    private void trackVelocity(MotionEvent event)
    {
        // Obtained lazily on the first tracked event and returned by recycleTracker after each
        // release or cancel.
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }
    
    private void logEvent(String key, String value)
    {
        TrackManager.getInstance().onEvent(context, key, value);
    }
    
    private void initScroller()
    {
        scroller = new Scroller(context, new LinearInterpolator());
        viewConfiguration = ViewConfiguration.get(context);
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        touchSlop = viewConfiguration.getScaledTouchSlop();
        minOffset = 0;
        maxOffset = channelWidth;
        filter = new IntentFilter();
        filter.addAction("MAIN_SCREEN_ABANDON_INTERCEPT_ACTIONcom.beldetix.client");
        filter.addAction("MAIN_SCREEN_RECOVER_INTERCEPT_ACTIONcom.beldetix.client");
        context.registerReceiver(scrollReceiver, filter);
    }
    
    private void recycleTracker()
    {
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    /**
     * Balances the registration made by the constructor; Context throws if the receiver is
     * unregistered a second time.
     */
    public void unregisterReceiver()
    {
        context.unregisterReceiver(scrollReceiver);
    }
    
    public void setBroadcastAction(String action)
    {
        this.broadcastAction = action;
    }
    
    public void snapToContent()
    {
        startSnap((int) minOffset, 0);
    }
    
    public void snapToChannel()
    {
        startSnap((int) maxOffset, 0);
    }

    /** Shows the channel list when the content shows, and the content otherwise. */
    public void toggle()
    {
        // Any offset above minOffset, including a half-open position, counts as showing the
        // channel list and snaps back to content.
        if (currentOffset <= minOffset)
        {
            snapToChannel();
        }
        else
        {
            snapToContent();
        }
    }

    public void showChannelSwitch()
    {
        snapToChannel();
    }

    public void showContentDisplay()
    {
        snapToContent();
    }
    
    @Override
    public void computeScroll()
    {
        if (scroller.computeScrollOffset())
        {
            // Each frame copies the Scroller position into currentOffset and shifts child 1 by its
            // negative, then requests another frame until the Scroller reports done.
            currentOffset = scroller.getCurrX();
            getChildAt(1).scrollTo(-Math.round(currentOffset), 0);
            postInvalidate();
        }
        else if (!scrollDone)
        {
            scrollDone = true;
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean result = true;
        // With interception off, only the x of the event is kept and the gesture is left to the
        // children.
        if (!interceptEnabled)
        {
            downX = ev.getX();
            return false;
        }
        int action = ev.getAction();
        // Once a gesture is classified, later moves skip the distance test: dragging keeps
        // intercepting and vertical keeps passing to the children until the next ACTION_DOWN.
        if (action == MotionEvent.ACTION_MOVE)
        {
            if (touchState == stateDragging)
            {
                return true;
            }
            else if (touchState == stateVertical)
            {
                return false;
            }
        }
        float currentX = ev.getX();
        float currentY = ev.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                touchState = stateIdle;
                downX = currentX;
                downY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(downX - currentX);
                float deltaY = Math.abs(downY - currentY);
                // A move becomes a horizontal drag only when its x distance from the down point
                // exceeds both touchSlop and its y distance; e.g. with slop 8, 20 px right and 5
                // px down drags, while 5 right and 20 down marks the gesture vertical.
                if (deltaX > touchSlop && deltaX > deltaY)
                {
                    touchState = stateDragging;
                }
                else if (deltaY > touchSlop)
                {
                    touchState = stateVertical;
                }
                break;
            case MotionEvent.ACTION_UP:
                touchState = stateIdle;
                break;
        }
        // Only the dragging state intercepts, which hands the rest of the gesture to onTouchEvent.
        result = touchState == stateDragging;
        return result;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            // Every child sits at the origin; the sideways shift comes only from scrollTo on child
            // 1, which draws over child 0.
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children get this layout's full height exactly; child 0 is channelWidth wide, child 1 as
        // wide as this layout, and any further child reuses the last width spec.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                MeasureSpec.EXACTLY);
        int childWidthSpec = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            if (i == 0)
            {
                childWidthSpec = MeasureSpec
                        .makeMeasureSpec(channelWidth, MeasureSpec.EXACTLY);
            }
            else if (i == 1)
            {
                childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        MeasureSpec.EXACTLY);
            }
            childView.measure(childWidthSpec, childHeightSpec);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!interceptEnabled)
        {
            return false;
        }
        boolean result = true;
        // Every event is fed to the tracker first, so it exists when ACTION_UP reads the velocity.
        trackVelocity(event);
        float currentX = event.getX();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A touch during a snap freezes the animation where it is, letting the finger take
                // over from the current offset.
                if (!scroller.isFinished())
                {
                    scroller.abortAnimation();
                    scrollDone = true;
                }
                downX = currentX;
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (broadcastAction != null)
                {
                    context.sendBroadcast(new Intent(broadcastAction));
                }
                // The offset grows by the step since the last event; e.g. with channelWidth 300
                // and offset 280, a 40 px step gives 320, clamped to 300.
                float deltaX = currentX - downX;
                downX = currentX;
                currentOffset += deltaX;
                if (currentOffset < minOffset)
                {
                    currentOffset = minOffset;
                }
                else if (currentOffset > maxOffset)
                {
                    currentOffset = maxOffset;
                }
                getChildAt(1).scrollTo(-Math.round(currentOffset), 0);
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is in pixels per second, capped at maxFlingVelocity; a fast enough
                // swipe decides by direction alone, right opening the channel list and left
                // closing it, whatever the current offset.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) velocityTracker.getXVelocity();
                if (Math.abs(initialVelocity) > minFlingVelocity)
                {
                    if (initialVelocity > 0)
                    {
                        startSnap((int) maxOffset, 0);
                    }
                    else
                    {
                        startSnap((int) minOffset, 0);
                    }
                }
                else
                {
                    // A slow release snaps to the nearer end; with channelWidth 300 the halfway
                    // point is 150, so offset 160 opens the channel list and 150 returns to
                    // content.
                    if (currentOffset > (maxOffset - minOffset) / 2)
                    {
                        startSnap((int) maxOffset, 0);
                    }
                    else
                    {
                        startSnap((int) minOffset, 0);
                    }
                }
                recycleTracker();
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture uses the same halfway rule, without velocity.
                if (currentOffset > (maxOffset - minOffset) / 2)
                {
                    startSnap((int) maxOffset, 0);
                }
                else
                {
                    startSnap((int) minOffset, 0);
                }
                recycleTracker();
                break;
        }
        return result;
    }
}
