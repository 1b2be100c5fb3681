/*
 * Holds the reader's title bar, bottom bar and page-flip animation layout, inflated from the
 * toolsbar layout, plus a PopupWindow created on first use for panels such as the TTS settings.
 * setToolsListener hands one BarClickListener to both bars. showPopup toggles a panel just above
 * the bottom bar and remembers its type, while dismissPopup, and any touch on this view, closes it
 * and clears the bottom bar's selection. release drops both bars and the flip layout, after which
 * only the methods that check for null can still be called.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.ReaderGuideView;
import com.beldetix.client.R;

/**
 * The toolsbar used both in online and local reader screen.
 *
 */
public class ToolsBar extends RelativeLayout{ 
    public TitleBar titleBar;
    public BottomBar bottomBar;
    public PopupWindow popupWindow;
    private ReaderButton currentMode;
    private BarClickListener toolsListener;
    /**
     * Set to null by release after its animation is stopped and its resources are released.
     */
    public BookFlipAnimationLayout flipLayout = null;
    /** The reading guide, shown the first time reading gets under way. */
    public ReaderGuideView hintView;
    private Context context;

    public ToolsBar(Context context){
        super(context);
        this.context = context;
        initView();
    }
      
    public ToolsBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initView();
    }
    
    public ToolsBar(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        this.context = context;
        initView();
    }
    
    private void initView(){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.toolsbar,this);
        titleBar = (TitleBar)findViewById(R.id.booktitle_bar);
        bottomBar = (BottomBar)findViewById(R.id.bottombar);
        flipLayout = (BookFlipAnimationLayout) findViewById(R.id.readonline_anim_layout);
        // The listener is built with this bar and receives every touch on the flip layout.
        flipLayout.setOnTouchListener(new ToolsBarConsumingTouchListener(this));
        hintView = new ReaderGuideView(context, true);
    }

    private int getVisibleBottom() {
        // Needs an Activity context, because the window comes from the Activity. The visible
        // display frame leaves out system bars and an open soft keyboard, so its bottom is the
        // lowest visible pixel row.
        Rect finalBounds = new Rect();
        Activity act = (Activity)context;
        View view = act.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(finalBounds);
        return finalBounds.bottom;
    }
    
    /**
     * Show poppupWindow,like tts more settings panel.
     * 
     * @param view
     * @param type
     */
    public void showPopup(View view,ReaderButton type){
        // Toggle: calling again with the same type while the panel is showing just closes it, and
        // a different type closes it and shows the new view instead. This path leaves the bottom
        // bar's selection as it is.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            if(currentMode == type){
                return; 
            }
        } 
        currentMode = type;
        // Built once and reused for every panel; only the content view changes. A non-null
        // background lets PopupWindow handle outside touches and the back key.
        if(popupWindow == null){
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchInterceptor(new ToolsBarTouchListener(this));
        }
        popupWindow.setContentView(view); 
        int[] p = new int[2];
        // With Gravity.BOTTOM, the y offset counts up from the bottom, so the popup's bottom edge
        // lands on the bottom bar's top: a visible bottom of 1920 and a bar top of 1776 give y =
        // 144.
        int screenHeight = getVisibleBottom();
        bottomBar.getLocationInWindow(p);
        popupWindow.showAtLocation(bottomBar,Gravity.BOTTOM,0,
            screenHeight - p[1]);
    }
    
    /**
     * Set listener for toolbar.<br>
     * @param listener
     */
    public void setToolsListener(BarClickListener listener){        
        // The same listener is stored and passed to both bars, so title and bottom controls report
        // to one place.
        toolsListener = listener;
        bottomBar.setBarListener(toolsListener);
        titleBar.setTitleListener(toolsListener);
    }
    
    /**
     * Hide specified title button.
     * 
     * @param type
     */
    public void hideTitleButton(ReaderButton type){
        titleBar.hideButton(type);
    }

    public void setBookmarked(boolean value){
        titleBar.setBookmarked(value);
    }

    /**
     * Judge whether poppupWindow is showing or not
     * 
     * @return
     */
    public boolean isPopupShowing(){
        // false before the first showPopup, since the window does not exist yet.
        return popupWindow != null ? popupWindow.isShowing(): false;
    }
    
    /**
     * Dismiss poppupWindow 
     */
    public void dismissPopup(){
        // Nothing happens when no panel is open, so the selection is cleared only together with an
        // actual dismissal.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            bottomBar.clearSelection();
        }
    }
    
    /**
     * Set collect status.
     * 
     * @param value
     */
    public void setCollected(boolean value){
        titleBar.setCollected(value);
    }
    
    /**
     * Show specified title button.<br>
     * 
     * @param type
     */
    public void showTitleButton(ReaderButton type){
        titleBar.showButton(type);
    }    
    
    /**
     * After this, titleBar and bottomBar are null, so methods that use them without a null check
     * must not be called; popupWindow and hintView are kept.
     */
    public void release(){
        if(titleBar!=null){
            titleBar.clearListener();
        }
        titleBar = null;
        if(bottomBar!=null){
            bottomBar.releaseResources();
        }
        bottomBar = null;

        if(flipLayout!=null){
            flipLayout.setVisibility(View.GONE);
            flipLayout.stopAnimation();
            flipLayout.releaseResources();
            flipLayout = null;
        }
        toolsListener = null;
    }
    
    /**
     * Update view on theme changes.
     */
    public void refreshTheme(){
        // Bars already released by release are skipped.
        if(titleBar!=null) {
            titleBar.refreshTheme();
        }
        if(bottomBar!=null) {
            bottomBar.refreshIcons();
        }
    }
    
    /**
     * The last type passed to showPopup; dismissal does not reset it, so it may name a panel that
     * is no longer open. getCurrentButton returns the same value.
     */
    public ReaderButton getCurrentMode(){
        return currentMode;
    }

    public ReaderButton getCurrentButton(){
        return currentMode;
    }

    /**
     * setBarClickListener, hideButton and showButton are aliases of the setters above.
     */
    public void setBarClickListener(BarClickListener listener){
        setToolsListener(listener);
    }

    public void hideButton(ReaderButton type){
        hideTitleButton(type);
    }

    public void showButton(ReaderButton type){
        showTitleButton(type);
    }

    /**
     * setFavorited and setFavoriteState both only set the collect icon.
     */
    public void setFavorited(boolean value){
        setCollected(value);
    }

    public void setFavoriteState(boolean value){
        setCollected(value);
    }

    /**
     * Closes the open panel, if any.
     */
    public void collapse(){
        dismissPopup();
    }

    /**
     * Hides the bars together with any open panel.
     */
    public void hide(){
        dismissPopup();
        setVisibility(View.GONE);
    }

    /**
     * Reflects this view's visibility only, not whether a panel is open; isPopupShowing covers
     * that.
     */
    public boolean isShowing(){
        return getVisibility() == View.VISIBLE;
    }

    public void updateSkin(){
        refreshTheme();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch on the bar itself closes any open panel and clears the bottom bar's selection;
        // the return value is left to RelativeLayout.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            bottomBar.clearSelection();
        }
        return super.onTouchEvent(ev);
    }
}
