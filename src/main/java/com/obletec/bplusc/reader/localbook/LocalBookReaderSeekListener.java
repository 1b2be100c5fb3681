/*
 * Handles drags and buttons on the local reader's progress panel, recording the last control used
 * in seekBarState.
 */
package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.widget.FlipListener;

class LocalBookReaderSeekListener implements FlipListener
{

	final LocalBookReader reader;
	
	LocalBookReaderSeekListener(LocalBookReader reader)
	{
		this.reader=reader;
	}

    @Override
    public void onSeekProgress(int progress, int max)
    {
        // remember where reading was before the first drag so it can be restored
        if (ReaderButton.SEEKBAR != reader.lastSeekBarState && reader.currentChapter != null)
            reader.pendingLevel = reader.currentChapter.getReadPosition();

        reader.seekBarState = ReaderButton.SEEKBAR;
        reader.openChapterByPosition(max);

    }

    @Override
    public void onControlClicked(final ReaderButton source)
    {
        // Set before the switch, so every control, handled or not, is recorded.
        reader.seekBarState = source;

        switch (source)
        {
        
            // Restores the position saved before the first drag, but only when lastSeekBarState
            // shows the seek bar was used last; the bottom bar clears both states when the panel
            // opens.
            case RESETBUTTON:
                if (ReaderButton.SEEKBAR == reader.lastSeekBarState)
                {
                    reader.openChapterByPosition(reader.pendingLevel);
                }
                break;
            case NEXTBUTTON:
                reader.gotoNextChapter();
                break;
            case PREBUTTON:
                reader.gotoPrevChapter();
                break;
            default:
                break;
        }
    }

}
