/*
 * Builds a frameless themed dialog from the cm_shake_dialog layout, with its title, divider,
 * message, content area and buttons all hidden at first. Construction runs initLayout, which fixes
 * the width, and then initViews, which inflates the layout, finds its views and styles them
 * through updateUIResource. Callers add views with addContent. onCreate installs the inflated root
 * at the computed width, and show turns on the divider when a title and some body are both
 * visible.
 */
package com.obletec.bplusc.shakelottery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.beldetix.client.R;

public class ResultDialog2 extends Dialog implements MainScreenCallback {

	private Context context;

	private LinearLayout rootLayout;

	private LinearLayout titleLayout;

	private ImageView titleIcon;

	private LinearLayout lineLayout;

	private LinearLayout contentLayout;

	private LinearLayout buttonsLayout;

	private LinearLayout singleButtonLayout;

	private Activity activity;

	private Button cancelButton;

	private Button okButton;

	private TextView titleText;

	private TextView messageText;

	private Button singleButtonOk;

	private Button retryButton;

	private LinearLayout.LayoutParams layoutParams;

	private LayoutInflater inflater;

	/**
	 * Static, so a value passed to the three-argument constructor replaces it for every instance,
	 * including ones already created.
	 */
	private static int dialogStyle = 2;

	public ResultDialog2(Context context) {
		this(context, 0);
	}

	public ResultDialog2(Context context, int theme) {
		// A theme of 0 selects R.style.shakeDialog.
		super(context, theme == 0 ? R.style.shakeDialog : theme);
		this.context = context;
		// initLayout must run first, because initViews inflates the layout with the inflater that
		// initLayout creates.
		initLayout();
		initViews();
	}

	public ResultDialog2(Context context, int theme, int dialogStyle) {
		super(context, theme == 0 ? R.style.shakeDialog : theme);
		this.context = context;
		// Only this constructor sets activity, and the cast means the context must be an Activity
		// or a ClassCastException is thrown.
		this.activity = (Activity) context;
		ResultDialog2.dialogStyle = dialogStyle;
		initLayout();
		initViews();
	}

	private void initViews() {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.cm_shake_dialog, null);
		titleLayout = (LinearLayout) rootLayout.findViewById(R.id.title_layout);
		titleIcon = (ImageView) rootLayout.findViewById(R.id.title_icon);
		lineLayout = (LinearLayout) rootLayout.findViewById(R.id.line_layout);
		contentLayout = (LinearLayout) rootLayout.findViewById(R.id.content_layout);
		buttonsLayout = (LinearLayout) rootLayout.findViewById(R.id.buttons_layout);
		singleButtonLayout = (LinearLayout) rootLayout.findViewById(R.id.singlebtn_layout);
		messageText = (TextView) rootLayout.findViewById(R.id.message);
		// This must run before the hiding below, because it is what assigns titleText and the four
		// buttons; without it those fields would still be null.
		updateUIResource();

		// 默认所有都隐藏
		titleLayout.setVisibility(View.GONE);// 标题
		titleIcon.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);

		lineLayout.setVisibility(View.GONE);

		messageText.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);

		okButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);

		singleButtonLayout.setVisibility(View.GONE);
	}

	/**
	 * @return 获取屏幕最窄边的像素
	 */
	private int getShortestScreenEdge() {
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		// Taking the smaller dimension gives the same width in either orientation; for example,
		// 1080x1920 gives 1080.
		return dm.widthPixels >= dm.heightPixels ? dm.heightPixels : dm.widthPixels;
	}

	/**
	 * 根据不同分辨率计算出需要的对话宽度，保留边距
	 */
	private int getDialogWidth() {
		int padding = context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_margin);
		// For example, a 1080 px edge with a 40 px margin gives a dialog 1040 px wide.
		return getShortestScreenEdge() - padding;
	}

	/**
	 * Each call appends another view and makes the content area visible, which also makes show
	 * draw the divider if a title is visible. Returns this so calls can be chained.
	 */
	public ResultDialog2 addContent(View contentView) {
		contentLayout.setVisibility(View.VISIBLE);
		contentLayout.addView(contentView);
		return this;
	}

	public void initLayout() {
		inflater = LayoutInflater.from(context);
		// The width is computed once here and reused by onCreate, so later display changes do not
		// resize the dialog.
		layoutParams = new LinearLayout.LayoutParams(getDialogWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, otherwise the window throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(rootLayout, layoutParams);
	}

	@Override
	public void show() {
		try {
			// 若两者都有，显示中间的线
			if (titleLayout.getVisibility() == View.VISIBLE
					&& (messageText.getVisibility() == View.VISIBLE || contentLayout.getVisibility() == View.VISIBLE)) {

				lineLayout.setVisibility(View.VISIBLE);
			}

			super.show();
		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
		}
	}

	@Override
	public void updateUIResource() {
		okButton = (Button) rootLayout.findViewById(R.id.button_ok);
		okButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
		// Padding is reset after the background is set, because setting a drawable background
		// applies that drawable's own padding.
		okButton.setPadding(0, 0, 0, 0);
		okButton.setTextColor(ThemeResources.getColor(R.color.white));

		cancelButton = (Button) rootLayout.findViewById(R.id.button_cancel);
		cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		cancelButton.setPadding(0, 0, 0, 0);
		cancelButton.setTextColor(ThemeResources.getColor(R.color.cmalertdialog_cancelbtn_text_color));

		titleText = (TextView) rootLayout.findViewById(R.id.title);
		titleText.setTextColor(ThemeResources.getColor(R.color.white));

		messageText = (TextView) rootLayout.findViewById(R.id.message);
		messageText.setTextColor(ThemeResources.getColor(R.color.white));

		retryButton = (Button) rootLayout.findViewById(R.id.retry);
		retryButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		retryButton.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));

		singleButtonOk = (Button) rootLayout.findViewById(R.id.single_btn_ok);
		singleButtonOk.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
		singleButtonOk.setTextColor(ThemeResources.getColor(R.color.white));
		singleButtonOk.setPadding(0, 0, 0, 0);
	}

}
