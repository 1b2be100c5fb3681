/*
 * When the plugin dialog is canceled, dismisses it and resumes any pending video on the host
 * activity. A MagazineReader replays its reader view's videoParams, and an MnPaperReader replays
 * JSWebView's static playViedoparams. Nothing plays when the stored parameters are null or the
 * activity is of another type.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.web.JSWebView;

class PluginCancelClickListener implements View.OnClickListener {

	final PluginDownloadDialog owner;
	private final ReaderDialog dialog;

	PluginCancelClickListener(PluginDownloadDialog owner, ReaderDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		if(owner.getActivity() instanceof MagazineReader){
			String str = ((MagazineReader)(owner.getActivity())).readerView.videoParams;
			if(str != null){
				((MagazineReader)owner.getActivity()).readerView.playVideo(str);
			}
		}
		if(owner.getActivity() instanceof MnPaperReader){
			if(JSWebView.playViedoparams != null){
				((MnPaperReader)(owner.getActivity())).playVideo(JSWebView.playViedoparams);
			}
		}
	}

}
