package com.obletec.bplusc.reader.paper;

import android.content.Context;

import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.book.ReaderToolsBar;

/**
 * The newspaper reader's title and bottom bars with their panels: the book reader's tool bars,
 * with sharing offered only for an article and commenting only online.
 */
public class PaperToolsBar extends ReaderToolsBar {

    public PaperToolsBar(Context context) {
        super(context);
    }

    /** Starts with no panel open. */
    public void init() {
        hidePopup();
    }

    /** An article can be shared; the article list cannot. */
    public void setArticleMode(boolean article) {
        if (article) {
            setTitleBarOption(ReaderButton.SHAREBUTTON);
        } else {
            setTitleBarExtra(ReaderButton.SHAREBUTTON);
        }
    }

    /** A paper read from a local file has no comments. */
    public void setLocalMode() {
        setTitleBarExtra(ReaderButton.COMMENTBUTTON);
    }

    public void setBarClickListener(BarClickListener listener) {
        setToolbarListener(listener);
    }

    public void showToolbar() {
        if (isHidden()) {
            switchShowing();
        }
    }

    public void hide() {
        if (!isHidden()) {
            switchShowing();
        }
    }

    public void hidePanel() {
        hidePopup();
    }

    public boolean isShowing() {
        return isPopupShowing();
    }

    public ReaderButton getCurrentButton() {
        return getCurrentPanel();
    }

    /** Marks the bottom bar button whose panel is open; null marks none. */
    public void select(ReaderButton button) {
        setBottomBarMode(button);
    }

    public void updateUIResource() {
        refresh();
    }
}
