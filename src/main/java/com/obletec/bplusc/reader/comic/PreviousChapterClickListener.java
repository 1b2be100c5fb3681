/*
 * Handles the chapter-end dialog's previous-chapter button. It logs a tracking event and then goes
 * on only if the network is available. A previous-chapter flag of "0" goes straight to the
 * previous chapter. Any other flag first runs a login check, which reports to the reader's
 * previous-chapter login callback. When there is no network, either path shows an error toast and
 * exits the reader.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.beldetix.client.R;

class PreviousChapterClickListener implements View.OnClickListener {
    final ComicReader reader;

    PreviousChapterClickListener(ComicReader reader) {
        super();
        this.reader = reader;
    }

    @Override
    public void onClick(View view) {
        reader.startTrackOnEvent("comi_endDia_preChap", "");
        if (reader.chapterInfo.getPrevChapterFlag().equals("0")) {
            AppLogger.debug("ComicReader", "onCreateDialog onClick entered");
            if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
                reader.gotoPrevChapter();
            } else {
                ToastHelper.show(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
                reader.exitReader();
            }
            // Returning here keeps the login path below from also running.
            return;
        }
        if (NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
            LoginHelper.checkLogin(reader.context, reader.prevChapterLoginCallback);
        } else {
            ToastHelper.show(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
            reader.exitReader();
        }
    }
}
