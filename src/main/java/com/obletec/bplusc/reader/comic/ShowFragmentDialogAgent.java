package com.obletec.bplusc.reader.comic;

import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ScoringDialog;
import com.beldetix.client.R;

class ShowFragmentDialogAgent extends LoginCallback2 {

	ShowFragmentDialogAgent(ComicReader r) {
		reader = r;
	}

	@Override
	public void execute() {
		// If no network, display error message.
		if (!NetworkManager.getInstance(reader.context).isNetworkAvailable()) {
			ToastHelper.showToast(reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG);
		}
		else {
			// After the network check, a ScoringDialog fragment for contentId is added under the tag
			// "dialog".
			final ScoringDialog callback = ScoringDialog.newInstance(reader.contentId);
			final FragmentTransaction ft = reader.getSupportFragmentManager().beginTransaction();
			ft.add(callback, "dialog");
			ft.commit();
		}
	}

	private final ComicReader reader;
}
