/*
 * Builds its whole screen in code: the book's name, a phone-number box, and send and cancel
 * buttons. Send shows a loading dialog and hands contentId and receiverMsisdn to
 * PresentBookPresenter. Its reply comes back to handler as what 74 with an integer result code in
 * arg1. onPresentResult closes the wait and branches on that code as a string: "0" shows a toast
 * and closes the screen, "-1" and "7071" go to SessionErrorDialog, which can call present() again
 * after a login, and any other code is shown through ErrorMessages.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.PresentBookPresenter;
import com.beldetix.client.R;

/**
 * Gives the book in the intent ("book_name", "book_id") to someone else: the user enters the
 * receiver's phone number and the "presentBook" request is sent.
 */
public class PresentBook extends CMActivity {

	/** what of the presentBook reply. */
	static final int MSG_PRESENT_BOOK = 74;

	/**
	 * Read from the intent and used only as the title text; a missing extra leaves it null.
	 */
	String bookName;

	/**
	 * Sent as the request's contentId.
	 */
	String bookId;

	EditText receiverEdit;

	private LoadingDialog progressDialog;

	/**
	 * Made with the no-argument Handler constructor while the activity is built, so it runs on the
	 * main thread's looper; messages with any other what are ignored.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PRESENT_BOOK) {
				// arg1 is an int, so it is turned into text for the string codes below; an arg1 of
				// 0 becomes "0", the success case.
				onPresentResult(String.valueOf(msg.arg1));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; asking for a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		bookName = getIntent().getStringExtra("book_name");
		bookId = getIntent().getStringExtra("book_id");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		// 16 dp in pixels, truncated: at density 2.0 this is 32.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText(bookName);
		title.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		title.setTextSize(18);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		receiverEdit = new EditText(this);
		// Brings up the phone keypad for the receiver's number.
		receiverEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		receiverEdit.setHint(R.string.bindText2);
		root.addView(receiverEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(this);
		Button send = new Button(this);
		send.setText(R.string.button_confirm);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				present();
			}
		});
		Button cancel = new Button(this);
		cancel.setText(R.string.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Width 0 with weight 1 on both buttons splits the row into equal halves.
		buttons.addView(send, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Sends the gift to the number entered; an empty number sends nothing. */
	void present() {
		// Trimmed first, so a box holding only spaces counts as empty and sends nothing.
		String receiver = receiverEdit.getText().toString().trim();
		if (receiver.length() == 0) {
			receiverEdit.requestFocus();
			return;
		}
		// Shown before the request goes out; only onPresentResult dismisses it.
		showProgress();
		Bundle params = new Bundle();
		params.putString("contentId", bookId);
		params.putString("receiverMsisdn", receiver);
		new PresentBookPresenter(this, handler).sendWithArgs(params);
	}

	void onPresentResult(String resultCode) {
		dismissProgress();
		if ("0".equals(resultCode)) {
			Toast.makeText(this, R.string.boutique_reserve_success, Toast.LENGTH_SHORT).show();
			finish();
		} else if ("-1".equals(resultCode) || "7071".equals(resultCode)) {
			// The callback resends only when the login succeeded; present() reads the box again,
			// so an emptied box then sends nothing.
			new SessionErrorDialog(this).handleSessionError(true, resultCode, new LoginCallback() {
				public void resendRequest(boolean loggedIn) {
					if (loggedIn) {
						present();
					}
				}
			});
		} else {
			// Every code other than the ones above ends here, and the screen stays open for
			// another try.
			Toast.makeText(this, ErrorMessages.getMessage(resultCode), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One LoadingDialog is made lazily and reused, and it is not shown a second time while already
	 * up.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, false, false);
		}
		if (!progressDialog.isLoadingShown()) {
			progressDialog.showLoading();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isLoadingShown()) {
			progressDialog.dismissLoading();
		}
	}
}
