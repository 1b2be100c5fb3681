/*
 * Handles page jumps reported by the flip widget. It records the current page in pageBeforeJump,
 * moves the reader view to the target page, and shows or hides the indicator bar's reset button.
 * Hyperlink clicks are ignored.
 */
package com.obletec.bplusc.reader.mag;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.Hyperlink;
import com.obletec.bplusc.reader.widget.FlipListener;

class PageJumpListener implements FlipListener {
    final MagazineReader reader;

    PageJumpListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onPageJump(int page, int direction) {
	if (null != reader.readerView) {
        // Read before jumping, so the page the reader left stays known after the view moves.
        reader.pageBeforeJump = reader.readerView.getCurrentPage();
        AppLogger.debug(MagazineReader.TAG, "page before jump: " + reader.pageBeforeJump);
        reader.readerView.jumpToPage(page);
    }

    if (null != reader.indicatorBar) {
        // For example, with displayPage 5, a jump to 8 shows the reset button and a jump back to 5
        // hides it.
        if (reader.displayPage != page) {
            reader.indicatorBar.showResetButton(true);
        } else {
            reader.indicatorBar.showResetButton(false);
        }
    }
    }

    @Override
    public void onHyperlinkClick(Hyperlink hyperlink) {
        // not used in magazine reader
    }
}
