// Stand-in for the base view of the ViVame magazine engine (com.vivame.mag.Vmag1 under its
// obfuscated name): the frame a magazine is shown in, with its title bar.
package com.vivame.mag;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Vmag1 extends FrameLayout {
    /** Title placement: centred in the title bar. */
    public static final int TITLE_CENTER = 1;

    protected final TextView titleView;
    protected int titleLocation = TITLE_CENTER;
    protected int titleMargin;

    public Vmag1(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
    }

    public void setTitleLocation(int location) {
        titleLocation = location;
        titleView.setGravity(location == TITLE_CENTER ? Gravity.CENTER
                : Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    public void setTitleMargin(int margin) {
        titleMargin = margin;
        titleView.setPadding(margin, 0, margin, 0);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /** Heights of the title bar and of the bar below it; 0 and 0 hide the title. */
    public void setTitileHeight(int titleHeight, int barHeight) {
        titleView.setVisibility(titleHeight > 0 ? VISIBLE : GONE);
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        lp.height = titleHeight > 0 ? titleHeight : LayoutParams.WRAP_CONTENT;
        titleView.setLayoutParams(lp);
    }
}
