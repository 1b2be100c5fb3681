/*
 * Toolbar view with a share button and a note button. Both are found by id after inflation and
 * wired to listeners that report a ShareAction through this bar to the one registered
 * ShareActionListener. Button backgrounds follow the reader theme: night or custom skins use one
 * pair of drawables, the default theme another. Callers place the bar with setMargins and show or
 * hide it with setToolBarVisibility. The buttons exist only after onFinishInflate, so
 * refreshBackground needs inflation to be finished first.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class ShareToolBar extends RelativeLayout {
    boolean enabled = true;
    private Button shareButton;
    private Button noteButton;
    /**
     * Single receiver of button events; each setListener call replaces it, and while it is null
     * events are dropped.
     */
    private ShareActionListener listener;

    public ShareToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* ---- Event dispatch ---- */

    // Lets the button listeners forward their events to the private dispatcher.
    static void notifyListener(ShareToolBar bar, ShareAction action) {
        bar.dispatchEvent(action);
    }

    private void dispatchEvent(ShareAction action) {
        if (listener != null) {
            listener.onShareAction(action);
        }
    }

    /* ---- Button binding ---- */

    private void bindButtons() {
        // Both ids must exist in the inflated layout, since the listener calls below use the found
        // buttons directly.
        shareButton = (Button) findViewById(R.id.share_button);
        noteButton = (Button) findViewById(R.id.note_button);
        shareButton.setOnClickListener(new ShareToolBarShareListener(this));
        noteButton.setOnClickListener(new ShareToolBarNoteListener(this));
    }

    /* ---- Background refresh ---- */

    public void refreshBackground() {
        // Either night theme or a custom skin selects the share_btn drawables; only the remaining
        // case uses the sharetoolbar_btn pair.
        if (ReaderPreferences.isNightTheme() || ThemeResources.isCustomSkin()) {
            shareButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.share_btn_left));
            noteButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.share_btn_right));
        } else {
            shareButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.sharetoolbar_btn_left));
            noteButton.setBackgroundDrawable(ThemeResources
                    .getDrawable(R.drawable.sharetoolbar_btn_right));
        }
    }

    /* ---- Layout methods ---- */

    public void setMargins(float left, float top) {
        ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin = (int) left;
        ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = (int) top;
    }

    public void setToolBarVisibility(int visibility) {
        this.setVisibility(visibility);
    }

    public void setListener(ShareActionListener listener) {
        this.listener = listener;
    }

    /* ---- View lifecycle ---- */

    @Override
    protected void onFinishInflate() {
        // The buttons are looked up only after the super call, once the inflated child views are
        // attached.
        super.onFinishInflate();
        bindButtons();
    }

}
