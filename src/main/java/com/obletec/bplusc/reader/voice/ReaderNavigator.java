/*
 * Drives one voice search at a time. start() resets the result text, dismisses any earlier dialog,
 * reuses or creates the recognizer from appId, starts listening and then builds a new dialog
 * around that recognizer. showInput, showRecognition and showError each inflate a layout into that
 * same dialog, so the screens replace one another in one window. finishRecognition closes the
 * dialog and passes resultText to the search block or, as a broadcast, to a web page, depending on
 * mode. The dialog, resultText and progressView are fields that these methods and the recognition
 * callbacks share.
 */
package com.obletec.bplusc.reader.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalDownloadProgressView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.SearchBlockView;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;
import com.beldetix.client.R;

/**
 * 语音识别控制器类
 */
public class ReaderNavigator {

	/**
	 * 讯飞语音实例
	 */
	SpeechRecognizer recognizer;

	// 动画
	LocalDownloadProgressView progressView;

	// 音量显示
	int volume = 0;

	// 识别结果
	String resultText = "";

	// 讯飞语音AppId
	private String appId = null;

	// 对话框
	DismissOnClickListener dialog;

	private Context context;

	/**
	 * finishRecognition checks mode against "ACTIVITY" and "WEBVIEW" only; any other value makes
	 * finishing just dismiss the dialog.
	 */
	private String mode = "";

	/**
	 * url is used only in WEBVIEW mode, where it is sent as the "URL" extra next to the keyword.
	 */
	private String url;

	/*
	 * 构造函数
	 */
	public ReaderNavigator(Context context, String mode, String url) {
		this.context = context;
		this.mode = mode;
		this.url = url;

		// appId is kept in a field so start() can create a recognizer again with the same settings
		// when getRecognizer() returns null.
		appId = "appid=" + context.getString(R.string.app_id) + ","
				+ "surl=http://speech.example/index.htm," + "bsts=0";
		// 创建SpeechRecognizer对象
		recognizer = SpeechRecognizer.createRecognizer(context, appId);
	}

	/**
	 * 语音识别回调类
	 */
	private RecognizerListener recognizerListener = new RecognizerCallback(this);

	/**
	 * 消息处理器
	 */
	public Handler handler = new VoiceMessageHandler(this);

	/**
	 * 显示错误对话框
	 */
	void showError(SpeechError error) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(
				R.layout.voice_error, null);

		TextView textView = (TextView) dialogView
				.findViewById(R.id.voice_error_textview);
		// Colours and drawables come from ThemeResources in code, so the dialog follows the skin
		// in force when it is built.
		textView.setTextColor(ThemeResources.getColor(R.color.white));
		ImageView imageView = (ImageView) dialogView
				.findViewById(R.id.voice_error_icon);
		imageView.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.voice_error_icon));
		imageView = (ImageView) dialogView.findViewById(R.id.voice_close_imageview);
		imageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.dialog_close_btn));
		// closeListener and retryListener are created once per navigator, so every dialog built
		// here shares the same two handlers.
		imageView.setOnClickListener(closeListener);

		Button button = (Button) dialogView.findViewById(R.id.voice_error_button);
		button.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		button.setTextColor(ThemeResources.getColor(R.color.show_quit_cancel_button_text_color));
		button.setOnClickListener(retryListener);

		// 系统错误时不显示重试按钮
		switch (error.getErrorType()) {
		// Types 1, 2, 3 and 6 show the network message, and types 5 and 9 to 17 show the
		// recognition message; for both groups the retry button stays visible.
		case 1:
		case 2:
		case 3:
		case 6:
			// 转换为用户可承受的错误
			textView.setText(context.getResources().getString(
					R.string.network_error));
			break;
		case 5:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			// 转换为用户可承受的错误
			textView.setText(context.getResources().getString(
					R.string.recognition_error));
			break;
		default:
			textView.setText(context.getResources()
					.getString(R.string.system_error));
			// INVISIBLE, unlike GONE, keeps the button's space, so the dialog keeps its size
			// without the retry button.
			button.setVisibility(View.INVISIBLE);
			break;
		}

		// dialog is assigned only in start(), so each show method needs start() to have run first
		// or this line throws NullPointerException.
		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * 处理关闭按钮点击事件
	 */
	View.OnClickListener closeListener = new CancelClickListener(this);

	/**
	 * 处理重试按钮点击事件
	 */
	View.OnClickListener retryListener = new StartClickListener(this);

	/**
	 * 显示语音录入对话框
	 */
	void showInput() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(
				R.layout.voice_input, null);

		ImageView imageView = (ImageView) dialogView
				.findViewById(R.id.voice_close_imageview);
		imageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.dialog_close_btn));
		imageView.setOnClickListener(closeListener);

		// progressView is replaced each time the input screen is built, so it always refers to the
		// view inside the current dialog.
		progressView = (LocalDownloadProgressView) dialogView
				.findViewById(R.id.voice_input_progressview);
		// 设置进度
		progressView.setProgress(1f, "", "");
		// 启动绘图状态机
		progressView.startDrawing();

		TextView textView = (TextView) dialogView
				.findViewById(R.id.voice_input_textview);
		textView.setTextColor(ThemeResources.getColor(R.color.white));

		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * 显示语音识别对话框
	 */
	void showRecognition() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(
				R.layout.voice_recognition, null);

		ImageView imageView = (ImageView) dialogView
				.findViewById(R.id.voice_close_imageview);
		imageView.setImageDrawable(ThemeResources.getDrawable(R.drawable.dialog_close_btn));
		imageView.setOnClickListener(closeListener);

		TextView textView = (TextView) dialogView
				.findViewById(R.id.voice_recognition_textview);
		textView.setTextColor(ThemeResources.getColor(R.color.white));
		
		ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.voice_recognition_progressBar);
		progressBar.setIndeterminateDrawable(ThemeResources.getDrawable(R.drawable.voice_recognition_progress));
		
		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * 识别结束后，取消对话框显示，通知执行搜索
	 */
	void finishRecognition() {
		// Dismisses first, then acts on the result. ACTIVITY mode searches even with an empty
		// resultText, unless the search block was released meanwhile; WEBVIEW mode broadcasts only
		// non-empty text.
		dialog.dismiss();
		// 通知主界面执行相应操作
		if ("ACTIVITY".equals(mode)) {
			// If no search block exists at this point, the recognized text is dropped and no
			// search runs.
			if (SearchBlockView.getInstance() == null) {
				return;
			}
			SearchBlockView.getInstance().setKeyword(resultText);
			// 搜索
			SearchBlockView.getInstance().search();
		} else if ("WEBVIEW".equals(mode)) {
			if (!"".equals(resultText)) {
				Intent intent = new Intent("VOICESEARCH");
				intent.putExtra("KEYWORD", resultText);
				intent.putExtra("URL", url);
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 启动语音识别
	 */
	public void start() {
		// Clearing resultText first makes each session start without text left over from the
		// previous one.
		resultText = "";
		// 如果已存在实例，再次点击时，取消上次实例
		if (dialog != null) {
			// The old dialog is dismissed before the field is replaced below; otherwise it would
			// stay on screen with nothing left to close it.
			dialog.dismiss();
		}

		// The recognizer field takes whatever getRecognizer() returns, and only a null result
		// leads to creating a new one from appId.
		recognizer = SpeechRecognizer.getRecognizer();
		if (null == recognizer) {
			// 创建SpeechRecognizer对象
			recognizer = SpeechRecognizer.createRecognizer(context, appId);
		}
		// 设置模式
		recognizer
				.startListening(
						recognizerListener,
						"sms",
						"asr_ptt=0,iat_min_volume=8," + "iat_time_range=6000,"
								+ "iat_volume_time=2", null);

		// 创建新对话框
		dialog = new DismissOnClickListener(
				context,
				R.style.Bookreader_setbg_Dialog,
				recognizer);
	}
}
