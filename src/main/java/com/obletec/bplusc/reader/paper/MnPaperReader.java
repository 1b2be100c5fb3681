/*
 * Shows a newspaper in one activity, either online or from a downloaded paper file, and can read
 * the shown article aloud. Online, a web view loads http pages with font parameters appended, and
 * the page reports the next and previous URLs, which the paging callbacks then request. From a
 * file, a BookFileReader yields paper info and an article list; each article's XML is parsed and
 * turned into HTML, and paging follows the article's own next and previous content ids. A speech
 * synthesizer reads the text stripped from the page, chunk by chunk, in an online or a local
 * voice, and stops whenever new content is rendered. The static instance, readerStatus, isLoading
 * and the many tts flags are shared by the helper listener and handler classes built in the field
 * initialisers.
 */
package com.obletec.bplusc.reader.paper;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.file.BookFileReader;
import com.obletec.bplusc.bookfile.callback.ResponseCallback;
import com.obletec.bplusc.data.model.ArticleData;
import com.obletec.bplusc.bookfile.model.BookInfo;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.AdapterTerminalMediaCapacityPresenter;
import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.PageChangeListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsItemActionListener;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.TtsContentManager;
import com.obletec.bplusc.reader.book.ChapterProvider;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.AudioFocusManager;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.playmedia.PEPlayerActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.ReaderGuideView;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.web.JSWebView;
import com.iflytek.Setting;
import com.iflytek.record.PcmPlayer;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.belratix.mandroid.itf.CPlusBJsInterface;
import com.beldetix.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Only one paper reader stays alive: onCreate finishes any earlier instance, and onResume closes
 * the other reader activities.
 */
public class MnPaperReader extends CMActivity implements WebPageConfig, MainScreenCallback {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed, so an older reader's destruction never clears a newer one's reference.
	 */
	public static MnPaperReader instance = null;

	/**
	 * Handed to the speech user login in checkSpeechLicence when the licence check fails.
	 */
	public static SpeechListener speechListener = new SpeechLogoutListener();

	private String mebPaperName;
	private BookInfo bookInfo;
	/**
	 * True while every article of a local paper is being requested; onNextPage and onPreviousPage
	 * do nothing until loadArticleContent or sendPaperRequest clears it.
	 */
	boolean isLoading;
	boolean useSystemBrightness;
	List pageList;

	/**
	 * Filled only by onDeliveryNext and onDeliveryPrevious, and only for reports about the page
	 * currently in the web view; the text "null" clears them.
	 */
	private String nextUrl = null;
	private String prevUrl = null;

	private FrameLayout contentFrame = null;
	FrameLayout coverFrame = null;
	private ImageView coverImage = null;

	BaseWebView webView = null;

	LoadingDialog progressDialog = null;
	LoadingDialog waitingDialog = null;

	public LoadingDialog ttsLoadingDialog;

	BookFlipAnimationLayout flipLayout = null;

	RelativeLayout readerLayout = null;

	ReaderGuideView hintView = null;

	List articleList;

	DismissOnClickListener requestCallback = null;

	private DismissOnClickListener nextCallback = null;

	private DismissOnClickListener prevCallback = null;

	TTSMoreView ttsMoreView;

	PaperToolsBar toolsBar;

	int articleCount;

	PaperImageHandler imageHandler = null;

	public Context context;

	private String shareUrl;

	private String shareImageUrl;

	private String shareSr;

	private String commentIds;

	BookFileReader bookFileReader = null;

	ArticleData articleData = null;

	/**
	 * Paging runs only in EIdle; loadNextPage and loadPreviousPage switch to EWaitingData, and
	 * loadArticleContent or a failed render sets EIdle again.
	 */
	public ReaderStatus readerStatus = ReaderStatus.EInit;

	SynthesizerPlayer synthPlayer;

	/**
	 * Given to ttsContentManager in onCreate, once the manager exists.
	 */
	private ChapterProvider ttsCallback = new ChapterCallback(this);

	TtsContentManager ttsContentManager;

	/**
	 * 0 selects the male voice and 1 the female one; getVoiceName combines it with ttsOnline to
	 * pick the synthesizer voice.
	 */
	private int voiceIndex;

	int ttsSpeed;

	private String ttsText;

	String titleText;

	boolean reloadOnResume = true;

	private boolean skipFirstLoad = true;

	/**
	 * While true, finishIfNotKept closes dialogs but keeps the activity; loadContent sets it for a
	 * single article opened by content id, and onNewIntent clears it.
	 */
	boolean keepAlive = false;

	private boolean backKeyPressed = false;

	boolean fromNotice = false;

	private boolean backToNews = false;

	private boolean fromShare = false;

	private boolean pushInfo = false;

	/**
	 * Chooses the file path over the web path in loadContent, in both paging callbacks and in the
	 * back button handling.
	 */
	boolean localMeb = false;
	private String mebPath;

	boolean pageReady = true;

	/**
	 * True after an article page was rendered and false after the article list; with
	 * contentRendered it lets back return from an article to the list.
	 */
	private boolean htmlFromUrl = true;

	boolean contentRendered;

	boolean ttsStarted;

	boolean ttsPlaying;

	boolean ttsSynced;

	/**
	 * restartTtsPlayback cancels the player only while this is set, and regaining audio focus
	 * resumes only while it is clear; playTtsText clears it.
	 */
	boolean ttsInterrupted = false;

	boolean ttsOnline = false;

	boolean ttsTextEmpty = false;

	/**
	 * -1 means nothing is pending; stop, pause and play each reset it.
	 */
	int pendingSegment = -1;

	boolean flipDisabled = false;

	/**
	 * Kept within 1 to 5: updateFontButtons clamps it, and appendFontParams resets any value
	 * outside that range to 3.
	 */
	int fontLevel = 3;

	ReaderDisplaySettingView readerSettingView;

	String url = null;

	String mediaQuality = null;

	HashMap mediaParams = null;

	/**
	 * requestToolbarHide posts message 0 here.
	 */
	private final Handler toolbarHideHandler = new ToolbarHideHandler(this);

	LoginCallback2 shareLoginCallback = new ShareLaunchTask(this);

	LoginCallback2 openPageLoginCallback = new OpenWebPageTask(this);

	private PaperCacheModel cacheModel = null;

	private boolean firstRun = true;

	/**
	 * Its message 0 is removed in onDestroy so nothing fires after the activity is gone.
	 */
	final Handler dialogDismissHandler = new PanelHideHandler(this);

	private BarClickListener toolbarListener = new ReaderButtonListener(this);

	PageChangeListener pageChangeListener = new ReaderSettingListener(this);

	TtsItemActionListener ttsItemListener = new TtsPlaybackListener(this);

	private BroadcastReceiver audioFocusReceiver;

	/**
	 * Carries message 1, a speech error code sent two seconds late, and message 3, posted 15
	 * seconds after each restartTts; onDestroy removes message 3 and drops the handler.
	 */
	private Handler ttsDelayHandler = new ReaderMessageHandler(this);

	int pendingIndex = 0;

	private SynthesizerPlayerListener synthListener = new PaperReaderTtsListener(this);

	/**
	 * With useCurrentText the chunk under way is fetched again, for resuming; otherwise the stored
	 * page text, if any, is reloaded into the manager, re-chunked, and its first chunk is
	 * returned.
	 */
	private String getTtsText(boolean useCurrentText, boolean addToSet) {
		String ttsContent = null;
		if (useCurrentText) {
			ttsContent = ttsContentManager.getCurrentText(null);
		} else {
			if (ttsText != null) {
				ttsContentManager.setContent(ttsText);
				ttsContentManager.buildChunks();
			}
			ttsContent = ttsContentManager.getStartText();
		}

		return ttsContent;
	}

	/**
	 * The request types seen in callers are 1000 for the first page, 1999 for the previous page
	 * and 2001 for the next page. The checks run in order: no URL, a URL that fails isHttpUrl, the
	 * page already on screen, no network; only when all pass is the URL loaded.
	 */
	void sendPaperRequest(int paperRequestType, String sendUrl, DismissOnClickListener callback) {
		AppLogger.debug("MnPaperReader", "174..sendUrl=" + sendUrl + ", paperRequestType=" + paperRequestType);

		// appendFontParams returns null for a missing, empty or "null" URL, so all three mean no
		// page to show and the reader closes unless kept.
		if (sendUrl == null || "".equals(sendUrl) || "null".equalsIgnoreCase(sendUrl)) {
			finishIfNotKept();

		} else {

			if (!isHttpUrl(sendUrl)) {
				finishIfNotKept();
				switch (paperRequestType) {
					case 1000 :
					case 1999 :
					case 2001 : {
						Toast.makeText(this, getString(R.string.bookreader_format_error), Toast.LENGTH_SHORT)
								.show();
						break;
					}
					default : {
						break;
					}
				}

			} else if (requestCallback != null
					&& PaperUtils.getUrlKey(PaperUtils.normalizeUrl(sendUrl)).equals(
							PaperUtils.getUrlKey(PaperUtils.normalizeUrl(webView.getUrl())))) {
				// the requested page is the one already shown
				dismissDialogs();
				// Paging onto the page already shown means the edge of the paper was reached, so
				// the matching no previous or no next toast is shown.
				if (paperRequestType == 1999) {
					Toast.makeText(instance, R.string.mnpaper_have_no_previous, Toast.LENGTH_SHORT)
							.show();
				} else if (paperRequestType == 2001) {
					Toast.makeText(instance, R.string.mnpaper_have_no_next, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (!NetworkManager.getInstance(this).isConnected()) {
				finishIfNotKept();
				Toast.makeText(instance, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			} else {
				// The callback is attached after the load starts; isLoading is cleared at once and
				// does not wait for the page to finish.
				webView.loadUrl(sendUrl);
				webView.setRequestCallback(callback);
				isLoading = false;
			}
		}

	}

	/**
	 * Does nothing while the flip animation is on screen. A visible dialog is closed and replaced
	 * with a new one, so at most one waiting dialog is open; a hidden one is reused.
	 */
	public void showWaitingDialog() {
		if (flipLayout == null || !flipLayout.isShown()) {
			if (waitingDialog != null && waitingDialog.isVisible()) {
				waitingDialog.close();
				waitingDialog = null;
			}
			if (waitingDialog == null) {
				waitingDialog = new LoadingDialog(context, false);
			}
			waitingDialog.open();
		}
	}

	/**
	 * Loss of focus pauses playback; pauseTtsPlayback leaves ttsPlaying set, which is what lets a
	 * later gain of focus resume, unless the reading was marked interrupted.
	 */
	void onAudioFocusBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.beldetix.client.linsteningbook.audiofocusManager.losefocus")) {
			if (ttsPlaying) {
				pauseTtsPlayback();
			}
		} else if (action.equals("com.beldetix.client.linsteningbook.audiofocusManager.getfocus")) {
			if (!ttsInterrupted && ttsPlaying) {
				resumeTtsPlayback();
			}
		}
	}

	/**
	 * On the WIFI check the stream is opened straight away; on any other network a two-button
	 * dialog asks first, and its right button opens the stream.
	 */
	private void showVideoConfirm(Context context, String url) {
		if (NetworkManager.getNetworkTypeName() == "WIFI") {
			openStreamUrl(context, url);
		} else {
			ReaderDialog dialog = new ReaderDialog(context, 0, 2);

			dialog.setMessageText(R.string.mn_videoplayer_confirm_msg)
					.setLeftButton(R.string.btn_back_text, new DismissDialogClickListener(this, dialog))
					.setRightButton(R.string.mn_videoplayer_confirm,
							new DismissAndOpenClickListener(this, dialog, context, url));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * VOICE_MALE maps to 0 and any other button to 1; choosing the current voice does nothing.
	 * Online and connected, the voice changes and reading resumes. Online but offline, only a
	 * toast is shown. Locally, a missing voice pack opens the speech management screen and puts
	 * the panel back on the other voice. For example, asking for male with only the female pack
	 * installed leaves voiceIndex unchanged and the panel on female.
	 */
	void onVoiceSelected(ReaderButton selbtn) {
		int selected;
		switch (selbtn) {
			case VOICE_MALE :
				selected = 0;
				break;
			default :
				selected = 1;
				break;
		}
		if (selected != voiceIndex) {
			if (ttsOnline && NetworkManager.getInstance(instance).isConnected()) {
				voiceIndex = selected;
				ttsMoreView.setOnlineMode(true);
				restartTts(false);
			} else if (ttsOnline) {
				Toast.makeText(instance, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
			} else {
				boolean hasMaleVoice = PluginUtils.isMaleVoiceInstalled();
				boolean hasFemaleVoice = PluginUtils.isFemaleVoiceInstalled();
				if (!hasMaleVoice && !hasFemaleVoice) {
					openTtsManagement(true);
				} else {
					ttsOnline = false;
					ttsMoreView.setOnlineMode(false);
					if (selected == 0) {
						if (!hasMaleVoice) {
							openTtsManagement(true);
							ttsMoreView.selectVoice(ReaderButton.VOICE_FEMALE);
							return;
						}
						voiceIndex = 0;
					}
					if (selected == 1) {
						if (!hasFemaleVoice) {
							openTtsManagement(true);
							ttsMoreView.selectVoice(ReaderButton.VOICE_MALE);
							return;
						}
						voiceIndex = 1;
					}
					// A reading under way resumes in the new voice; otherwise reading starts from
					// the first chunk.
					if (ttsPlaying) {
						restartTts(false);
					} else {
						restartTts(true);
					}
				}
			}
		}
	}

	/**
	 * 渲染列表
	 * 
	 * @param url
	 */
	void renderPaperList(ArrayList list, String url) {
		// An empty or null list leaves the current page untouched. The list HTML uses the current
		// font level, paper name and theme, and loads with url as its base, so relative links
		// resolve against the page address.
		if (list == null || list.size() <= 0)
			return;
		try {
			PaperListHtmlBuilder builder = new PaperListHtmlBuilder(list, fontLevel, instance, mebPaperName,
					shouldUseNightTheme());
			String html = builder.build();
			AppLogger.debug("zc", "_html=" + html);
			webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
			// The list layout subtracts only the top title from the content height; an article
			// also subtracts the bottom navigation.
			setContentHeight(true);
			stopTtsPlayback();
			toolsBar.setArticleMode(false);
			webView.requestFocus();
			webView.invalidate();
			contentRendered = true;
			// Marks the list as on screen, so back from here finishes the activity instead of
			// reloading the list.
			htmlFromUrl = false;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(instance, R.string.format_error, Toast.LENGTH_SHORT).show();
			finishIfNotKept();
			readerStatus = ReaderStatus.EIdle;
		}
	}

	ArrayList imgUrls = new ArrayList();

	ArrayList orderNums = new ArrayList();

	Handler mainHandler = new PaperReaderRefreshHandler(this);

	private AdapterTerminalMediaCapacityPresenter mediaCapacityPresenter;

	private Handler videoUrlHandler = new VideoUrlHandler(this);

	/**
	 * Null or empty content is ignored without touching the screen. Parsing needs both a result
	 * and bookInfo; without either the load is abandoned. Otherwise the paper's name, issue and
	 * date and the article's id and title are copied into the parsed content before the HTML is
	 * built.
	 */
	private void loadArticleContent(ArticleData article, String content, String requestUrl) {
		if (content == null || "".equals(content)) {
			return;
		}

		showWaitingDialog();

		PaperContent paperContent = PaperXmlParser.getInstance().parseArticle(content);

		if (paperContent == null || bookInfo == null) {
			Toast.makeText(instance, R.string.format_error, Toast.LENGTH_SHORT).show();
			dismissDialogs();
			finishIfNotKept();
			readerStatus = ReaderStatus.EIdle;
		} else {
			paperContent.setContentId(article.contentId);
			paperContent.setPaperName(bookInfo.paperName);
			paperContent.setIssueNumber(bookInfo.issueNumber);
			paperContent.setPublishDate(bookInfo.publishDate);
			paperContent.setTitle(article.title);

			// The video lists are fields shared across articles, so they are emptied before the
			// new article's video blocks are read.
			clearPendingLists();
			collectVideoLists(paperContent);

			PaperHtmlBuilder builder = new PaperHtmlBuilder(paperContent, fontLevel, instance, shouldUseNightTheme());
			String html = builder.build();
			// Reading aloud stops because the text it was reading is about to be replaced.
			stopTtsPlayback();

			toolsBar.setArticleMode(true);

			setContentHeight(false);

			webView.loadDataWithBaseURL(requestUrl, html, "text/html", "utf-8", null);

			webView.requestFocus();
			webView.invalidate();
			// articleData supplies the next and previous content ids that loadNextPage and
			// loadPreviousPage follow.
			articleData = article;
			isLoading = false;
			readerStatus = ReaderStatus.EIdle;
			htmlFromUrl = true;
			// url is cleared after a file article is shown, so the same-URL check in onNewIntent
			// no longer applies.
			url = null;
		}
	}

	/**
	 * Each video block replaces both lists, so with several video blocks only the last block's
	 * image URLs and order numbers remain; they feed the request built in setMediaParams.
	 */
	private void collectVideoLists(PaperContent content) {
		ArrayList blocks = content.getBlocks();
		for (int i = 0, imax = blocks.size(); i < imax; i++) {
			PaperBlock block = (PaperBlock) blocks.get(i);
			switch (block.type) {
				case video : {
					imgUrls = ((VideoBlock) block).getImgUrls();
					orderNums = ((VideoBlock) block).getOrderNums();
				}
					break;
				default :
					break;
			}

		}
	}

	/**
	 * updateFontButtons runs first because it clamps fontLevel; the saved value and the value sent
	 * to the page are then always in 1 to 5. For example 6 is stored and applied as 5.
	 */
	final void applyFontLevel() {
		updateFontButtons();
		ReaderPreferences.setFontLevel(fontLevel);
		applyFontLevelJs();

	}

	/**
	 * Persists the online flag, speed and voice together so loadTtsSettings can restore them next
	 * time.
	 */
	final void saveTtsSettings() {
		ReaderPreferences.setTtsOnline(ttsOnline);
		ReaderPreferences.setTtsSpeed(ttsSpeed);
		ReaderPreferences.setTtsVoice(voiceIndex);
		ReaderPreferences.save();
	}

	/**
	 * Cancelling and the panel update happen only when a player exists; the content manager is
	 * reset either way so the next reading starts from fresh chunks.
	 */
	final void stopTtsPlayback() {
		if (synthPlayer != null) {
			synthPlayer.cancel();
			ttsPlaying = false;
			ttsMoreView.updatePlayState(ttsPlaying, false, ttsPlaying);
		}

		if (ttsContentManager != null) {
			ttsContentManager.reset();
		}
		ttsTextEmpty = false;
		pendingSegment = -1;

	}

	/**
	 * Dropping the player lets restartTts create a new one with different voice parameters.
	 */
	private void releaseSynthesizer() {
		if (synthPlayer != null) {
			synthPlayer.cancel();
			synthPlayer = null;
		}
	}

	/**
	 * Four combinations: online female, online male, local female, local male, chosen by ttsOnline
	 * and voiceIndex 1 or otherwise.
	 */
	private String getVoiceName() {
		if (ttsOnline) {
			return voiceIndex == 1 ? "vixy" : "vivixiaohong";
		} else {
			return voiceIndex == 1 ? "xiaoyan" : "xiaofeng";
		}
	}

	/**
	 * The null check and reset make a second call harmless, since the receiver is registered only
	 * once.
	 */
	private void unregisterAudioFocusReceiver() {
		if (audioFocusReceiver != null) {
			unregisterReceiver(audioFocusReceiver);
			audioFocusReceiver = null;
		}
	}

	/**
	 * Clamps fontLevel to 1 to 5 and disables the button that would leave that range; for example
	 * 0 becomes 1 with decrease disabled and increase enabled.
	 */
	private void updateFontButtons() {
		if (fontLevel >= 5) {
			fontLevel = 5;
			readerSettingView.setButtonEnabled(ReaderButton.FONTINCREASE, false);
		} else {
			readerSettingView.setButtonEnabled(ReaderButton.FONTINCREASE, true);
		}

		if (fontLevel <= 1) {
			fontLevel = 1;
			readerSettingView.setButtonEnabled(ReaderButton.FONTDECREASE, false);
		} else {
			readerSettingView.setButtonEnabled(ReaderButton.FONTDECREASE, true);
		}
	}

	/**
	 * Calls the page's setFontLevel script with the token and level, both passed as quoted
	 * strings.
	 */
	private void applyFontLevelJs() {
		String url = "javascript:setFontLevel('" + ErrorMessages.getTokenId() + "','" + fontLevel + "')";
		webView.loadUrl(url);
	}

	/**
	 * Two dialogs, each with its own cancel listener; dismissDialogs nulls them after closing, and
	 * showWaitingDialog builds a new waiting dialog when needed.
	 */
	private void createLoadingDialogs() {
		progressDialog = new LoadingDialog(instance, true);
		progressDialog.prepare();
		progressDialog.setCancelListener(new PaperDialogCancelListener(this));

		waitingDialog = new LoadingDialog(instance, false);
		waitingDialog.prepare();
		waitingDialog.setCancelListener(new PaperCancelListener(this));
	}

	/**
	 * Removes the temporary text file in the books directory, if present; called from onDestroy.
	 */
	private void deleteTempFile() {
		File tempFile = new File(StorageUtils.getBooksDir() + "file.txt");
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	/**
	 * Window brightness on a 0 to 255 scale; both button refreshers clamp it to 30 to 255.
	 */
	int brightness;

	/**
	 * Once set, setupCover returns at once and no cover is shown again.
	 */
	boolean coverClosed;

	/**
	 * Always false, so onResume always takes the branch that applies the font level and refreshes
	 * the brightness buttons.
	 */
	private boolean isSystemBrightnessManaged() {
		return false;
	}

	/**
	 * The system setting is applied first as a fraction of 255, then overwritten by the reader's
	 * own value. For example brightness 128 ends as 128 / 255, about 0.50; if the setting cannot
	 * be read, the reader's value is used both times.
	 */
	void applyScreenBrightness() {
		int result = brightness;

		ContentResolver resolver = getContentResolver();
		try {
			result = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
			result = brightness;
		}

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = (Float.valueOf(result)) / 255f;
		getWindow().setAttributes(params);

		params.screenBrightness = brightness / 255.0f;
		getWindow().setAttributes(params);
	}

	/**
	 * playTtsText plays only when this returns true.
	 */
	private boolean requestAudioFocus() {
		return AudioFocusManager.getInstance(instance).requestAudioFocus();
	}

	/**
	 * Listens for the two actions that onAudioFocusBroadcast tells apart; onDestroy unregisters
	 * through unregisterAudioFocusReceiver.
	 */
	private void registerAudioFocusReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.beldetix.client.linsteningbook.audiofocusManager.losefocus");
		filter.addAction("com.beldetix.client.linsteningbook.audiofocusManager.getfocus");
		audioFocusReceiver = new AudioFocusReceiver(this);
		registerReceiver(audioFocusReceiver, filter);
	}

	/**
	 * A non-zero licence check result means no local licence: the listener-backed login is
	 * attempted, the user logged out again, and false returned. playTtsText uses the result to
	 * choose the local or online service mode.
	 */
	final boolean checkSpeechLicence() {
		boolean result = true;
		if (SpeechUser.getUser().checkLicence(this, "YOUR_APP_ID", SpeechUser.ResourceType.SYNTH) != 0) {
			String param = "appid=YOUR_APP_ID,surl= http://obletec.voicecloud.cn,bsts=0";
			SpeechUser.getUser().login(this, null, null, param, speechListener);

			SpeechUser.getUser().logout();
			result = false;
		}

		return result;
	}

	/**
	 * Reads 4096 bytes at a time until the stream ends and keeps every byte. ISO-8859-1 maps each
	 * byte to one character, so decoding cannot fail, but multi-byte text is not turned back into
	 * its characters.
	 */
	private static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read = is.read(buffer, 0, 4096);
		while (read != -1) {
			bo.write(buffer, 0, read);
			read = is.read(buffer, 0, 4096);
		}
		return new String(bo.toByteArray(), "ISO-8859-1");
	}

	/**
	 * The error code rides in the bundle under "errorCode" with what 1, two seconds late, and is
	 * sent only while reading is under way; otherwise it is dropped.
	 */
	void sendTtsErrorMessage(int errorCode) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("errorCode", errorCode);
		message.setData(bundle);
		message.what = 1;
		if (ttsPlaying) {
			ttsDelayHandler.sendMessageDelayed(message, 2000L);
		}
	}

	@Override
	protected void onBackButtonClick() {
		if (localMeb && contentRendered && htmlFromUrl) {
			loadContent();

		} else {
			instance.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any earlier reader is finished before instance points at this one, so callers using the
		// static reference reach the new activity.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (instance != null && instance != this) {
			instance.finish();
		}

		instance = this;
		context = this;

		onKVEventStart("time_paperReader", "tpr_paperReader");

		TrackManager.getInstance().onEvent(instance, "start_mnpaperReader", "smnpr_start_mnpaperReader");

		ReaderPreferences.load(instance);

		cacheModel = new PaperCacheModel(instance);

		// readIntentExtras runs before fontLevel is read from preferences, so the URL it stores in
		// requestCallback carries the field's value at that moment, 3 on a fresh activity.
		readIntentExtras();

		setContentView(R.layout.mn_paper_readonline);

		fontLevel = ReaderPreferences.getFontLevel();

		// The views must exist before loadContent, which uses the toolbar, cover frame and web
		// view; the speech content manager is only created after the content load starts.
		initViews();

		registerAudioFocusReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// One receiver handles both plugin unzip completion and connectivity changes; onDestroy
		// unregisters it.
		registerReceiver(unzipReceiver, filter);

		loadContent();

		checkSpeechLicence();

		ttsContentManager = new TtsContentManager(this);

		ttsContentManager.setCallback(ttsCallback);

		mediaCapacityPresenter = new AdapterTerminalMediaCapacityPresenter(context, videoUrlHandler);
	}

	@Override
	public void onDestroy() {
		// Speech is stopped and the player destroyed before the web view goes, and both receivers
		// are unregistered, since each was registered once in onCreate.
		super.onDestroy();

		ttsPlaying = false;
		if (synthPlayer != null) {
			stopTtsPlayback();
			synthPlayer.cancel();
			synthPlayer.destory();
		}
		if (dialogDismissHandler != null) {
			dialogDismissHandler.removeMessages(0);
		}

		try {
			deleteTempFile();
			if (webView != null) {
				BaseWebView.clearHTTPCache();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AudioFocusManager.getInstance(instance).releaseAudioFocus();
		unregisterAudioFocusReceiver();
		unregisterReceiver(unzipReceiver);

		if (bookFileReader != null) {
			bookFileReader.release();
		}

		if (flipLayout != null) {
			flipLayout.stopFlip(true);
			flipLayout.setVisibility(View.GONE);
			flipLayout = null;
		}

		toolbarListener = null;

		dismissDialogs();

		if (cacheModel != null) {
			cacheModel.releaseAll();
			cacheModel = null;
		}
		progressDialog = null;
		waitingDialog = null;

		// A newer reader may already have replaced instance; only a matching reference is cleared.
		if (this == instance) {
			instance = null;
		}
		if (ttsDelayHandler != null)
			ttsDelayHandler.removeMessages(3);
		ttsDelayHandler = null;
		// Puts back the system brightness mode stored in preferences.
		BrightnessSettings.apply((Context) this, ReaderPreferences.getSystemScreenBrightnessMode());

		// Ends the timing event that loadContent started for the mode that was used.
		if (localMeb) {
			onKVEventEnd("time_bsPapeOflineRea", "tpofr_bsPapeOflineRea");
		} else {
			onKVEventEnd("time_dtPapeOnlineRea", "tdpor_dtPapeOnlineRea");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK :
				backKeyPressed = true;
				if (backToNews) {
					Intent intent = new Intent(this, MainScreen.class);
					intent.putExtra("CHANNEL_TAG_KEY", "6");
					startActivity(intent);
					finish();
				}
				break;
			default :
				result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;

		// Only a back release that follows a back press here goes on to onBackButtonClick; all
		// other keys take the default path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (backKeyPressed) {
				backKeyPressed = false;
				onBackButtonClick();
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	/**
	 * The new intent is ignored when its URL is the current url, so the page shown is not
	 * reloaded. Any other URL, such as "p?id=7" while "p?id=71" is shown, loads its page.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		// The check applies only while a URL page is being shown; loadArticleContent clears url,
		// so after a file article every new intent is processed.
		if (url != null && !"".equals(url)) {
			String newUrl = intent.getStringExtra("URL");
			if (newUrl != null) {
				if (url.equals(newUrl)) {
					return;
				}
			}
		}

		super.onNewIntent(intent);
		setIntent(intent);
		readIntentExtras();
		// Leaves fullscreen the same way initViews does, so a shared or file paper shows the
		// status bar.
		if (fromShare || localMeb) {
			// leave fullscreen so the status bar is shown
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		dismissDialogs();

		// Requests queued for the previous content are dropped before the new one loads.
		cacheModel.clearPending();

		// A content id URL keeps the existing view and switches to file mode; any other URL blanks
		// the view first so the old page is not seen while the new one loads.
		if (webView != null) {
			reloadOnResume = true;
			keepAlive = false;
			webView.stopLoading();

			if (url != null && url.startsWith("content_id:")) {
				localMeb = true;
			} else {
				webView.clearView();
			}

			showWaitingDialog();

		}

		// Runs after the extras are read again, so the new URL or file path is used.
		loadContent();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dialogs are closed on pause so none stays attached to an activity in the background.
		dismissDialogs();
	}

	/**
	 * Set by showHintIfNeeded after the hint is shown once.
	 */
	private boolean dialogShown = false;

	@Override
	protected void onResume() {
		super.onResume();

		// Other readers are finished on each resume, not only on creation, so coming back to this
		// reader closes any opened since.
		finishOtherReaders();

		// The font level may have changed in preferences while another screen was in front; it is
		// applied only when it differs.
		int savedFontLevel = ReaderPreferences.getFontLevel();
		boolean refreshFont = false;
		if (savedFontLevel != fontLevel) {
			refreshFont = true;
			fontLevel = savedFontLevel;
		}
		if (refreshFont) {
			applyFontLevel();
		}

		brightness = ReaderPreferences.getBrightness();
		useSystemBrightness = isSystemBrightnessManaged();

		if (useSystemBrightness) {
			applyScreenBrightness();
			if (readerSettingView != null) {
				readerSettingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
				readerSettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
			}
		} else {
			if (readerSettingView != null) {
				applyFontLevel();
				refreshBrightnessButtons();
			}

		}
	}

	/**
	 * Each reader type is finished through its own static instance when one exists.
	 */
	private void finishOtherReaders() {
		if (BookReader.getInstance() != null) {
			BookReader.getInstance().finish();
		}
		if (LocalBookReader.getInstance() != null) {
			LocalBookReader.getInstance().finish();
		}
		if (ComicReader.getInstance() != null) {
			ComicReader.getInstance().finish();
		}
		if (ListeningBookActivity.getInstance() != null) {
			ListeningBookActivity.getInstance().finish();
		}
		if (MagazineReader.getInstance() != null) {
			MagazineReader.getInstance().finish();
		}
	}

	/**
	 * Content height is the display height minus the top title, minus the status bar, and for an
	 * article minus the bottom navigation too. For example a 1280 pixel display with title 96,
	 * navigation 110 and status bar 50 gives 1134 for the list and 1024 for an article.
	 */
	private void setContentHeight(boolean showTopView) {

		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		manager.getDefaultDisplay().getWidth();
		int height = manager.getDefaultDisplay().getHeight();
		int statusHeight = getStatusBarHeight();
		int top_bottom = 0;
		ViewGroup.LayoutParams params = contentFrame.getLayoutParams();

		if (showTopView) {
			top_bottom = height
					- (int) instance
							.getResources()
							.getDimension(
									R.dimen.top_title_height)
					- statusHeight;
		} else {
			top_bottom = height
					- (int) (instance
							.getResources()
							.getDimension(R.dimen.bottom_navigation_height))
					- (int) (instance.getResources().getDimension(R.dimen.top_title_height)) - statusHeight;
		}

		params.height = top_bottom;

		contentFrame.setLayoutParams(params);

	}

	/**
	 * Looks up the internal dimension id for the status bar height by reflection and converts it
	 * to pixels; any failure returns 0, and the content height then keeps the status bar's pixels.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		try {
			Class c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o)
					.toString());
			result = getResources()
					.getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}

	/**
	 * Acts only while reading is marked as under way. The player is paused first, then the chunk
	 * under way is handed to it again and the following block is queued behind it.
	 */
	public void resumeTtsPlayback() {
		if ((ttsPlaying) && (synthPlayer != null)) {

			if (ttsLoadingDialog != null) {
				ttsLoadingDialog.close();
			}

			synthPlayer.pause();

			String content = getTtsText(true, false);
			playTtsText(content);
			appendNextBlock();
		}
	}

	/**
	 * ttsPlaying stays true, so a later focus gain or resume call can carry on; only the panel
	 * shows the paused state.
	 */
	private void pauseTtsPlayback() {
		if (ttsPlaying && synthPlayer != null) {
			synthPlayer.pause();
			ttsMoreView.updatePlayState(false, false, ttsPlaying);
		}
		ttsTextEmpty = false;
		pendingSegment = -1;
	}

	/**
	 * Synchronized with appendNextBlock so chunk state is not rebuilt while a block is being
	 * appended. Position and chunks are reset, then getTtsText(false) reloads the stored page text
	 * and plays its first chunk.
	 */
	public synchronized void restartTtsPlayback() {
		if ((ttsContentManager == null) || (synthPlayer == null)) {
			return;
		}

		ttsContentManager.resetPosition();
		ttsSynced = false;
		ttsTextEmpty = false;

		if (ttsInterrupted) {
			synthPlayer.cancel();
		}

		ttsContentManager.reset();
		ttsContentManager.buildChunks();

		ttsPlaying = true;

		String content = getTtsText(false, false);
		playTtsText(content);

		appendNextBlock();

	}

	/**
	 * Plays only with a player and audio focus. Empty text plays nothing and sets ttsTextEmpty.
	 * Local voices use service mode 2 only when the licence check passes; a failed check or an
	 * online voice uses mode 0.
	 */
	protected void playTtsText(String content) {
		pendingSegment = -1;
		if (synthPlayer != null && requestAudioFocus()) {
			ttsTextEmpty = false;
			if (!TextUtils.isEmpty(content)) {
				AppLogger.verbose("TTSPlayer", "BookReader.mSynListener.playText(), setSpeed=" + ttsSpeed);
				AppLogger.verbose("TTSPlayer", "BookReader.mSynListener.playText(), content=" + content);
				synthPlayer.setSpeed(ttsSpeed);
				if (ttsMoreView != null) {
					ttsStarted = true;
					ttsMoreView.updatePlayState(true, ttsStarted, ttsPlaying);
				}
				synthPlayer.setVoiceName(getVoiceName());
				ttsMoreView.setPlayingText(content);
				// local voices use service mode 2, the online voice mode 0
				if (!ttsOnline && checkSpeechLicence()) {
					synthPlayer.playText(content,
							"svc_mode=2" + ErrorMessages.buildTtsParams((String) null,
									getResources().getString(R.string.tts_news_type)), synthListener);
				} else {
					synthPlayer.playText(content,
							"svc_mode=0" + ErrorMessages.buildTtsParams((String) null,
									getResources().getString(R.string.tts_news_type)), synthListener);
				}
				// Settings are saved after each successful start, so the speed and voice last used
				// are restored next time.
				ttsPlaying = true;
				ttsInterrupted = false;
				saveTtsSettings();
			} else {
				ttsTextEmpty = true;
			}
		}
	}

	/**
	 * Queues the next block in the player's buffer using the same mode rule as playTtsText, but
	 * without a licence check.
	 */
	public synchronized void appendNextBlock() {
		if (synthPlayer != null && ttsContentManager != null) {
			String mode = !ttsOnline ? "svc_mode=2" : "svc_mode=0";
			String content = ttsContentManager.getNextBlockText(null);
			AppLogger.verbose("TTSPlayer", "appendNextBlockContent() appendContent = " + content);
			synthPlayer.appendBufferText(content,
					mode + ErrorMessages.buildTtsParams((String) null,
							getResources().getString(R.string.tts_news_type)));
		}
	}

	/**
	 * Command "0401" selects the male voice and "0402" the female one; any other command only
	 * opens the panel and switches to a local voice. The panel opens only when none exists and
	 * nothing is playing.
	 */
	public void startVoiceReading(String command) {
		if (ttsMoreView == null && !ttsPlaying) {
			showTtsMorePanel();
		}

		switchTtsOnline(false);

		if ("0401".equals(command)) {
			onVoiceSelected(ReaderButton.VOICE_MALE);
		} else if ("0402".equals(command)) {
			onVoiceSelected(ReaderButton.VOICE_FEMALE);
		}

	}

	/**
	 * The panel is created once and reused. Reading starts from the beginning only when the popup
	 * is showing and the player is missing, marked not playing, or in none of the playing, paused
	 * and buffering states, so reopening the panel does not restart a reading under way.
	 */
	protected void showTtsMorePanel() {
		if (ttsMoreView == null) {
			ttsMoreView = new TTSMoreView(this);
			ttsMoreView.setExpanded(false);
			ttsMoreView.setMoreListener(ttsItemListener);
		}

		toolsBar.showPanel(ttsMoreView, ReaderButton.TTSBUTTON);

		// start reading when the panel is shown and nothing is playing yet
		if (toolsBar.popupWindow != null && toolsBar.popupWindow.isShowing()
				&& (synthPlayer == null || !ttsPlaying
						|| (synthPlayer.getState() != PcmPlayer.PLAY_STATE.PLAYING
								&& synthPlayer.getState() != PcmPlayer.PLAY_STATE.PAUSED && synthPlayer
								.getState() != PcmPlayer.PLAY_STATE.BUFFERING))) {
			loadTtsSettings();

			saveTtsSettings();

			restartTts(true);

			if (ttsMoreView != null) {
				ttsMoreView.setOnlineMode(ttsOnline);
			}
		}
		ttsMoreView.show();
	}

	/**
	 * Online is chosen when saved as online or when no local voice pack is installed. Otherwise
	 * the saved voice is used if its pack exists, else the other installed pack, else online. For
	 * example saved voice 0, offline, with only the female pack gives voiceIndex 1 and a local
	 * voice.
	 */
	private void loadTtsSettings() {
		ttsSpeed = ReaderPreferences.getTtsSpeed();
		boolean hasMaleVoice = PluginUtils.isMaleVoiceInstalled();
		boolean hasFemaleVoice = PluginUtils.isFemaleVoiceInstalled();
		boolean online = ReaderPreferences.isTtsOnline();

		AppLogger.verbose("TTSPlayer",
				"BookReader.mSynListener.getVoiceAttr(), mVoiceSpeed=" + ttsSpeed);
		if (online || !hasMaleVoice && !hasFemaleVoice) {
			ttsOnline = true;
			ReaderPreferences.setTtsOnline(true);
			voiceIndex = ReaderPreferences.getTtsVoice();
		}

		if (!online) {
			int savedVoice = ReaderPreferences.getTtsVoice();
			if (savedVoice == 0) {
				if (hasMaleVoice) {
					voiceIndex = 0;
					ttsOnline = false;
				} else if (hasFemaleVoice) {
					voiceIndex = 1;
					ttsOnline = false;
				} else {
					voiceIndex = savedVoice;
					ttsOnline = true;
				}
			}

			if (savedVoice == 1) {
				if (hasFemaleVoice) {
					voiceIndex = 1;
					ttsOnline = false;
				} else if (hasMaleVoice) {
					voiceIndex = 0;
					ttsOnline = false;
				} else {
					voiceIndex = savedVoice;
					ttsOnline = true;
				}
			}
		}
	}

	/**
	 * A request equal to the current mode does nothing. Online is taken only with a network; a
	 * request for online while disconnected falls into the local branch. Locally, a missing pack
	 * for the chosen voice swaps to the installed one, and with no packs at all the management
	 * screen opens instead.
	 */
	void switchTtsOnline(boolean on) {
		if (on == ttsOnline) {
			return;
		}
		if (on && NetworkManager.getInstance(instance).isConnected()) {
			if (NetworkManager.getInstance(this).isConnected()) {
				ttsOnline = on;
				ttsMoreView.setOnlineMode(true);
				restartTts(false);
			} else {
				ttsMoreView.selectSource(ReaderButton.TTS_LOCAL);
				Toast.makeText(this, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
			}
		} else {
			boolean hasMaleVoice = PluginUtils.isMaleVoiceInstalled();
			boolean hasFemaleVoice = PluginUtils.isFemaleVoiceInstalled();

			if (!hasMaleVoice && !hasFemaleVoice) {
				ttsMoreView.selectSource(ReaderButton.TTS_ONLINE);
				openTtsManagement(true);
				return;
			}

			ttsOnline = false;
			ttsMoreView.setOnlineMode(false);

			if (voiceIndex == 0 && !hasMaleVoice) {
				voiceIndex = 1;
			} else if (voiceIndex == 1 && !hasFemaleVoice) {
				voiceIndex = 0;
			}

			restartTts(false);
		}

	}

	/**
	 * With notifyUser, a toast first says the local voice resources were not found.
	 */
	void openTtsManagement(boolean notifyUser) {
		if (notifyUser) {
			Toast.makeText(instance, R.string.tts_local_res_not_found, Toast.LENGTH_LONG).show();
		}

		Intent intent = new Intent(this, TTSManagement.class);
		startActivity(intent);
	}

	/**
	 * Rebuilds the synthesizer from scratch: the old player is released, a new one is created with
	 * the local resource file for the chosen voice or with online settings, and reading then
	 * resumes or starts over. Message 3 is posted 15 seconds later on every call.
	 */
	private void restartTts(boolean fromStart) {

		ttsPlaying = false;

		if (ttsMoreView != null) {
			ttsMoreView.updatePlayState(ttsPlaying, false, ttsPlaying);
		}

		// The panel button follows voiceIndex; any value other than 0 shows the female voice.
		ReaderButton selbtn = ReaderButton.VOICE_FEMALE;
		if (voiceIndex == 0) {
			selbtn = ReaderButton.VOICE_MALE;
		} else if (voiceIndex == 1) {
			selbtn = ReaderButton.VOICE_FEMALE;
		}

		releaseSynthesizer();

		String param = "";
		Setting.checkNetwork(false);
		String localPath = "";

		if (!ttsOnline) {
			checkSpeechLicence();

			// The local resource file is the male or female one under the TTS folder, chosen by
			// voiceIndex.
			localPath = voiceIndex == 0 ? "/sdcard/Reader_beldetix/TTS/Male/Resource_xiaofeng.irf"
					: "/sdcard/Reader_beldetix/TTS/Female/Resource_xiaoyan.irf";

			param = "appid=YOUR_APP_ID,res_path=." + localPath + ",ltts=1,surl="
					+ "http://obletec.voicecloud.cn/tts.htm" + ",bsts=0";

			synthPlayer = SynthesizerPlayer.createSynthesizerPlayer(this, param);
		} else {
			param = "appid=YOUR_APP_ID,ltts=0,surl=" + "http://obletec.voicecloud.cn/tts.htm" + ",bsts=0";
			synthPlayer = SynthesizerPlayer.createSynthesizerPlayer(this, param);
		}

		if (ttsMoreView != null) {
			ttsMoreView.selectVoice(selbtn);

			ttsMoreView.setOnlineMode(ttsOnline);
		}

		setSpeed(ttsSpeed);

		// Set before resuming or restarting because both check ttsPlaying before doing anything.
		ttsPlaying = true;

		if (!fromStart) {
			resumeTtsPlayback();
		} else {
			restartTtsPlayback();
		}

		ttsDelayHandler.sendEmptyMessageDelayed(3, 15000L);
	}

	/**
	 * Entities are decoded before the break tags are removed, so "a&lt;br/&gt;b" becomes "ab".
	 * "&amp;" is decoded last, so "&amp;lt;" ends as the text "&lt;" and not as "<". XML comments
	 * are dropped, "&#xD;" becomes a newline and "&nbsp;" is removed, not turned into a space.
	 */
	private String stripHtmlTags(String text) {
		// The order of the replacements is what the method's doc depends on; reordering them
		// changes the text that is read aloud.
		text = text.replaceAll("&lt;", "<");
		text = text.replaceAll("&gt;", ">");
		text = text.replaceAll("&apos;", "'");
		text = text.replaceAll("&quot;", "\"");
		text = text.replaceAll("&nbsp;", "");
		text = text.replaceAll("(<br />|<br/>|<br>)", "");
		text = text.replaceAll("&amp;", "&");
		text = text.replace("&#xD;", "\n");
		text = text.replaceAll("<!--[\\w\\W\r\\n]*?-->", "");
		text = text.trim();
		return text;
	}

	/**
	 * Only stores the speed; playTtsText passes it to the player before each chunk.
	 */
	protected void setSpeed(int speed) {
		ttsSpeed = speed;

		AppLogger.verbose("TTSPlayer", "BookReader.mSynListener.setSpeed(), mVoiceSpeed=" + ttsSpeed);
	}

	/**
	 * The hide runs on the handler, after the current event is handled.
	 */
	public void requestToolbarHide() {
		toolbarHideHandler.sendEmptyMessage(0);
	}

	/**
	 * Clamps brightness to 30 to 255 and disables the button that would leave that range; for
	 * example 20 becomes 30 with the down button disabled.
	 */
	final void updateBrightnessButtons() {
		if (brightness >= 255) {
			brightness = 255;
			readerSettingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
		} else {
			readerSettingView.setButtonEnabled(ReaderButton.LIGHTUP, true);
		}

		if (brightness <= 30) {
			brightness = 30;
			readerSettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
		} else {
			readerSettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, true);
		}

	}

	public static MnPaperReader getInstance() {
		return instance;
	}

	/**
	 * The request callback is what sendPaperRequest's same-page check needs to be non-null.
	 */
	public void setRequestCallback(DismissOnClickListener callback) {
		requestCallback = callback;
	}

	/**
	 * Request type 1000 as for a first page; loadContent passes a null id when the paper has at
	 * most one article.
	 */
	public void fetchArticle(String articleId) {
		bookFileReader.requestPage(articleId, 1000);
	}

	@Override
	public void onDeliveryNext(String current, String next, DismissOnClickListener callback) {
		if (current == null || "".equals(current) || "null".equalsIgnoreCase(current)) {
			return;
		}

		if (!current.equals(webView.getUrl())) {
			return;
		}

		if ("null".equalsIgnoreCase(next)) {
			nextUrl = null;
			return;
		}

		if (next == null || "".equals(next.trim())) {
			return;
		}

		AppLogger.debug("MnPaperReader", "1172..deleveryNext=" + next);
		nextCallback = callback;
		nextUrl = next;
	}

	/**
	 * Quality comes from the URL text, checked high before mid before low; for example a URL
	 * containing both "mid" and "high" gives "3". A missing URL throws inside the try, leaving the
	 * quality as it was. The video lists then go to the presenter, which replies through
	 * videoUrlHandler.
	 */
	public void setMediaParams(HashMap params) {
		showWaitingDialog();
		mediaParams = params;
		try {
			String value = (String) params.get("URL");
			if (value.contains("high")) {
				mediaQuality = "3";
			} else if (value.contains("mid")) {
				mediaQuality = "2";
			} else if (value.contains("low")) {
				mediaQuality = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("adapterTerminalMediaCapacity", imgUrls);
		bundle.putSerializable("defaultRate", orderNums);
		mediaCapacityPresenter.sendRequest(bundle);
	}

	@Override
	public void onArticleChanged(boolean articleChanged) {
		toolsBar.hide();
	}

	/**
	 * The token is added only once the web view exists; with level 3 the result reads
	 * fontLevel=3&tokenid= followed by the token.
	 */
	public String getFontParams() {
		return "fontLevel=" + fontLevel + "&tokenid="
				+ (webView == null ? "" : ErrorMessages.getTokenId());
	}

	/**
	 * A title taken from the URL wins; the page's title is used only when none was found.
	 */
	public void setPageTitle(String title) {
		if (titleText == null || titleText.equals("")) {
			toolsBar.setTitle(title);
		}
	}

	@Override
	public void onDeliveryPrevious(String current, String prev, DismissOnClickListener callback) {
		if (current == null || "".equals(current) || "null".equalsIgnoreCase(current)) {
			return;
		}

		if (!current.equals(webView.getUrl())) {
			return;
		}

		if ("null".equalsIgnoreCase(prev)) {
			prevUrl = null;
			return;
		}

		if (prev == null || "".equals(prev.trim())) {
			return;
		}

		AppLogger.debug("MnPaperReader", "1172..deleveryPrev=" + prev);

		prevCallback = callback;
		prevUrl = prev;
	}

	/**
	 * Any non-null "isLocal" entry sends the media capacity request; everything else goes to the
	 * player with network checks.
	 */
	public void openVideo(HashMap params) {
		boolean isLocalVideo = params.get("isLocal") != null;

		if (isLocalVideo) {
			setMediaParams(params);
		} else {
			openVideoPlayer(params);
		}

	}

	void loadContent() {
		// File mode: a content id URL opens one article and keeps the reader alive if it fails.
		// Otherwise the paper file is opened once, its info and article list are read, and the
		// cover is shown when there are several articles.
		if (localMeb) {
			startTrackOnEvent("bs_pape_offlineRead", "");
			onKVEventStart("time_bsPapeOflineRea", "tpofr_bsPapeOflineRea");
			toolsBar.setLocalMode();
			try {
				if (url != null && url.startsWith("content_id:")) {
					keepAlive = true;
					isLoading = false;
					fetchArticle(url.substring("content_id:".length()));
				} else {
					pageList = new ArrayList();
					if (bookFileReader == null) {
						bookFileReader = new BookFileReader(mebPath, responseCallback, instance);
					}
					bookInfo = bookFileReader.getBookInfo();

					articleList = bookFileReader.getArticleList();
					articleCount = articleList.size();
					// nothing could be read from the meb file
					if (bookInfo.paperName == null && articleList.size() == 0
							&& articleCount == 0) {
						dismissDialogs();
						finishIfNotKept();
						Toast.makeText(instance, R.string.format_error, Toast.LENGTH_SHORT).show();
						return;
					}

					// Every article is requested with type 1000, and isLoading blocks paging until
					// an article has loaded.
					if (articleList != null && articleCount > 1) {
						setupCover();
						isLoading = true;

						for (int i = 0; i < articleCount; i++) {
							ArticleData article = (ArticleData) articleList.get(i);
							bookFileReader.requestArticle(article.contentId, 1000);
						}
					} else {
						coverFrame.setVisibility(View.GONE);
						fetchArticle((String) null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissDialogs();
				finishIfNotKept();
				Toast.makeText(instance, R.string.format_error, Toast.LENGTH_SHORT).show();
			}
		} else {
			startTrackOnEvent("dt_paper_onlineRead", "");
			onKVEventStart("time_dtPapeOnlineRea", "tdpor_dtPapeOnlineRea");
			// Online mode loads the intent URL with the current font parameters added.
			sendPaperRequest(1000, appendFontParams(url), requestCallback);
		}
	}

	/**
	 * The cover is cached in the app's data folder under a name built from the hash of the file
	 * path, so the same paper reuses one file. If the image cannot be decoded, the cover frame is
	 * hidden and the article shows directly.
	 */
	private void setupCover() {
		if (coverClosed) {
			return;
		}

		if (mebPath == null) {
			return;
		}
		File temp = new File("/data/data/com.beldetix.client/bak_image");
		if (!temp.exists()) {
			temp.mkdirs();
		}

		String name = "pre_cover_" + mebPath.hashCode();
		String pathname = "/data/data/com.beldetix.client/bak_image/" + name;

		bookFileReader.loadCoverImage(pathname);

		Bitmap bitmap = BitmapFactory.decodeFile(pathname);
		if (bitmap == null) {
			coverFrame.setVisibility(View.GONE);
		} else {
			Drawable drawable = new BitmapDrawable(bitmap);
			coverImage.setBackgroundDrawable(drawable);
		}
	}

	public void setKeepAlive(boolean keep) {
		keepAlive = keep;
	}

	/**
	 * A null, empty or "null" URL gives null. Otherwise the font parameters are added unless the
	 * URL already holds the exact current ones; for example "p?id=7" becomes
	 * "p?id=7&fontLevel=3&tokenid=…" and "p" becomes "p?fontLevel=3&tokenid=…".
	 */
	public String appendFontParams(String sourceUrl) {
		String targetUrl = null;

		if (sourceUrl == null || "".equals(sourceUrl) || "null".equalsIgnoreCase(sourceUrl)) {
			return targetUrl;
		}

		if (fontLevel < 1 || fontLevel > 5) {
			fontLevel = 3;
		}

		if (!sourceUrl.contains(getFontParams())) {
			String[] sList = sourceUrl.split("[?]");
			int count = sList.length;
			if (count > 1) {
				sourceUrl = sourceUrl + "&" + getFontParams();
			} else {
				sourceUrl = sourceUrl + "?" + getFontParams();
			}
		}
		targetUrl = sourceUrl;

		return targetUrl;
	}

	/**
	 * Asks the page script for the article text.
	 */
	public void requestNewsContent() {
		webView.loadUrl("javascript:f_getNewsContent()");
	}

	public boolean isHttpUrl(String checkUrl) {
		return checkUrl == null ? false : checkUrl.startsWith("http://");
	}

	/**
	 * The toolbar comes first because the title from the URL goes into it. The web view is placed
	 * in the content frame, and a script interface is added only while tracking is enabled. The
	 * flip layout is added last over the whole reader and either animates or is skipped at once.
	 */
	private void initViews() {

		readerLayout = (RelativeLayout) findViewById(R.id.readonline_layout);
		readerLayout.setBackgroundColor(ThemeResources.getColor(R.color.booklist_bg_color));
		toolsBar = new PaperToolsBar(this);
		readerLayout.addView(toolsBar);
		toolsBar.init();

		titleText = JSWebView.getTitleInUrl(url);
		toolsBar.setTitle(titleText);

		if (fromShare || localMeb) {
			// leave fullscreen so the status bar is shown
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		contentFrame = (FrameLayout) readerLayout.findViewById(R.id.simple_page_content_frameLayout);
		contentFrame.setBackgroundColor(ThemeResources.getColor(R.color.booklist_bg_color));
		LinearLayout.LayoutParams WebParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		coverFrame = (FrameLayout) findViewById(R.id.cover_frameLayout);
		coverImage = (ImageView) findViewById(R.id.cover_image);
		if (!localMeb) {
			coverFrame.setVisibility(View.GONE);
		} else {
			coverFrame.setVisibility(View.VISIBLE);
		}

		coverImage.setOnClickListener(new HideViewClickListener(this));

		webView = new CachedPaperWebView(this, instance, instance);
		contentFrame.addView(webView, WebParams);
		TrackManager.getInstance();
		if (TrackManager.enabled) {
			new CPlusBJsInterface(this, webView, new WebChromeClient());
		}

		webView.setVisibility(View.VISIBLE);
		webView.setBackgroundColor(ThemeResources.getColor(R.color.booklist_bg_color));

		createLoadingDialogs();
		// A reader opened from a notice has no hint view, so showHintIfNeeded never shows one.
		if (!fromNotice) {
			hintView = new ReaderGuideView(this, true);
		}

		flipLayout = new BookFlipAnimationLayout(instance, true);

		readerLayout.addView(flipLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// flipDisabled starts false, so the animation runs; while it is on screen
		// showWaitingDialog shows nothing.
		if (!flipDisabled) {
			flipLayout.startFlip();
		} else {
			flipLayout.setVisibility(View.GONE);
			flipLayout.skipFlip();
		}

		readerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
		toolsBar.setBarClickListener(toolbarListener);

		updateUIResource();
	}

	/**
	 * A download-finished notice resets the file state so the new path and name are read;
	 * otherwise a path or name already held is kept even when a later intent carries another.
	 * Share and comment extras are replaced only by non-empty values, so earlier ones survive
	 * intents without them.
	 */
	private void readIntentExtras() {

		onKVEventStart("time_paperReader", "tpr_paperReader");

		Intent data = getIntent();
		boolean mFinishMebDownLoad = data.getBooleanExtra(
				"MN_PAPER_MEB_DOWNLOAD_FINISH_FROM_NOTICE", false);
		if (mFinishMebDownLoad) {
			mebPath = null;
			mebPaperName = null;
			bookFileReader = null;
			imageHandler = null;
		}

		localMeb = data.getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false);
		if (mebPath == null) {
			mebPath = data.getStringExtra("MN_PAPER_MEB_PATH");
		}

		if (mebPaperName == null) {
			mebPaperName = data.getStringExtra("MN_PAPER_MEB_PAPER_NAME");
		}

		fromNotice = data.getBooleanExtra("isFromNotice", false);
		backToNews = data.getBooleanExtra("isBackNewsPaper", false);
		url = data.getStringExtra("URL");
		fromShare = data.getBooleanExtra("MN_PAPER_FROM_C", false);
		pushInfo = data.getBooleanExtra("isPushInf", false);

		if (getIntent().getStringExtra("SHARE_CONTENT_SHARE_URL") != null
				&& getIntent().getStringExtra("SHARE_CONTENT_SHARE_URL").length() > 0) {
			shareUrl = getIntent().getStringExtra("SHARE_CONTENT_SHARE_URL");
		}
		if (getIntent().getStringExtra("SHARE_CONTENT_PIC_URL") != null
				&& getIntent().getStringExtra("SHARE_CONTENT_PIC_URL").length() > 0) {
			shareImageUrl = getIntent().getStringExtra("SHARE_CONTENT_PIC_URL");
		}
		if (getIntent().getStringExtra("SHARE_CONTENT_SR") != null
				&& getIntent().getStringExtra("SHARE_CONTENT_SR").length() > 0) {
			shareSr = getIntent().getStringExtra("SHARE_CONTENT_SR");
		}
		if (getIntent().getStringExtra("SET_COMMENT_IDS") != null
				&& getIntent().getStringExtra("SET_COMMENT_IDS").length() > 0) {
			commentIds = getIntent().getStringExtra("SET_COMMENT_IDS");
		}

		// requestCallback holds the URL with font parameters and the share details;
		// sendPaperRequest uses it for the first page.
		requestCallback = new DismissOnClickListener(appendFontParams(url), shareUrl,
				shareImageUrl, shareSr, commentIds);
		AppLogger.debug("MnPaperReader", "808..mebPath=" + mebPath + ", url=" + url + ", mShareUrl="
				+ shareUrl + ", mPicUrl=" + shareImageUrl + ", mSR=" + shareSr + ", mIds=" + commentIds);
	}

	private void clearPendingLists() {
		imgUrls.clear();
		orderNums.clear();
	}
	
	private void showToast(int resId) {
		Toast.makeText(MnPaperReader.instance, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs a shown article with a non-empty next id, otherwise a toast; the request goes out as
	 * type 2001 and readerStatus waits for data.
	 */
	private void loadNextPage() {
		if (articleData == null) {
			showToast(R.string.mnpaper_have_no_next);
			return;
		}

		String nextContentId = articleData.nextContentId;
		if (nextContentId == null || "".equals(nextContentId)) {
			showToast(R.string.mnpaper_have_no_next);
			return;
		}

		readerStatus = ReaderStatus.EWaitingData;
		bookFileReader.requestPage(nextContentId, 2001);

	}

	/**
	 * Same as loadNextPage with the previous id and type 1999.
	 */
	private void loadPreviousPage() {
		if (articleData == null) {
			showToast(R.string.mnpaper_have_no_previous);
			return;
		}

		String preContentId = articleData.prevContentId;
		if (preContentId == null || "".equals(preContentId)) {
			showToast(R.string.mnpaper_have_no_previous);
			return;
		}

		readerStatus = ReaderStatus.EWaitingData;
		bookFileReader.requestPage(preContentId, 1999);
	}

	/**
	 * Splits the text from "rstp_url" onwards on double quotes and takes the third piece; for
	 * example rstp_url":"X", splits into rstp_url, a colon piece and X, giving X. When the key is
	 * absent, indexOf gives -1 and substring throws, which openStreamUrl catches, and no player
	 * starts.
	 */
	private static String extractRstpUrl(String contents) {
		String rstpUrl = null;
		if (contents != null) {
			int start = contents.indexOf("rstp_url");
			String[] sList = contents.substring(start).split("\"");
			int count = sList.length;
			if (count >= 3) {
				rstpUrl = sList[2];
			}
		}
		return rstpUrl;
	}

	/**
	 * Fetches the page with 12 second connect and read timeouts on the calling thread, pulls the
	 * stream URL from it, and starts the player marked as the magazine player view. Every failure
	 * is only logged.
	 */
	void openStreamUrl(Context context, String mediaUrl) {
		HttpParams targetParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(targetParam, 1000 * 12);
		HttpConnectionParams.setSoTimeout(targetParam, 1000 * 12);
		DefaultHttpClient httpClient = new DefaultHttpClient(targetParam);
		HttpGet request = new HttpGet(mediaUrl);

		try {
			HttpResponse response = httpClient.execute(request);
			InputStream input = response.getEntity().getContent();
			String res = readStream(input);
			AppLogger.verbose("MnPaperReader", "res = " + res);
			String rstpUrl = extractRstpUrl(res);
			HashMap params = new HashMap();
			params.put("URL", rstpUrl);
			params.put("isMagzinePlayerView", "MagzinePlayerView");
			startVideoPlayer(context, params);
		} catch (ClientProtocolException exp) {
			exp.printStackTrace();
		} catch (IOException exp) {
			exp.printStackTrace();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Offline shows a one-button notice and stops. Off Wi-Fi asks first, and the right button goes
	 * on with the same parameters. On Wi-Fi the player starts at once.
	 */
	public void openVideoPlayer(HashMap params) {
		AppLogger.verbose("MnPaperReader", "url = " + (String) params.get("URL"));
		if (!NetworkManager.getInstance(instance).isConnected()) {

			ReaderDialog dialog = new ReaderDialog(instance, 0, 1);

			dialog.setMessageText(R.string.network_error_hint).setLeftButton(
					R.string.setting_alert_ok, new CloseDialogClickListener(this, dialog));
			dialog.setCancelable(false);
			dialog.show();

			return;
		} else if (NetworkManager.getInstance(instance).getNetworkType() != NetworkType.WIFI) {
			ReaderDialog dialog = new ReaderDialog(instance, 0, 2);
			dialog.setMessageText(R.string.mn_videoplayer_confirm_msg)
					.setLeftButton(R.string.btn_back_text, new DismissDialogOnClickListener(this, dialog))
					.setRightButton(R.string.mn_videoplayer_confirm,
							new DismissAndRunClickListener(this, dialog, params))
					.setOnKeyListener(new SearchKeyListener(this));
			dialog.show();
			return;
		}

		startVideoPlayer(instance, params);
	}

	/**
	 * A missing or empty URL leaves both stream and uri null. On Ice Cream Sandwich and later with
	 * the video plugin, the in-app player gets the URL under "url"; otherwise a view intent is
	 * used, typed as video for http and https streams. A failed start, such as no app for the
	 * intent, is only logged.
	 */
	void startVideoPlayer(Context context, HashMap params) {

		String stream = null;
		Uri uri = null;
		if (params.get("URL") != null && ((String) params.get("URL")).length() > 0) {
			stream = (String) params.get("URL");
			uri = Uri.parse(stream);
		}

		AppLogger.verbose("MnPaperReader", "stream url = " + stream);
		Intent intent = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && PluginUtils.isVideoPluginInstalled()) {
			Bundle myBundle = new Bundle();
			intent = new Intent(context, PEPlayerActivity.class);
			myBundle.putString("url", stream);
			intent.putExtras(myBundle);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			if (stream != null && stream.toLowerCase(Locale.getDefault()).startsWith("http")) {
				intent.setDataAndType(uri, "video/*");
			} else {
				intent.setData(uri);
			}
		}

		try {
			context.startActivity(intent);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Plays the video the page asked for once the video plug-in question is settled.
	 */
	public void playVideo(HashMap params) {
		openVideo(params);
	}

	/**
	 * The original URL is encoded into the ftl_video parameter of a web video page; the
	 * one-argument URLEncoder.encode uses the platform's default charset. Offline shows a notice;
	 * otherwise showVideoConfirm decides whether to ask first.
	 */
	public void openVideo(Context context, HashMap params) {
		String url = (String) params.get("URL");
		AppLogger.verbose("MnPaperReader", "url = " + url);
		AppLogger.error("MnPaperReader", "originalURL = " + url);
		url = "http://wap.reader.example/bbc/p/video_play.jsp?vt=3&ftl_video=" + URLEncoder.encode(url);

		if (!NetworkManager.getInstance(context).isConnected()) {
			ReaderDialog dialog = new ReaderDialog(context, 0, 1);
			dialog.setMessageText(R.string.network_error_hint).setLeftButton(
					R.string.setting_alert_ok, new DismissReaderDialogClickListener(this, dialog));
			dialog.setCancelable(false);
			dialog.show();
		} else {
			showVideoConfirm(context, url);
		}
	}

	/**
	 * Shown at most once per activity, and only for a local article; a reader opened from a notice
	 * has no hint.
	 */
	public void showHintIfNeeded() {
		if (localMeb && htmlFromUrl && !dialogShown && hintView != null) {
			hintView.show();
			dialogShown = true;
		}
	}

	/**
	 * Every early-exit path goes through here, so keepAlive alone decides whether the reader
	 * survives a failed load.
	 */
	public void finishIfNotKept() {
		dismissDialogs();
		if (!keepAlive) {
			finish();
		}
	}

	public void setReloadOnResume(boolean doReload) {
		reloadOnResume = doReload;
	}

	/**
	 * Only visible dialogs are closed and dropped; a hidden one is kept for reuse.
	 */
	public void dismissDialogs() {
		if (progressDialog != null && progressDialog.isVisible()) {
			progressDialog.close();
			progressDialog = null;
		}

		if (waitingDialog != null && waitingDialog.isVisible()) {
			waitingDialog.close();
			waitingDialog = null;
		}

	}

	/**
	 * Night styling needs both the reader preference and the app theme to be in night mode.
	 */
	public boolean shouldUseNightTheme() {
		return ReaderPreferences.isNightThemeEnabled() && ThemeResources.isNightMode();

	}

	/**
	 * Given to BookFileReader when a paper file is opened in loadContent.
	 */
	ResponseCallback responseCallback = new PaperReaderCallback(this);

	/** Shows the articles of a local paper once their images are in place. */
	ReaderHost readerHost = new ReaderHost() {
		// The asset base URL lets relative references in the generated article HTML resolve
		// against the app's assets.
		@Override
		public void showArticle(ArticleData article, String content, int pageIndex) {
			loadArticleContent(article, content, "file:///android_asset/");
		}
	};

	/** Reading-aloud errors in a row; after five the online voice gives way to the local one. */
	int ttsRetryCount;

	PaperRequestCallback requestListener = new PaperRequestHandler(this);

	@Override
	public void onContentLoaded(String content) {
		if (ttsMoreView != null) {
			ttsMoreView.setContentText("");
		}

		stopTtsPlayback();

		ttsText = content == null ? null : stripHtmlTags(content);
	}

	@Override
	public void onNextPage() {
		AppLogger.debug("zc", "808..mReaderStatus=" + readerStatus);
		if (readerStatus != ReaderStatus.EIdle || isLoading) {
			return;
		}
		if (localMeb && readerStatus == ReaderStatus.EIdle) {
			loadNextPage();
			return;
		}

		if (nextUrl == null || "".equals(nextUrl) || "null".equalsIgnoreCase(nextUrl)
				|| nextUrl.equalsIgnoreCase(webView.getUrl())) {

			Toast.makeText(instance, R.string.mnpaper_have_no_next, Toast.LENGTH_SHORT).show();

			return;
		} else if (!PaperUtils.isNetworkAvailable(instance)) {
			Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (contentFrame == null) {
			return;
		}
		showWaitingDialog();
		if (!nextUrl.contains(getFontParams())) {
			nextUrl = appendFontParams(PaperUtils.removeFontParams(nextUrl));
		}

		sendPaperRequest(2001, nextUrl, nextCallback);
	}

	@Override
	public void onPreviousPage() {
		AppLogger.debug("zc", "808..mReaderStatus=" + readerStatus);
		if (readerStatus != ReaderStatus.EIdle || isLoading) {
			return;
		}
		if (localMeb && readerStatus == ReaderStatus.EIdle && !isLoading) {
			loadPreviousPage();
			return;
		}

		if (prevUrl == null || prevUrl == null || "".equals(prevUrl) || "null".equalsIgnoreCase(prevUrl)
				|| prevUrl.equalsIgnoreCase(webView.getUrl())) {

			Toast.makeText(instance, R.string.mnpaper_have_no_previous, Toast.LENGTH_SHORT).show();

			return;
		} else if (!PaperUtils.isNetworkAvailable(instance)) {
			Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (contentFrame == null) {
			return;
		}

		showWaitingDialog();

		if (!prevUrl.contains(getFontParams())) {
			prevUrl = appendFontParams(PaperUtils.removeFontParams(prevUrl));
		}
		sendPaperRequest(1999, prevUrl, prevCallback);
	}
	
	public DismissOnClickListener getRequestCallback() {
		return requestCallback;
	}

	/**
	 * Same clamping and button logic as updateBrightnessButtons, callable from outside the
	 * activity.
	 */
	public void refreshBrightnessButtons() {
		if (brightness >= 255) {
			brightness = 255;
			readerSettingView.setButtonEnabled(ReaderButton.LIGHTUP, false);
		} else {
			readerSettingView.setButtonEnabled(ReaderButton.LIGHTUP, true);
		}

		if (brightness <= 30) {
			brightness = 30;
			readerSettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, false);
		} else {
			readerSettingView.setButtonEnabled(ReaderButton.LIGHTDOWN, true);
		}

	}

	@Override
	public void updateUIResource() {
		toolsBar.updateUIResource();
	}

	/**
	 * Registered in onCreate for plugin unzip and connectivity actions, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver unzipReceiver = new PaperReaderReceiver(this);

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			default :
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (getCurrentFocus() != null) {
				getCurrentFocus().clearFocus();
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
