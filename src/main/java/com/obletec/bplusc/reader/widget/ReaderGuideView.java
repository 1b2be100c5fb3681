/*
 * A full-screen dialog splits the page into three equal touch zones showing arrow and menu signs
 * over a dimmed background. show() records in private preferences that the guide has appeared.
 * When once is true, later calls to show() return without displaying it. Lifting a finger
 * dismisses it.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The guide laid over a reader the first time: the left part of the page turns back, the middle
 * opens the menu, the right part turns on. A touch closes it. With once set it is shown only the
 * first time ever.
 */
public class ReaderGuideView extends Dialog {

    private static final String PREFS = "reader_guide";

    private static final String KEY_SHOWN = "shown";

    private final boolean once;

    /**
     * once only decides whether show() heeds the stored flag; every displayed guide writes the
     * flag, even one built with once false.
     */
    public ReaderGuideView(Context context, boolean once) {
        super(context);
        this.once = once;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout zones = new LinearLayout(context);
        zones.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 on each of the three zones splits the row width equally.
        zones.addView(zone(context, "\u2190"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        zones.addView(zone(context, "\u2630"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        zones.addView(zone(context, "\u2192"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        setContentView(zones, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (getWindow() != null) {
            // ARGB 0x99000000 is black at alpha 153 of 255, so the page stays visible beneath.
            getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setCanceledOnTouchOutside(true);
    }

    private static TextView zone(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(36);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void show() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The check runs before the write, so the first call displays and marks the guide.
        if (once && prefs.getBoolean(KEY_SHOWN, false)) {
            return;
        }
        prefs.edit().putBoolean(KEY_SHOWN, true).commit();
        super.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        // Consuming every event keeps touches from reaching the reader, while only ACTION_UP
        // closes the dialog.
        return true;
    }
}
