/*
 * Routes comic toolbar clicks to reader actions. Plain clicks open popups: the progress indicator,
 * the play display or the more view. Checked clicks first hide the toolbar, then open the chapter
 * and bookmark layout, start login for collection or bookmark when online, or handle back.
 * onToggle does nothing.
 */
package com.obletec.bplusc.reader.comic;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.beldetix.client.R;

class ReaderToolbarListener implements BarClickListener
{
    ReaderToolbarListener(ComicReader r)
    {
        reader = r;
    }
	@Override
	public void onItemClick(ReaderButton tag)
	{
		switch (tag)
        {
        // With a restore point set on page 5 and the current page still 5, opening this popup
        // leaves restore disabled. After a jump elsewhere, restore keeps whatever state
        // ScrollListener set.
        case PROGRESSBUTTON:
            // Restore is disabled when the progress popup is newly opened, or switched from
            // another button, while the current page is still the page the bars were opened on.
            if ((!reader.toolsBar.isPopupShowing() || reader.toolsBar.getCurrentButton() != tag)
                    && (reader.resetPage == reader.comicView
                            .getCurrentPage()))
            {
                reader.indicatorBar.setRestoreEnabled(false);
            }
            reader.toolsBar.showPopup(reader.indicatorBar, tag);
            break;

        case PLAYBUTTON:
            // The play layout's left and top are recorded on the reader and used to place
            // displayView. The charge callback is set as its listener before the popup opens.
            reader.playButtonX = reader.toolsBar.bottomBar.playLayout.getLeft();
            reader.playButtonY = reader.toolsBar.bottomBar.playLayout.getTop();
            reader.displayView.setPosition(reader.playButtonX, reader.playButtonY);
            reader.displayView.setListener(reader.chargeCallback);
            reader.toolsBar.showPopup(reader.displayView, tag);
            break;
        // After showing moreView this case runs into default, which only breaks.
        case MOREBUTTON:
            reader.toolsBar.showPopup(reader.moreView, tag);
        default:
            // Dummy statement.
            break;
        }
	}
	@Override
	public void onItemClickChecked(ReaderButton tag, boolean isChecked)
	{
		// The toolbar is hidden before the switch, even for tags no case handles.
		reader.toolsBar.hide();
        switch (tag)
        {
        case CHAPTERANDBOOKMARK:
        	// Each checked action logs its tracking event before acting.
        	reader.startTrackOnEvent("comi_click_listIcon","");
            reader.readerLayout.show();
            break;

        case COLLECTION:
        	reader.startTrackOnEvent("comi_click_favIcon","");
            if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            	// Collection logs in with the reader as context and bookmarkLoginCallback.
            	// Add-bookmark below uses reader.context and favoriteLoginCallback.
            	LoginHelper.startLogin(reader, reader.bookmarkLoginCallback);
            }
            else
            {
                ToastHelper.showToast(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
            }
            break;
        case ADDBOOKMARK:
        	reader.startTrackOnEvent("comi_click_boMaIco","");
            if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
                LoginHelper.startLogin(reader.context, reader.favoriteLoginCallback);
            } 
            else 
            {
                ToastHelper.showToast(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
            }
            break;
        case LEAVEREADERPAGE:
            // Leaving the page goes through the reader's back handling rather than exiting
            // directly.
            reader.handleBackPressed();
            break;

        default:
            // Dummy statement.
            break;
        }
	}
	@Override
	public void onToggle(boolean bMinimize)
	{
	}
	
	private final ComicReader reader;
}
