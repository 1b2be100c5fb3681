/*
 * Hosts the page-flip widget inside a frame and routes touches, drawing and settings to it and to
 * a PageFlipController. init creates both, hides the widget and hands it to the controller. While
 * the widget reports a curl, dispatchDraw paints it over a black background instead of the child
 * views. isFlipping, isSteady and setFlipping share the static PageFlipController.flipping flag,
 * so that flag is common to every layout. After release both helpers are null, and only the
 * null-checking methods may be called.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obletec.bplusc.logging.AppLogger;

/**
 * 页面翻转布局
 */
public class PageLayout extends FrameLayout {
    private static final String TAG = "PageLayout";
    
    // 布局参数
    private LayoutParams layoutParams = null;

    /**
     * Receives touches and flip requests. release sets it to null, and the guarded methods test
     * for that.
     */
    private PageFlipController flipController = null;

    // 翻页控件
    private PageFlipWidget pageWidget = null;

    // 是否允许翻页
    private boolean flipEnabled = true;

    // 是否传递触屏事件
    private boolean passThroughTouch = false;
    
    // 当前翻页方式
    public int flipType;

    // 上下文
    private Context context;

    // 翻页动画是否已结束
    private boolean animationFinished = true;

    public PageLayout(Context context) {
        super(context);
        // Fills the parent and centres children; init applies these params to the layout.
        layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        init(context);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        init(context);
    }

    /**
     * 初始化
     * 
     * @param context 上下文
     */

    private void init(Context context) {
        flipEnabled = true;
        setLayoutParams(layoutParams);

        // 保存上下文
        this.context = context;

        // The controller and widget must both exist before setCurrentPage(0), which calls into
        // each, and before the widget is handed to the controller.
        flipController = new PageFlipController(this.context);
        pageWidget = new PageFlipWidget(this.context);
        setCurrentPage(0);
        flipController.setPageWidget(pageWidget);
        super.addView(pageWidget);
        // The widget starts hidden, but dispatchDraw still draws it directly whenever it reports a
        // curl.
        pageWidget.setVisibility(View.INVISIBLE);
        getViewTreeObserver().addOnGlobalLayoutListener(new PageLayoutListener(this));

    }

    /**
     * 把当前布局的宽高传给翻页控制器
     */
    final void updateSize() {
        // Passes this view's current width and height, so it gives zeros if called before the
        // first layout pass.
        flipController.setSize(getWidth(), getHeight());
    }

    /**
     * 重置翻页控件
     */
    public void reset() {
        pageWidget.reset();
    }

    /**
     * 设置翻转偏移
     * 
     * @param pageOffset 翻转偏移
     */
    public void setPageOffset(int pageOffset) {
        pageWidget.setPageOffset(pageOffset);
    }
    /**
     * 设置位置
     * 
     * @param x x坐标
     * @param y y坐标
     */
    public void setTouchPosition(int x, int y) {
        flipController.setSize(x, y);
    }
    /***
     * 设置翻页区域
     * 
     * @param leftRegion 左翻页区域
     * @param topRegion 上翻页区域
     * @param rightRegion 右翻页区域
     * @param bottomRegion 下翻页区域
     */
    public void setPageRegions(Rect leftRegion, Rect topRegion, Rect rightRegion, Rect bottomRegion) {
        // Logs and ignores the call once release has cleared the controller.
        if (flipController == null) {
            AppLogger.error(TAG, "Page Flip Controller set Error!");
            return;
        }
        flipController.setPageRegions(leftRegion, topRegion, rightRegion, bottomRegion);
    }

    /**
     * 设置翻页监听器
     * 
     * @param pfListener 翻页监听器
     */
    public void setPageFlipListener(PageFlipListener pfListener) {
        if (flipController == null) {
            AppLogger.error(TAG, "Page Flip Controller set Error!");
            return;
        }
        flipController.setPageFlipListener(pfListener);
    }
    
    /**
     * 设置是否正在播放动画
     * 
     * @param isAnimating
     */
    public void setAnimating(boolean isAnimating) {
        pageWidget.setAnimating(isAnimating);
    }
    /**
     * 释放PageLayout中内存的图像
     */
    public void release() {
        // Runs before the fields are cleared, because setFlipEnabled calls into both the
        // controller and the widget.
        setFlipEnabled(true);
        // After this, only the methods that check for null can be called: setPageRegions,
        // setPageFlipListener, setCurrentPage, flipToPage and setInteractive.
        if (pageWidget != null) {
            pageWidget.release();
            pageWidget = null;
        }
        if (flipController != null) {
            flipController.release();
            flipController = null;
        }
    }

    /**
     * 设置是否把触屏事件交给父类处理
     * 
     * @param passThroughTouch true是传递，false不传递
     */
    public void setPassThroughTouch(boolean passThroughTouch) {
        this.passThroughTouch = passThroughTouch;
    }

    /**
     * 设置当前页面，索引为0时按首页处理
     * 
     * @param index 当前页面索引
     */
    public void setCurrentPage(int index) {
        if (flipController == null && pageWidget == null) {
            AppLogger.error(TAG, "Page Flip Controller set Error!");
            return;
        }

        // Only index 0 counts as the first page. Any other value, negative ones included, clears
        // the flag on both controller and widget.
        boolean firstPage = (index == 0);
        flipController.setFirstPage(firstPage);
        pageWidget.setFirstPage(firstPage);
    }

    /**
     * 设置是否反向
     * 
     * @param isReverse 设置是否反向
     */
    public void setReverse(boolean isReverse) {
        flipController.setReverse(isReverse);
    }

    /**
     * 返回是否正在翻页
     * 
     * @return boolean true是，false不是
     */
    public boolean isFlipping() {
        // Reads a static flag, so it reports flips started by any PageFlipController, not just
        // this layout's.
        return PageFlipController.flipping;
    }

    /**
     * 直接翻到指定页
     * 
     * @param dir 翻页方向
     * @return boolean true已交给翻页控制器，false翻页控制器不存在
     */
    public boolean flipToPage(int dir) {
        if (flipController == null) {
            AppLogger.error(TAG, "Page Flip Controller set Error!");
            return false;
        }
        flipController.flipToPage(dir);
        return true;
    }
    
    /**
     * 翻页方式设置方法
     * 
     * @param type 翻页方式
     */
    public void setFlipType(int type) {
        // Also records the type in the public flipType field. Unlike setFlipMode, this does not
        // reach the controller.
        flipType = type;
        pageWidget.setFlipType(type);
    }    
    /**
     * 设置翻页可用
     * 
     * @param value true可以翻页，false不允许翻页
     */
    public void setFlipEnabled(boolean value) {
        flipEnabled = value;
        flipController.setFlipEnabled(value);
        pageWidget.setFlipEnabled(value);
    }

    /**
     * 翻页是否在进行
     * 
     * @return true表示正在翻页，false表示没有翻页
     */
    public boolean isFlipRunning() {
        return PageFlipController.flipping;
    }

    /**
     * The black fill shows wherever the curling page or the children leave the canvas uncovered.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // 背景是纯黑色
        canvas.drawColor(Color.BLACK);
        if (pageWidget.isCurling()) {
            // the page is in a partially curled state, let PageWidget do
            // the work
            pageWidget.draw(canvas);
        }
        else {
            // 否则绘制子视图
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Routes straight to dispatchDraw and bypasses View.draw, so the view's own background and
        // foreground are not drawn on this path.
        dispatchDraw(canvas);
    }

    // 结束翻页
    public void finishFlip() {
        pageWidget.finishFlip();
    }

    /**
     * 设置翻页是否可交互
     * @param interactive
     */
    public void setInteractive(boolean interactive) {
        if (pageWidget != null) {
            pageWidget.setInteractive(interactive);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // With pass-through on, the frame's default handling runs and the flip controller never
        // sees the event.
        if (passThroughTouch) {
            return super.onTouchEvent(event);
        }

        // 交给翻页控制器处理触屏事件
        return flipController.handleTouch(event);
    }


    /**
     * 设置翻页区域（四个角）
     */
    public void setCornerRegions(Rect leftTop, Rect leftBottom, Rect rightTop, Rect rightBottom) {
        // Maps the corners onto setPageRegions in argument order: leftTop as left, leftBottom as
        // top, rightTop as right, rightBottom as bottom.
        setPageRegions(leftTop, leftBottom, rightTop, rightBottom);
    }

    /**
     * 翻页，1为下一页，2为上一页
     */
    public boolean flipPage(int dir) {
        // Behaves the same as flipToPage, so it returns false after release.
        return flipToPage(dir);
    }

    /**
     * 立即结束正在进行的翻页
     */
    public void abortFlip() {
        if (flipController != null) {
            flipController.abortFlip();
        }
    }

    /**
     * 暂停：结束正在进行的翻页
     */
    public void pause() {
        // Only ends a running flip; nothing else is paused.
        abortFlip();
    }

    /**
     * 设置翻页方式：0不带动画，1仿真翻页，其他为滑动
     */
    public void setFlipMode(int mode) {
        // Sends the same mode to the controller as a flip mode and to the widget as a flip type,
        // but leaves flipType unchanged.
        if (flipController != null) {
            flipController.setFlipMode(mode);
        }
        if (pageWidget != null) {
            pageWidget.setFlipType(mode);
        }
    }

    /**
     * 设置页面尺寸
     */
    public void setPageSize(int width, int height) {
        if (flipController != null) {
            flipController.setSize(width, height);
        }
    }

    /**
     * 设置是否正在翻页，阅读器在翻页处理完成后置为false
     */
    public void setFlipping(boolean flipping) {
        // Writes the static flag that isFlipping, isFlipRunning and isSteady read.
        PageFlipController.flipping = flipping;
    }

    /**
     * 设置翻页动画是否结束
     */
    public void setAnimationFinished(boolean finished) {
        // Finishing also tells the widget it is no longer animating. Passing false leaves the
        // widget unchanged.
        animationFinished = finished;
        if (finished && pageWidget != null) {
            pageWidget.setAnimating(false);
        }
    }

    /**
     * 页面是否静止：没有翻页、拖动或动画
     */
    public boolean isSteady() {
        // The null checks let this run after release, when only animationFinished and the static
        // flipping flag decide the result.
        return animationFinished && !PageFlipController.flipping
                && (pageWidget == null || !pageWidget.isCurling())
                && (flipController == null || !flipController.isDragging());
    }

    /**
     * 页面是否已就绪，可以响应点击
     */
    public boolean isPageReady() {
        return isSteady();
    }

    /**
     * 设置触屏是否可以翻页
     */
    public void setTouchEnabled(boolean enabled) {
        if (flipController != null) {
            flipController.setTouchEnabled(enabled);
        }
    }

    public boolean isTouchEnabled() {
        // Reports false once the controller has been released.
        return flipController != null && flipController.isTouchEnabled();
    }

    /**
     * 设置选词模式，选词时触屏不翻页
     */
    public void setSelectMode(boolean selectMode) {
        if (flipController != null) {
            flipController.setSelectMode(selectMode);
        }
    }

    /**
     * 设置翻起页背面和页面后方的颜色
     */
    public void setBackColor(int color) {
        if (pageWidget != null) {
            pageWidget.setBackColor(color);
        }
    }

    /**
     * Whether the gesture under way may turn the page: the reader turns this off at a finger's
     * down and on once it sees a sideways swipe or a tap; the flip controller still sees the down.
     */
    public void setTurnAllowed(boolean enabled) {
        if (flipController != null) {
            flipController.setTurnAllowed(enabled);
        }
    }

}
