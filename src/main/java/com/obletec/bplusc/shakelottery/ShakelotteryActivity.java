/*
 * Shake-to-win screen. onCreate reads four URL extras and replaces a bundled voice.zip in external
 * storage, then unpacks it. It binds themed views and loads the background and "next" images from
 * one of three local directories, or requests them through DownloadContentPresenter with
 * ImageLoadHandler receiving the results. A ShakeListener reports shakes to ShakeActionListener
 * and listens only between onResume and onPause. playVoice, vibrate and startShakeAnimation
 * produce the feedback, and onPause stops it and hides the prompt text.
 */
package com.obletec.bplusc.shakelottery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.logging.ZipUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.web.CommonWebPage;
import com.beldetix.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShakelotteryActivity extends CMActivity
{

	private TextView titleView;

	ImageView nextFreeImage;

	ImageView voiceImage;

	ImageView abstractImage;

	ImageView backgroundImage;

	TextView nextText;

	private LinearLayout titleLayout;

	private MaskingRelativeLayout alertLayout;

	String redirectUrl;

	String pictureUrl;

	String secondaryUrl;

	private String detailUrl;

	private Animation rotateAnimation;

	private String imageDirPath;

	private String dataImageDirPath;

	private String bakImageDirPath;

	private String countPrefix = "";

	private String bgImagePath;

	private String nextImagePath;

	Button backButton;

	private String shakeCountText;

	private TextView shakeCountView;

	private String voiceZipPath;

	private String shakeVoiceDir;

	ShakeListener shakeDetector = null;

	int shakeTimes = 0;

	/**
	 * While set, the back key is reported as not consumed instead of closing the screen.
	 */
	boolean blockBack;

	MediaPlayer voicePlayer = null;

	boolean voiceOn;

	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	final BitmapDrawable loadBitmapDrawable(String img)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(img);
		BitmapDrawable result = null;
		if (bitmap != null)
		{
			result = new BitmapDrawable(getResources(), bitmap);
		}
		return result;
	}

	/**
	 * 先从文件系统中获取图片，否则为null
	 * 
	 * @param url
	 */
	private String resolveImagePath(String url)
	{
		// Looks up the URL's file name in the external image directory, then in the app data
		// directory, then in the backup directory; the first existing file wins, and null means
		// none exists or the URL was null.
		String path = null;
		if (url != null)
		{
			path = imageDirPath + StorageUtils.getFileName(url);
			String dataPath = dataImageDirPath + StorageUtils.getFileName(url);
			String bakPath = bakImageDirPath + StorageUtils.getFileName(url);
			if (FileUtils.exists(path))
			{

			}
			else if (FileUtils.exists(dataPath))
			{
				path = dataPath;
			}
			else if (FileUtils.exists(bakPath))
			{
				path = bakPath;
			}
			else
			{
				path = null;
			}
		}
		return path;
	}

	private void copyVoiceAsset(String targetPath) throws IOException
	{
		// Streams the asset in 1 KB chunks; the nested finally blocks close the input and then the
		// output even when a read or write fails.
		OutputStream outputStream = new FileOutputStream(targetPath);
		try
		{
			InputStream inputStream = this.getAssets().open("voice.zip");
			try
			{
				byte[] buffer = new byte[1024];
				int bytesRead = inputStream.read(buffer);
				while (bytesRead > 0)
				{
					outputStream.write(buffer, 0, bytesRead);
					bytesRead = inputStream.read(buffer);
				}
				outputStream.flush();
			}
			finally
			{
				inputStream.close();
			}
		}
		finally
		{
			outputStream.close();
		}
	}

	/**
	 * Any of the four extras may be null; the image loaders treat null as "use the built-in
	 * image".
	 */
	private boolean readIntentExtras()
	{
		Intent intent = getIntent();
		detailUrl = intent.getStringExtra("dURL");
		redirectUrl = intent.getStringExtra("rURL");
		pictureUrl = intent.getStringExtra("pURL");
		secondaryUrl = intent.getStringExtra("sURL");	
		return true;
	}

	private void initViews()
	{
		alertLayout = (MaskingRelativeLayout) findViewById(R.id.alert_dialog_layout);

		backgroundImage = (ImageView) findViewById(R.id.shake_bg);
		nextFreeImage = (ImageView) findViewById(R.id.next_free_image);

		// The directory fields set in onCreate must be in place before these lookups.
		bgImagePath = resolveImagePath(pictureUrl);
		nextImagePath = resolveImagePath(secondaryUrl);
		loadBackground();
		loadNextImage();

		nextText = (TextView) findViewById(R.id.alert_text_content_next);
		nextText.setTextColor(ThemeResources.getColor(R.color.white));

		titleLayout = (LinearLayout) findViewById(R.id.secondary_title_layout);

		titleLayout.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.title_bar_bg));

		titleView = (TextView) findViewById(R.id.secondary_title_text);

		titleView.setTextColor(ThemeResources
				.getColor(R.color.Title_MainTitle_Text));

		backButton = (Button) findViewById(R.id.secondary_title_back_button);

		backButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.back_button_background));

		shakeCountText = this.getResources().getString(R.string.shake_count);
		voiceImage = (ImageView) findViewById(R.id.voice_image);
		// voiceOn mirrors the stored preference, and the icon is chosen to match it.
		if (ReaderPreferences.isVoicePlay())
		{
			voiceImage.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.close_voice));
			voiceOn = true;
		}
		else
		{
			voiceImage.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.voice_imagebg));
			voiceOn = false;
		}
		abstractImage = (ImageView) findViewById(R.id.bookabstract_image);
		abstractImage.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.abstract_image));
		shakeCountView = (TextView) findViewById(R.id.shake_count);
		shakeCountView.setTextColor(ThemeResources.getColor(R.color.white));
		// countPrefix is empty, so the view shows only the string resource.
		shakeCountView.setText(countPrefix + shakeCountText);
		abstractImage.setOnClickListener(new AbstractClickListener(this));
		voiceImage.setOnClickListener(new VoiceToggleListener(this));
		backButton.setOnClickListener(new CloseClickListener2(this));
	}

	/**
	 * A local file is shown directly. Otherwise a non-empty URL is downloaded and the result
	 * arrives at uiHandler. A null URL shows the built-in background, and an empty one leaves the
	 * view unchanged.
	 */
	private void loadBackground()
	{
		if (bgImagePath == null)
		{
			if (pictureUrl != null)
			{
				DownloadContentPresenter presenter = new DownloadContentPresenter(
						this, uiHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
				Bundle bundle = new Bundle();
				if (pictureUrl != null && !"".equals(pictureUrl))
				{
					bundle.putString("url", pictureUrl);
					presenter.sendWithArgs(bundle);
				}
			}
			else
			{
				backgroundImage.setImageResource(R.drawable.bg);
			}
		}
		else
		{
			backgroundImage.setImageURI(Uri.parse(bgImagePath));
		}
	}

	private void loadNextImage()
	{
		if (nextImagePath == null)
		{
			if (secondaryUrl != null)
			{
				DownloadContentPresenter presenter = new DownloadContentPresenter(
						this, uiHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
				Bundle bundle = new Bundle();
				if (secondaryUrl != null && !"".equals(secondaryUrl))
				{
					bundle.putString("url", secondaryUrl);
					presenter.sendWithArgs(bundle);
				}
			}
			else
			{
				nextFreeImage
						.setBackgroundDrawable(ThemeResources
								.getDrawable(R.drawable.yaoyiyao));
			}
		}
		else
		{
			nextFreeImage.setImageURI(Uri.parse(nextImagePath));
		}
	}

	private Handler uiHandler = new ImageLoadHandler(this);

	final void openDetailPage()
	{
		Intent intent = new Intent(this, CommonWebPage.class);
		intent.putExtra("URL", detailUrl);
		startActivity(intent);
	}

	private void prepareVoice()
	{
		// Both paths sit under the external storage root, so the archive and its unpacked sounds
		// stay there between launches.
		voiceZipPath = StorageUtils.getStorageRoot() + "/Reader_beldetix/Books/voice.zip";
		shakeVoiceDir = StorageUtils.getStorageRoot() + "/Reader_beldetix/Books/shakevoice";
		File voiceFile = new File(voiceZipPath);
		// Always replace the archive with the copy bundled in the assets
		if (voiceFile.exists())
		{
			voiceFile.delete();
		}
		if (!voiceFile.exists())
		{
			try
			{
				copyVoiceAsset(voiceZipPath);
			}
			catch (IOException e)
			{
				// A failed copy is only logged; unzipping is still attempted on whatever file
				// exists.
				e.printStackTrace();
			}
		}

		ZipUtils.unzip(voiceZipPath, shakeVoiceDir, true);
	}

	/**
	 * 播放解压出来的声音
	 */
	public void playVoice()
	{
		try
		{
			voicePlayer = new MediaPlayer();

			voicePlayer.setDataSource(shakeVoiceDir + "/" + "voice.mp3");
			voicePlayer.prepare();
			// Looping keeps the sound going until onPause stops and releases the player.
			voicePlayer.setLooping(true);
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			float maxVol = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			voicePlayer.setVolume(maxVol, maxVol);
			voicePlayer.start();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		voicePlayer.setOnCompletionListener(new PlayerCompletionListener(this));
	}

	/**
	 * 开始抖动圈动画
	 */
	public void startShakeAnimation()
	{
		AnimationSet set = new AnimationSet(true);
		// Swings the image between -30 and +30 degrees about its centre; one run plus 5 reversed
		// repeats is 6 passes of 300 ms, about 1.8 s.
		rotateAnimation = new RotateAnimation(-30f, 30f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		rotateAnimation.setDuration(300);
		rotateAnimation.setRepeatCount(5);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		rotateAnimation
				.setAnimationListener(new AnimationStateListener(this));
		set.addAnimation(rotateAnimation);

		nextFreeImage.startAnimation(set);
	}

	Vibrator vibrator;

	public void vibrate()
	{
		// 手机震动
		vibrator = (Vibrator) this.getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Waits 500 ms, vibrates 200 ms, waits 500 ms and vibrates 200 ms; repeat index 0 restarts
		// the pattern until cancel is called.
		long[] pattern = { 500, 200, 500, 200 };

		vibrator.vibrate(pattern, 0);
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shake_layout);
		// The directories must be set before initViews, because resolveImagePath joins them with
		// image file names.
		imageDirPath = "/sdcard/Reader_beldetix/Images/";
		dataImageDirPath = "/data/data/com.beldetix.client/Reader_beldetix/Images/";
		bakImageDirPath = "/data/data/com.beldetix.client/bak_image/";
		if (readIntentExtras())
		{
			prepareVoice();
			initViews();
			shakeDetector = new ShakeListener(this);
			shakeDetector.setListener(new ShakeActionListener(this));
		}
		else
		{
			finish();
		}
	}

	Handler resultHandler = new ResultHandler2(this);

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent kevent)
	{
		// A back press closes the screen unless blockBack is set; the menu key is swallowed.
		if (kevent.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (kevent.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (blockBack)
				{
					return false;
				}
				finish();
				return true;
			}
		}
		else if (kevent.getKeyCode() == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}

		return super.onKeyDown(keyCode, kevent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent kevent)
	{
		if (kevent.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (kevent.getAction() == KeyEvent.ACTION_UP)
			{
				if (blockBack)
				{
					return false;
				}
				return true;
			}
		}
		return super.onKeyUp(keyCode, kevent);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The sensor listens only while the screen is resumed; onResume registers it again.
		shakeDetector.unregisterSensor();
		if (voicePlayer != null)
		{
			voicePlayer.stop();
			voicePlayer.release();
			voicePlayer = null;
		}else if(vibrator != null)
		{
			vibrator.cancel();
		}
		nextFreeImage.clearAnimation();
		nextText.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		shakeDetector.registerSensor();
	}
}
