package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.logging.AppLogger;

/**
 * The options menu at the bottom of a screen: rows of items, each an icon over a title, whose
 * tag is the item's action id. The screen adds the panel to its window manager and reacts to the
 * clicks; tapping outside the panel or pressing BACK or MENU closes it.
 */
public class CenterMenuPanel extends LinearLayout {

    private static final int ITEMS_PER_ROW = 4;

    /** Width of one item, in dp. */
    private static final int ITEM_WIDTH_DP = 80;

    /** True while the panel is attached to a window. */
    public boolean showing;

    /** Same as {@link #showing}. */
    public boolean isShowing;

    private final TextView[] items;
    private WindowManager windowManager;
    private View.OnClickListener menuClickListener;

    /**
     * @param icons drawable ids, titles string ids and actionIds the action of each item, index
     *        by index
     */
    public CenterMenuPanel(Context context, Integer[] icons, Integer[] titles, Integer[] actionIds) {
        super(context);
        setOrientation(VERTICAL);
        setFocusableInTouchMode(true);
        int count = actionIds == null ? 0 : actionIds.length;
        items = new TextView[count];
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % ITEMS_PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
            }
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            if (icons != null && i < icons.length && icons[i] != null) {
                item.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
            if (titles != null && i < titles.length && titles[i] != null) {
                item.setText(titles[i]);
            }
            item.setTag(actionIds[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null && v.isEnabled()) {
                        menuClickListener.onClick(v);
                    }
                }
            });
            items[i] = item;
            row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    // ---- click listener ----

    public void setOnMenuClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
    }

    public void setMenuClickListener(View.OnClickListener listener) {
        setOnMenuClickListener(listener);
    }

    public void setOnMenuItemClickListener(View.OnClickListener listener) {
        setOnMenuClickListener(listener);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        setOnMenuClickListener(listener);
    }

    // ---- items ----

    private TextView item(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }

    public void showItem(int index) {
        TextView item = item(index);
        if (item != null) {
            item.setVisibility(VISIBLE);
        }
    }

    public void hideItem(int index) {
        TextView item = item(index);
        if (item != null) {
            item.setVisibility(GONE);
        }
    }

    public void enableItem(int index) {
        TextView item = item(index);
        if (item != null) {
            item.setEnabled(true);
        }
    }

    public void disableItem(int index) {
        TextView item = item(index);
        if (item != null) {
            item.setEnabled(false);
        }
    }

    /** Makes the given item usable; the menus call it for their login entry. */
    public void setSelectedIndex(int index) {
        enableItem(index);
    }

    public void setSelectedItem(int index) {
        enableItem(index);
    }

    public void setMenuState(int index) {
        enableItem(index);
    }

    public void setLoggedInState(int index) {
        enableItem(index);
    }

    public void setLoggedOutState(int index) {
        enableItem(index);
    }

    // ---- window ----

    /** Width of the panel in pixels: one item width per column, at most the screen width. */
    public int getMenuWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int columns = Math.max(1, Math.min(ITEMS_PER_ROW, items.length));
        int width = (int) (columns * ITEM_WIDTH_DP * dm.density);
        return Math.min(width, dm.widthPixels);
    }

    public int getPanelWidth(Context context) {
        return getMenuWidth(context);
    }

    public void setWindowManager(WindowManager wm) {
        windowManager = wm;
    }

    public void attachWindowManager(WindowManager wm) {
        setWindowManager(wm);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showing = true;
        isShowing = true;
        requestFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        showing = false;
        isShowing = false;
        super.onDetachedFromWindow();
    }

    /** Removes the panel from its window. */
    public void dismiss() {
        if (windowManager != null && getParent() != null) {
            try {
                windowManager.removeView(this);
            } catch (IllegalArgumentException e) {
                AppLogger.error("CenterMenuPanel", "dismiss: " + e);
            }
        }
        showing = false;
        isShowing = false;
    }

    public void hide() {
        dismiss();
    }

    public void release() {
        dismiss();
        menuClickListener = null;
        windowManager = null;
    }

    /**
     * A touch outside the shown panel closes it and is consumed; any other touch is left to the
     * screen.
     */
    public boolean handleTouch(MotionEvent event, Activity activity) {
        if (!showing || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Rect r = new Rect();
        getGlobalVisibleRect(r);
        if (!r.contains((int) event.getRawX(), (int) event.getRawY())) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if ((code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_MENU)
                && event.getAction() == KeyEvent.ACTION_UP) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
