/*
 * Runs the app's login as one shared Handler: it picks a login method from the network, the SIM
 * operator and saved preferences, builds a request Bundle and sends it through one
 * Authenticate4Presenter. Replies go to loginCallback and come back into handleSmsSwitch,
 * handleGetToken and handleAuthenticateResult. Those update the static loggedIn flag and
 * preferences, run the after-login requests and post Message codes to the caller's uiHandler. SMS
 * login may first read an SMS token switch from the server, then request a token by SMS, counting
 * retries down in PhoneStateManager.smsMode. init or getInstance(Context) must run first, since
 * reset and the no-argument getInstance use the stored instance.
 */
package com.obletec.bplusc.login;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfManager;
import com.obletec.bplusc.bookshelf.BookshelfUpdater;
import com.obletec.bplusc.bookshelf.LocalLoginUtil;
import com.obletec.bplusc.bookshelf.RecommendFetcher;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.drm.ClientHashProvider;
import com.obletec.bplusc.drm.DrmTicketTask;
import com.obletec.bplusc.drm.GlobalAuth;
import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.httpservice.crypto.Crypto;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.Authenticate4Presenter;
import com.obletec.bplusc.presenter.BatchAddSystemBookmarkPresenter;
import com.obletec.bplusc.presenter.DescriptionsPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.UserInfoPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.ResponseParser;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.view.AdItem;
import com.beldetix.client.R;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends Handler so that messages posted to the singleton itself reach handleMessage on the
 * Looper of the thread that built it, where a new network type can start a fresh automatic login.
 */
public class LoginModel extends Handler {

	private static final String TAG = "LoginModel";

	/**
	 * Replaced whenever getInstance(Context) gets a non-null context, so every instance method
	 * works with the most recently supplied context.
	 */
	static Context appContext;

	/**
	 * Current login type: 1 CMWAP, 2 SMS direct, 3 user name and password,
	 * 4 visitor, 5 third-party account; -1 while not yet known.
	 */
	int loginType = -1;

	/**
	 * channelId comes from each auth result. channelIndex keeps its previous value when no channel
	 * in the new list matches.
	 */
	private String channelId;
	/**
	 * Stored only by smsDirectConnect and read by sendAuthenticateRequest. The SMS path therefore
	 * reuses the value given when that path started.
	 */
	private boolean includeResponse;
	private String channelIndex = "";

	/**
	 * Both come from the last auth result. renameLoginImage builds the downloaded file's name from
	 * imageUrl, so it must still hold the URL that was fetched.
	 */
	private String imageUrl = "";
	String imageName = "";

	/**
	 * Each login method that gets a non-null handler replaces this, so results and errors always
	 * go to the most recent caller. Null handlers leave the earlier one in place.
	 */
	private Handler uiHandler;

	/**
	 * Set by cancelAuthenticate. handleAuthenticateResult consumes it once to drop one reply.
	 * Every login method clears it again just before sending its request.
	 */
	private boolean cancelled;
	/**
	 * True only when the server's result argument is exactly "1". Any other value, or none, gives
	 * false.
	 */
	private boolean autoLoginFlag;
	/**
	 * Parsed from the body of the last successful authentication. It stays null until such a reply
	 * arrives, so the getters that read it need a prior success.
	 */
	private AuthResult authResult;
	/**
	 * When numeric, it is copied into arg2 of the success message sent to the UI.
	 */
	private String resultArg;
	/**
	 * Both are snapshots taken just before an auth reply is applied, so restoreLoginState can put
	 * back the login flag and offline mode after a failure.
	 */
	private boolean prevLoggedIn;
	private boolean savedFlag;

	/**
	 * Holds the decrypted form of the last token received in handleGetToken. The stored copy in
	 * PhoneStateManager stays in its undecrypted form.
	 */
	private String decryptedToken = "";

	/**
	 * Guard against overlapping automatic logins. It is set when an automatic path starts and
	 * cleared by every auth reply, by cancelAuthenticate, loginAgain and a final token failure.
	 */
	private boolean autoLoggingIn = false;

	/**
	 * Starts from preferences and is rewritten by setUserId and by applyAuthResult when the server
	 * returns a user id.
	 */
	private static String userId;
	/**
	 * Holds the value given as the password to setCredentials or read by prepareCredentials.
	 * encryptPassword falls back to it when called with null.
	 */
	private static String rawUserId;
	/**
	 * URL-encoded account name, sent as the msisdn header by the user-password, third-party and
	 * user-info requests.
	 */
	private static String encodedUserId;

	private static LoginModel instance;
	/**
	 * The timer created by createDelayHandler. pendingStep records which step a token request
	 * started from: 4 for a retry, 8 for an SMS login in the shown paths.
	 */
	Handler delayHandler;
	int pendingStep;
	/**
	 * Static, and true after any successful authentication, guest or not. isSessionValid
	 * additionally rules out visitor and unknown login types.
	 */
	private static boolean loggedIn = false;
	private BookshelfManager bookmarkStore;

	/**
	 * Set when an SMS login starts. onAuthFailed clears it on its first 9002, 9003 or 9004 reply,
	 * so each SMS login gets at most one automatic re-authentication or token refresh.
	 */
	private boolean smsLoginPending;

	/**
	 * Set by cmwapLogin when the network is not MOBILE_WAP. It is cleared by init, by a successful
	 * type 1 auth and by the SMS branch of smsDirectLogin, so smsDirectLogin tries cmwapLogin at
	 * most once before sending SMS.
	 */
	private static boolean attemptingCmwapLogin = false; // this flag is used to
	                                                     // avoid repeatedly call
	                                                     // authentication.

	Handler loginCallback = new LoginResultHandler(this);

	/**
	 * Written by handleMessage with each known network type. UNKNOWN readings are skipped, so it
	 * keeps the last real type.
	 */
	private NetworkType lastNetworkType = null;

	private Handler tokenHandler = new CleanupHandler(this);

	/** Phone and SIM token state. */
	PhoneStateManager tokenStore;

	/* this class is a singleton. initialize it only onces. */
	private LoginModel(Context context) {
		// A null context falls back to the current activity, so appContext is set before any
		// manager below is created from it.
		if (context == null) {
			appContext = CMActivity.getCurrentActivity();
		} else {
			appContext = context;
		}
		tokenStore = PhoneStateManager.getInstance(appContext);
		// The presenter gets loginCallback, so every auth reply from every login method comes back
		// through that handler.
		authRequest = new Authenticate4Presenter(appContext, loginCallback);
		bookmarkStore = BookshelfManager.getInstance(appContext);
		// Reads the saved user id once here. setUserId and applyAuthResult overwrite it later.
		userId = ReaderPreferences.getUserId();

	}
	
	/**
	 * One presenter is shared by all login methods, and each call to sendWithArgs sends a new
	 * request with its own Bundle.
	 */
	private Authenticate4Presenter authRequest;

	private void fetchInitialData() {
		DrmTicketTask drmTicketTask = new DrmTicketTask();
		// Starts the DRM ticket task with false as its only argument.
		drmTicketTask.execute(false);
	}
	
	private void runSyncTask(){
		// Reloads preferences before the check, so the first-login flag is current.
		// Recommendations are requested only once the app has logged in before.
		ReaderPreferences.load(appContext);
		if (!ReaderPreferences.isFirstLogin()) {
			new RecommendFetcher(appContext).requestRecommend();
		}
	}

	/**
	 * Only for a registered user: it copies stored chapter items into bookmarks, sends them in one
	 * batch and then moves the local bookmarks to the current user.
	 */
	private void syncBookmarkList() {
		if (isSessionValid()) {
			List<DownloadData> itemData = bookmarkStore.loadChapterItems();
			if (itemData != null && itemData.size() > 0) {
				List<BookmarkItem> data = new ArrayList<BookmarkItem>();
				// Walks from the last item to the first, so the sent list is reversed. Items A, B,
				// C are sent as C, B, A.
				for (int i = itemData.size() - 1; i >= 0; i--) {
					BookmarkItem item = new BookmarkItem();
					item.contentId = itemData.get(i).contentId;
					item.chapterId = itemData.get(i).chapterId;
					item.timestamp = itemData.get(i).timestamp;
					data.add(item);
				}

				Bundle args = new Bundle();
				// The cast works because ArrayList is Serializable, which Bundle needs for
				// putSerializable.
				args.putSerializable("bookmarkList", (Serializable) data);

				BatchAddSystemBookmarkPresenter batchAddSystemBookmark = new BatchAddSystemBookmarkPresenter(appContext, loginCallback);
				batchAddSystemBookmark.sendWithArgs(args);
				BookmarkDao.getInstance(appContext).transferToCurrentUser();
			}
		}
	}

	/**
	 * Returns the URL-encoded user name.
	 */
	public static String getEncodedUserId() {
		return encodedUserId;
	}

	/**
	 * Requests an SMS token for the given step, or falls back to visitor login
	 * when the SIM state is 0.
	 */
	private void requestTokenForStep(int simState, int step) {
		// A SIM state of 0 means no token can be fetched, so this becomes a visitor login with no
		// UI handler.
		if (simState == 0) {// sim absent, visitor
			// login
			visitorLogin(true, null);
		} else {// other situations
			int simOperator = PhoneStateManager.getInstance(appContext).getOperatorType(null);
			// For operators 2 and 3 with smsMode at 2, the charge dialog is shown instead of
			// sending at once, and the step is kept in pendingStep. Otherwise the verify SMS goes
			// out, the IMSI hash is cached and the delay timer starts.
			if (simOperator == 2 || simOperator == 3) {
				if (PhoneStateManager.smsMode == 2) {
					showSmsChargeDialog(CMActivity.getCurrentActivity(), includeResponse, null);
					pendingStep = step;
				} else {
					tokenStore.sendVerifySms();
					pendingStep = step;
					tokenStore.storeImsiHash();
					createDelayHandler();
				}
				return;
			} else {
				// Other operators send straight away with no dialog check.
				tokenStore.sendVerifySms();
				pendingStep = step;
				tokenStore.storeImsiHash();
				createDelayHandler();
			}
		}
	}

	/**
	 * Before requesting a token, asks the server for the SMS token switch.
	 * Otherwise starts the token request directly.
	 */
	private void requestTokenCheckSim(int step, boolean isSmsLogin) {
		AppLogger.info(TAG, "requestToken checkSimState");
		// While an SMS is already being sent, or for a plain retry, the switch lookup is skipped
		// and the token timer restarts directly. pendingStep is then always 4, whatever step was
		// passed.
		if (tokenStore.isSending() || !isSmsLogin) {
			pendingStep = 4;
			tokenStore.storeImsiHash();
			createDelayHandler();
			AppLogger.info(TAG, " send get Token request");
		} else {
			// Otherwise the server is asked for the pub_client_smstoken_switch value with a
			// login-type header of "4". The reply reaches handleSmsSwitch through loginCallback.
			Bundle bundle = new Bundle();
			DescriptionsPresenter descriptionsPresenter = new DescriptionsPresenter(appContext,
			        loginCallback);
			ArrayList<String> keyList = new ArrayList<String>();
			keyList.add("pub_client_smstoken_switch");
			bundle.putStringArrayList("keys", keyList);
			HashMap<String,String> headers = new HashMap<String, String>();
			headers.put("x-obletec-login-type","4");
			bundle.putSerializable("headers", headers);
			descriptionsPresenter.sendWithArgs(bundle);
		}
	}

	/** Initialize this object. */
	public static void init(Context context) {
		// Creates the instance only once, but always clears attemptingCmwapLogin, so each init
		// allows one new proxy attempt from smsDirectLogin.
		AppLogger.info(TAG, "initLoginModel");
		if (instance == null) {
			instance = new LoginModel(context);
		}
		attemptingCmwapLogin = false;
	}

	/**
	 * Reads the SMS token switch and starts a token request for this SIM's operator. A non-"0"
	 * result or any exception leads to visitor login. A "0" result with no data or no switch value
	 * starts nothing.
	 */
	void handleSmsSwitch(String resResult, ResponseData responseData) {
		try {
			// Any other result falls back to visitor login.
			if (resResult.equals("0")) {
				if (responseData != null) {

					ResponseParser responseParser = new ResponseParser();
					Map dataMap = responseParser.parse(responseData);

					String sms_token_switch = (String) dataMap.get("pub_client_smstoken_switch");

					if (sms_token_switch != null) {
						// Up to three brace-delimited segments, one per operator slot. Each
						// defaults to a leading 0, so a missing segment reads as switched off.
						String[] singleSimArry = new String[] { "0,\"\"", "0,\"\"", "0,\"\"" };
						int count = 0, start = 0;
						// Cuts out each "{...}" segment, then trims the scanned part off the
						// string. Example: {1,ab}{0,x}{2,cd} gives "1,ab", "0,x" and "2,cd". A
						// fourth segment overflows the array, and the catch below turns that into
						// visitor login.
						for (int i = 0; i < sms_token_switch.length(); i++) {
							if (sms_token_switch.charAt(i) == '{') {
								start = i;
							}
							if (sms_token_switch.charAt(i) == '}') {
								singleSimArry[count] = sms_token_switch
										.substring(start + 1, i);
								count++;
								i++;
								sms_token_switch = sms_token_switch
										.substring(i);
								i = 0;
							}
						}

						int simOperator = PhoneStateManager
								.getInstance(appContext).getOperatorType(null);
						// In each segment, the digit at index 0 is the state passed to
						// requestTokenForStep and the text from index 2 on is stored as that
						// operator's number. Operator 1 reads segment 0, operator 3 reads segment
						// 1 and operator 2 reads segment 2.
						if (simOperator == 1
								&& !singleSimArry[0].substring(0, 1).equals(
										"0")) {

							PhoneStateManager.defaultSimState = Integer
									.parseInt(singleSimArry[0]
											.substring(0, 1));
							PhoneStateManager.primaryNumber = singleSimArry[0]
									.substring(2);

							requestTokenForStep(
									PhoneStateManager.defaultSimState,
									8);
						} else if (simOperator == 3
								&& !singleSimArry[1].substring(0, 1).equals(
										"0")) {
							PhoneStateManager.defaultSmsMode = Integer
									.parseInt(singleSimArry[1].substring(
											0, 1));
							PhoneStateManager.tertiaryNumber = singleSimArry[1]
									.substring(2);
							requestTokenForStep(
									PhoneStateManager.defaultSmsMode,
									8);
						} else if (simOperator == 2
								&& !singleSimArry[2].substring(0, 1).equals(
										"0")) {
							PhoneStateManager.defaultRetryCount = Integer
									.parseInt(singleSimArry[2]
											.substring(0, 1));
							PhoneStateManager.secondaryNumber = singleSimArry[2]
									.substring(2);
							requestTokenForStep(
									PhoneStateManager.defaultRetryCount,
									8);
						} else {
							AppLogger
									.error(TAG,
											"unknow simcard type or sms switch is closed!");
							visitorLogin(true, null);
						}
					}
				}
			} else {
				visitorLogin(true, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			visitorLogin(true, null);
		}
	}

	private void reportLoginEvent(String tag, String action, String resultCode) {
		// Gathers the device model, network type and telephony identifiers into attributes for the
		// login-failure tracking event.
		NetworkType networkType = NetworkManager.getInstance(appContext).getNetworkType();
		TelephonyManager telephonyManager = (TelephonyManager) appContext
		        .getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		String imei = telephonyManager.getDeviceId();
		String phoneType = Build.MODEL;

		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("resultcode", resultCode);
		attributes.put("phone_type", phoneType);
		attributes.put("imsi", imsi);
		attributes.put("imei", imei);
		attributes.put("network_type", String.valueOf(networkType));
		TrackManager.getInstance().onKVEventForLoginFailed(appContext, tag, action, attributes);
	}

	public static LoginModel getInstance(Context context) {
		// Lazy creation. A non-null context replaces appContext even when the instance already
		// exists.
		if (instance == null) {
			instance = new LoginModel(context);
		}

		if (context != null) {
			appContext = context;
		}
		return instance;
	}

	/** Get the stored raw password. */
	public static String getRawUserId() {
		return rawUserId;
	}

	/**
	 * handle get token result
	 * 
	 * @param resResult
	 * @param responseData
	 */
	void handleGetToken(String resResult, ResponseData responseData) {
		// The parentheses add the offset to errorBase1 before it is joined to moduleCode02.
		String moduleCode = ModuleCodes.moduleCode02 + (ModuleCodes.errorBase1+10);
		StringBuilder message = new StringBuilder();
		message.append("LoginModel.handleGetToken() resResult:").append(resResult);
        TrackLogger.getInstance().debug(appContext,
                new ErrorInfo("Service", moduleCode, null), null, message.toString());
		
		// Clears the sending state first, so the retry below can pass the isSending check in
		// requestTokenCheckSim and start a new request.
		tokenStore.resetSending();
		TokenParser tokenParser = new TokenParser();
		// On success the retry budget goes back to 2. The token is saved in its received form as
		// the SIM serial with the counter reset to 0, and then decrypted. Only an SMS login (type
		// 2) goes on to authenticate.
		if (resResult.equals("0")) {
			PhoneStateManager.smsMode = 2;
			String token = tokenParser.parseToken(responseData);
			PhoneStateManager.getInstance(appContext).saveSimSerial(token);
			PhoneStateManager.getInstance(appContext).saveCounter(0);
			AppLogger.error(TAG, "save token");
			token = Crypto.decrypt(token);
			decryptedToken = token;
			AppLogger.error(TAG, "decrypt Token");
			if (getLoginType() == 2) {
				sendAuthenticateRequest();
				AppLogger.error(TAG, " get token sucess,sms login.");
			}
			reportEvent("rate_messDL_getTokS", "");
		} else {
			// Each failure costs one retry. Starting from 2, the first two failures retry (1, 0)
			// and the third reaches -1 and gives up.
			PhoneStateManager.smsMode--;
			if (PhoneStateManager.smsMode > -1) {
				AppLogger.error(TAG, "Get token failure try again.");
				requestTokenCheckSim(4, false);
			} else {
				// When an SMS login gives up, the budget is reset and the UI gets -2. If
				// LoginActivity is active it returns there. Otherwise, or with no UI handler, it
				// falls back to visitor login.
				if (getLoginType() == 2) {
					PhoneStateManager.smsMode = 2;
					if (uiHandler != null) {
						if (LoginActivity.isActive) {
							uiHandler
							        .sendEmptyMessage(-2);
							AppLogger.info(TAG, "send message to ui");
							return;
						}
						uiHandler.sendEmptyMessage(-2);
						AppLogger.info(TAG, "send message to ui");
					}
					autoLoggingIn = false;
					AppLogger.info(TAG, "Get token failed ------Vistitor");
					visitorLogin(true, uiHandler);
				}
			}
		}
	}

    void handleAuthenticateResult(String resResult, String body) {
        // Any reply ends the automatic login, even one dropped because it was cancelled.
        autoLoggingIn = false;
        
        if (cancelled) {
            cancelled = false;
            return;
        }
        // Takes the snapshot for restoreLoginState, then marks the model logged out and offline,
        // so a failure leaves that state. Only the success path sets it back.
        prevLoggedIn = loggedIn;
        loggedIn = false;

        savedFlag = ReaderPreferences.isOffline();
        ReaderPreferences.setOffline(true);

        if (resResult.equals("0")) {
            onAuthSucess(resResult, body);
        } else {
            onAuthFailed(resResult, body);
        }
    }
    
    /**
     * Returns 1 for a normal login, 2 for a mandatory update and 3 for an update prompt. It needs
     * authResult to be already built from the reply body.
     */
    private int checkAuthenticateState(String resResult){
        int authenticateState = 1;
        String currentVersion = ErrorMessages.getVersionName();
        
        boolean isForceUpdate = authResult.isForceUpdate();
        String newVersion = ReaderPreferences.getUpdateVersion();
        String notpromptUpdateVersion = ReaderPreferences.getPrecedeUpdateVersion();
        
        if(isForceUpdate){
            if (ReaderPreferences.getUpdateMust()) {
                loggedIn = false;
                ReaderPreferences.setOffline(true);
                String moduleCode = ModuleCodes.moduleCode02+(ModuleCodes.errorBase1+16);
                StringBuilder message = new StringBuilder();
                message.append("LoginModel.handleGetAuthenticate() ok").append("----MANDATORY_UPDATE");
                TrackLogger.getInstance().info(appContext,
                        new ErrorInfo("Service", moduleCode, null), null,
                        message.toString());
                authenticateState = 2;
            } else {
                // Example: current version 3.1, new version 3.2, last recorded 3.1. It records
                // 3.2, clears not-prompt and returns 3. A later login for 3.2 returns 1 once
                // not-prompt has become true.
                if (!currentVersion.equals(newVersion)) {
                    if (!notpromptUpdateVersion.equals(newVersion)) {
                        ReaderPreferences.setPrecedeUpdateVersion(newVersion);
                        ReaderPreferences.setNotPrompt(false);
                        ReaderPreferences.commit();
                    }
                    if (!ReaderPreferences.isNotPrompt()) {
                        String moduleCode = ModuleCodes.moduleCode02+(ModuleCodes.errorBase1+15);
                        StringBuilder message = new StringBuilder();
                        message.append("LoginModel.handleGetAuthenticate() ok").append("----NON_MANDATORY_UPDATE");
                        TrackLogger.getInstance().info(appContext,
                                new ErrorInfo("Service", moduleCode, null), null,
                                message.toString());
                        authenticateState = 3;
                    }
                }
            }
        }
        
        return authenticateState;
        
    }
    
	private void onAuthSucess(String resResult, String body) {
		AppLogger.debug(TAG, "Authenticate success");
		String moduleCode = ModuleCodes.moduleCode02 + (ModuleCodes.errorBase1+11);
		StringBuilder message = new StringBuilder();
		message.append("LoginModel.doAuthSucess()").append(",mLoginType:")
		        .append(loginType);
        TrackLogger.getInstance().info(appContext,
                new ErrorInfo("Service", moduleCode, null), null, message.toString());    
        
        // Marks the login and saves its type before parsing the body. isSessionValid below depends
        // on both.
        loggedIn = true;
        ReaderPreferences.setLastLoginType(loginType);
		// Proxy and SMS logins turn off the stored auto-login flag, so detectLoginType will not
		// prefer saved credentials. A proxy success also ends the single-attempt guard.
		if (loginType == 2
				|| loginType == 1) {
			ReaderPreferences.setAutoLogin(false);
			ReaderPreferences.commit();
			if (loginType == 1) {
				attemptingCmwapLogin = false;
				AppLogger.error(TAG, "doAuthSucess(): isAttemptingCmwapLogin = false");
			}
		}

        Message authenticateMsg = Message.obtain();
        authenticateMsg.what = 1;
        // This path is reached only for result "0", so arg1 is 0. what starts at 1 and becomes 2
        // or 3 for an update.
        authenticateMsg.arg1 = Integer.valueOf(resResult);
        
        
		if (body != null) {
			authResult = new AuthResult(appContext, body);
			// The update check runs before applyAuthResult. With a mandatory update, loggedIn is
			// back to false, so isSessionValid below fails and the tracking identity is cleared.
			int authenticateState = checkAuthenticateState(resResult);
			if(authenticateState != 1){
				authenticateMsg.what = authenticateState;
			}
			applyAuthResult();
			if (!isSessionValid()) {
				//Logout or change user
				TrackManager.getInstance().clearUserId();
				TrackLogger.getInstance().clearAccountName();
			} else {
				String userId = ReaderPreferences.getUserId();
				String accountName = ReaderPreferences.getEptAccountNumber();
				TrackManager.getInstance().setUserId(userId);
				TrackLogger.getInstance().setAccountName(accountName);
				TrackLogger.getInstance().setUserId(userId);
			}
			reportEvent("login_sucess", "ls_login_sucess");
			if (!isSessionValid()) {
			    //it is visitor login,
			    reportEvent("login_visitorLogin", "");
			}
			if (TrackManager.trackEnabled) {
				if (getInstance(appContext).getLoginType() == 1) {
					reportEvent("rate_wapL_wapLogSu", "");
					reportTimingEnd("time_wapLogin", "twl_wapLogin");
				} else if (getInstance(appContext).getLoginType() == 2) {
					reportEvent("rate_mesDirL_mesDSu", "");
					reportTimingEnd("time_messgeDirectly", "tmd_messegeDirectly");
				} else if (getInstance(appContext).getLoginType() == 3) {
					reportEvent("rate_usLog_usLoSuc", "");
					reportTimingEnd("time_userNameLogin", "tunl_userNameLogin");
				} else if (getInstance(appContext).getLoginType() == 5) {
					int type = ReaderPreferences.getTpLoginType();
					if (type == 1) {
						reportEvent("rate_qqLog_qqLogSuc", "");
					} else if (type == 2) {
						reportEvent("rate_sinaL_sinaLogS", "");
					}
				} else {
					AppLogger.debug(TAG, "login sucess type");
				}
			}
			// A mandatory update skips every after-login request and leaves arg2 unset.
			if (authenticateState != 2) {
				runPostLoginTasks();
				try {
					if (resultArg != null) {
					    authenticateMsg.arg2 = Integer.parseInt(resultArg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The loading status is set and the message sent even when the body was null.
		LocalLoginUtil.getInstance(CMActivity.getCurrentActivity())
		        .setLoadingStatus(1);
		LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).setLoadingCancelable(true);
		if (uiHandler != null) {
			uiHandler.sendMessage(authenticateMsg);
			AppLogger.info(TAG, "send message to ui");
		}
	}
	
	public static boolean isLoggedIn() {
		return loggedIn;
	}

	private void dealError(String resultCode) {
		// 7070 sends what 4. A failed proxy login (type 1, 6000) falls back to SMS direct connect.
		// Every other code goes to the UI as what 5, with the code in arg1, so it must be numeric.
		if (resultCode.equals("7070")) {
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(4);
				AppLogger.info(TAG, "send message to ui");
			}
		} else {
			if (loginType == 1 && resultCode.equals("6000")) {
				AppLogger.error(TAG, "dealError(): wap login failed,try sms direct login");
				smsDirectConnect(appContext, true, uiHandler);
			} else {
				if (uiHandler != null) {
					Message msg = Message.obtain();
					msg.what = 5;
					msg.arg1 = Integer.valueOf(resultCode);
					uiHandler.sendMessage(msg);
					AppLogger.info(TAG, "send message to ui");
				}
			}
		}
	}

	private void onAuthFailed(String resResult, String body) {
		String moduleCode = ModuleCodes.moduleCode02 + (ModuleCodes.errorBase1+17);
        StringBuilder message = new StringBuilder();
        message.append("LoginModel.doAuthFailed() ok").append(".mLoginType:")
                .append(loginType);
        TrackLogger.getInstance().info(appContext,
                new ErrorInfo("Service", moduleCode, null), null, message.toString());
		// Codes 9002 to 9004 retry quietly. Third-party logins reuse the stored token, or become
		// visitor logins when there is none. For SMS logins, 9004 re-authenticates with the same
		// token and 9002 or 9003 wipe it and fetch a new one. Other login types post nothing to
		// the UI here.
		if (resResult.equals("9002")
				|| resResult.equals("9003")
				|| resResult.equals("9004")) {
			reportLoginEvent("login_failed", "lg_login_failed", resResult);
			if (loginType == 5) {
				if (ReaderPreferences.getTpAuthToken() != null) {
					tpAuthLogin(
							CMActivity.getCurrentActivity(), false,
							loginCallback);
				} else {
					visitorLogin(true,
							loginCallback);
				}
			} else {
				if (getLoginType() == 2) {
					if (smsLoginPending) {
						if (resResult.equals("9004")) {
							smsLoginPending = false;
							sendAuthenticateRequest();
						} else if (resResult.equals("9002")
								|| resResult.equals("9003")) {
							smsLoginPending = false;
							// retry get token
							PhoneStateManager.getInstance(appContext)
									.saveSimSerial("");
							requestTokenCheckSim(
									8,
									true);
						}
					}
				}
			}
		} else if (resResult.equals("9011")) {
			LocalLoginUtil.getInstance(CMActivity.getCurrentActivity()).closeLoading();
			LocalLoginUtil.getInstance(CMActivity.getCurrentActivity())
					.setLoadingStatus(-1);
			if (CMActivity.getCurrentActivity() instanceof LoginActivity) {
				if (uiHandler != null) {
					Message msg = Message.obtain();
					msg.what = 5;
					msg.arg1 = Integer.valueOf(resResult);
					uiHandler.sendMessage(msg);
					AppLogger.info(TAG, "send message to ui");
				}
			} else {
				Intent i = new Intent(CMActivity.getCurrentActivity(),
						LoginActivity.class);
				i.putExtra("tpTokenExpired", true);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CMActivity.getCurrentActivity().startActivity(i);
			}
		} else {
			reportLoginEvent("login_failed", "lg_login_failed", resResult);
			dealError(resResult);
		}
	}
	
	private void doSmsDirectLogin(boolean includeResponse,Handler handler){
		AppLogger.error(TAG, "doSmsDerectLogin()includeResponse :" + includeResponse);
		NetworkManager.getInstance(appContext);
		// Operators 2 and 3 always use SMS. Others choose by network: mobile data or Wi-Fi use
		// SMS, and MOBILE_WAP uses cmwapLogin. Any other network starts nothing.
		int operatorType = PhoneStateManager.getInstance(appContext).getOperatorType(null);
		NetworkType networkType = NetworkManager.getInstance(appContext).getNetworkType();
		if (operatorType == 2 || operatorType == 3) {
			smsDirectLogin(appContext, includeResponse, handler);
		} else if (networkType == NetworkType.MOBILE_NET || networkType == NetworkType.WIFI) {
			smsDirectLogin(appContext, includeResponse, handler);
		} else if (networkType == NetworkType.MOBILE_WAP) {
			cmwapLogin(includeResponse, handler);
		}
	}
	
	/**
	 * report onEvent
	 * 
	 * @param tag  KEY
	 * @param action
	 */
	private void reportEvent(String tag, String action) {
		TrackManager.getInstance().onEvent(appContext, tag, action);
	}

	/**
	 * Returns true if the app is connected to OBLETEC server as login user, as
	 * opposed to no connection, or connection as guest user.
	 */
	public static boolean isSessionValid() {
		// A guest (type 4) or an unknown type (-1) counts as not a session, even after a
		// successful auth.
		return loggedIn  &&
				ReaderPreferences.getLastLoginType() != 4 &&
				ReaderPreferences.getLastLoginType() != -1;
	}

	/**
	 * Returns current user id.
	 */
	public static String getUserId() {
		return userId;
	}
	
	private void showSmsChargeDialog(Context context, boolean includeResponse,
			Handler oldHandler) {
		// The cancel listener gets includeResponse and the earlier handler, so its action can
		// continue the login with them.
		ReaderDialog alert = new ReaderDialog(context, 0, 2);
		alert.setTitle(R.string.sms_charge_title);
		alert.setMessage(R.string.sms_charge_message);
		alert.setPositiveButton(R.string.sms_charge_confirm, new SmsChargeConfirmListener(this, alert));
		alert.setNegativeButton(R.string.sms_charge_cancel, new SmsChargeCancelListener(
				this, alert, includeResponse, oldHandler));
		alert.show();
	}
	
	private void reportTimingStart(String tag, String action) {
		// Tags the timing start with the current network type. reportTimingEnd closes the same tag
		// and action pair after a successful login.
		Map<String, String> attributes = null;
		NetworkManager networkManager = NetworkManager.getInstance(appContext);
		NetworkType networkType = networkManager.getNetworkType();
		AppLogger.error("Alex", String.valueOf(networkType));
		attributes = new HashMap<String, String>();
		String netStateLogin = String.valueOf(networkType);
		attributes.put("netStateLogin", netStateLogin);
		TrackManager.getInstance().onKVEventStart(appContext, tag, action, attributes);
	}
	
	/**
	 * report onKVEventEnd
	 * 
	 * @param tag  KEY
	 * @param action
	 */
	private void reportTimingEnd(String tag, String action) {
		TrackManager.getInstance().onKVEventEnd(appContext, tag, action);
	}

	/** reset this object to initial state. */
	public static void reset() {
		// Needs an instance from init or getInstance(Context). It clears only the type, the login
		// flag and online mode.
		instance.loginType = -1;
		instance.loggedIn = false;
		ReaderPreferences.setOffline(true);
	}

	public static LoginModel getInstance() {
		return instance;
	}

	private void sendAuthenticateRequest() {
		// Sends the SMS-token authentication. Each call increments the counter, so every request's
		// stoken differs. The token comes from preferences and is decrypted here.
		cancelled = false;
		// With a saved user id this stores "00000". With none, setUserId stores "00000" anyway.
		setUserId("00000");

		ClientHashProvider hashProvider = ClientHashProvider.getInstance();
		String hash = new String(hashProvider.getHash());

		int counter = PhoneStateManager.getInstance(appContext).incrementCounter();

		String token = Crypto.decrypt(ReaderPreferences.getToken());

		Bundle bundle = new Bundle();
		bundle.putString("clientHash", hash);
		bundle.putBoolean("cataloglist", true);
		bundle.putBoolean("systembookmark", false);
		bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
		bundle.putBoolean("includeResponse", includeResponse);
		bundle.putString("homeChannelID", "48");
		bundle.putInt("counter", counter);
		bundle.putString("simsi", tokenStore.getCachedImsiHash());
		String stoken = PhoneStateManager.getInstance(appContext).buildCountedStoken(token,
		        counter);
		bundle.putString("stoken", stoken);
		authRequest.sendWithArgs(bundle);
		AppLogger.error(TAG, "sendAuthenticateRequest get parse Token");
	}
	/**
	 * Convenience method to set up properties for authentication request based on user's existing
	 * login credentials.
	 * 
	 * @return true if there is sufficient credential to log in, false otherwise.
	 */
	private boolean prepareCredentials() {
		// Succeeds only when both the saved account and the password are non-empty. It then fills
		// encodedUserId and rawUserId for userPasswordLogin. UTF-8 is always supported, so the
		// catch does not change the result.
		boolean result = false;
		String password = ReaderPreferences.getEptPassword();
		String userName = ReaderPreferences.getEptAccountNumber();
		if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)) {
			try {
				encodedUserId = URLEncoder.encode(userName, "UTF-8");
				rawUserId = password;
				result = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private void downloadLoginImage() {
		imageUrl = authResult.imageUrl;
		imageName = authResult.imageName;
		String oldImageName = ReaderPreferences.getLoginImageId();
		// Downloads only when the image name differs from the saved one and the URL is non-empty.
		// The reply goes to loginCallback.
		if (imageName != null && !imageName.equals(oldImageName)
				&& !"".equals(imageUrl)) {
			DownloadContentPresenter loginImagePresenter = new DownloadContentPresenter(appContext, loginCallback,
			        DownloadAction.DOWNLOAD_IMAGE_HTTP);
		    Bundle bundle = new Bundle();
		    bundle.putString("url", imageUrl);
			loginImagePresenter.sendWithArgs(bundle);
		}
	}
	
	private void applyAuthResult() {
		// Finds the index of the returned channel id by case-insensitive match. The first match
		// wins, and with no match the previous index stays.
		channelId = authResult.getChannelId();
		if (channelId != null && !channelId.equalsIgnoreCase("")) {
			ArrayList<AdItem> channelList = new ArrayList<AdItem>();
			channelList = authResult.getChannelList();
			if (channelList != null && channelList.size() > 0) {
				for (int i = 0; i < channelList.size(); i++) {
					if (channelList.get(i).channelId.equalsIgnoreCase(channelId)) {
						channelIndex = channelList.get(i).channelIndex;
						break;
					}
				}
			}
		}
		ReaderPreferences.setLocalPageId(channelId);
		ReaderPreferences.setLocalPageName(channelIndex);
		resultArg = authResult.getResultArg();

		// Only "1" turns the auto-login flag on.
		if (resultArg != null) {
			if (resultArg.equals("1")) {
				autoLoginFlag = true;
			} else {
				autoLoginFlag = false;
			}
		} else {
			autoLoginFlag = false;
		}

		Intent intent = new Intent("AUTHENTICATE_SUCCESScom.beldetix.client");
		// This local shadows the static field, and this.userId below means the static one. The id
		// is compared with the saved one before it is overwritten, so isChangeUser reflects the
		// previous user. A null id leaves the extra off.
		String userId = authResult.getUserId();
		if (userId != null) {
			if (!userId.equals(ReaderPreferences.getUserId())) {
				intent.putExtra("isChangeUser", true);
				// A changed user is broadcast on its own before the general success broadcast. The
				// reminder flag is reset only for user-password and third-party logins.
				Intent single = new Intent("action_identity_changecom.beldetix.client");
				single.putExtra("user-id", userId);
				appContext.sendBroadcast(single);
				if (getLoginType() == 5 || getLoginType() == 3) {
					ReaderPreferences.setKindlyRemind(false);
				}
			} else {
				intent.putExtra("isChangeUser", false);
			}
			this.userId = userId;
			ReaderPreferences.setUserId(this.userId);
			GlobalAuth.userId = this.userId;
		}
		appContext.sendBroadcast(intent);
		// Clears both offline flags, reversing the offline mode that handleAuthenticateResult set
		// before the reply was applied.
		ReaderPreferences.setOfflineReadLogin(false);
		ReaderPreferences.setOffline(false);
		ReaderPreferences.commit();
	}
	
	/** Renames the downloaded login image to LoginPage.png. */
	final void renameLoginImage() {
		// The downloaded file is named from the hash key of imageUrl with ".jpg". Nothing happens
		// when it is missing.
		File file = new File(StorageUtils.getImagesDir()
				+ HttpStorageUtils.buildHashKey(imageUrl, ".jpg"));
		if (file.exists()) {
			file.renameTo(new File(StorageUtils.getImagesDir() + "LoginPage.png"));
		}
	}
	
	private void runPostLoginTasks() {

		// Order of the after-login steps. The user info, bookmark and bookshelf steps skip
		// visitors and guests by their own checks.
		sendHeaderRequest();
		syncBookmarkList();
		downloadLoginImage();
		fetchInitialData();
		
		runSyncTask();
		
		startBookshelfSync();
	}
	
	/** set current user id. */
	public void setUserId(String userId) {
		// Stores "00000" when preferences hold no user id, otherwise the argument. So
		// visitorLogin's "00001" applies only once a user id has been saved.
		ReaderPreferences.load(appContext);
		if (ReaderPreferences.getUserId() == null) {
			this.userId = "00000";
		} else {

			this.userId = userId;
		}
		AppLogger.info(TAG, "ReaderPreferences.getUserID()=" + ReaderPreferences.getUserId());
	}
	
	/**
	 * Sets up the user name and password credentials for subsequent connections
	 * to OBLETEC.
	 * 
	 * @param uid username
	 * @param pwd unencrypted password
	 */
	public void setCredentials(String uid, String pwd) {
		try {
			// A null or empty uid keeps the previous encoded name. The password is stored in every
			// case, null included.
			if (uid != null && !"".equals(uid)) {
				encodedUserId = URLEncoder.encode(uid, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rawUserId = pwd;
	}
	
	public void cmwapLogin(boolean includeResponse, Handler handler) {
        AppLogger.error(TAG, "cmwapLogin()includeResponse :" + includeResponse);
        String moduleCode = ModuleCodes.moduleCode02 + (ModuleCodes.errorBase1+2);
        StringBuilder message = new StringBuilder();
        message.append("LoginModel.cmwapLogin() entered");
        TrackLogger.getInstance().info(appContext,
                new ErrorInfo("Service", moduleCode, null), null, message.toString());

		reportEvent("rate_wapL_callWapL", "");
		AppLogger.error("Alex", "CMWAP LoginModel onKVEventStart");
		reportTimingStart("time_wapLogin", "twl_wapLogin");

		// Proxy login sends no password or token. The server identifies the user through the
		// network itself.
		loginType = 1;

		if (handler != null) {
			uiHandler = handler;
			if (autoLoggingIn) {
				cancelled = true;
			}
		}
		cancelled = false;
		setUserId("00000");
		ClientHashProvider hashProvider = ClientHashProvider.getInstance();
		String hash = new String(hashProvider.getHash());
		
        Bundle bundle = new Bundle();
        bundle.putString("clientHash", hash);
        bundle.putBoolean("cataloglist", true);
        bundle.putBoolean("systembookmark", false);
        bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
        bundle.putBoolean("includeResponse", includeResponse);
        bundle.putString("homeChannelID", "48");
		authRequest.sendWithArgs(bundle);
		// The guard is set only off the WAP network, which is the case when smsDirectLogin tries
		// this on MOBILE_NET.
		if (NetworkManager.getInstance(appContext).getNetworkType() != NetworkType.MOBILE_WAP) {
			attemptingCmwapLogin = true;
			AppLogger.error(TAG, "isAttemptingCmwapLogin = true");
		}
	}
	
	/**
	 * Resumes login using the last known login type.
	 * 
	 * @param context The current activity context.
	 * @param includeResponse To request a response body from server or not.
	 * @param handler A callback that the caller wants to be invoked when the
	 *            login call finishes.
	 */
	public boolean autoLoginForStart(Context context, boolean includeResponse, Handler handler) {
		AppLogger.error(TAG, "autoLoginForStart() lastLoginType:" + ReaderPreferences.getLastLoginType() + "loginType:" + getLoginType());
		String moduleCode = ModuleCodes.moduleCode02 + (ModuleCodes.errorBase1+1);
		StringBuilder message = new StringBuilder();
		message.append("LoginModel.autoLoginForStart() entered").append(":lastLoginType:")
		        .append(ReaderPreferences.getLastLoginType()).append("loginType:").append(getLoginType());
		TrackLogger.getInstance().info(context,
				new ErrorInfo("Service", moduleCode, null), null, message.toString());
		
		boolean loginFlag = false;
		// With no connection, loading is marked failed and nothing starts.
		if (!NetworkManager.getInstance(appContext).isConnected()) {
			LocalLoginUtil.getInstance(CMActivity.getCurrentActivity())
					.setLoadingStatus(-1);
			return false;
		}
		
		if (autoLoggingIn) {
			return false;
		}

		// With no earlier or current login, a response body is always requested.
		if (!prevLoggedIn && !loggedIn) {
			includeResponse = true;
		}

		if (handler != null) {
			uiHandler = handler;
		}

		int lastLoginType = ReaderPreferences.getLastLoginType();
		int currentLoginType = getLoginType();
		switch (lastLoginType) {
		// Visitor or unknown last logins rerun detection through autoLogin. A last proxy login is
		// reused only while the current type is also 1. Types 2, 3 and 5 set the guard themselves
		// and call their method directly.
		case -1:
		case 4:
			loginFlag = true;
			autoLogin(CMActivity.getCurrentActivity(), includeResponse,
					handler);
			break;
		case 1:
			loginFlag = true;
			if (currentLoginType == 1) {
				autoLoggingIn = true;
				cmwapLogin(includeResponse, handler);
			} else {
				autoLogin(CMActivity.getCurrentActivity(), includeResponse,
						handler);
			}
			break;
		case 2:
			loginFlag = true;
			autoLoggingIn = true;
			doSmsDirectLogin(includeResponse, handler);
			break;
		case 3:
			loginFlag = true;
			autoLoggingIn = true;
			userPasswordLogin(includeResponse, handler);
			break;
		case 5:
			loginFlag = true;
			autoLoggingIn = true;
			tpAuthLogin(CMActivity.getCurrentActivity(), includeResponse, handler);
			break;
		default:
			break;
		}
		return loginFlag;
	}
	
	/**
	 * encrypt password.
	 * 
	 * @param pwd the password.
	 * @return encrypted password
	 */
	public String encryptPassword(String pwd) {
		// Null means use the stored value. The key is the 16-byte MD5 of version name plus build
		// number, so version 2.1 with build 7 digests "2.17". Any failure returns null.
		if (pwd == null) {
			pwd = rawUserId;
		}
		String bssVersion = ErrorMessages.getVersionName() + ErrorMessages.getBuildNumber();
		MessageDigest messageDigest;
		String password = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			byte[] mdRst = messageDigest.digest(bssVersion.getBytes());
			password = Crypto.encrypt(pwd, mdRst);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return password;
	}
	
	public void userPasswordLogin(boolean includeResponse, Handler handler) {
		AppLogger.error(TAG, "userPasswordLogin()includeResponse :" + includeResponse);
		String moduleCode = ModuleCodes.moduleCode02 + (ModuleCodes.errorBase1+4);
		StringBuilder message = new StringBuilder();
		message.append("LoginModel.userPasswordLogin() entered");
		TrackLogger.getInstance().info(appContext,
				new ErrorInfo("Service", moduleCode, null), null, message.toString());
		
		AppLogger.error("Alex", "USER Login Model onKVEventStart");
		reportTimingStart("time_userNameLogin", "tunl_userNameLogin");

		reportEvent("rate_usLog_callUsLo", "");
		// Needs encodedUserId from setCredentials or prepareCredentials, since it is sent as the
		// msisdn header.
		if (handler != null) {
			uiHandler = handler;
			if (autoLoggingIn) {
				cancelled = true;
			}
		}
		loginType = 3;
		cancelled = false;
		setUserId("00000");
		ClientHashProvider hashProvider = ClientHashProvider.getInstance();
		String hash = new String(hashProvider.getHash());
		String password = getPassword();
		Bundle bundle = new Bundle();
		bundle.putString("clientHash", hash);
		bundle.putBoolean("cataloglist", true);
		bundle.putBoolean("systembookmark", false);
		bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
		bundle.putBoolean("includeResponse", includeResponse);
		bundle.putString("password", password);
		bundle.putString("homeChannelID", "48");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", encodedUserId);
		bundle.putSerializable("hesders", headers);
		authRequest.sendWithArgs(bundle);
		AppLogger.info("m", "showReAuthenticateDialog LOGIN_TYPE_USER_PASSWORD");
	}

	public boolean autoLogin(Context context, boolean includeResponse, Handler handler) {
		AppLogger.error(TAG, "autoLogin() mIsAutoLoggingIn=" + autoLoggingIn);

		boolean started = false;
		// Does nothing and returns false while an automatic login is running. Otherwise it takes
		// the guard and dispatches on getLoginType, which detects the type when it is unknown.
		if (!autoLoggingIn) {
			autoLoggingIn = true;
			if (handler != null) {
				uiHandler = handler;
			}
			switch (getLoginType()) {
			case 1:
				cmwapLogin(includeResponse, handler);
				break;
			case 2:
				doSmsDirectLogin(includeResponse, handler);
				break;
			case 3:
				userPasswordLogin(includeResponse, handler);
				break;
			case 5:
				tpAuthLogin(CMActivity.getCurrentActivity(), includeResponse, handler);
				break;
			case 4:
				visitorLogin(includeResponse, handler);
				break;
			// An unknown type, such as -1 with no network, drops the guard, sends what 5 to the UI
			// and returns false.
			default:
				autoLoggingIn = false;
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(5);
					AppLogger.info(TAG, "send message to ui");
				}
				return started;
			}
			started = true;
		}
		return started;
	}
	
	public void smsDirectLogin(Context context, boolean includeResponse, Handler handler) {
		AppLogger.error(TAG, "smsDirectLogin()includeResponse :" + includeResponse);
		String moduleCode = ModuleCodes.moduleCode02 + (ModuleCodes.errorBase1+3);
        StringBuilder message = new StringBuilder();
        message.append("LoginModel.smsDirectLogin() entered");
        TrackLogger.getInstance().info(appContext,
                new ErrorInfo("Service", moduleCode, null), null, message.toString());
		reportEvent("rate_mesDirL_cMesDL", "");
		AppLogger.error("Alex", "SMS Login Model onKVEventStart");
		reportTimingStart("time_messgeDirectly", "tmd_messegeDirectly");
		NetworkManager.getInstance(appContext);
		int operatorType = PhoneStateManager.getInstance(context).getOperatorType(null);
		// Operator 1 on MOBILE_NET first tries the proxy login once. The next call, with the guard
		// now set, goes on to SMS.
		if (operatorType == 1 && !attemptingCmwapLogin &&
		        NetworkManager.getInstance(appContext).getNetworkType() == NetworkType.MOBILE_NET) {
			AppLogger.error(TAG, "attemp cmwapLogin~");
			cmwapLogin(includeResponse, handler);
		} else {
			attemptingCmwapLogin = false;
			AppLogger.error(TAG, "smsDirectLogin(): isAttemptingCmwapLogin = false");
			if (NetworkManager.getInstance(appContext).getNetworkType() == NetworkType.MOBILE_NET
			        || NetworkManager.getInstance(appContext).getNetworkType() == NetworkType.WIFI) {
				// On mobile data or Wi-Fi, an operator mismatch or a missing SEND_SMS permission
				// means a visitor login instead. It is passed a null handler, so the current
				// uiHandler stays.
				if (PhoneStateManager.getInstance(appContext).isOperatorMismatch()) {
					visitorLogin(includeResponse, null);
					return;
				} else {
					if (appContext.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
						// can not send sms. use visitor login
						visitorLogin(includeResponse, null);
						return;
					}
				}
				loginType = 2;
				smsDirectConnect(context, includeResponse, handler);
			} else {
				smsDirectConnect(context, includeResponse, handler);
			}
		}
	}
	
	public void visitorLogin(boolean includeResponse, Handler handler) {
        String moduleCode = ModuleCodes.moduleCode02 + (ModuleCodes.errorBase1 + 6);
        StringBuilder message = new StringBuilder();
        message.append("LoginModel.visitorLogin() entered");
        TrackLogger.getInstance().info(appContext,
                new ErrorInfo("Service", moduleCode, null), null, message.toString());
        
		if (handler != null) {
			uiHandler = handler;
			if (autoLoggingIn) {
				cancelled = true;
			}
		}
		// A guest login sends only the client hash and catalogue fields, with no credentials.
		loginType = 4;
		cancelled = false;
		setUserId("00001");
		ClientHashProvider hashProvider = ClientHashProvider.getInstance();
		String hash = new String(hashProvider.getHash());
		Bundle bundle = new Bundle();
		bundle.putString("clientHash", hash);
		bundle.putBoolean("cataloglist", true);
		bundle.putBoolean("systembookmark", false);
		bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
		bundle.putBoolean("includeResponse", includeResponse);
		bundle.putString("homeChannelID", "48");
		authRequest.sendWithArgs(bundle);
	}
	
	/**
	 * Restore login state after failed login attempt.
	 */
	public void restoreLoginState() {
		// Undoes what handleAuthenticateResult did before a failure. The type goes back to the
		// last saved one, because a failed login never saves its type.
		loggedIn = prevLoggedIn;
		ReaderPreferences.setOffline(savedFlag);
		loginType = ReaderPreferences.getLastLoginType();
	}
	
	public void smsDirectConnect(Context context, boolean includeResponse, Handler handler) {
		loginType = 2;
		this.includeResponse = includeResponse;
		if (handler != null) {
			uiHandler = handler;
			if (autoLoggingIn) {
				cancelled = true;
			}
		}
		// Allows one automatic retry in onAuthFailed.
		smsLoginPending = true;
		String storedToken = PhoneStateManager.getInstance(context).getStoredSerial();
		// getStoredSerial must return a non-null string. An empty token, or a changed SIM, fetches
		// a new token by SMS, and any other value authenticates at once.
		if (storedToken.equals("") || PhoneStateManager.getInstance(context).hasSimChanged()) {
			requestTokenCheckSim(8, true);
		} else {
			sendAuthenticateRequest();
			AppLogger.error(TAG, "already have token and sms direct connect===");
		}
	}
	
	/**
	 * Logs in with the stored third-party auth token.
	 * 
	 * @param context
	 * @param includeResponse
	 * @param handler
	 */
	public void tpAuthLogin(Context context, boolean includeResponse, Handler handler) {
		AppLogger.error(TAG, "TpAuthLogin()includeResponse :" + includeResponse);
		String moduleCode = ModuleCodes.moduleCode02 + (ModuleCodes.errorBase1+5);
        StringBuilder message = new StringBuilder();
        message.append("LoginModel.TpAuthLogin() entered");
        TrackLogger.getInstance().info(appContext,
                new ErrorInfo("Service", moduleCode, null), null, message.toString());
        
		int type = ReaderPreferences.getTpLoginType();
		if (type == 1) {
			reportEvent("rate_qqLog_callQQLo", "");
		} else if (type == 2) {
			reportEvent("rate_sinaL_calSinaL", "");
		}
		if (handler != null) {
			uiHandler = handler;
			if (autoLoggingIn) {
				cancelled = true;
			}
		}
		loginType = 5;
		cancelled = false;
		setUserId("00000");
		ClientHashProvider hashProvider = ClientHashProvider.getInstance();
		String hash = new String(hashProvider.getHash());
		getPassword();
		// The counter goes up on each call. The third-party token is sent twice: wrapped by
		// buildStoken in the Bundle and raw as a header.
		int counter = PhoneStateManager.getInstance(appContext).incrementCounter();
		Bundle bundle = new Bundle();
		bundle.putString("clientHash", hash);
		bundle.putBoolean("cataloglist", true);
		bundle.putBoolean("systembookmark", false);
		bundle.putString("catalogTimestamp", ReaderPreferences.getTimestamp());
		bundle.putBoolean("includeResponse", includeResponse);
		bundle.putInt("counter", counter);
		bundle.putString("homeChannelID", "48");
		bundle.putString("tpAuthToken",
		        PhoneStateManager.getInstance(appContext).buildStoken(
		                ReaderPreferences.getTpAuthToken()));
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", encodedUserId);
		headers.put("tpToken", ReaderPreferences.getTpAuthToken());
		bundle.putSerializable("hesders", headers);
		authRequest.sendWithArgs(bundle);
		AppLogger.info("m", "showReAuthenticateDialog LOGIN_TYPE_USER_PASSWORD");
	}
	
	/** Cancel pending authentication. */
	public void cancelAuthenticate() {
		// Only the next auth reply is dropped, and only if no login method has been called in
		// between to clear the flag.
		cancelled = true;
		autoLoggingIn = false;
		AppLogger.info(TAG, "cancelAuthenticate()");
	}
	
	/** Returns the stored password, encrypted for the authentication request. */
	public String getPassword() {
		return encryptPassword(null);
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public void handleMessage(Message msg) {
		
		AppLogger.error("mNetworkChangeReLoginHandler", "Netstate change");
		NetworkType networkType = NetworkManager.getInstance(appContext).getNetworkType();
		String moduleCode = ModuleCodes.moduleCode02+(ModuleCodes.errorBase1+12);
        StringBuilder message = new StringBuilder();
        message.append("LoginModel.handleMessage() network change. CM_ProxyType:").append(networkType)
                .append("mLoginType:").append(loginType);
        TrackLogger.getInstance().debug(appContext,
                new ErrorInfo("Service", moduleCode, null), null, message.toString());
		// Logs in again only when a proxy login (type 1) finds Wi-Fi, or an SMS login (type 2)
		// finds the WAP network. Detection runs first so autoLogin uses the new type, and a
		// running automatic login blocks it.
		if (NetworkManager.getInstance(appContext).isConnected()) {
			if (loginType == 1 && networkType == NetworkType.WIFI) {
				AppLogger.info("mNetworkChangeReLoginHandler", "Netstate call login");
				detectLoginType();
				autoLogin(CMActivity.getCurrentActivity(), true, null);
			} else if (loginType == 2
			        && networkType == NetworkType.MOBILE_WAP) {
				detectLoginType();
				autoLogin(CMActivity.getCurrentActivity(), true, null);
			}
		}
		if (networkType != NetworkType.UNKNOWN) {
			lastNetworkType = networkType;
		}
	}
	
	/**
	 * Returns the current login type, detecting it when not yet known.
	 */
	public int getLoginType() {
		// Any value of 0 or below triggers detection. A visitor type clears the session on every
		// call, not just the first.
		if (loginType <= 0) {
			loginType = detectLoginType();
		}
		if (loginType == 4) {
			ErrorMessages.clearSession("");
		}

		AppLogger.error(TAG, "getLoginType:" + loginType);
		return loginType;
	}

	public int detectLoginType() {
		// Defaults to 3. With no connection it returns -1 without storing it, so the next call
		// detects again. An enabled auto-login with saved credentials stays 3.
		int loginType = 3;

		NetworkManager networkManager = NetworkManager.getInstance(appContext);
		if (!networkManager.isConnected()) {
			AppLogger.error("Robin", "getCurrentLoginType Network did not connect-1");
			loginType = -1;
		} else {
			if (ReaderPreferences.isAutoLogin() && prepareCredentials()) {
				this.loginType = 3;
				AppLogger.error("Robin", "getCurrentLoginType record user name/password 3");
			} else {
				int operatorType = PhoneStateManager.getInstance(appContext).getOperatorType(null);
				// By operator: 0 is a visitor. For 1, WAP gives 1, mobile data or Wi-Fi give 2 and
				// anything else gives 4. For 2 or 3 it is 2 only when the SIM is ready and
				// SEND_SMS is granted, otherwise 4. Unknown values give 4.
				if (operatorType == 0) {
					loginType = 4;
				} else if (operatorType == 1) {
					NetworkManager networkManager2 = NetworkManager.getInstance(appContext);

					if (networkManager2.getNetworkType() == NetworkType.MOBILE_WAP) {
						loginType = 1;
					} else if (networkManager2.getNetworkType() != NetworkType.MOBILE_NET &&
					        networkManager2.getNetworkType() != NetworkType.WIFI) {
						loginType = 4;
					} else {
						loginType = 2;
					}
				} else if (operatorType == 2 || operatorType == 3) {
					if (PhoneStateManager.getInstance(appContext).isSimReady() &&
					        appContext.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
						loginType = 2;
					} else {
						// can not send sms, so use visitor login.
						loginType = 4;
					}
				} else {
					loginType = 4;
				}
			}
			AppLogger.error(TAG, "getCurrentLoginType " + loginType);
			this.loginType = loginType;
		}
		return loginType;
	}
	
	
	public void createDelayHandler() {
		// Each call makes a new timer on the main Looper and drops the reference to the earlier
		// one. Message 0 starts it.
		delayHandler = new TokenTimerHandler(this, Looper.getMainLooper());
		delayHandler.sendEmptyMessage(0);
	}
	
	public void sendHeaderRequest(){
		// Visitors are skipped. Other types request user info with the encoded name as the msisdn
		// header.
		if (loginType != 4) {
			Bundle requestInfo = new Bundle();
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("x-obletec-msisdn", encodedUserId);
			requestInfo.putSerializable("hesders", headers);
			UserInfoPresenter userInfoPresenter = new UserInfoPresenter(appContext, loginCallback);
			userInfoPresenter.sendWithArgs(requestInfo);
		}
	}

    public String getSmsSwitch() {
        // A null switch reads as "0". This needs authResult from an earlier successful login.
        return (authResult.smsSwitch == null) ? "0" : authResult.smsSwitch;
    }

    public String getSessionKey() {
        // A null key reads as "0", and the same precondition applies.
        return (authResult.sessionKey == null) ? "0" : authResult.sessionKey;
    }
	
	public void startBookshelfSync() {
		// Only a registered user starts the bookshelf sync, with 3 as its argument.
		if (LoginModel.isSessionValid()) {
			BookshelfUpdater bookshelfUpdater = new BookshelfUpdater(appContext);
			bookshelfUpdater.startSync(3);
		}
	}

    public String getUserType() {
        return authResult.userType;
    }

    public String getSessionToken() {
        return authResult.sessionToken;
    }

	/** Logs in again, even while an earlier automatic login is still marked as running. */
	public boolean loginAgain(Context context, boolean includeResponse, Handler handler) {
		// Clearing the guard first means autoLogin always dispatches. It returns false only when
		// the type is still unknown.
		autoLoggingIn = false;
		return autoLogin(context, includeResponse, handler);
	}

	public boolean retryLogin(Context context, boolean includeResponse, Handler handler) {
		return loginAgain(context, includeResponse, handler);
	}

	/** Whether a login, as guest or as user, has been made. */
	public static boolean isLoginReady() {
		return loggedIn;
	}

	/** Whether a registered user, not a guest, is logged in. */
	public static boolean isRegisteredUser() {
		return isSessionValid();
	}

	/** Whether the bookshelf tab still has to log in. */
	public static boolean isLoginInBookshelfTab() {
		// True whenever there is no login, even after a guest session has ended.
		return !loggedIn;
	}

	/** The account name as typed at login, URL-encoded. */
	public static String getEncodedUserName() {
		// Reads preferences on each call and returns "" for no account. getEncodedUserId instead
		// returns the cached value set during login.
		String name = ReaderPreferences.getEptAccountNumber();
		if (name == null) {
			return "";
		}
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}

	/** The phone number the server reported for this user. */
	public static String getMsisdn() {
		// Reads through AuthResult.getInstance rather than the authResult field of this model.
		return AuthResult.getInstance().getMsisdn();
	}

	/** The free reading tickets the server reported at login, e.g. "2.00". */
	public String getFreeTicket() {
		// Null until an authentication reply with a body has been parsed.
		return authResult == null ? null : authResult.getFreeTicket();
	}

	/** The bought reading tickets the server reported at login, e.g. "5.00". */
	public String getPurchaseTicket() {
		// Null until an authentication reply with a body has been parsed.
		return authResult == null ? null : authResult.getPurchaseTicket();
	}
}
