/*
 * Abstract base for the pages shown inside the main screen, a FrameLayout that forwards loading,
 * login loading, error and cancel-button requests to the SuperAbstractActivity given at
 * construction. Every forwarding method checks mParent first, so with a null parent the show and
 * hide calls do nothing and the view getters return null. A resumed flag starts true and follows
 * onPause, onResume and setResumed. Touch events go to children from the top-most down instead of
 * through the normal FrameLayout path. Subclasses must implement handleResult; the other lifecycle
 * and callback hooks are empty or return false.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * 该类为主界面下各个页面的基类
 * 
 */
public abstract class MainScreenBaseView extends FrameLayout implements ActivityLifecycle,
        MainScreenCallback
{
    
    /** 表示未获取内容 */
    protected static final int NOT_GET = -1;
    
    /** 表示获取内容成功 */
    protected static final int SUCCESS = 0;
    
    /** 表示获取内容失败 */
    protected static final int ERROR = 1;
    
    /** 表示正在获取内容 */
    protected static final int GETTING = 2;
    
    /** 子类中Handler用于处理OnResume的what */
    protected static final int HANDLER_ONRESUME = 0;
    
    /** 子类中Handler用于处理OnStop的what */
    protected static final int HANDLER_ONSTOP = -99;
    
    public SuperAbstractActivity mParent;
    
    private Button mButton;
    
    private boolean mHasResumed;
    
    public MainScreenBaseView(Context context, SuperAbstractActivity parent)
    {
        super(context);
        mParent = parent;
        // Starts as resumed, so hasResumed is true before any lifecycle call.
        mHasResumed = true;
        requestDisallowInterceptTouchEvent(true);
    }
    
    // 从最上层的子View开始分发事件，直到有子View处理为止
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int count = getChildCount();
        // Stops at the first child that reports handling the event; e.g. with three children, if
        // child 2 declines and child 1 accepts, child 0 never sees it.
        for (int i = count - 1; i >= 0; --i)
        {
            if (getChildAt(i).dispatchTouchEvent(ev))
            {
                break;
            }
        }
        // Returns true even when no child handled the event, so parents treat every gesture as
        // consumed here; this view's own touch handling is never reached because super is not
        // called.
        return true;
    }
    
    /** 处理从Activity的onActivityResult方法传递来的resultCode */
    public abstract boolean handleResult(int resultCode);
    
    /** 隐藏取消按钮 */
    public void hideCancelView()
    {
        // Hides the error view as well as the cancel button.
        if (mParent != null)
        {
            mParent.hideCancelButton();
            mParent.hideErrorView();
        }
    }
    
    /** 隐藏错误提示View */
    protected void hideErrorView()
    {
        if (mParent != null)
        {
            mParent.hideErrorView();
        }
    }
    
    /** 隐藏"加载中..."View */
    public void hideLoadingHint()
    {
        if (mParent != null)
        {
            mParent.hideLoadingHint();
        }
    }
    
    public void hideLogionLoadingHintView()
    {
        if (mParent != null)
        {
            mParent.hideLoginLoadingHint();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return false;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        
    }
    
    @Override
    public void onPause()
    {
        // Read back through hasResumed.
        mHasResumed = false;
    }
    
    @Override
    public void onResume()
    {
        mHasResumed = true;
    }
    
    public void refresh()
    {
    }
    
    public boolean requestFocusComb()
    {
        return requestFocus();
    }
    
    public void requestLayoutComb()
    {
        requestLayout();
    }
    
    @Override
    public void savePageVariables()
    {
        
    }
    
    @Override
    public void setResumed(boolean resumed)
    {
        mHasResumed = resumed;
    }
    
    @Override
    public void updatePageVariables(HashMap variables)
    {
        
    }
    
    /** 显示正在加载取消按钮 */
    public void showCancelView()
    {
        if (mParent != null)
        {
            // Keeps the parent's cancel button and points its clicks at a listener bound to this
            // page; getmButton returns null until this runs with a parent set.
            mButton = mParent.getCancelButton();
            mButton.setOnClickListener(new CancelClickListener(this));
            mParent.showCancelButton();
        }
    }
    
    protected void showErrorView()
    {
        if (mParent != null)
        {
            mParent.showErrorView();
        }
    }
    
    /** 显示“加载中...” */
    public void showLoadingHint()
    {
        // Passes no error callback.
        showLoadingHint(null);
    }
    
    /** 显示“加载中...” */
    public void showLoadingHint(ErrorCallback errorCallback)
    {
        if (mParent != null)
        {
            mParent.showLoadingHint(errorCallback);
        }
    }
    
    protected void showLogionLoadingHintView()
    {
        showLogionLoadingHintView(null);
    }
    
    public void showLogionLoadingHintView(ErrorCallback errorCallback)
    {
        if (mParent != null)
        {
            mParent.showLoginLoadingHint(errorCallback);
        }
    }
    
    protected View getLoadingHintView()
    {
        if (mParent != null)
        {
            return mParent.getLoadingHintView();
        }
        return null;
    }
    
    protected View getLogionLoadingHintView()
    {
        if (mParent != null)
        {
            return mParent.getLoginLoadingHintView();
        }
        return null;
    }
    
    public Button getmButton()
    {
        return mButton;
    }
    
    public boolean hasResumed()
    {
        return mHasResumed;
    }
}
