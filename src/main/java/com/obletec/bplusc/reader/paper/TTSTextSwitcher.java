/*
 * Shows one line of text for the reading-aloud bar, switching with a fade whenever it changes.
 * Callers set a title, then the passage text, and report progress; each of these updates the
 * stored state and redraws through show. show prefers the passage over the title and appends the
 * 1-based passage number and count once a position is known. Nothing is drawn until init has given
 * the switcher its views.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * The reading-aloud bar's text in the newspaper reader: the title, then the passage being read,
 * sliding in as it changes, followed by its place among the passages ("3/12").
 */
public class TTSTextSwitcher extends TextSwitcher {
    /**
     * A title, passage and position of -1 and 0 mean no position is known, so no "n/m" suffix is
     * shown.
     */
    private String title = "";
    private String text = "";
    private int chunk = -1;
    private int chunkCount = 0;

    public TTSTextSwitcher(Context context) {
        super(context);
    }

    public TTSTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final Context context) {
        // setFactory creates the switcher's two views, so this check keeps a repeated init from
        // creating them again; the animations are still set on every call.
        if (getChildCount() == 0) {
            setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView view = new TextView(context);
                    view.setSingleLine(true);
                    view.setGravity(Gravity.CENTER_VERTICAL);
                    return view;
                }
            });
        }
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    /**
     * A new title clears the old passage and position, so the previous article's "3/12" does not
     * linger.
     */
    public void setSwitchText(String title) {
        this.title = title == null ? "" : title;
        this.text = "";
        chunk = -1;
        show();
    }

    public void showSwitchText(String text) {
        this.text = text == null ? "" : text.trim();
        show();
    }

    /** The reader is at passage idx (0-based) of chunkcnt, rate through it. */
    public void updateProgress(float rate, int processId, int idx, int chunkcnt) {
        // Redraws only when the passage or the count changes, so the many progress calls within
        // one passage do not restart the fade.
        if (idx != chunk || chunkcnt != chunkCount) {
            chunk = idx;
            chunkCount = chunkcnt;
            show();
        }
    }

    private void show() {
        // Before init there are no views for setText to use, so the state is only stored and shown
        // on the next change.
        if (getChildCount() == 0) {
            return;
        }
        // For passage text "Hello", chunk 2 and count 12, the result is "Hello  3/12"; with no
        // passage text, the title takes its place.
        String shown = text.length() > 0 ? text : title;
        if (chunk >= 0 && chunkCount > 0) {
            shown = shown + "  " + (chunk + 1) + "/" + chunkCount;
        }
        setText(shown);
    }
}
