package com.obletec.bplusc.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
	protected LoadingCallback callback;
	protected CancelListener progressAnim;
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

	private void registerSkinView(MainScreenCallback skinView) {
		skinViewList.add(skinView);
	}

	/**
	 * After reset, skinViewList is null.
	 */
	public void reset() {
		progressAnim = null;
		callback = null;
		skinViewList = null;
		if (animView != null) {
			animView = null;
		}
	}

	public void setCallback(LoadingCallback cb) {
		callback = cb;
	}

	public void setProgressAnim(CancelListener anim) {
		progressAnim = anim;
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
			// -1 is MATCH_PARENT, so a cancelable dialog fills the window in both directions.
			getWindow().setLayout(-1, -1);
		}

		animView = (LoadingHintCenterView) view
				.findViewById(R.id.loading_data_view_anim);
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
			// progressAnim is cancelled only on ACTION_UP, but callback.onCancel runs for any BACK
			// key-up event. Returning true keeps the dialog from dismissing itself.
			if ((event.getAction() == KeyEvent.ACTION_UP)
					&& progressAnim != null)
				progressAnim.cancel();
			if (callback != null)
				callback.onCancel();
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
