package com.obletec.bplusc.reader.mag;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

/**
 * The title bar's bookmark icon: saves a bookmark at the current page once a user is logged in.
 */
class ToolbarItemListener implements View.OnClickListener {
    final MagazineReader reader;

    ToolbarItemListener(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        if (NetworkManager.getInstance(reader.appContext).isNetworkAvailable()) {
            LoginHelper.showLogin(reader, reader.bookmarkLoginCallback);
        } else {
            Toast.makeText(reader.appContext, reader.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        }
    }
}
