/*
 * Handles result messages posted to the comment activity. message.what picks the request kind and
 * arg1 carries the result code. Codes -1 and 7071 lead to a re-login dialog, whose callback
 * resends the request, and -2 shows a toast. Any other code goes to its kind's branch: 71 and 72
 * report a posted comment and, when a sharing platform is chosen, ask whether to share it; 64
 * reports a share and asks to bind the account on code 9006; 70 reports feedback. Each listed
 * branch hides the progress indicator before it shows the outcome.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.beldetix.client.R;

class CommentHandler extends Handler {

	final CommentIssue issue;

	
	CommentHandler(CommentIssue issue) {
		super();
		this.issue = issue;
	}

	public void handleMessage(Message message) {
		
		super.handleMessage(message);
		int messageType = message.what;
		// String.valueOf of an int is never null, so the null checks below always pass; an arg1 of
		// 7071 becomes "7071".
		String resultCode = String.valueOf(message.arg1);

		// A message with what 0 is ignored completely, so any progress indicator stays on screen.
		if (messageType == 0) {
			return;
		}

		// Session codes are checked before the switch, so they take precedence over the branch for
		// every kind except 0.
		if (resultCode != null && (resultCode.equalsIgnoreCase("-1") || resultCode.equalsIgnoreCase("7071"))) {
			issue.dismissProgress();
			// 下面显示再次登录框
			if (!SessionErrorDialog
					.dismissStaleDialogs(CommentIssue.context)) {
				// A new dialog is built only when dismissStaleDialogs returns false; after a
				// successful login, its LoginRetryListener shows progress and resends the request.
				SessionErrorDialog sessionErrorDialog = new SessionErrorDialog(
						CommentIssue.context);
				sessionErrorDialog.handleSessionError(true, resultCode, new LoginRetryListener(this));
			}
			return;
		}

		// Code -2 toasts its mapped message without the blank check that toastFailure applies.
		if (resultCode != null && resultCode.equals("-2")) {
			issue.dismissProgress();
			Toast.makeText(CommentIssue.context, ErrorMessages.getMessage(resultCode),
					Toast.LENGTH_SHORT).show();
			return;
		}
	
		switch (messageType) {
		default:
			break;

		// Feedback result: code "0" toasts success and closes the activity; any other code goes to
		// toastFailure.
		case 70:
			issue.dismissProgress();
			if (resultCode.equalsIgnoreCase("0")) {
				Toast.makeText(issue, R.string.toast_feedback_success, Toast.LENGTH_SHORT).show();
				issue.finish();
			} else {
				toastFailure(resultCode);
			}
			break;

		case 71:
			issue.dismissProgress();
			if (resultCode != null && resultCode.equalsIgnoreCase("0")) {
				// 发表成功
				try {
					issue.dismissProgress();
					// An empty weiboList means no platform was chosen. Any other value, such as
					// "2", builds a prompt made of the success text, a comma, the platform name
					// and the share question.
					if ("".equals(issue.weiboList)) {
						Toast.makeText(issue, R.string.comment_issue_success,
								Toast.LENGTH_SHORT).show();
						issue.finish();
					} else {
						ReaderDialog dialog = new ReaderDialog(CommentIssue.context, 0, 2);
						dialog
								.setMessage(issue
										.getString(R.string.comment_issue_success)
										+ issue
												.getString(R.string.comment_issue_comma)
										+ ShareWeiboActivity
												.getPlatformName(
														CommentIssue.context,
														issue.weiboList)
										+ issue
												.getString(R.string.comment_issue_success_is_share))
								.setPositiveButton(R.string.button_confirm,
										new ShareFromIssueAltListener(this,
												dialog))
								.setNegativeButton(R.string.button_cancel,
										new DismissAndExitAltListener(this,
												dialog));
						dialog.show();
					}

				} catch (Exception e) {
					// Any exception while the prompt is being built shows a generic error through
					// a new SessionErrorDialog, which is kept on the activity.
					issue.dismissProgress();
					issue.sessionErrorDialog = new SessionErrorDialog(issue);
					issue.sessionErrorDialog.showErrorMessage(false);
					e.printStackTrace();
				}
			} else {
				// 发表失败
				toastFailure(resultCode);
			}
			break;

		// Same as kind 71, except that a null ResponseData in message.obj only hides progress and
		// leaves the activity open.
		case 72:
			issue.dismissProgress();
			if (resultCode != null && resultCode.equalsIgnoreCase("0")) {
				// 发表成功
				try {
					// If obj holds some other type, the cast throws, and the catch below shows the
					// generic error.
					ResponseData responseData = (ResponseData) message.obj;
					if (responseData == null) {
						issue.dismissProgress();
					} else {
						issue.dismissProgress();
						if ("".equals(issue.weiboList)) {
							Toast.makeText(issue, R.string.comment_issue_success,
									Toast.LENGTH_SHORT).show();
							issue.finish();
						} else {
							ReaderDialog dialog = new ReaderDialog(CommentIssue.context, 0, 2);
							dialog
									.setMessage(issue
											.getString(R.string.comment_issue_success)
											+ issue
													.getString(R.string.comment_issue_comma)
											+ ShareWeiboActivity
													.getPlatformName(
															CommentIssue.context,
															issue.weiboList)
											+ issue
													.getString(R.string.comment_issue_success_is_share))
									.setPositiveButton(R.string.button_confirm,
											new ShareFromIssueListener(this,
													dialog))
									.setNegativeButton(R.string.button_cancel,
											new DismissAndExitListener(this,
													dialog));
							dialog.show();
						}
					}
				} catch (Exception e) {
					issue.dismissProgress();
					issue.sessionErrorDialog = new SessionErrorDialog(issue);
					issue.sessionErrorDialog.showErrorMessage(false);
					e.printStackTrace();
				}
			} else {
				// 发表失败
				toastFailure(resultCode);
			}
			break;

		// Share result: "0" toasts and closes, 9006 asks the user to bind the platform, and any
		// other code toasts only a non-empty message.
		case 64:
			issue.dismissProgress();
			if (resultCode.equalsIgnoreCase("0")) {
				Toast.makeText(CommentIssue.context,
						R.string.sharewibo_success, Toast.LENGTH_SHORT)
						.show();
				issue.finish();
				break;
			}
			if (resultCode.equalsIgnoreCase("9006")) {
				ReaderDialog dialog = new ReaderDialog(CommentIssue.context, 0, 2);
				dialog
						.setMessage(issue.getString(R.string.platform_bind_affirm1)
								+ ShareWeiboActivity.getPlatformName(CommentIssue.context, issue.weiboList)
								+ issue.getString(R.string.platform_bind_affirm2))
						.setPositiveButton(R.string.button_confirm,
								new ShareWithWeiboListener(this,
										dialog))
						.setNegativeButton(R.string.button_cancel,
								new DismissAndExitCaseListener(this,
										dialog));
				dialog.show();
			} else {
				String errorMsg = ErrorMessages.getMessage(resultCode);
				// Unlike toastFailure, this check does not trim, so a message made only of spaces
				// is still shown.
				if ((errorMsg != null) && !"".equals(errorMsg)
						&& !"null".equalsIgnoreCase(errorMsg)) {
					Toast.makeText(CommentIssue.context, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		}
	}

	/** Toasts the code's message, only when it is non-blank and not the text "null". */
	private static void toastFailure(String resultCode) {
		String errorMsg = ErrorMessages.getMessage(resultCode);
		// trim makes a message made only of spaces count as blank.
		if ((errorMsg != null) && !"".equals(errorMsg.trim())
				&& !"null".equalsIgnoreCase(errorMsg)) {
			Toast.makeText(CommentIssue.context, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
