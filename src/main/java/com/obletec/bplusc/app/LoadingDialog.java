package com.obletec.bplusc.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.obletec.bplusc.view.CancelListener;
import com.obletec.bplusc.view.LoadingHintCenterView;
import com.obletec.bplusc.view.LoadingHintView;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 加载数据对话框<br/>
 * 
 */
public class LoadingDialog extends Dialog implements MainScreenCallback {
	protected List skinViewList = new ArrayList();
	private boolean cancelable = true;
	private boolean dismissible;
	protected LoadingCallback callback;
	protected CancelListener cancelListener;
	private CharSequence message;
	private Context context;
	LoadingHintCenterView animView;
	private TextView messageText;

	public LoadingDialog(Context context) {
		this(context, 0);
	}

	public LoadingDialog(Context context, int theme) {
		// Theme 0 selects the default CMModelessDialog style.
		super(context, theme == 0 ? R.style.CMModelessDialog : theme);
		this.context = context;
		// animView is not assigned until onCreate.
		registerSkinView(animView);
	}

	public LoadingDialog(Context context, int theme, boolean cancelable) {
		this(context, theme);
		this.cancelable = cancelable;
	}

	public LoadingDialog(Context context, boolean cancelable) {
		this(context, 0, cancelable);
	}

	/**
	 * @param dismissible whether BACK closes the dialog as well as cancelling
	 */
	public LoadingDialog(Context context, boolean cancelable, boolean dismissible) {
		this(context, 0, cancelable);
		this.dismissible = dismissible;
	}

	/** Whether BACK closes the dialog as well as cancelling. */
	public void setDismissible(boolean dismissible) {
		this.dismissible = dismissible;
	}

	public void setCancelListener(CancelListener listener) {
		setProgressAnim(listener);
	}

	public void setCancelCallback(CancelListener listener) {
		setProgressAnim(listener);
	}

	/** Sets the message, also while the dialog shows. */
	public void setMessageText(String text) {
		setMessage(text);
		if (messageText != null) {
			messageText.setText(text);
		}
	}

	/** Builds the dialog's views without showing it. */
	public void prepare() {
		create();
	}

	public void init() {
		prepare();
	}

	public void setup() {
		prepare();
	}

	public void showLoading() {
		show();
	}

	/**
	 * Shows a new loading dialog with the message; the title is not shown.
	 *
	 * @param indeterminate the progress is always shown as a spinning wheel
	 * @param cancelable whether BACK cancels
	 * @param dismissible whether BACK also closes the dialog
	 */
	public static LoadingDialog showLoading(Context context, String title, CharSequence message,
			boolean indeterminate, boolean cancelable, boolean dismissible) {
		LoadingDialog dialog = new LoadingDialog(context, cancelable, dismissible);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** The kind of work the dialog waits for, as its caller numbers it. */
	private int mode;

	/** Shows the dialog for the work numbered mode (import, delete, backup, folders ...). */
	public void showLoading(int mode) {
		this.mode = mode;
		show();
	}

	public void setMode(int mode) {
		showLoading(mode);
	}

	public void setType(int type) {
		showLoading(type);
	}

	public int getMode() {
		return mode;
	}

	/** The dialog itself, for callers that handle it as a plain dialog. */
	public Dialog getDialog() {
		return this;
	}

	public void initView() {
		prepare();
	}

	public void open() {
		show();
	}

	public void startLoading() {
		show();
	}

	public void close() {
		dismiss();
	}

	public void stopLoading() {
		dismiss();
	}

	public boolean isVisible() {
		return isShowing();
	}

	public void setCancelableFlag(boolean cancelable) {
		setCancelable(cancelable);
	}

	/** Whether BACK closes the dialog as well as cancelling. */
	public void setBackCancelable(boolean cancelable) {
		setDismissible(cancelable);
	}

	/** The network is there: the dialog shows while the work goes on. */
	public void onNetworkAvailable() {
		show();
	}

	/** The network is gone: the dialog tells so. */
	public void onNetworkUnavailable() {
		showNetworkError();
	}

	public void showProgress() {
		show();
	}

	public void hideProgress() {
		dismiss();
	}

	public void dismissLoading() {
		dismiss();
	}

	public boolean isLoadingShown() {
		return isShowing();
	}

	public boolean isProgressShowing() {
		return isShowing();
	}

	public boolean isShowingLoading() {
		return isShowing();
	}

	public void showDialog() {
		show();
	}

	/** Shows the dialog telling that the network can't be reached. */
	public void showNetworkError() {
		setMessageText(context.getString(R.string.network_error_hint));
		show();
	}

	public void hideLoading() {
		dismiss();
	}

	public void dismissDialog() {
		dismiss();
	}

	public boolean isLoading() {
		return isShowing();
	}

	public boolean isDialogShowing() {
		return isShowing();
	}

	public boolean isDialogShown() {
		return isShowing();
	}

	public boolean isShown() {
		return isShowing();
	}

	public boolean isDisplaying() {
		return isShowing();
	}

	private void registerSkinView(MainScreenCallback skinView) {
		skinViewList.add(skinView);
	}

	/**
	 * After reset, skinViewList is null.
	 */
	public void reset() {
		cancelListener = null;
		callback = null;
		skinViewList = null;
		if (animView != null) {
			animView = null;
		}
	}

	public void setCallback(LoadingCallback cb) {
		callback = cb;
	}

	public void setProgressAnim(CancelListener listener) {
		cancelListener = listener;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LoadingHintView view = (LoadingHintView) inflater.inflate(
				R.layout.loading_data_hint, null);
		setContentView(view);
		if (cancelable) {
			// A cancelable dialog fills the window in both directions.
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		animView = (LoadingHintCenterView) view
				.findViewById(R.id.loading_data_view_anim);
		if (skinViewList != null) {
			registerSkinView(animView);
		}
		messageText = (TextView) view.findViewById(R.id.loading_data_view_text);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The BACK key-down is consumed so the default dialog handling does not act on it.
		// Cancelling happens on key-up instead.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// cancelListener.cancel runs only on ACTION_UP, but callback.onCancel runs for any BACK
			// key-up event. Returning true keeps the dialog from dismissing itself.
			if ((event.getAction() == KeyEvent.ACTION_UP)
					&& cancelListener != null)
				cancelListener.cancel();
			if (callback != null)
				callback.onCancel();
			if (dismissible && event.getAction() == KeyEvent.ACTION_UP)
				dismiss();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	protected void onStart() {
		if (animView != null) {
			// Posted so the animation starts from the view's message queue after onCreate has set
			// animView.
			animView.post(new LoadingAnimStarter(this));
		}
		// A message set before showing is applied here, because messageText exists only after
		// onCreate.
		if (message != null) {
			messageText.setText(message);
		}
		super.onStart();
	}

	protected void onStop() {
		// Relies on animView having been set in onCreate.
		animView.stopAnimation();
		super.onStop();
	}

	@Override
	public void updateUIResource() {
		MainScreenCallback callback;

		// Null entries are skipped.
		for (Iterator iterator = skinViewList.iterator(); iterator.hasNext();) {
			callback = (MainScreenCallback) iterator.next();
			if (callback != null) {
				callback.updateUIResource();
			}
		}

	}

}
