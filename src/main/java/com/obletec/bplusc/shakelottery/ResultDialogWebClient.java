/*
 * Ties the WebView of a ResultDialog to that activity's state. onPageStarted arms the load timeout
 * and opens timing events for detail and bookmark pages. onLoadResource and onPageFinished show
 * the web view and cancel the timeout; onPageFinished also closes the timing events, remembers the
 * URL and shows the popup. Both error callbacks replace the content with a local error page and
 * set needsLoad so the next onResume reloads. A null, empty or about:blank URL finishes the
 * activity.
 */
package com.obletec.bplusc.shakelottery;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResultDialogWebClient extends WebViewClient
{
	final ResultDialog dialog;

	ResultDialogWebClient(ResultDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
		// Only resources that StringUtils.isPageUrl accepts, and only after loadPage has cleared
		// needsLoad, count as the page arriving.
		if (!dialog.needsLoad && StringUtils.isPageUrl(url))
		{
			if (dialog.webView != null)
			{
				dialog.webView.setVisibility(View.VISIBLE);
			}
			dialog.cancelTimeout();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (url == null || url.equals(""))
		{
			dialog.finish();
		}
		else if (url.contains("about:blank") && !dialog.showingError)
		{
			dialog.finish();
		}
		else
		{
			// When needsLoad is set, as after an error, tracking and timeout handling are skipped,
			// but the popup is still shown.
			if (!dialog.needsLoad)
			{
				dialog.pageFinished = true;
				if (dialog.webView != null)
				{
					dialog.webView.setVisibility(View.VISIBLE);
				}
				// 增加H5页面统计方法，轨迹统计
				if (TrackManager.trackEnabled)
				{
					// url轨迹字段拼接
					url = dialog.stripTokenId(url);

					// 书书城详情页
					Pattern RBC_pattern = Pattern
							.compile(".*/rbc/\\d*/index.htm.*");
					// 听书城详情页
					Pattern MBC_pattern = Pattern
							.compile(".*/mbc/\\d*/index.htm.*");
					// 漫画和图铺详情页
					Pattern CBC_pattern = Pattern
							.compile(".*/cbc/\\d*/index.htm.*");
					Matcher RBC_matcher = RBC_pattern.matcher(url);
					Matcher MBC_matcher = MBC_pattern.matcher(url);
					Matcher CBC_matcher = CBC_pattern.matcher(url);
					// Comparing with lastUrl keeps a repeated finish of the same page from ending
					// its timing event twice; each branch records the URL it counted.
					if (!dialog.trackingDisabled
							&& !url.equalsIgnoreCase(dialog.lastUrl)
							&& (url.indexOf("rbc/v.jsp") > -1 || (RBC_matcher
									.matches())))
					{
						dialog.lastUrl = url;
						// book_detail
						if ((url.indexOf("rbc/v.jsp") > -1)
								|| (RBC_matcher.matches()))
						{
							dialog.startTrackOnEvent("rate_visBoOLDetailS", "");
						}
						dialog.onKVEventEnd("time_bookOrLisDetai",
								"tbold_bookOrListenBookDetail");
					}
					else if (!dialog.trackingDisabled
							&& !url.equalsIgnoreCase(dialog.lastUrl)
							&& (url.indexOf("cbc/v.jsp") > -1 || (MBC_matcher
									.matches())))
					{
						dialog.lastUrl = url;
						// magazine_detail
						if ((url.indexOf("cbc/v.jsp") > -1)
								|| (MBC_matcher.matches()))
						{
							dialog.startTrackOnEvent("rate_visMagDetailS", "");
						}
						dialog.onKVEventEnd("time_magzineDetail",
								"tmd_magzineDetail");
					}
					else if (!dialog.trackingDisabled
							&& !url.equalsIgnoreCase(dialog.lastUrl)
							&& (url.indexOf("mbc/v.jsp") > -1 || (CBC_matcher
									.matches())))
					{
						dialog.lastUrl = url;
						// ComicOrImageDetail
						dialog.startTrackOnEvent("rate_visComOrImaDeS", "");
						dialog.onKVEventEnd("time_comOrImaDetail",
								"time_comicOrImageDetail");
					}
					else if (!dialog.trackingDisabled
							&& !url.equalsIgnoreCase(dialog.lastUrl)
							&& (url.indexOf("http://wap.reader.example/rbc/p/mybookmark.jsp") > -1))
					{
						dialog.lastUrl = url;
						AppLogger.debug("Quillon", "book_mark onPageFinished....");
						// BookMark
						dialog.onKVEventEnd("time_myBookMark",
								"tmbm_myBookMark");
					}
				}
				dialog.cancelTimeout();
				dialog.showingError = false;

				// Clearing the field does not detach this client from the WebView, which was given
				// the object in showDialog.
				dialog.webViewClient = null;
			}
			// Runs for every finished load, including the error page.
			dialog.dialog.show();
			if (dialog.progressHelper != null)
			{
				dialog.progressHelper.hideProgress();
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		if (url.contains("about:blank"))
		{
			dialog.finish();
		}
		else
		{
			// 增加H5页面统计方法，轨迹统计
			if (TrackManager.trackEnabled)
			{
				// url轨迹字段拼接
				url = dialog.stripTokenId(url);

				// 书书城详情页
				Pattern RBC_pattern = Pattern.compile(".*/rbc/\\d*/index.htm.*");
				// 听书城详情页
				Pattern MBC_pattern = Pattern.compile(".*/mbc/\\d*/index.htm.*");
				// 漫画和图铺详情页
				Pattern CBC_pattern = Pattern.compile(".*/cbc/\\d*/index.htm.*");
				Matcher RBC_matcher = RBC_pattern.matcher(url);
				Matcher MBC_matcher = MBC_pattern.matcher(url);
				Matcher CBC_matcher = CBC_pattern.matcher(url);
				// lastUrl is not updated here, so the check compares against the last page that
				// finished.
				if (!dialog.trackingDisabled
						&& !url.equalsIgnoreCase(dialog.lastUrl)
						&& (url.indexOf("rbc/v.jsp") > -1 || (RBC_matcher
								.matches())))
				{
					// book_detail
					if ((url.indexOf("rbc/v.jsp") > -1)
							|| (RBC_matcher.matches()))
					{
						dialog.startTrackOnEvent("rate_visBoOLDetail", "");
					}
					dialog.onKVEventStart("time_bookOrLisDetai",
							"tbold_bookOrListenBookDetail");
				}
				else if (!dialog.trackingDisabled
						&& !url.equalsIgnoreCase(dialog.lastUrl)
						&& (url.indexOf("cbc/v.jsp") > -1 || (MBC_matcher
								.matches())))
				{
					// magazine_detail
					if ((url.indexOf("cbc/v.jsp") > -1)
							|| (MBC_matcher.matches()))
					{
						dialog.startTrackOnEvent("rate_visMagDetail", "");
					}
					dialog.onKVEventStart("time_magzineDetail",
							"tmd_magzineDetail");
				}
				else if (!dialog.trackingDisabled
						&& !url.equalsIgnoreCase(dialog.lastUrl)
						&& (url.indexOf("mbc/v.jsp") > -1 || (CBC_matcher
								.matches())))
				{
					// ComicOrImageDetail
					dialog.startTrackOnEvent("rate_visComOrImaDe", "");
					dialog.onKVEventStart("time_comOrImaDetail",
							"time_comicOrImageDetail");
				}
				else if (!dialog.trackingDisabled
						&& !url.equalsIgnoreCase(dialog.lastUrl)
						&& (url.indexOf("http://wap.reader.example/rbc/p/mybookmark.jsp") > -1))
				{
					AppLogger.debug("Quillon", "book_mark onPageStarted....");
					// BookMark
					dialog.onKVEventStart("time_myBookMark", "tmbm_myBookMark");
				}
			}
			// Arms the 45-second timeout only if no timer is running.
			dialog.startTimeout();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl)
	{
		// needsLoad makes onResume reload and makes onPageFinished skip the success branch for the
		// error page.
		dialog.needsLoad = true;
		dialog.pageFinished = false;
		String backUrl = "result.html";
		// The night skin gets the night version of the back page referenced by the error page.
		if (ReaderPreferences.getCurrentSkin().equals(
				"com.ophone.reader.skin.night"))
		{
			backUrl = "result_night.html";
		}
		if (dialog.webView != null)
		{
			dialog.webView.setVisibility(View.VISIBLE);
		}

		// The asset base URL lets relative references in the generated error HTML resolve against
		// the app's assets.
		view.loadDataWithBaseURL("file:///android_asset/error.html",
				ErrorMessages.getErrorPage(dialog, backUrl), "text/html", "utf-8",
				null);
		view.setPadding(0, 80, 0, 0);
		dialog.showingError = true;

		dialog.cancelTimeout();
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error)
	{
		// Refuse pages whose certificate fails validation and show the error page
		handler.cancel();
		dialog.needsLoad = true;
		dialog.pageFinished = false;
		String backUrl = "result.html";
		if (ReaderPreferences.getCurrentSkin().equals(
				"com.ophone.reader.skin.night"))
		{
			backUrl = "result_night.html";
		}

		if (dialog.webView != null)
		{
			dialog.webView.setVisibility(View.VISIBLE);
		}
		view.loadDataWithBaseURL("file:///android_asset/error.html",
				ErrorMessages.getErrorPage(dialog, backUrl), "text/html", "utf-8",
				null);
		dialog.showingError = true;
		view.setPadding(0, 80, 0, 0);
		dialog.cancelTimeout();
	}
}
