/*
 * Header shown above pulled-down content. A down arrow, an up arrow and a loading spinner share
 * one spot at the left, with a tip line and, below it, a last-update line centred horizontally.
 * setState moves between the four PullRefreshState values, changing which icon shows, running the
 * rotate animations and changing the tip text. Entering STATE_LOADING posts a message to
 * HeaderRefreshHandler, which calls the listener's pullRefreshStart. recordUpdateTime stores the
 * time that the next pull down from idle reports as elapsed, and updateUIResource reapplies theme
 * colours and drawables.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * 下拉刷新界面上方头部视图
 * 
 * @category 下拉刷新界面上方头部视图
 */
public class PullRefreshHeaderView extends RelativeLayout implements MainScreenCallback
{

    private ImageView arrowUpView;

    private ImageView arrowDownView;

    private ImageView loadingView;

    private TextView tipText;

    private TextView lastUpdateText;

    private RotateAnimation rotateUpAnimation;

    private RotateAnimation rotateDownAnimation;

    private RotateAnimation loadingAnimation;
    
    private final int headerType = 1;
    
    // 最后一次更新时间
    private long lastUpdateTime = 0L;
    
    /**
     * 状态：空闲、上移、下移、刷新
     */
    private PullRefreshState state = PullRefreshState.STATE_IDLE;
    
    /**
     * 消息处理器
     */
    private Handler handler = new HeaderRefreshHandler(this);

    /**
     * 上下文
     */
    private Context context;
    
    /**
     * 监听器
     */
    PullRefreshListener listener;

    /**
     * 构造函数
     * 
     * @param context
     * @param listener
     */
    public PullRefreshHeaderView(Context context, PullRefreshListener listener)
    {
        // The handler field is built during field initialisation with the no-argument Handler
        // constructor, so the view must be created on a thread that has a Looper; pullRefreshStart
        // later runs on that thread.
        super(context);

        this.context = context;
        // listener may be null: HeaderRefreshHandler reads this package-private field directly and
        // skips the call when it is null.
        this.listener = listener;

        initAnimations();
        // initViews ends by calling updateUIResource, which needs every view to exist, so that
        // call must stay after all views are created.
        initViews();
    }
    
    /**
     * 动画初始化
     */
    private void initAnimations()
    {
        // Both arrow animations turn from 0 to 180 degrees about the view's centre in 250 ms, and
        // setFillAfter holds the turned position after they end.
        rotateUpAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);

        // The spinner turns a full circle each second and repeats until setState clears it on the
        // return to STATE_IDLE.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * 视图初始化
     */
    private void initViews()
    {
        // 定义控件大小，位置等参数
        int iconSideLength = (int) getResources().getDimension(R.dimen.pull_refresh_view_operation_tip_icon_sidelength);
        // Dimensions come back as pixel floats and are truncated to int.
        int iconMarginLeft = (int) getResources().getDimension(R.dimen.pull_refresh_view_operation_tip_icon_margin_left);
        int tipMarginTop = (int) getResources().getDimension(R.dimen.pull_refresh_view_operation_tip_text_margin_top);
        int lastUpdateMarginTop = (int) getResources().getDimension(R.dimen.pull_refresh_view_last_update_time_text_margin_top);

        // 初始化上下箭头
        LayoutParams rl = new LayoutParams(iconSideLength, iconSideLength);
        // All three icons share this one LayoutParams, so they sit on top of each other; only the
        // down arrow starts visible.
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.setMargins(iconMarginLeft, 0, 0, 0);

        arrowDownView = new ImageView(context);
        arrowDownView.setLayoutParams(rl);

        arrowUpView = new ImageView(context);
        arrowUpView.setLayoutParams(rl);
        arrowUpView.setVisibility(View.INVISIBLE);

        loadingView = new ImageView(context);
        loadingView.setLayoutParams(rl);
        loadingView.setVisibility(View.INVISIBLE);

        // 初始化顶部文字提示
        rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.setMargins(0, tipMarginTop, 0, 0);

        tipText = new TextView(context);
        // The id lets lastUpdateText be placed BELOW the tip through a RelativeLayout rule.
        tipText.setId(1);
        tipText.setLayoutParams(rl);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipText.setTextColor(ThemeResources.getColor(R.color.gray));

        // 初始化底部最后更新时间提示
        rl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, tipText.getId());
        rl.setMargins(0, lastUpdateMarginTop, 0, 0);

        lastUpdateText = new TextView(context);
        lastUpdateText.setLayoutParams(rl);
        lastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Stays hidden until formatLastUpdateTime finds a recorded time.
        lastUpdateText.setVisibility(View.INVISIBLE);
        lastUpdateText.setTextColor(ThemeResources.getColor(R.color.gray));
        
        // 初始化视图
        addView(arrowUpView);
        addView(arrowDownView);
        addView(loadingView);

        addView(tipText);
        addView(lastUpdateText);
        
        // 更换控件资源
        updateUIResource();
    }

    /**
     * 格式化上次更新时间
     * 
     * @return
     */
	private String formatLastUpdateTime()
    {
        // Returns null when no refresh has been recorded, so setText leaves the line empty and
        // still hidden. Any recorded time makes the line visible as a side effect.
        if (lastUpdateTime == 0L) // 若上次更新时间为初始值，则返回没有提示文字
        {
            return null;
        }
        
        // 显示提示界面
        lastUpdateText.setVisibility(View.VISIBLE);
        
        // 显示上一次的刷新时间
        long currentTime = System.currentTimeMillis();
        // A negative duration, for instance after the clock moves back, also falls in the first
        // branch, since it is not above one minute.
        long timeDuration = currentTime - lastUpdateTime;
        
        String refreshText = null;
        
        // 小于等于1分钟显示刚刚更新(输出：刚刚更新)
        if (timeDuration <= 1 * 60 * 1000L)
        {
            refreshText = getResources().getString(R.string.pull_refresh_last_update_time_default);
        }
        // 大于1分钟且小于60分钟显示更新多少分钟前(输出：xx分钟前更新)
        else if (timeDuration > 1 * 60 * 1000L && timeDuration < 60 * 60 * 1000L)
        {
            // Integer division truncates: 150,000 ms gives 2 minutes and 119,999 ms gives 1.
            int minute = (int) (timeDuration / (60 * 1000L));
            refreshText = minute + getResources().getString(R.string.pull_refresh_last_update_time_unit_minute) + getResources().getString(R.string.pull_refresh_last_update_time_suffix);
        }
        // 大于等于1小时且小于24小时显示更新多少小时前(输出：xx小时前更新)
        else if (timeDuration >= 60 * 60 * 1000L && timeDuration < 24 * 60 * 60 * 1000L)
        {
            // Exactly 60 minutes lands here as 1 hour; 7,200,000 ms gives 2.
            int hour = (int) (timeDuration / (60 * 60 * 1000L));
            refreshText = hour + getResources().getString(R.string.pull_refresh_last_update_time_unit_hour) + getResources().getString(R.string.pull_refresh_last_update_time_suffix);
        }
        // 大于等于24小时显示多少天前(输出：xx天前更新)
        else
        {
            // For example, 200,000,000 ms divided by 86,400,000 gives 2 days.
            int day = (int) (timeDuration / (24 * 60 * 60 * 1000L));
            refreshText = day + getResources().getString(R.string.pull_refresh_last_update_time_unit_day) + getResources().getString(R.string.pull_refresh_last_update_time_suffix);
        }
    	
        return refreshText;
    }

    /**
     * 记录下拉刷新时间
     */
	public void recordUpdateTime()
    {
        // Nothing in this class calls this, so the last-update line stays empty until the owner
        // does.
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * 根据当前各控件状态，设置下拉刷新
     * 
     * @param newState
     */
    public void setState(PullRefreshState newState)
    {
        // Setting the current state again is a no-op, so a running animation is not restarted.
        if (state == newState)
        {
            return;
        }

        // 上次是加载状态，且本次操作不是返回空闲状态
        //	那么忽略本次状态变化
        if (state == PullRefreshState.STATE_LOADING && newState != PullRefreshState.STATE_IDLE)
        {
            return;
        }

        switch (newState)
        {
            // Going back to idle only stops and hides the spinner. The arrows keep their
            // visibility, and the next STATE_DOWN from idle shows the down arrow again.
            case STATE_IDLE:
                loadingView.clearAnimation();
                
                loadingView.setVisibility(View.INVISIBLE);
                break;
            case STATE_DOWN:
                // From idle, the down arrow appears and the last-update line is refreshed. From
                // STATE_UP, the up-arrow view replaces the turned down arrow and plays its own
                // turn. STATE_LOADING never gets here because of the guard above.
                if (state == PullRefreshState.STATE_IDLE)
                {
                	
                	arrowDownView.setVisibility(View.VISIBLE);

                    // 显示上次更新时间
                    lastUpdateText.setText(formatLastUpdateTime());
                }
                else if (state == PullRefreshState.STATE_UP)
                {
                	arrowDownView.clearAnimation();
                    arrowDownView.setVisibility(View.INVISIBLE);
                    
                    arrowUpView.setVisibility(View.VISIBLE);
                    arrowUpView.startAnimation(rotateDownAnimation);	
                    
                }
                tipText.setText(getResources().getString(R.string.pull_refresh_operation_tip_pulldown));
                break;
            case STATE_UP:
                // Reachable from idle or down: the down arrow is shown, turned 180 degrees and
                // held there by fill-after until cleared.
                arrowUpView.clearAnimation();
                arrowUpView.setVisibility(View.INVISIBLE);

                arrowDownView.setVisibility(View.VISIBLE);
                arrowDownView.startAnimation(rotateUpAnimation);
                
                
                tipText.setText(getResources().getString(R.string.pull_refresh_operation_tip_loosen));
                break;
            case STATE_LOADING:
            	// Entered from idle, down or up. When called on the handler's own thread, the
            	// queued message makes pullRefreshStart run after this method returns, by which
            	// time getState reports STATE_LOADING.
            	arrowDownView.clearAnimation();
            	arrowDownView.setVisibility(View.INVISIBLE);
            	
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(loadingAnimation);
               
                tipText.setText(getResources().getString(R.string.pull_refresh_operation_tip_refreshing));
                
                // 控件状态变为正在加载时启动下拉刷新
                handler.sendEmptyMessage(0);
                break;
            default:
                break;
        }

        // 设置新状态
        state = newState;
    }

    public PullRefreshState getState()
    {
        return state;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback#updateUIResource()
     */
    @Override
    public void updateUIResource()
    {
        // Every themed colour and drawable is read again from ThemeResources here, so a new themed
        // control needs its resource set in this method.
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        arrowDownView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.header_view_icon_down));
        arrowUpView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.header_view_icon_up));
        loadingView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.header_view_icon_loading));
        
        tipText.setTextColor(ThemeResources.getColor(R.color.gray));
        lastUpdateText.setTextColor(ThemeResources.getColor(R.color.gray));
    }
}
