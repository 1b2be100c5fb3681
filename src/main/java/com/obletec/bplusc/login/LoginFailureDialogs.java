/*
 * Builds the dialogs shown after a failed login: showLoginFailure maps a numeric result code to
 * one of five builders. Each builder stores the caller's Handler in the static handler field,
 * inflates the shared dns_dialog_content layout, hides the parts it does not use, fills in the
 * message and shows a two-button ReaderDialog. The button listeners are small objects that carry
 * the initiator, the handler and the dialog. Some messages get a clickable span at fixed character
 * positions. showPlatformUpgradeDialog stands apart: it takes a plain message, cannot be cancelled
 * and its quit button exits the application.
 */
package com.obletec.bplusc.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * Shows one of a number of possible alert dialogs in response to a login
 * failure.
 *
 */
public class LoginFailureDialogs {
    /**
     * Every builder overwrites this with its parentHandler, so it holds the handler passed for the
     * most recently shown dialog.
     */
    static Handler handler;

    /**
     * Shows an alert dialog in response to a login failure.
     *
     * @param initiator The activity initiating the dialog
     * @param resultCode The login result code
     * @param parentHandler The handler passed on to the dialog's buttons
     */
    public static void showLoginFailure(Activity initiator, int resultCode,
            Handler parentHandler) {
        AppLogger.error("LoginActivity", "loading AlertLoginFailed: " + resultCode);
        // Codes 7087 to 7090 share showExceptionDialog, and 7076 and 2010 share
        // showPasswordWrongDialog; any other value, such as 0, a negative number or 7074, falls to
        // showDefaultLoginFailDialog.
        switch (resultCode) {
        case 7087:
        case 7088:
        case 7089:
        case 7090:
            showExceptionDialog(initiator, parentHandler);
            break;
        case 7073:
            showNotSetPasswordDialog(initiator, parentHandler);
            break;
        case 7076:
        case 2010:
            showPasswordWrongDialog(initiator, parentHandler);
            break;
        case 7075:
            showAccountLockedDialog(initiator, parentHandler);
            break;

        default:
            showDefaultLoginFailDialog(initiator, parentHandler);
            break;
        }
    }

    /**
     * Fixed accountnumber_locked text with no link; the title text and dns_dialog_dns_layout are
     * hidden, retry goes to LoginRedirectListener and cancel to HandlerCancelListener with the
     * caller's handler.
     */
    public static void showAccountLockedDialog(Activity initiator, Handler parentHandler) {
        handler = parentHandler;

        LayoutInflater inflater = LayoutInflater.from(initiator);
        View msgLayout = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView tv_net_retry = (TextView) msgLayout.findViewById(R.id.alert_offline_text);
        tv_net_retry.setText(initiator.getString(R.string.accountnumber_locked));
       // Hide Special Descriptions
        ((TextView) msgLayout.findViewById(R.id.alert_offline_title_text)).setVisibility(View.GONE);
        msgLayout.findViewById(R.id.dns_dialog_dns_layout).setVisibility(View.GONE);

        // Every dialog built here passes 0 and 2 to this constructor; as in each builder except
        // the upgrade one, the dialog is shown before its buttons are attached.
        ReaderDialog readerDialog = new ReaderDialog(initiator, 0,
    			2);
    	readerDialog.setDialogTitle(R.string.login_failed);
    	readerDialog.setContentLayout(msgLayout);
    	readerDialog.show();
    	// 设置弹出框中的按钮
    	readerDialog.setPositiveButton(R.string.button_retry, new LoginRedirectListener(
    			initiator, readerDialog));
    	readerDialog.setNegativeButton(R.string.button_cancel, new HandlerCancelListener(
    			parentHandler, readerDialog));
    }

    /**
     * Takes a Context rather than an Activity and sets a plain message with no title or layout.
     * ServerResponseInfo.upgradeMessage is used when it is non-null; otherwise the
     * server_response_7070 string is shown.
     */
    public static void showPlatformUpgradeDialog(Context context, Handler parentHandler) {
        handler = parentHandler;

        final ReaderDialog readerDialog = new ReaderDialog(context, 0, 2);
        if (com.obletec.bplusc.httpservice.response.ServerResponseInfo.upgradeMessage != null) {
        	readerDialog.setDialogMessage(com.obletec.bplusc.httpservice.response.ServerResponseInfo.upgradeMessage);
        } else {
        	readerDialog.setDialogMessage(context.getResources().getString(R.string.server_response_7070));
        }
        readerDialog.setPositiveButton(R.string.dialog_platform_upgrade_button_offline,
        		new DismissAndNotifyListener(readerDialog))
        		.setNegativeButton(R.string.dialog_platform_upgrade_button_quit,
        				new DismissClickListener(readerDialog));
        // Made non-cancelable, so the dialog can only be left through one of its two buttons.
        readerDialog.setCancelable(false);
        readerDialog.show();
    }

    /**
     * Same layout handling as showAccountLockedDialog with the accountnumber_exception text; retry
     * uses LoginRedirectActivityListener and cancel uses HandlerDismissListener.
     */
    public static void showExceptionDialog(Activity initiator, Handler parentHandler) {
        handler = parentHandler;

        LayoutInflater inflater = LayoutInflater.from(initiator);
        View msgLayout = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView tv_net_retry = (TextView) msgLayout.findViewById(R.id.alert_offline_text);
        tv_net_retry.setText(initiator.getString(R.string.accountnumber_exception));
       // Hide Special Descriptions
        ((TextView) msgLayout.findViewById(R.id.alert_offline_title_text)).setVisibility(View.GONE);
        msgLayout.findViewById(R.id.dns_dialog_dns_layout).setVisibility(View.GONE);

        ReaderDialog readerDialog = new ReaderDialog(initiator, 0,
    			2);
    	readerDialog.setDialogTitle(R.string.login_failed);
    	readerDialog.setContentLayout(msgLayout);
    	readerDialog.show();
    	// 设置弹出框中的按钮
    	readerDialog.setPositiveButton(R.string.button_retry, new LoginRedirectActivityListener(
    			initiator, readerDialog));
    	readerDialog.setNegativeButton(R.string.button_cancel, new HandlerDismissListener(
    			parentHandler, readerDialog));
    }

    public static void showNotSetPasswordDialog(Activity initiator, Handler parentHandler) {
        handler = parentHandler;

        LayoutInflater inflater = LayoutInflater.from(initiator);
        View msgLayout = inflater.inflate(R.layout.dns_dialog_content, null);
        TextView tv_net_retry = (TextView) msgLayout.findViewById(R.id.alert_offline_text);
        final TextView titleTV = (TextView) msgLayout.findViewById(R.id.alert_offline_title_text);
        titleTV.setVisibility(View.GONE);
        String tempMsg = initiator.getString(R.string.not_set_password);
        SpannableString msp = new SpannableString(tempMsg);
        final int type = 2;
        // The type 2 span covers indices 9 up to 13, four characters of the not_set_password text,
        // and LinkMovementMethod below makes it clickable. The indices are fixed, so which words
        // are linked depends on the resource text, and a text shorter than 13 characters makes
        // setSpan throw IndexOutOfBoundsException.
        msp.setSpan(new LoginRegisterLinkSpan(initiator, type), 9,
        		13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_net_retry.setText(msp);
        tv_net_retry.setMovementMethod(LinkMovementMethod.getInstance());
        msgLayout.findViewById(R.id.dns_dialog_dns_layout).setVisibility(View.GONE);

        ReaderDialog readerDialog = new ReaderDialog(initiator, 0,
    			2);
    	readerDialog.setDialogTitle(R.string.login_failed);
    	readerDialog.setContentLayout(msgLayout);
    	readerDialog.show();
    	// 设置弹出框中的按钮
    	readerDialog.setPositiveButton(R.string.button_retry,
    			new LoginRedirectDialogListener(initiator, readerDialog));
    	readerDialog.setNegativeButton(R.string.button_cancel,
    			new HandlerCloseListener(parentHandler, readerDialog));
    }

    public static void showPasswordWrongDialog(Activity initiator, Handler parentHandler) {
        handler = parentHandler;

        AppLogger.info("devlog", "loading showPasswordWrong");
        LayoutInflater inflater = LayoutInflater.from(initiator);
    	View msgLayout = inflater.inflate(R.layout.dns_dialog_content, null);
    	TextView tv_net_retry = (TextView) msgLayout.findViewById(R.id.alert_offline_text);
    	final TextView titleTV = (TextView) msgLayout.findViewById(R.id.alert_offline_title_text);
    	titleTV.setVisibility(View.GONE);
    	String tempMsg = initiator.getString(R.string.accountnumber_password_wrong);
    	SpannableString msp = new SpannableString(tempMsg);

    	final int type = 1;
    	// Type 1 span over indices 10 up to 14 of accountnumber_password_wrong, under the same
    	// fixed-index rule as the not-set-password dialog; cancel uses
    	// ActivityHandlerDismissListener, which also receives the initiator.
    	msp.setSpan(new LoginRegisterLinkSpan(initiator, type), 10,
        		14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    	tv_net_retry.setText(msp);
    	tv_net_retry.setMovementMethod(LinkMovementMethod.getInstance());
    	msgLayout.findViewById(R.id.dns_dialog_dns_layout).setVisibility(View.GONE);

    	ReaderDialog readerDialog = new ReaderDialog(initiator, 0,
    			2);
    	readerDialog.setDialogTitle(R.string.login_failed);
    	readerDialog.setContentLayout(msgLayout);
    	readerDialog.show();
    	// 设置弹出框中的按钮
    	readerDialog.setPositiveButton(R.string.button_retry,
    			new LoginRedirectLoggingListener(initiator, readerDialog));
    	readerDialog.setNegativeButton(R.string.button_cancel,
    			new ActivityHandlerDismissListener(initiator, parentHandler, readerDialog));
    }

    /**
     * Uses both message views: alert_offline_text gets login_fail_text1, and alert_dns_text is
     * made visible with login_fail_text2, whose indices 5 up to 9 become an
     * OfflineNetworkSettingsSpan. Unlike the other builders, the title text is not hidden here.
     */
    public static void showDefaultLoginFailDialog(Activity initiator, Handler parentHandler) {
        // Always shown on the current foreground activity
        initiator = CMActivity.getCurrentActivity();
        handler = parentHandler;

        LayoutInflater inflater = LayoutInflater.from(initiator);
        View msgLayout = inflater.inflate(R.layout.dns_dialog_content,
        		null);

        TextView tv_net_err = (TextView)msgLayout.findViewById(R.id.alert_offline_text);
        SpannableString msp = new SpannableString(initiator.getString(R.string.login_fail_text1));
        tv_net_err.setText(msp);
        tv_net_err.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tv_net_retry = (TextView)msgLayout.findViewById(R.id.alert_dns_text);
        tv_net_retry.setVisibility(View.VISIBLE);
        String tempMsg = initiator.getString(R.string.login_fail_text2);
        SpannableString msp2 = new SpannableString(tempMsg);
        msp2.setSpan(new OfflineNetworkSettingsSpan(initiator), 5, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_net_retry.setText(msp2);
        tv_net_retry.setMovementMethod(LinkMovementMethod.getInstance());

        final ReaderDialog readerDialog = new ReaderDialog(initiator, 0,
                2);
        readerDialog.setDialogTitle(R.string.login_failed);
        readerDialog.setContentLayout(msgLayout);
        readerDialog.show();
        // 设置弹出框中的按钮
        readerDialog.setPositiveButton(R.string.button_retry,
                new ConfirmDismissListener(readerDialog));
        // Retry uses ConfirmDismissListener with only the dialog, while cancel passes the caller's
        // handler to HandlerCancelDismissListener.
        readerDialog.setNegativeButton(R.string.button_cancel,
                new HandlerCancelDismissListener(parentHandler, readerDialog));

        // All three text views are given ThemeResources' white colour, after the dialog is shown
        // and its buttons are set.
        final TextView titleTV = (TextView)msgLayout.findViewById(R.id.alert_offline_title_text);
        if (tv_net_err != null) {
            tv_net_err.setTextColor(ThemeResources.getColor(R.color.white));
        }

        if (tv_net_retry != null) {
            tv_net_retry.setTextColor(ThemeResources.getColor(R.color.white));
        }

        if (titleTV != null) {
            titleTV.setTextColor(ThemeResources.getColor(R.color.white));
        }
    }

    /** Same as {@link #showLoginFailure(Activity, int, Handler)}. */
    public static void showLoginFailed(Activity initiator, int resultCode, Handler parentHandler) {
        showLoginFailure(initiator, resultCode, parentHandler);
    }

    /** Tells that the login failed and offers to try again. */
    public static void showRelogin(Activity initiator, Handler parentHandler) {
        // No result code is involved, so this always ends in the default dialog.
        showDefaultLoginFailDialog(initiator, parentHandler);
    }
}
