/*
 * Handles session and login errors for network requests. handleSessionError queues the caller's
 * LoginCallback in a static list, then, depending on connectivity and the status code, may re-log
 * in, show a toast, or raise an alert whose buttons re-log in or give up. Re-login results go to
 * SessionErrorHandler, which calls each queued callback with true on success or false on failure,
 * then clears the list. The dialogs, flags, callback list and context are static, so all instances
 * share them and the most recently built instance's context is used. release drops them for the
 * screen that owns that context.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.network.PhoneStateManager;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.logging.ErrorInfo;
import com.obletec.bplusc.logging.ModuleCodes;
import com.obletec.bplusc.logging.TrackLogger;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionErrorDialog {
    /**
     * Shared context used by the static methods, the listeners and the handler. Each constructor
     * overwrites it, and release nulls it only while it still equals that instance's context.
     */
    static Context appContext = null;

    /**
     * The context this instance was built with; release compares it with appContext to decide
     * whether to drop the shared references.
     */
    private final Context ownerContext;

    public SessionErrorDialog(Context context) {
        ownerContext = context;
        appContext = context;
        // errorCode is private and set only here, so errorMessage is always called with 406 and
        // returns network_error_hint.
        errorCode = 406;
    }

    /**
     * error message string for the error code.
     */
    private String errorMessage(int errorCode) {
        // Maps a code to a string resource; an unlisted code such as 503 gives the generic error
        // text with 503 appended.
        switch (errorCode) {
            case 401:
                return appContext.getString(R.string.error_dialog_msg_401);
            case 406:
                return appContext.getString(R.string.network_error_hint);
            case 600:
                return appContext.getString(R.string.error_dialog_msg_600);
            default:
                return appContext.getString(R.string.error_dialog_msg_other)
                + errorCode;
        }
    }

    private int errorCode;
    /**
     * alertShowing and progressShowing are shared flags, kept by hand rather than read from the
     * dialogs; isDialogShowing and dismissStaleDialogs report them.
     */
    static boolean alertShowing = false;
    static boolean progressShowing = false;

    /**
     * SessionErrorHandler hides and nulls this loading dialog when a re-login result arrives;
     * release hides it too.
     */
    static LoadingDialog progressDialog = null;
    /**
     * The alert created by showErrorDialog. Each call replaces it, and the alert listeners dismiss
     * it through this static field.
     */
    static ErrorAlertDialog alertDialog = null;
    /**
     * Raw list of LoginCallback objects waiting for a re-login outcome. processCallbacks creates
     * it when first needed and clears it after each resend.
     */
    static List callbacks;

    /**
     * Passed to every LoginModel login started here, so their results arrive at
     * SessionErrorHandler.
     */
    private Handler handler = new SessionErrorHandler(this);

    /**
     * convenience function for logging event
     */
    final void logEvent(String funcId, String contentId) {
        // Lets SessionErrorHandler send tracking events against the shared context.
        TrackManager.getInstance().onEvent(appContext, funcId, contentId);
    }

    /**
     * report login result
     */
    void reportLoginResult(String subFunId, String functionId,
            String resultCode) {
        // Puts the result code, device model, subscriber and device IDs, and network type into a
        // map, then sends it as a login-failed key-value event. It reads TelephonyManager from
        // appContext, so appContext must be set.
        NetworkType nt = NetworkManager.getInstance(appContext)
        .getNetworkType();
        TelephonyManager tm = (TelephonyManager) appContext
        .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        String imei = tm.getDeviceId();
        String phoneType = Build.MODEL;

        HashMap<String, String> kvs = new HashMap<String, String>();
        kvs.put("resultcode", resultCode);
        kvs.put("phone_type", phoneType);
        kvs.put("imsi", imsi);
        kvs.put("imei", imei);
        kvs.put("network_type", String.valueOf(nt));

        TrackManager.getInstance().onKVEventForLoginFailed(appContext,
                subFunId, functionId, kvs);
    }

    /**
     * add == true registers the callback; otherwise every registered
     * callback is resent and the list is cleared.
     */
    private static synchronized void processCallbacks(boolean add,
            LoginCallback callback, boolean resend) {
        // static synchronized locks on the class, so adding a callback and the resend loop never
        // interleave across threads.
        if (add) {
            if (callbacks == null)
                callbacks = new ArrayList();
            // A null callback still creates the list but adds nothing; when adding, resend is
            // ignored.
            if (callback != null)
                callbacks.add(callback);
            AppLogger.info("", "callbacks addCallback  count = " + callbacks.size());
        } else {
            AppLogger.info("", "callbacks resendRequest  start count = "
                    + callbacks.size());
            if (callbacks != null) {
                // Callbacks run in registration order, then the whole list is cleared, so each
                // queued request is answered once per resend.
                for (LoginCallback cb : (List<LoginCallback>) callbacks) {
                    cb.resendRequest(resend);
                }
                callbacks.clear();
            }
            AppLogger.info("", "callbacks resendRequest  end count = "
                    + callbacks.size());
        }
    }

    /**
     * Queues a callback; resend has no meaning on this path.
     */
    private static void registerCallback(LoginCallback callback) {
        processCallbacks(true, callback, false);
    }

   /**
    * resend goes straight to each callback's resendRequest; the callbacks in this package repeat
    * their request only when it is true.
    */
   static void resendCallbacks(boolean resend) {
        processCallbacks(false, null, resend);
    }

   public void onDismiss() {
   }

    public void showErrorMessage(boolean fromClient) {
        String msg = errorMessage(errorCode);
        // With fromClient the message appears in a two-button ReaderDialog whose buttons only
        // dismiss it; otherwise it is shown as a long toast.
        if (fromClient) {
            ReaderDialog dialog = new ReaderDialog(appContext, 0, 2);
            dialog.setContent(msg)
            .setConfirmButton(R.string.bookstore_reserve_confirm, new ReserveConfirmListener(this, dialog))
            .setCancelButton(R.string.bookstore_reserve_cancel, new ReserveCancelListener(this, dialog))
            .show();
        } else {
            Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
        }
    }

    final void reLogin(Context context) {
        // Starts an auto-login through LoginModel; the outcome is posted to handler, which answers
        // the queued callbacks.
        LoginModel.getInstance(appContext).autoLogin(null, false, handler);
    }

    private void showErrorDialog(String msg) {
        // Each call builds a new alert and replaces the static reference, so the listeners always
        // act on the latest alert.
        alertDialog = new ErrorAlertDialog(appContext);
        alertDialog.setDialogMessage(msg);
        String info = appContext
        .getString(R.string.wlan_error_dialog_confirm_button);

        AlertConfirmListener confirmListener = new AlertConfirmListener(this);
        alertDialog.setDialogButton(4, info,
                confirmListener);
        alertDialog.setCancelable(true);

        // Cancelling goes to AlertCancelListener, which fails the queued callbacks; confirming
        // goes to AlertConfirmListener, which re-logs in.
        AlertCancelListener cancelListener = new AlertCancelListener(this);
        alertDialog.setCancelListener(cancelListener);
        // The flag is set before show, so isDialogShowing reports the alert from this point on.
        alertShowing = true;
        alertDialog.show();
    }

    public void handleSessionError(boolean fromClient, String statusCode,
            LoginCallback callback) {
        AppLogger.error("ErrorDialog", "SESSION_TIMEOUT 0");

        // The callback is queued before any branch, so a later re-login result or resend can
        // answer it. With fromClient false nothing else happens here, and the callback waits for a
        // later resend.
        registerCallback(callback);
        String msg = errorMessage(errorCode);

        if (fromClient) {
            // When connected, the status code picks the action. When offline, a non-null code
            // other than 7071 gets a toast, while 7071 or a null code raises the alert.
            if (NetworkManager.getInstance(appContext).isConnected()) {
                // 9002 and 9003 re-log in with the stored login type. Type 2 saves an empty SIM
                // serial and calls smsDirectLogin, and type 5 calls tpAuthLogin. Any other type
                // does nothing, and the callback stays queued.
                if (statusCode.equalsIgnoreCase("9002")
                        || statusCode
                        .equalsIgnoreCase("9003")) {

                    // This case is tracked with errorBase1 + 14, and the 7071/2005 case below with
                    // errorBase1 + 13.
                    String functionId = ModuleCodes.moduleCode02
                    + (ModuleCodes.errorBase1 + 14);
                    String errorDesp = "ErrorDialog.showDisconnectDialog(), token expired: "
                    + "status =" + statusCode;
                    TrackLogger.getInstance().debug(
                            appContext,
                            new ErrorInfo(
                                    "Service",
                                    functionId, null), null,
                                    errorDesp);

                    if (LoginModel.getInstance(appContext) != null
                            && LoginModel.getInstance(appContext).getLoginType() == 2) {
                        alertShowing = false;
                        PhoneStateManager.getInstance(appContext).saveSimSerial(
                                "");
                        LoginModel.getInstance(appContext).smsDirectLogin(
                                appContext, true, handler);
                    } else if (LoginModel.getInstance(appContext).getLoginType() == 5) {
                        alertShowing = false;
                        LoginModel.getInstance(appContext).tpAuthLogin(
                                appContext, true, handler);
                    }
                } else if (statusCode.equalsIgnoreCase("7071")
                        || "2005".equals(statusCode)) {
                    // 7071 and 2005 re-log in through reLogin, the same auto-login that the
                    // alert's confirm button uses.
                    AppLogger.error("ErrorDialog", "SESSION_TIMEOUT 1");

                    String functionId = ModuleCodes.moduleCode02
                    + (ModuleCodes.errorBase1 + 13);
                    String errorDesp = "ErrorDialog.showDisconnectDialog() "
                    + "session timeout: " + "status =" + statusCode;
                    TrackLogger.getInstance().debug(
                            appContext,
                            new ErrorInfo(
                                    "Service",
                                    functionId, null), null,
                                    errorDesp);

                    alertShowing = false;
                    reLogin(appContext);
                } else if ("6000".equals(statusCode)) {
                    // 6000 uses retryLogin instead, again reporting to handler.
                    alertShowing = false;
                    LoginModel.getInstance(appContext).retryLogin(
                            appContext, false, handler);
                } else {
                    // Any other code while connected shows the network hint and fails the queued
                    // callbacks at once.
                    AppLogger.error("ErrorDialog", "SESSION_TIMEOUT 2");
                    if (callbacks != null) {
                        Toast.makeText(appContext, R.string.network_error_hint,
                                Toast.LENGTH_LONG).show();
                        resendCallbacks(false);
                    }
                }
            } else {
                if (statusCode != null
                        && !statusCode
                        .equalsIgnoreCase("7071")) {
                    AppLogger.error("ErrorDialog", "toast to show ");

                    Toast.makeText(appContext, R.string.network_error_hint,
                            Toast.LENGTH_LONG).show();
                    if (callbacks != null) {
                        resendCallbacks(false);
                    }
                }else{
                    AppLogger.error("ErrorDialog", "SESSION_TIMEOUT 3");
                    // The alert lets the user choose between re-logging in and giving up.
                    showErrorDialog(msg);
                }
            }
        }
    }

    public static boolean dismissStaleDialogs(Context activity) {
        AppLogger.info("dialogs", "AlertDialogShowing: " + alertShowing);
        AppLogger.info("dialogs", "ProgressDialogShowing: " + progressShowing);

        // With a null context or the shared one, it only reports whether a session dialog is up
        // and touches nothing. With another context it hides the loading dialog and alert left by
        // the earlier screen and returns false.
        if (activity == null || activity == appContext) {
            if (alertShowing || progressShowing)
                return true;
        } else {
            if (progressDialog != null && progressDialog.isLoadingShown()) {
                progressDialog.hideLoading();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        return false;
    }

    private static NetworkType networkType = NetworkType.MOBILE_WAP;

    /** Whether a session alert or its progress is up. */
    public static boolean isDialogShowing(Context context) {
        // The context argument is not read; only the shared flags count.
        return alertShowing || progressShowing;
    }

    public static boolean isShowing(Context context) {
        // Alias of isDialogShowing.
        return isDialogShowing(context);
    }

    /** Same as {@link #showErrorMessage(boolean)}. */
    public void show(boolean fromClient) {
        showErrorMessage(fromClient);
    }

    /** Same as {@link #handleSessionError(boolean, String, LoginCallback)}. */
    public void show(boolean fromClient, String statusCode, LoginCallback callback) {
        handleSessionError(fromClient, statusCode, callback);
    }

    public void showWithRetry(boolean fromClient, String statusCode, LoginCallback callback) {
        // Same as handleSessionError.
        handleSessionError(fromClient, statusCode, callback);
    }

    public void showErrorDialog(boolean fromClient, String statusCode, LoginCallback callback) {
        // Same as handleSessionError; distinct from the private showErrorDialog(String) that
        // builds the alert.
        handleSessionError(fromClient, statusCode, callback);
    }

    /** Closes this screen's session dialogs; the queued requests stay queued. */
    public void release() {
        if (progressDialog != null && progressDialog.isLoadingShown()) {
            progressDialog.hideLoading();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Both flags are cleared even when the dialogs belonged to another instance.
        progressShowing = false;
        alertShowing = false;
        // Shared references are dropped only while appContext is still this instance's context. If
        // a newer instance has replaced it, that instance's context and dialogs stay in place.
        if (appContext == ownerContext) {
            appContext = null;
            alertDialog = null;
            progressDialog = null;
        }
    }
}
