/*
 * Wraps reader content in a pull-down gesture that adds or removes the current page's bookmark. A
 * head view sits hidden above the content through negative top padding. dispatchTouchEvent tracks
 * the downward drag, moves the head out, and switches between "pull" and "release" hints once the
 * drag passes a threshold. On release, updateHeadState and updateHintText set bookmarked from the
 * pending outcome in bookmarkAdded, and startScrollBack animates the head away, driven through
 * computeScroll. setAddable must be true for the gesture to run, and setPassThrough bypasses it
 * entirely.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class PullAddBookMarkView extends RelativeLayout 
{
    /**
     * 布局上下文
     */
    private Context context;
    /**
     * 根布局
     */
    public RelativeLayout wholeContainer = null;
    /**
     * 弹性视图布局
     */
    private LinearLayout innerContainer = null;
    /**
     * 添加书签图标
     */
    private ImageView addedBookmarkImage = null;
    /**
     * 弹出视图布局
     */
    private LinearLayout headView = null;
    /**
     * 弹出视图布局
     */
    private RelativeLayout headContent = null;
    /**
     * 弹出视图中书签图标
     */
    private ImageView bookmarkImage = null;
    /**
     * 弹出视图中箭头图标
     */
    private ImageView arrowImage = null;
    /**
     * 弹出视图中箭头图标上下动画
     */
    private RotateAnimation rotateUp;
    private RotateAnimation rotateDown ;
    /**
     * 弹出视图中提示语
     */
    private TextView tipsText = null;
    /**
     * 操作状态
     */
    private int state = 0;
    /**
     * 弹出书签视图滑动的高度和宽度
     */
    private int headHeight = 0;
    private int headWidth = 0;
    /**
     * 弹出书签视图padding
     */
    private int headPadding = 0;
    /**
     * 是否能添加
     */
    private boolean addable = false;
    /**
     * 是否需要执行向下旋转动画
     */
    private boolean rotatePending;
    /**
     * 是否已移动
     */
    private boolean moved;
    /**
     * 开始动作
     */
    private boolean touchStarted;
    /**
     * 是否正在滚动
     */
    private boolean scrolling = false;
    /**
     * 开始触摸时的y坐标
     */
    private int touchStartY;
   
    /**
     * 弹出布局的滚动条
     */
    private Scroller scroller;
    /** 
     * 是否已添加书签
     */
    public boolean bookmarked = false;
    
    /**
     * Holds the outcome a release would produce. State 3 copies it into bookmarked when the two
     * differ.
     */
    private boolean bookmarkAdded = false;
    
    /** 
     * 弹出布局滑动距离
     */
    private int scrollDistance;
    
    /***
     * 监听书签更新
     */
    private SelectionState listener;
    
    private boolean passThrough = false;
    
    public PullAddBookMarkView(Context context) 
    {
        super(context);
        init(context);
    }

    public PullAddBookMarkView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }

    /**
     * A negative value is applied as top padding, hiding part or all of the head. A positive value
     * becomes bottom padding below the fully shown head. For example, −60 with a 60 px head hides
     * it fully, and 6 shows it with 6 px of extra space.
     */
    private void setHeadPadding(int value)
    {
    	headPadding = value;
    	if(value<0)
    		headView.setPadding(0,value,0, 0);
    	else
    		headView.setPadding(0, 0,0, value);
    	
    }
    
    /**
     * The head is inflated separately and measured before it is attached, so its height is known
     * and it can start fully hidden. The animations turn the arrow 180 degrees about its centre
     * and keep the end pose.
     */
    private void init(Context context) 
    {
        this.context = context;
        scroller = new Scroller(this.context, new AccelerateDecelerateInterpolator());
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.elstic_view_layout, this);
        wholeContainer = (RelativeLayout)findViewById(R.id.whole_container);
        innerContainer = (LinearLayout)findViewById(R.id.elastic_inner_container);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        addedBookmarkImage = (ImageView)findViewById(R.id.elastic_bookmark_added);
        headView = (LinearLayout)inflater.inflate(R.layout.elastic_scrollview_head,null);
        headContent = (RelativeLayout)headView.findViewById(R.id.head_contentLayout);
        bookmarkImage = (ImageView)headView.findViewById(R.id.head_bookmark);
        arrowImage = (ImageView)headView.findViewById(R.id.head_arrowImageView);
        tipsText = (TextView)headView.findViewById(R.id.head_tipsTextView);
        measureHead(headView);
        headHeight = headView.getMeasuredHeight();
        headWidth = headView.getMeasuredWidth();
        setHeadPadding(-1 * headHeight);
        headView.invalidate();
        innerContainer.addView(headView);
        rotateUp = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateUp.setDuration(250);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setInterpolator(new LinearInterpolator());
        rotateDown.setDuration(200);
        rotateDown.setFillAfter(true);
        state = 3;
        addable = false;
        moved = false;
        addedBookmarkImage.setPadding(0, -6, 0, 0);
        setBookmarked(false);
    } 

    /**
     * Measures with an unspecified height, or an exact one if the layout params give a positive
     * height, so getMeasuredHeight works before layout.
     */
    private void measureHead(View view)
    {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) 
        {
            p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) 
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } 
        else 
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }
    
    /**
     * Any running scroll-back is aborted first, so a new pull is not fought by the previous
     * animation.
     */
    private void updateHeadState() 
    {
        if (!scroller.isFinished()) {
        	scroller.abortAnimation();
        }
        switch (state) 
        {
            case 0://状态操作0
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUp);
                updateHintText();
                break;
            case 1://状态操作1
                arrowImage.clearAnimation();
                if (rotatePending) 
                {
                    rotatePending = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateDown);
                }
                updateHintText();
                break;
            // Both release paths end in idle state 3, and updateHintText then settles bookmarked.
            case 2:
            case 3:
                state = 3;
                arrowImage.clearAnimation();
                arrowImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.header_view_icon_down));
                updateHintText();
                break;
        }
    }

    /**
     * 滚动头布局回到隐藏位置
     */
    private void startScrollBack()
    {
    	scrolling = true;
        // The scroll covers exactly the head's current exposure. For example, padding −10 with a
        // 60 px head scrolls 50, and padding 6 scrolls 66.
        scrollDistance = headPadding+headHeight;
        scroller.startScroll(0, 0, 0, scrollDistance, 200);
        postInvalidate();
    }
    
    /**
     * Cases 0 and 1 set the hint text, the pressed icon and the pending outcome. Case 3 commits
     * that outcome.
     */
    private void updateHintText() 
    {
        switch (state) 
        {
            // Past the threshold, the pending outcome is the opposite of the current bookmark, and
            // the corner icon is hidden when a delete is pending.
            case 0://松开之前显示
                if(bookmarked)
                {
                	tipsText.setText(context.getString(R.string.loosen_delete_bookmark));
                	bookmarkImage.setPressed(false);
                	bookmarkAdded = false;
                    addedBookmarkImage.setVisibility(View.GONE);
                }
                else
            	{
                	tipsText.setText(context.getString(R.string.loosen_add_bookmark));
                	bookmarkImage.setPressed(true);
                	bookmarkAdded = true;
            	}
                break;

            // Below the threshold, the pending outcome equals the current state, so releasing here
            // changes nothing.
            case 1://下拉背景
                if(bookmarked)
                {
                	tipsText.setText(context.getString(R.string.pull_delete_bookmark));
                	bookmarkImage.setPressed(true);
                	bookmarkAdded = true;
                    addedBookmarkImage.setVisibility(View.VISIBLE);
                }
                else
            	{
                	tipsText.setText(context.getString(R.string.pull_add_bookmark));
                	bookmarkImage.setPressed(false);
                	bookmarkAdded = false;
            	}
                break;
            case 2://do nothing
                break;
            // For example, if bookmarked is false and a release from state 0 left bookmarkAdded
            // true, bookmarked becomes true.
            case 3://恢复正常，同步书签状态
                if(bookmarked && !bookmarkAdded)
                {
                    bookmarked = false;
                    if(listener!=null && listener.isEnabled())
                    {
                    }
                }
                else if(!bookmarked && bookmarkAdded)
                {
                    bookmarked = true;
                    if(listener!=null && listener.isVisible())
                    {
                    }
                }
                break;
        }
    }
    
    public void addHeaderView(View headerView)
    {
        // Index 1 places the extra header right after the pull head, which is child 0.
        innerContainer.addView(headerView,1);
    }
    
    public void setListener(SelectionState listener)
    {
    	this.listener = listener;
    }

    public void setAddable(boolean isAddable)
    {
        this.addable = isAddable;
    }
    
    public boolean isAddable() 
    {
        return addable;
    }
    /**
     * Single-argument addView calls put children inside wholeContainer rather than directly in
     * this layout.
     */
    @Override
    public void addView(View view)
    {
        wholeContainer.addView(view);
    }
    
    /**
     * 设置选中状态
     */
    public void setBookmarked(boolean bAdded)
    {
        // Sets both flags together so no toggle stays pending for the next state-3 pass.
        bookmarkAdded = bAdded;
        bookmarked = bAdded;
    	if(bookmarked)
            addedBookmarkImage.setVisibility(View.VISIBLE);
    	else
            addedBookmarkImage.setVisibility(View.GONE);
    }

    /** The pull hint tells whether pulling adds or deletes the page's bookmark. */
    public void setPullTextState(boolean isBookmarked)
    {
        if (tipsText != null)
        {
            tipsText.setText(context.getString(isBookmarked ? R.string.pull_delete_bookmark
                    : R.string.pull_add_bookmark));
        }
    }

    public boolean isScrolling() 
	{
		return scrolling;
	}
    
    /**
     * 主题更换
     */
    public void applyTheme() 
    {
        if (bookmarkImage != null)
        {
        	bookmarkImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.bookmark_background));
        }
        if(bookmarked)
        	bookmarkImage.setPressed(true);
        else
        	bookmarkImage.setPressed(false);

        if (addedBookmarkImage != null)
        {
            addedBookmarkImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.bookmark_click));
        }
        if (wholeContainer != null)
        {
            wholeContainer.setBackgroundColor(ThemeResources.getColor(R.color.pulladdbookmarkview_head_bg_color));
        }

        if (tipsText != null) 
        {
            tipsText.setTextColor(ThemeResources.getColor(R.color.pulladdbookmarkview_head_color));
        }

        if (arrowImage != null) 
        {
            arrowImage.setImageDrawable(ThemeResources.getDrawable(R.drawable.header_view_icon_down));
        }
    }

    public void setBookmarkIconVisible(boolean isVisible)
    {
        // Has an effect only while the page is bookmarked, since the corner icon is hidden
        // otherwise.
        if(bookmarked) 
        {
            if(!isVisible)
                addedBookmarkImage.setVisibility(View.GONE);
            else
                addedBookmarkImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 弹出书签布局滑动偏移
     */
    @Override
    public void computeScroll()
    {
        // Moves the head from its release padding back to fully hidden. With padding −10, the top
        // padding runs from −10 to −60. With padding 6 and a 60 px head, the top padding goes down
        // to −60 while the value is below 60, then the bottom padding shrinks from 6 to 0 as the
        // value nears 66. scrolling clears once the scroller finishes.
        if (scroller.computeScrollOffset()) 
        {
            int value = scroller.getCurrY();
            if(headPadding<0)
            	headView.setPadding(0,headPadding-value, 0, 0);
            else
            {
            	if(value<headHeight)
            	    headView.setPadding(0,-value, 0,headPadding);
            	else
            		headView.setPadding(0, -headHeight,0, scrollDistance-value);
            	    
            }
            postInvalidate();
        } 
        else
          scrolling = false;
       
    }

    public void setPassThrough(boolean passThrough)
    {
        this.passThrough = passThrough;
    }
    
    /**
     * With passThrough set, or when adding is disabled, events go straight to the children.
     * Otherwise the gesture is tracked first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {      
        boolean bRet = true;
        if(passThrough)
        	bRet = super.dispatchTouchEvent(ev);
        else
        {
        if (addable) 
        {
            switch (ev.getAction()) 
            {
                case MotionEvent.ACTION_DOWN://按下
                    // A pull starts only when the content is scrolled to the top.
                    if (getScrollY() == 0 && !touchStarted) 
                    {
                        touchStarted = true;
                        touchStartY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP://松开，执行动画
                    if (state == 2 || state == 4)
                    {
                        
                    }
                    else if (state == 3)
                    {
                        
                    }
                    // Checks for state 1 before state 0, so a release from state 1 ends idle with
                    // no toggle, while a release from state 0 goes through 2 to commit it.
                    if (state == 1) 
                    {
                        state = 3;//运行正常状态
                        updateHeadState();
                    }
                    if (state == 0) 
                    {
                        state = 2;
                        updateHeadState();
                    }
                    startScrollBack();              
                    touchStarted = false;
                    rotatePending = false;
                    break;

                // Syncing bookmarkAdded with bookmarked first means the state-3 pass in
                // updateHintText has nothing to toggle.
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled pull hides the head again and keeps the current bookmark state.
                    setBookmarked(bookmarked);
                    state = 3;
                    updateHeadState();
                    startScrollBack();
                    touchStarted = false;
                    rotatePending = false;
                    break;

                case MotionEvent.ACTION_MOVE://移动，判断距离，更改整个布局的padding，达到显示效果
                    // Despite its name, this is the absolute y of the touch. The drag distance is
                    // delta − touchStartY.
                    int delta = (int) ev.getY();
                    if (!touchStarted &&getScrollY() == 0) 
                    {
                        touchStarted = true;
                        touchStartY = delta;
                    }

                    // The state checks run in sequence, so a change made by an earlier check is
                    // seen by later ones in the same event. For example, 3 moves to 1 and the
                    // padding for 1 is applied at once.
                    if (state != 2 && touchStarted && state != 4) 
                    {
                        if (state == 0)
                        {
                            moved = true;
                            // The drag is scaled by a third. For a 60 px head, a 150 px drag gives
                            // 50, which stays in state 1, and a 180 px drag gives 60, which
                            // reaches state 0.
                            if (((delta - touchStartY) / 3 < headHeight)&& (delta - touchStartY > 0))
                            {
                                state = 1;
                                updateHeadState();
                            } 
                            else if (delta - touchStartY <= 0) 
                            {
                                state = 3;
                                updateHeadState();
                            }
                            
                        }
                        if (state == 1) 
                        {
                            moved = true;
                            if ((delta - touchStartY) / 3 >= headHeight)
                            { 
                                state = 0;
                                rotatePending = true;
                                updateHeadState();
                            } 
                            else if (delta - touchStartY <= 0) 
                            {
                                state = 3;
                                updateHeadState();
                            }
                           
                        }
                        if (state == 3) 
                        {
                            if (delta - touchStartY > 0)
                            {
                                state = 1;
                                updateHeadState();
                            }
                            
                        }
                        if (state == 1) 
                        {
                            // In state 1 the head shows a third of the drag. A 150 px drag with a
                            // 60 px head gives −60 + 50 = −10.
                            setHeadPadding(headHeight*-1+(delta - touchStartY)/3);                         
                        }
                        if (state == 0) 
                        {
                            setHeadPadding((delta - touchStartY) / 3 - headHeight);
                        }
                        // Consumes moves that changed the pull, so the children do not scroll at
                        // the same time.
                        if (moved) 
                        {
                            moved = false;
                            return bRet;
                        }
                    }
                    break;
            }
        }
        // Events the pull did not consume still reach the children.
        bRet = super.dispatchTouchEvent(ev);
        }
        return bRet;
    }
	
	/**
     * 切换夜间模式
     */
    public void setNightMode(boolean bNightMode) 
    {
        // Night mode uses a black background; otherwise the themed pull-view colour is restored.
        if (bNightMode)
        {
            innerContainer.setBackgroundColor(Color.BLACK);
        }
        else
        {
            innerContainer.setBackgroundColor(getResources().getColor(R.color.pullview_bg));
        }
    }

}
