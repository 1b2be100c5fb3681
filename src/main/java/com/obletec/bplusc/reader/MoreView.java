/*
 * Builds a horizontal row of seven equally wide buttons, each tagged with its ReaderButton and
 * kept in a map in the order added. At creation every button sends its taps to one shared click
 * listener. The setters below replace that listener per button with one the reader supplies, so a
 * replaced button no longer reaches the shared one. Text colours come from the reader title colour
 * and are set again each time a theme or skin method runs.
 */
package com.obletec.bplusc.reader;

import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldetix.client.R;

/**
 * The "more" panel of the readers' bottom bar: a row of buttons (recommend, monthly ticket, score,
 * comment, abstract, present, share), each tagged with its ReaderButton. Taps go to the button
 * click listener, or to the plain click listeners a reader sets for some of them.
 */
public class MoreView extends LinearLayout {
    ButtonClickListener buttonClickListener;
    /**
     * Insertion-ordered, so the loops below visit the buttons in their on-screen order; keys are
     * unique, so each ReaderButton has at most one button.
     */
    private final Map<ReaderButton, Button> buttons = new LinkedHashMap<ReaderButton, Button>();
    private final View.OnClickListener clickListener = new MoreViewClickListener(this);

    public MoreView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        addButton(ReaderButton.RECOMMENDBUTTON, "Recommend");
        addButton(ReaderButton.TICKETBUTTON, "Ticket");
        addButton(ReaderButton.SCOREBUTTON, "Score");
        addButton(ReaderButton.COMMENTBUTTON, "Comment");
        addButton(ReaderButton.ABSTRACTPAGE, "About");
        addButton(ReaderButton.PRESENTBUTTON, "Gift");
        addButton(ReaderButton.SHAREBUTTON, "Share");
        applyTheme();
    }

    private void addButton(ReaderButton type, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setTag(type);
        button.setOnClickListener(clickListener);
        buttons.put(type, button);
        // Width 0 with weight 1 shares the bar width equally, so each of the seven buttons gets a
        // seventh.
        addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE.
     */
    public void setButtonVisibility(ReaderButton type, int visibility) {
        // A ReaderButton with no button in this bar, such as DOWNLOAD, is ignored.
        Button button = buttons.get(type);
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public void setShareListener(View.OnClickListener listener) {
        // The constructor puts share in the map and nothing removes it, so this lookup finds a
        // button.
        buttons.get(ReaderButton.SHAREBUTTON).setOnClickListener(listener);
    }

    public void setShareClickListener(View.OnClickListener listener) {
        setShareListener(listener);
    }

    public void setCommentClickListener(View.OnClickListener listener) {
        setCommentListener(listener);
    }

    public void setCommentListener(View.OnClickListener listener) {
        buttons.get(ReaderButton.COMMENTBUTTON).setOnClickListener(listener);
    }

    /**
     * Every button but share and comment goes to listener.
     */
    public void setMenuListener(View.OnClickListener listener) {
        for (Map.Entry<ReaderButton, Button> entry : buttons.entrySet()) {
            if (entry.getKey() != ReaderButton.SHAREBUTTON && entry.getKey() != ReaderButton.COMMENTBUTTON) {
                entry.getValue().setOnClickListener(listener);
            }
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        // Replaces the listener on all seven buttons, including share and comment.
        for (Button button : buttons.values()) {
            button.setOnClickListener(listener);
        }
    }

    public void applyTheme() {
        // Read from resources on each call rather than cached, then set on every button.
        int color = getResources().getColor(R.color.bookreader_title_color);
        for (Button button : buttons.values()) {
            button.setTextColor(color);
        }
    }

    public void updateSkin() {
        applyTheme();
    }

    public void applySkin() {
        applyTheme();
    }
}
