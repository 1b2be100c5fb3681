/*
 * Builds its two buttons in code instead of from a layout and exposes only their click listeners.
 * The comment and share actions are wired by the caller through the two setters.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldetix.client.R;

/**
 * The bottom bar of the newspaper pages and pictures: comment and share.
 */
public class MnPaperCommentBar extends LinearLayout {
    private final Button commentButton;
    private final Button shareButton;

    public MnPaperCommentBar(Context context) {
        // Passes null attrs so that both constructors run the same setup.
        this(context, null);
    }

    public MnPaperCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        commentButton = new Button(context);
        commentButton.setText(R.string.comment_issue_hint);
        // A width of zero with weight 1 gives the two buttons equal halves of the bar, whatever
        // their label lengths.
        addView(commentButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        shareButton = new Button(context);
        shareButton.setText("Share");
        addView(shareButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Until a listener is set here, a tap on the comment button does nothing.
     */
    public void setCommentListener(OnClickListener listener) {
        commentButton.setOnClickListener(listener);
    }

    public void setShareListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }
}
