/*
 * Volume slider tied to the music stream. init reads the stream's maximum and current volume from
 * AudioManager, sizes the seek bar to that range, attaches a VoiceSeekBarChangeListener, then
 * applies theme drawables. The bar is also a Runnable that posts itself on its own Handler with a
 * 3000 ms delay: cancelAutoHide removes pending posts, scheduleAutoHide adds one, and delayHide
 * does both to restart the wait. volume caches the stream level read in init and feeds syncVolume
 * and updateVolumeIcon.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * 声音调节条
 */
public class ListeningBookVoiceBar extends RelativeLayout implements java.lang.Runnable{

	private ImageView bigIcon;
	private ImageView smallIcon;
	protected AudioManager audioManager;
	protected int maxVolume = 0;
	protected int volume = 0;
	protected SeekBar seekBar;
	/**
	 * Created with the looper of the thread that builds the view, so the delayed posts run on that
	 * thread.
	 */
	protected Handler handler = new Handler();
	
	private Context context;
	
	/**
	 * Sends an event with the stored context to the TrackManager singleton.
	 */
	final void report(String what, String label) {
		TrackManager tracker = TrackManager.getInstance();
		tracker.onEvent(this.context, what, label);
	}
	
    public ListeningBookVoiceBar(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public ListeningBookVoiceBar(Context context, AttributeSet attrs)
    {
        // The XML constructor only stores the context; init waits for onFinishInflate, once the
        // children exist.
        super(context, attrs);
        this.context = context;
    }
    
	boolean running = false;
	
	/**
	 * 运行时每3000ms重新调度自身
	 */
	public void run() {
		if(running)
		{
			handler.removeCallbacks(this);
			handler.postDelayed(this, 3000);
		}
	}

	/**
	 * 取消自动隐藏
	 */
	public void cancelAutoHide() {
		handler.removeCallbacks(this);
	}
	
	/**
	 * 启动自动消隐
	 */
	public void scheduleAutoHide() {
		handler.postDelayed(this, 3000);
	}

	/**
	 * Restarts the wait before the bar hides.
	 */
	public void delayHide() {
		// Removing first leaves a single pending post, so the 3000 ms count starts again from now.
		cancelAutoHide();
		scheduleAutoHide();
	}

	/**
	 * The small speaker is lit when muted, the big one otherwise.
	 */
	public void updateVolumeIcon() {
		if (smallIcon != null && bigIcon != null) {
			smallIcon.setSelected(volume == 0);
			bigIcon.setSelected(volume > 0);
		}
	}

	/**
	 * Brings the bar up to date before it is shown.
	 */
	public void prepareShow() {
		syncVolume();
	}

	/**
	 * 不可见时将进度同步为当前音量
	 */
	public void syncVolume() {
		if (this.getVisibility() != View.VISIBLE) {
			if (seekBar != null) {
				seekBar.setEnabled(true);
			}
			seekBar.setProgress(volume);
		}
	}
    
	@Override
	public void onFinishInflate() {
		init();
	}

	public void init() {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (volume <= 0) {
			volume = 0;
		}

		seekBar = (SeekBar) findViewById(R.id.voiceprogress);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
		// Writes the same level back with flags 0, so no system volume panel or sound appears.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		// Progress and stream volume share one scale, so each seek bar step is one volume step;
		// for example a max of 15 gives 16 positions, 0 to 15.
		seekBar.setMax(maxVolume); 
		seekBar.setProgress(volume);// 进度条初始化
		// 设置改变声音
		seekBar.setOnSeekBarChangeListener(seekListener);
		
		bigIcon = (ImageView) findViewById(R.id.voice_big);
		smallIcon = (ImageView) findViewById(R.id.voice_small);
		smallIcon.setImageDrawable(ThemeResources.getDrawable(R.drawable.listeningbook_voice_small));
		bigIcon.setImageDrawable(ThemeResources.getDrawable(R.drawable.listeningbook_voice_big));
		seekBar.setProgressDrawable(ThemeResources.getDrawable(R.drawable.listeningbook_voicebar_seekbar));
		if(ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb) != null){
			seekBar.setThumb(ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb));
		}
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new VoiceSeekBarChangeListener(this);

}
