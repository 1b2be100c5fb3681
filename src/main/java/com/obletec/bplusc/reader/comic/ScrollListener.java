/*
 * Receives page jumps from the flip widget and moves the comic view there; flip-mode changes are
 * ignored. The jump target arrives one-based and is passed on zero-based. For example, a target of
 * 5 calls gotoPage(4), and restore is enabled unless resetPage is 4.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.widget.FlipListener;

class ScrollListener implements FlipListener
{
    ScrollListener(ComicReader r)
    {
        reader = r;
    }
	@Override
	public void onFlipModeChanged(ReaderButton readMode)
	{
	}
	@Override
	public void onPageJump(int pageToJumTo, int totalPages)
	{
		if(reader.comicView!=null)
	      {
	        // Scrolling is cleared and the auto-play view is reset before the jump.
	        reader.scrolling = false;
	        reader.resetAutoPlayView();
	        
			AppLogger.info("ComicReader", "notifyScrollChange() jumPage = "+(pageToJumTo - 1));
	        reader.comicView.gotoPage(pageToJumTo - 1);
	      }
	      // Restore is enabled only when the target differs from the page the bars were opened on.
	      if (reader.resetPage != pageToJumTo - 1 && reader.indicatorBar != null)
	      {
	        reader.indicatorBar.setRestoreEnabled(true);
	      }
	}
	
	private final ComicReader reader;
}
