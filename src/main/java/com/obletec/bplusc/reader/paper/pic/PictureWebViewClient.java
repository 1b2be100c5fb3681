/*
 * Web view client that drives the picture screen's progress dialog and usage tracking through the
 * static MnPaperPicture instance. Page start shows the dialog, records a rate event and starts a
 * timed event tagged with the network state. Page finish ends that timed event under the same key,
 * records another rate event and hides the dialog. Any loaded resource with a valid URL also hides
 * the dialog. When no instance exists, tracking and dialog calls are skipped.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;

import java.util.HashMap;
import java.util.Map;

public class PictureWebViewClient extends WebViewClient {
	private Context context;

	public PictureWebViewClient(Context context) {
		this.context = context;
	}

	/**
	 * Ends the timed event started by recordTimeEventWithNetState. Its key and value must match
	 * the ones used at start.
	 */
	private void recordTimeEvent(String recordKey, String recordValue) {
		TrackManager.getInstance().onKVEventEnd(context, recordKey,
				recordValue);
	}

	/**
	 * Starts a timed event and attaches the current network state under the netState attribute.
	 */
	private void recordTimeEventWithNetState(String recordKey,
			String recordValue) {
		String status = NetworkManager.getNetState();
		AppLogger.error("Robin", status);
		Map<String, String> map = new HashMap<String, String>();
		map.put("netState", status);
		TrackManager.getInstance().onKVEventStart(context, recordKey,
				recordValue, map);
	}

	private void recordRateEvent(String recordKey, String recordValue) {
		TrackManager.getInstance().onEvent(context, recordKey, recordValue);
	}

	/**
	 * The dialog can be hidden as soon as any URL resource loads, before the page finishes. The
	 * view is redrawn on every resource load.
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		if (StringUtils.isUrl(url)
				&& MnPaperPicture.getInstance() != null) {
			MnPaperPicture.getInstance().hideTipView();
		}
		view.refreshDrawableState();
		view.invalidate();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (MnPaperPicture.getInstance() != null) {
			AppLogger.debug("Robin",
					"MnPaperPictureWebViewClient");
			// Uses the same key and value as onPageStarted, so the tracker pairs the end with its
			// start.
			recordTimeEvent("time_paperPicReader", "tppr_paperPictureReader");
			recordRateEvent("rate_visPapPicReS", "");
			MnPaperPicture.getInstance().hideTipView();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (MnPaperPicture.getInstance() != null) {
			AppLogger.debug("Robin",
					"MnPaperPictureWebViewClient");

			recordTimeEventWithNetState("time_paperPicReader",
					"tppr_paperPictureReader");
			recordRateEvent("rate_visPapPicRe", "");
			MnPaperPicture.getInstance().showTipView();
		}
		// The superclass call runs after the dialog and tracking work.
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
}
