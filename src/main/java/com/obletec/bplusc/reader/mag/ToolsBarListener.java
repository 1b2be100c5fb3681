/*
 * Maps each tool bar press to one reader call, chosen by the button's enum value. onItemClick
 * handles plain presses and onItemClickChecked handles checkable items. For network actions,
 * connectivity is checked first; with a network the login prompt is shown with a callback that
 * does the work, and without one a long network error toast appears. onToggle only passes the
 * bars' hidden flag on.
 */
package com.obletec.bplusc.reader.mag;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.beldetix.client.R;

/**
 * The magazine's tool bars: bottom bar buttons open their panels or change the text and
 * brightness; title bar items open the catalogue, collect, bookmark or leave.
 */
class ToolsBarListener implements BarClickListener {
    final MagazineReader reader;

    ToolsBarListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onItemClick(ReaderButton button) {
        switch (button) {
        // Both panel buttons use the same toolsBar popup, and the view passed in decides what it
        // shows: the indicator bar here, the more panel below.
        case PROGRESSBUTTON:
            reader.toolsBar.showPopup(reader.indicatorBar, button);
            break;
        case MOREBUTTON:
            reader.toolsBar.showPopup(reader.moreView, button);
            break;
        // Increase and decrease fall through to one call, and the button is passed along so that
        // changeFontSize can tell the direction. Brightness works the same way.
        case FONTINCREASE:
        case FONTDECREASE:
            reader.changeFontSize(button);
            break;
        case LIGHTUP:
        case LIGHTDOWN:
            reader.changeBrightness(button);
            break;
        case DAYMODEBUTTON:
            reader.toggleNightMode();
            break;
        // Buttons not listed here, such as checkable title items, do nothing on a plain press.
        default:
            break;
        }
    }

    @Override
    public void onToggle(boolean hidden) {
        reader.updateToolsBar(hidden);
    }

    @Override
    public void onItemClickChecked(ReaderButton button, boolean checked) {
        switch (button) {
        case CHAPTERANDBOOKMARK:
            reader.showCatalog();
            break;
        case COLLECTION:
            if (NetworkManager.getInstance(reader.appContext).isNetworkAvailable()) {
                // A tick (checked true) logs in and then adds the favourite, and an untick logs in
                // and then deletes it. Either way the work happens only inside the chosen
                // callback.
                LoginHelper.showLogin(reader, checked ? reader.favoriteLoginCallback
                        : reader.deleteFavoriteLoginCallback);
            } else {
                Toast.makeText(reader.appContext, reader.getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG).show();
            }
            break;
        // Goes through the same login path as the title bar's bookmark icon, with the same
        // bookmark callback.
        case ADDBOOKMARK:
            if (NetworkManager.getInstance(reader.appContext).isNetworkAvailable()) {
                LoginHelper.showLogin(reader, reader.bookmarkLoginCallback);
            } else {
                Toast.makeText(reader.appContext, reader.getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG).show();
            }
            break;
        case LEAVEREADERPAGE:
            reader.handleExit();
            break;
        // Unlisted checkable items are ignored.
        default:
            break;
        }
    }
}
