/*
 * Plays a local file or an http, https or rtsp stream through a PEPlayer that draws into a
 * SurfaceView, with the controls in separate overlay windows for the bottom bar, top bar,
 * FPS/status text and a lock overlay. onCreate reads the intent, configures the player and sets
 * the URL; surfaceCreated hands over the surface and starts playback once. Player callbacks arrive
 * in OnPEPlayerEvent, which stores values in fields and posts message codes to Handlers that
 * update the views. Shared flags such as bPause, mPlayFinished, isActive and isScreenOn tie
 * together the touch listeners, dialogs, screen-state listener and lifecycle methods. Several exit
 * paths release the player and set it to null, so later code checks it for null.
 */
package com.obletec.bplusc.reader.playmedia;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.huawei.PEPlayerInterface.OnPEPlayerEventListener;
import com.huawei.PEPlayerInterface.OnPEPlayerSubtitleListener;
import com.huawei.PEPlayerInterface.PEAspectRatio;
import com.huawei.PEPlayerInterface.PEConstants;
import com.huawei.PEPlayerInterface.PEDisplay;
import com.huawei.PEPlayerInterface.PEError;
import com.huawei.PEPlayerInterface.PEFontStyle;
import com.huawei.PEPlayerInterface.PELocalCache;
import com.huawei.PEPlayerInterface.PEOscilloscopeConfig;
import com.huawei.PEPlayerInterface.PEPicture;
import com.huawei.PEPlayerInterface.PEPlayer;
import com.huawei.PEPlayerInterface.PERotation;
import com.huawei.PEPlayerInterface.PEScaling;
import com.huawei.PEPlayerInterface.PESpecAnalyzerConfig;
import com.huawei.PEPlayerInterface.PESubtitle;
import com.huawei.PEPlayerInterface.PESubtitleDisplayMode;
import com.huawei.PEPlayerInterface.PETranslation;
import com.huawei.PEPlayerInterface.PEVisualization;
import com.beldetix.client.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own surface callback and as the player's event and subtitle listener, so the player
 * reports back straight into this activity.
 */
public class PEPlayerActivity extends CMActivity implements SurfaceHolder.Callback, OnPEPlayerEventListener,OnPEPlayerSubtitleListener {

	private String playUrl;
	private String playName;
	private SurfaceView mSurfaceView;   
	private Button mSwitchRate,mSwitchAudioTrack,mSwitchSubtitle;
	private ImageButton playPauseButton,mplayPauseButton,curPlayerBack;
	private SeekBar seekBar,mseekBar;
	private TextView nameText,currentTimeText,durationText,statusText,mcurrentTimeText,mdurationText;
	private RelativeLayout topLayout,bottomLayout,centerLayout;
	private View mTopRoot,mTopDecor,mBotRoot,mBotDecor,mFpsRoot,mFpsDecor,mLockRoot;
	private WindowManager mTopWindowManager,mBotWindowManager,mFpsWindowManager;
	private Window mTopWindow,mBotWindow,mFpsWindow;
	private TextView curFPSText,mDecodeSetting;
	private static final String TAG = "PEPlayerActivity";
	/**
	 * Folder on external storage. It is the fallback for the log output path and the local cache
	 * directory, and it also holds the subtitle font file.
	 */
	private static final String  sdcardPath = Environment.getExternalStorageDirectory().getPath() + "/PE";

	
	private static final int OUTLOG_FILE = 1;
	private static final int RETURN_OK = 0;
	
	/**
	 * Makes sure setConfigInfo and PEPlayer_Start run only on the first surfaceCreated. Later
	 * surface recreations only re-send the holder format and the surface.
	 */
	private boolean bPlayerInit = false;
	
	/**
	 * Mirrors the play/pause icons. The buffering handlers read it to decide whether to resume,
	 * and the seek listener and the dialog listeners clear it.
	 */
	private boolean bPause = false;
	/**
	 * Set by the playback-finished message and by errorToStop. While it is true, the play/pause
	 * controls seek to 0 and restart instead of toggling, and the rate, track and subtitle dialogs
	 * are not opened.
	 */
	private boolean mPlayFinished = false;
	
	/**
	 * Guards the addView and removeView calls for the top and bottom panels, so a second show or
	 * hide does nothing.
	 */
	private boolean isShowFloatWindow = false;	
	
	private boolean isShowFpsWindow = false;
	
	private boolean isShowLock = false;
	
	/**
	 * Set when the player reports that buffering has finished and cleared when playback ends.
	 * onBufferingUpdate uses it to re-issue play, and the surface touch listener uses it to
	 * swallow touches after the end.
	 */
	private boolean isBufferFinish = false;

	private static final int MULRATE_DIALOG = 0;
	private static final int MULAUDIOTRACK_DIALOG = 1;
	private static final int MULSUBTITLE_DIALOG = 2;
	private static final int LOGLEVEL_DIALOG = 3;
	
	/**
	 * Player error code. It is posted unchanged as the message code, so the handler's case with
	 * the same number runs.
	 */
	private int lastError;
	
	int orientation = 0;
	
	/**
	 * Raw buffering value from the player. onBufferingUpdate scales it so that 1000 maps to 100
	 * percent.
	 */
	int mBuffering;
	
	int mCurrentProgress;
	
	int currentTime;
	
	Context mContext;
	
	int duration = 0;
	
	/**
	 * Threshold that the raw buffering value must exceed before a 100 percent update resumes
	 * playback.
	 */
	private static final int mBufferingTime = 1000;	
	
	int videoBandWidthNums=0;
	int[] videoBandWidthList;
	
	private List listVideo;
	private ArrayAdapter adapterVideo;
	
	int audioTrackNums=0;
	String[] audioTarckList;
	private List listAudio = null;
	private ArrayAdapter adapterAudio;
	
	int subtitleNums=0;
	String[] subtitleList;
	private List listSubtitle = null;
	private ArrayAdapter adapterSubtitle;
	
	/**
	 * Shared by every call of parseSec. The Formatter appends to this builder, so parseSec empties
	 * it before each use.
	 */
	private static StringBuilder mFormatBuilder = new StringBuilder();
	private static java.util.Formatter mFormatter = new java.util.Formatter(mFormatBuilder, Locale.getDefault());
	
	private double jumptime = 50000;
	
	private boolean isNativePlay;
	
	PEPlayer player = null;
	
	//video render type
	private String videoRenderType = null;
	//SW render params
	private int flip = 0;	
	/**
	 * Software render parameters. onCreate sends them with identity values: rotation 0, scale 1 by
	 * 1, translation 0,0.
	 */
	private PERotation rot = new PERotation();
	private PEScaling scale = new PEScaling();
	private PETranslation trans = new PETranslation();
	private PELocalCache cacheParam = new PELocalCache();
	private PEPicture background = new PEPicture();	
	private PEVisualization visualization = new PEVisualization();
	private PESpecAnalyzerConfig specConfig = new PESpecAnalyzerConfig();
	private PEOscilloscopeConfig osciConfig = new PEOscilloscopeConfig();
	private PEFontStyle fontStyle = new PEFontStyle();
	
	private AlertDialog.Builder multiRateDlg;
	
	private AlertDialog.Builder multiAudioTarckDlg;
	
	private AlertDialog.Builder multiSubtitleDlg;
	
	private AlertDialog.Builder logLevelDlg;

	private PEPlayerApp playerApp;
	
	//lock view
	private WindowManager wmLock = null;
	private WindowManager.LayoutParams wmParamLock = null;
	private ImageView viewLock = null;
	
	/**
	 * While it is 1, hideFloatWindow leaves the panels in place and landscape touches on the
	 * surface are passed on. hideLockView resets it to 0.
	 */
	private int lockStatus = 0;
	
	private PESubtitleDisplayMode subtitleDisplayMode = null;
	private RelativeLayout subtitleLayout = null;
	private int widthRL = 0;
	private int heightRL = 0;
	/**
	 * Created only in subtitle display mode 1 by InitSubtitle. UpdateSubtitle and CleanSubtitle
	 * call into it.
	 */
	private SubtitleController subtitleController = null;
	private PESubtitle subtitleInfo = null;
	/**
	 * Stays false until the player calls OnPEPlayerSubtitle. Until then, UpdateSubtitle does
	 * nothing.
	 */
	private boolean hasSubtitle = false;
	
	private ScreenListener mscreenListener;
	
	/**
	 * isActive is cleared in onStop when the app leaves the foreground, and isScreenOn is cleared
	 * when the screen turns off. While either is false, buffering updates and buffer-finished
	 * events are ignored, so playback is not resumed in the background.
	 */
	boolean isActive=true;
	boolean isScreenOn=true;

	/**
	 * Runs after a seek, a subtitle switch, the end of playback and an error. Clearing
	 * subtitleInfo makes the next UpdateSubtitle fetch fresh text instead of keeping the stale
	 * entry.
	 */
	final void CleanSubtitle()
	{
		// Mode 0 never creates subtitleController, so the cleanup only runs in other modes.
		if (PEPlayerActivity.this.playerApp.getSubtlDisplayMode() != 0) {
			subtitleController.Clean();
			subtitleInfo = null;
			AppLogger.debug(TAG, "CleanSubtitle");
		}
	}
	
	/**
	 * Copies the player's style for the current subtitle into a CharStyle. Unknown alignment codes
	 * leave the style's default alignment unchanged.
	 */
	private void SubtitleStyleMapping(
			CharStyle style) 
	{
		if (subtitleInfo == null) {
			return;
		}
		
		style.fgColor = -1;
		style.bold = subtitleInfo.bold > 0 ? 1:0;
		style.italic = subtitleInfo.italic > 0 ? 1:0;
		style.underline = subtitleInfo.underline;
		style.strikethrough = subtitleInfo.strikeout;
		// Relative size is the product of the two scales; for example, scaleX 1.5 and scaleY 1
		// give 1.5.
		style.relativeSize = subtitleInfo.scaleX * subtitleInfo.scaleY;
		
		//horizontal alignment
		switch (subtitleInfo.horAlign) {
		case 0:
			style.align.horizontal = 2;
			break;
		case 1:
			style.align.horizontal = 1;
			break;
		case 2:
			style.align.horizontal = 3;
			break;
			//others
		default:
			break;
		}
		
		//vertical alignment
		switch (subtitleInfo.verAlign) {
		case 0:
			style.align.vertical = 4;
			break;
		case 1:
			style.align.vertical = 1;
			break;
		case 2:
			style.align.vertical = 5;
			break;
			//others
		default:
			break;
		}
		
		style.typeface = 3;
		// The layout size is read again here because the pixel-margin branch below divides by it.
		widthRL = subtitleLayout.getWidth();
		heightRL = subtitleLayout.getHeight();
		// Margins become percentages. When the percent flag is 1 the value is multiplied by 100;
		// otherwise a pixel margin is divided by the layout size. For example, marginLeft 48 in a
		// 960-wide layout gives 48 * 100 / 960 = 5.
		style.leftMargin = (int)(subtitleInfo.horMarginIsPercent == 1 ? subtitleInfo.marginLeft * 100 : 
			subtitleInfo.marginLeft * 100 / widthRL);
		style.topMargin = (int)(subtitleInfo.verMarginIsPercent == 1 ? subtitleInfo.marginTop * 100 : 
			subtitleInfo.marginTop * 100 / heightRL);
	}
	
	/**
	 * Asks the player for the current subtitle. If one is available, it builds a SubtitleView
	 * bounded by the entry's start and end timestamps and hands it to the controller. If the
	 * player returns null, subtitleInfo stays null and the next position tick asks again.
	 */
	private void GetSubtitle() 
	{
		subtitleInfo = (PESubtitle)player.PEPlayer_GetInfo(
				292942622);
		if (subtitleInfo != null) {
			SubtitleView sView = null;
			CharStyle style = new CharStyle();
			
			SubtitleStyleMapping(style);
			
			sView = new SubtitleView();
			
			sView.Create(this, subtitleLayout);
			sView.setStartTS(subtitleInfo.startTS);
			sView.setEndTS(subtitleInfo.endTS);
			// subSequence over the full length passes the whole subtitle text as a CharSequence.
			sView.AddText(subtitleInfo.subtitle.subSequence(0, subtitleInfo.subtitle.length()), style);
			subtitleController.AddView(sView);
		}
	}
	
	private void InitSubtitle()
	{
		// Subtitle display is enabled and the controller created only in mode 1. Sizes are read
		// here and again in SubtitleStyleMapping, which divides by them for pixel margins.
		if (PEPlayerActivity.this.playerApp.getSubtlDisplayMode() == 1) {			
			subtitleDisplayMode = new PESubtitleDisplayMode();
			subtitleDisplayMode.enable = 1;
			subtitleDisplayMode.notify = null;
			subtitleDisplayMode.param = null;
			player.PEPlayer_SetParam(494715799, 
				 subtitleDisplayMode);
			
			//create subtitle controller and view
			subtitleLayout = centerLayout;
			widthRL = subtitleLayout.getWidth();
			heightRL = subtitleLayout.getHeight();
			subtitleController = new SubtitleController();
			hasSubtitle = false;
		}
	}
	
	/**
	 * Called from the position message with the current time in milliseconds. The controller
	 * always receives the time, but new text is fetched only when there is none or the current
	 * entry has ended. For example, with endTS 5000 and thisTS 5200, GetSubtitle runs.
	 */
	final void UpdateSubtitle(
			int thisTS)
	{		
		if (PEPlayerActivity.this.playerApp.getSubtlDisplayMode() != 0 && 
				hasSubtitle) { 
			subtitleController.setCurrTS(thisTS);
			if (subtitleInfo == null || subtitleInfo.endTS <= thisTS) {
				GetSubtitle();
			}
		}
	}
	
	/**
	 * Set on the decor views of the top and bottom panels. A touch strictly inside either decor's
	 * bounds returns false and is passed on. Every other touch is consumed, including every touch
	 * when either window is null.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent ev) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			boolean inTopWindow = false;
			boolean inBottomWindow = false;
			if (mBotWindow!=null && mTopWindow!=null) {
				if (x < mBotDecor.getRight()
						&& x > mBotDecor.getLeft()
						&& y > mBotDecor.getTop()
						&& y < mBotDecor.getBottom()) {
					inBottomWindow = true;
				}
				if (x < mTopDecor.getRight()
						&& x > mTopDecor.getLeft()
						&& y > mTopDecor.getTop()
						&& y < mTopDecor.getBottom()) {
					inTopWindow = true;
				}
			}
			if (!inTopWindow && !inBottomWindow) {
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Each touch on a panel while the panels are shown queues message 11, which hides the panels
	 * and the FPS window 5 seconds later.
	 */
	private View.OnTouchListener mRootTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (isShowFloatWindow) {
				handler.sendEmptyMessageDelayed(11, 5000);
			}
			return false;
		}
	};
	
	/**
	 * Shared by both seek bars. Progress is treated as a percentage of duration.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		int seekProgress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Only user drags record the target and cancel the pending auto-hide. Programmatic
			// updates from the position message only update mCurrentProgress.
			if(fromUser){
				hideLockView();
				seekProgress = progress;
				handler.removeMessages(11);
			}
			
			mCurrentProgress = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			int time;
			int sec;
			// Converts the percentage to milliseconds; for example, 40 percent of a 600000 ms
			// duration gives 240000. The variable is named sec but holds milliseconds.
			sec = (int)(((double)seekProgress/100) * duration);
			// The auto-hide is queued again before seeking, so it stays queued even when the seek
			// fails and the method returns early.
			handler.sendEmptyMessageDelayed(11, 5000);
			// Dragging to 100 percent seeks 1 ms before the end and marks playback finished, so
			// the next play/pause press restarts from 0.
			if(seekProgress==100)
			{
				time = sec-1;
				if (player.PEPlayer_SeekTo(time) != RETURN_OK) {
					return;
				}
				mPlayFinished = true;
				sec = (int) (((double) seekProgress / 100) * duration);
			}
			else
			{
				time = sec;
				if (player.PEPlayer_SeekTo(time) != RETURN_OK) {
					return;
				}
				mPlayFinished = false;
			}
			if (bar == PEPlayerActivity.this.seekBar) {
				PEPlayerActivity.this.seekBar.setProgress(seekProgress);
			}
			if (bar == mseekBar) {
				mseekBar.setProgress(seekProgress);
			}	
			// A seek while paused switches the icons to pause and clears bPause. Only the icons
			// and the flag change here; the player is not asked to play.
			if(bPause){
				AppLogger.debug(TAG, "seek in pause");				
				playPauseButton.setBackgroundResource(R.drawable.pause);
				mplayPauseButton.setBackgroundResource(R.drawable.pause);
				bPause = false;
			}
			statusText.setText("");
			currentTimeText.setText(parseSec(sec));
			mcurrentTimeText.setText(parseSec(sec));
		
			// Drops the subtitle shown before the seek, so text from the new position is fetched
			// on the next tick.
			CleanSubtitle();
		}
	};
		
	/**
	 * Handles the back button in the FPS window, the two play/pause buttons and the three top-bar
	 * buttons. Everything except back acts only while NetworkManager reports a connection.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.videoplayer_back) {
				// FPS polling is stopped and its handler set to null before release, because the
				// polling runnable reads from the player.
				if ( 1 == PEPlayerActivity.this.playerApp.getCurFPS() && getCurFPSHander != null) {
					getCurFPSHander.removeCallbacks(getCurFPSRunnable);
					getCurFPSHander = null;
				}		
				
				if (player != null)
				{
					player.PEPlayer_Release();
			     	player = null;
			    }
				PEPlayerActivity.this.finish();
			}
			if(NetworkManager.getInstance(mContext).isConnected())
            {
				if (mSurfaceView != null) {
					mSurfaceView.setVisibility(View.VISIBLE);
				}
				hideLockView();
				if (id == R.id.play_pause || id == R.id.float_play_pause) {
					mseekBar.setEnabled(true);
					if (!mPlayFinished) {
						if (!bPause) {
							// A null player counts as success, so the flag and icons still toggle.
							if (player == null || player.PEPlayer_Pause()==RETURN_OK) {
								bPause = true;
								showFpsWindow();
								playPauseButton.setBackgroundResource(R.drawable.play);
								mplayPauseButton.setBackgroundResource(R.drawable.play);
							} else {
								return;
							}
						} else {
							if (player == null || player.PEPlayer_Play()==RETURN_OK) {
								AppLogger.debug(TAG, "btn to call play click");
								bPause = false;
								if (curFPSText != null)
									curFPSText.setText("");
								playPauseButton.setBackgroundResource(R.drawable.pause);
								mplayPauseButton.setBackgroundResource(R.drawable.pause);
							} else {
								return;
							}

						}
					} else {
						mPlayFinished = false;
						bPause = false;
						if (player != null)
							player.PEPlayer_SeekTo(0);
						playPauseButton.setBackgroundResource(R.drawable.pause);
						mplayPauseButton.setBackgroundResource(R.drawable.pause);
						hideFloatWindow();
					}
				}
				// The rate dialog needs at least two rates to choose from. The subtitle dialog
				// needs only one track, because it adds its own close entry.
				if (id == R.id.top_window_bps && mPlayFinished != true
						&& videoBandWidthNums > 1) {
					PEPlayerActivity.this.showDialog(PEPlayerActivity.MULRATE_DIALOG);
				}
				if (id == R.id.top_window_track && mPlayFinished != true
						&& audioTrackNums > 1) {
					PEPlayerActivity.this.showDialog(PEPlayerActivity.MULAUDIOTRACK_DIALOG);
				}
				if (id == R.id.top_window_subtitle && mPlayFinished != true
						&& subtitleNums >= 1) {
					PEPlayerActivity.this
							.showDialog(PEPlayerActivity.MULSUBTITLE_DIALOG);
				}          
			}	
		}
	};
	
	//player surface view touch layer
	private View.OnTouchListener viewTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
		   // After the end of playback and a finished buffer, every action except ACTION_UP (1) is
		   // swallowed without changing the panels.
		   if((mPlayFinished)&&(1!=ev.getAction())&&(isBufferFinish))
		    {
		    	return true;
			}			
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// In portrait, the first tap shows the panels for 5 s and hides the FPS window
					// and lock overlay. A tap while the panels are shown sends message 11 to hide
					// them at once.
					if(!isShowFloatWindow) {
						showFloatWindow(5000);
						hideFpsWindow();
						hideLockView();
					}
					else {
						handler.sendEmptyMessage(11);
					}
					if(bPause){
						showFpsWindow();
					}
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// In landscape, a locked state returns false so the touch goes on to other
					// listeners. Otherwise a tap toggles the panels together with the FPS window.
					if(lockStatus == 1)
						return false;
					if(!isShowFloatWindow) {
						showFloatWindow(5000);
						showFpsWindow();
					}
					else {
						handler.sendEmptyMessage(11);
						hideFpsWindow();
					}
				}				
			}			
			// Every touch reaching this line is consumed.
			return true;
		}
    };
        
    /**
     * Row 0 is the "auto" entry added in onCreateDialog, so a later row maps to
     * videoBandWidthList[which - 1]. For example, row 2 selects the second listed rate.
     */
    private DialogInterface.OnClickListener multRateDlgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (videoBandWidthNums <= 1||(mPlayFinished)||(player==null)) {
				return;
			}
			if (which == 0) {
				// Sends flag 0 for the auto row, or 1 before switching to a fixed rate from the
				// list.
				player.PEPlayer_SetParam(210073166, 0);
				mSwitchRate.setText("auto");
			} else {
				player.PEPlayer_SetParam(210073166, 1);
				player.PEPlayer_Switch(204309409, videoBandWidthList[which-1]);
				mSwitchRate.setText("" + videoBandWidthList[which-1]);
			}
			// Choosing a rate while paused only switches the icons and flag back to playing.
			if(bPause)
			{
				playPauseButton.setBackgroundResource(R.drawable.pause);
				mplayPauseButton.setBackgroundResource(R.drawable.pause);
				bPause = false;
			}
		}
	};
	
	 private DialogInterface.OnClickListener multiAudioTrackDlgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (audioTrackNums <= 1||(mPlayFinished)||(player==null)) {
				return;
			}
			// Rows map one-to-one to audioTarckList, because the dialog lists the tracks with no
			// extra entry.
			player.PEPlayer_Switch(192735132, audioTarckList[which]);
			mSwitchAudioTrack.setText(audioTarckList[which]);
			if(bPause)
			{
				playPauseButton.setBackgroundResource(R.drawable.pause);
				mplayPauseButton.setBackgroundResource(R.drawable.pause);
				bPause = false;
			}
		}
	};
	
	private DialogInterface.OnClickListener multiSubtitleDlgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (subtitleNums >= 1 && !mPlayFinished && player != null) {
				// The row after the last track is the close entry added in onCreateDialog and
				// switches to an empty name. With two tracks, for example, row 2 closes subtitles.
				// When there are no tracks, nothing is switched.
				if (which >= subtitleNums) {
					player.PEPlayer_Switch(494716828, "");
					mSwitchSubtitle.setText(R.string.mn_videoplayer_close);
				} else {
					player.PEPlayer_Switch(494716828, subtitleList[which]);
					mSwitchSubtitle.setText(subtitleList[which]);
				}
			}
			
			CleanSubtitle();
		}
	};
	
	/**
	 * Runs every 1000 ms while the current-FPS setting is 1 by posting itself again on
	 * getCurFPSHander. A reading of -1 skips the UI update but keeps the polling going.
	 */
	Runnable getCurFPSRunnable = new Runnable() {
		@Override
		public void run() {
			if (playerApp.getCurFPS() == 1) {
				int curFPS = (Integer) player.PEPlayer_GetInfo(
						PEConstants.PE_INFO_CURRENT_FPS);
				if (curFPS != -1) {
					if (bPause) {
						showFpsWindow();
						if (curFPSText != null)
							curFPSText.setText(R.string.pause);
					} 
					else {
						// While playing, the FPS window is hidden and shown again only with the
						// buffering text when the rate falls below 1.
						hideFpsWindow();
						if (curFPS < 1) {
							showFpsWindow();
							if (curFPSText != null)
								curFPSText.setText(R.string.mn_videoplayer_buffer0);
						}
					}
				}
				getCurFPSHander.postDelayed(this, 1000);
			}
		}
	};
	
    /**
     * msg.what carries the buffering percentage computed in onBufferingUpdate. Below 100 the
     * percentage is shown in the FPS window; at 100 or more the text is cleared.
     */
    private Handler updateBufferingHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
			int percent = msg.what;
			if(!isActive||!isScreenOn)
				return;
			if (percent < 100) {
				showFpsWindow();
				if (PEPlayerActivity.this.curFPSText != null)
					curFPSText.setText(
							getString(R.string.mn_videoplayer_buffer) + percent + "%");
			} else {		
				// Playback resumes only when the raw value exceeds 1000. A raw value of exactly
				// 1000 gives 100 percent but only clears the text. States 4 and 5 are never
				// resumed here.
				if(mBuffering>mBufferingTime)
				{
					if(player!=null&&player.PEPlayer_GetState() != 5&&player.PEPlayer_GetState() != 4)
					{
						if(!isActive||!isScreenOn)
						{
							bPause=true;							
							if(player!=null)
							{
								player.PEPlayer_Pause();	
								mplayPauseButton.setBackgroundResource(R.drawable.play);
							}
						}
						else
						{							
								if (player != null) {								
									// Resuming removes the lock overlay and shows the surface
									// again, which onUserPresent hid, and re-enables the floating
									// seek bar.
									hideLockView();
								    if(null!=mSurfaceView)
								    {
									   if(!mSurfaceView.isShown())
									       mSurfaceView.setVisibility(View.VISIBLE);
									}
									player.PEPlayer_Play();
									bPause = false;	
									mseekBar.setEnabled(true);
									mplayPauseButton.setBackgroundResource(R.drawable.pause);
			                if(false==isShowFloatWindow)
								hideFpsWindow();
								}
												
						}
					}
				}
				if (PEPlayerActivity.this.curFPSText != null)
					curFPSText.setText("");
			}
    	}
    };
    
    /**
     * Has no message handling of its own. It serves only as the queue for getCurFPSRunnable, and
     * the exit paths remove the callbacks and set it to null.
     */
    Handler getCurFPSHander = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    	};
    };
    
    /**
     * Reports a playback failure once. Setting flip to -1 makes every later message return at
     * once, and a -1 bitrate counts as failure only while not paused.
     */
    private Handler getCurBitrate = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
        	int currBitrate;
    		if (PEPlayerActivity.this.flip == -1) {
    			return;
    		}
    		
    		currBitrate = (Integer)player.PEPlayer_GetInfo(
        			PEConstants.PE_INFO_CURRENT_BITRATE);
    		if (currBitrate == -1 && !PEPlayerActivity.this.bPause) {
    			showFpsWindow();
    			PEPlayerActivity.this.flip = -1;
    			if (PEPlayerActivity.this.curFPSText != null)
					curFPSText.setText(R.string.playfail1);
    		}
    	}
    };
	
	/**
	 * Main UI handler. The large case values are player error codes posted by onError. The small
	 * codes are: 9 position, 10 playback finished, 11 hide panels, 12 default labels after
	 * prepare, 13 duration labels.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 325429021:
				showFpsWindow();
				if (curFPSText != null)
					curFPSText.setText(R.string.mn_videoplayer_protocalspec);
				errorToStop();
				break;
			case 325445081:
				showFpsWindow();
				if (curFPSText != null)
					curFPSText.setText(R.string.mn_videoplayer_iotimeout);
				errorToStop();
				break;
			case 439207759:
				showFpsWindow();
				if (curFPSText != null)
					curFPSText.setText(R.string.mn_videoplayer_parsefailed);
				errorToStop();
				break;
			case 260695000:
				showFpsWindow();
				if (curFPSText != null)
					curFPSText.setText(R.string.mn_videoplayer_errorexternal);
				errorToStop();
				break;
			case 526452190:
				showFpsWindow();
				if (curFPSText != null)
					curFPSText.setText(R.string.mn_videoplayer_unsupportformat);
				errorToStop();
				break;
			// This error shows its text but does not call errorToStop, so playback state is left
			// as it is.
			case 526440014:
				showFpsWindow();
				if (curFPSText != null)
					curFPSText.setText(R.string.mn_videoplayer_unsupportcodec);
				break;
			case 325182424:
				showFpsWindow();
				if (curFPSText != null)
					curFPSText.setText(R.string.mn_videoplayer_errorinternal);
				errorToStop();
				break;
			case 325386966:
				showFpsWindow();
				if (curFPSText != null)
					curFPSText.setText(R.string.network_error_hint);
				errorToStop();
				break;
			case 11:
				hideFloatWindow();
				hideFpsWindow();
				break;
			case 12:
				// Sets the button labels to the first entry, matching the "auto" row and the first
				// audio and subtitle entries.
				if (videoBandWidthNums > 1) {
					mSwitchRate.setText("auto");
				}
				if (audioTrackNums > 1) {
					mSwitchAudioTrack.setText(audioTarckList[0]);
				}
				if (subtitleNums >= 1) {
					mSwitchSubtitle.setText(subtitleList[0]);
				}
				break;
			case 9:
				if (duration > 0) {
					// Percentage of elapsed time; for example, 30000 of 120000 ms gives 25. With
					// no known duration the bars are left alone.
					int progress = (int)(((double)currentTime / (double)duration) * 100);
					seekBar.setProgress(progress);
					mseekBar.setProgress(progress);
				}
				PEPlayerActivity.this.currentTimeText.setText(parseSec(currentTime));
				mcurrentTimeText.setText(parseSec(currentTime));
			
				UpdateSubtitle(currentTime);
				
				// Returns directly after updating the subtitle. The case does nothing more.
				return;
			case 13:
				durationText.setText(parseSec(duration));
				mdurationText.setText(parseSec(duration));
				
				break;
			// End of playback: stops the player and FPS polling, marks the session finished, fills
			// both bars and shows the panels for 50000 ms with the completed text.
			case 10:
				if (player != null) {
					player.PEPlayer_Stop();
				}
				if (1 == playerApp.getCurFPS()) {
					getCurFPSHander.removeCallbacks(getCurFPSRunnable);
				}
				bPause = true;
				mPlayFinished = true;
				if (duration != 0) {
					seekBar.setProgress(100);
					mseekBar.setProgress(100);
				}
				showFpsWindow();
				showFloatWindow(50000);
				if (curFPSText != null)
					curFPSText.setText(R.string.mn_videoplayer_videocompleted);
				playPauseButton.setEnabled(true);
				mplayPauseButton.setEnabled(true);
				playPauseButton.setBackgroundResource(R.drawable.play);
				mplayPauseButton.setBackgroundResource(R.drawable.play);
				mcurrentTimeText.setText(parseSec(duration));
				CleanSubtitle();
				break;
			default:
				break;
			}
		}
	};
	 /**
	  * Screen events: screen-off pauses playback and sets isScreenOn false, which makes the
	  * buffering handlers ignore updates until the user unlocks the device.
	  */
	 private ScreenListener.ScreenStateListener listener = new ScreenListener.ScreenStateListener(){

		@Override
		public void onScreenOff() {
			isScreenOn=false;
			hideLockView();
			if(player!=null)
			{
				player.PEPlayer_Pause();			
				bPause=true;
				playPauseButton.setBackgroundResource(R.drawable.play);
			}
			Log.e("qxc", "onScreenOff");
		}

		@Override
		public void onScreenOn() {
			Log.e("qxc", "onScreenOn");
		}

		@Override
		public void onUserPresent() {
			// After unlocking, if another activity is on top, the player is released and the
			// activity finishes.
			if (!isRunningForeground()) 
	    	{
	    		if ( 1 == PEPlayerActivity.this.playerApp.getCurFPS() && getCurFPSHander != null) {
	    			getCurFPSHander.removeCallbacks(getCurFPSRunnable);
	    			getCurFPSHander = null;
	    		}		
				if (player != null)
				{
					player.PEPlayer_Release();
			     	player = null;
			    }
				PEPlayerActivity.this.finish();
	    	}
	    	else
	    	{
	    		isScreenOn=true;
	    		if(isActive)
	    		{
	    			// Otherwise a lock overlay with a play/pause control is shown. The surface is
	    			// hidden and the seek bar disabled until the overlay is tapped or buffering
	    			// resumes playback.
	    			createLockView();	    			
	    		}
	    		if(null!=mSurfaceView)
			    {
					mSurfaceView.setVisibility(View.GONE);
					mseekBar.setEnabled(false);
			    }
				Log.e("qxc", "onUserPresent");
	    	}
		}
		 
	 };
	 
	 /**
	  * Ignored while in the background or with the screen off. Otherwise it records that buffering
	  * finished and plays, unless the player state is 4 or 5.
	  */
	 private void onBufferFinish() {
		 if(!isActive||!isScreenOn)
				return;
			isBufferFinish=true;
			if(player!=null&&player.PEPlayer_GetState() != 4&&player.PEPlayer_GetState() != 5)
			{
				hideLockView();
				if(null!=mSurfaceView)
			    {
				   if(!mSurfaceView.isShown())
				       mSurfaceView.setVisibility(View.VISIBLE);
				}
				player.PEPlayer_Play();
				mseekBar.setEnabled(true);
				bPause=false;	
				mplayPauseButton.setBackgroundResource(R.drawable.pause);
			}
	}

	private void onBufferingUpdate() {
		// The raw value is scaled so 1000 means 100 percent; for example, 650 gives 65. Negative
		// values skip the update.
		mBuffering = (Integer) player.PEPlayer_GetInfo(209520535);
		// After the buffer has finished once, each buffering update asks the player to play again,
		// unless the user paused or the state is 5.
		if (isBufferFinish && !bPause && player.PEPlayer_GetState() != 5) {
			player.PEPlayer_Play();
		}		
		if (mBuffering >= 0) {
	        int percent = mBuffering * 100 / 1000;
	        updateBufferingHandler.sendEmptyMessage(percent);
		}		
	}

	private void onError(int errCode) {
		lastError = errCode;
		// The error code itself becomes the message code, so an unlisted code falls to the
		// handler's default case and is ignored.
		handler.sendEmptyMessage(lastError);
	}

	private void onPlaybackFinish() {
		isBufferFinish = false;
		handler.sendEmptyMessage(10);
	}

	private void onPlayposChange(int msec) {
		currentTime = msec;
		handler.sendEmptyMessage(9);
	}

	/**
	 * For streams only, reads the counts of rates, audio tracks and subtitles. Each list is read
	 * only when its count passes the same threshold the dialogs use, so a list array can stay
	 * null. The duration label is posted only when OnPEPlayerEvent has already stored a positive
	 * duration.
	 */
	private void onPrepared() {
		if (!isNativePlay && player != null) {
			videoBandWidthNums = (Integer) player.PEPlayer_GetInfo(210077655);
			if (videoBandWidthNums > 1)
				videoBandWidthList = (int[]) player.PEPlayer_GetInfo(210069342);
			audioTrackNums = (Integer) player.PEPlayer_GetInfo(192514007);
			if (audioTrackNums > 1)
				audioTarckList = (String[]) player.PEPlayer_GetInfo(192505694);
			subtitleNums = (Integer) player.PEPlayer_GetInfo(494716439);
			if (subtitleNums >= 1)
				subtitleList = (String[]) player.PEPlayer_GetInfo(494716318);
			handler.sendEmptyMessage(12);
		}
		if (duration > 0)
			handler.sendEmptyMessage(13);	
	}

	private void onRenderSkia() {
		// Passes the surface holder so the player can draw the frame for the Skia render path.
		if (player != null)
	  		player.PEPlayer_Do(492159960, mHolder);
	}

	private static final int VIS_TYPE_NONE = 0;
	private static final int VIS_TYPE_SPECANALYZER = 1;

	private SurfaceHolder mHolder;
		
	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached. For example, 125000 ms
	 * gives 02:05 and 3725000 ms gives 01:02:05. Hours are not wrapped at 24.
	 */
	final String parseSec(int duration) {
	  	int totalSeconds = duration / 1000;
	  	int seconds = totalSeconds % 60;
	  	int minutes = (totalSeconds / 60) % 60;
	  	int hours = totalSeconds / 3600;
	  	mFormatBuilder.setLength(0);
	  	return hours > 0 ? mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter
	    	  	.format("%02d:%02d", minutes, seconds).toString();
	}
	
	/**
	 * Must run after setContentView and after mSurfaceView exists, because it adds the surface to
	 * centerLayout. Each panel layout is inflated into its own Window from getPolicyWindow, and
	 * the decor views are attached later through WindowManager.addView.
	 */
	private void initPlayerLayout() {
		AppLogger.debug(TAG, "initPlayerLayout()");
		
		topLayout = (RelativeLayout) findViewById(R.id.player_top);
		nameText = (TextView) findViewById(R.id.video_name);
		statusText = (TextView) findViewById(R.id.play_status);
		bottomLayout = (RelativeLayout) findViewById(R.id.player_bottom);
		seekBar = (SeekBar) findViewById(R.id.playerView_seekBar);
		seekBar.setFocusable(true);
		seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mContext = this;
		currentTimeText = (TextView) findViewById(R.id.playerView_currentTime);
		durationText = (TextView) findViewById(R.id.playerView_totalTime);
		playPauseButton = (ImageButton) findViewById(R.id.play_pause);
		playPauseButton.setOnClickListener(clickListener);
		centerLayout = (RelativeLayout) findViewById(R.id.player);
		centerLayout.addView(mSurfaceView);		
		
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mBotRoot = factory.inflate(R.layout.media_controller, null);
		mcurrentTimeText=(TextView) mBotRoot.findViewById(R.id.float_currentTime);
		mdurationText=(TextView) mBotRoot.findViewById(R.id.float_totalTime);
		mseekBar = (SeekBar) mBotRoot.findViewById(R.id.float_seekBar);
		mseekBar.setFocusable(true);
		// Both seek bars share one listener, so either one can seek.
		mseekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		mseekBar.setProgressDrawable(ThemeResources.getDrawable(R.drawable.reader_toolbar_seekbar));
		if(ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb) != null){
			mseekBar.setThumb(ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb));
		}
		//Float window play button.
		mplayPauseButton = (ImageButton) mBotRoot.findViewById(R.id.float_play_pause);
		mplayPauseButton.setOnClickListener(clickListener);
		
		mBotWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mBotWindow = getPolicyWindow(this);
		mBotWindow.setWindowManager(mBotWindowManager, null, null);
		mBotWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mBotDecor = mBotWindow.getDecorView();
		// The decor gets the inside/outside touch filter, and the root gets the listener that
		// queues the auto-hide again.
		mBotDecor.setOnTouchListener(mTouchListener);
		mBotWindow.setContentView(mBotRoot);
		mBotWindow.setBackgroundDrawableResource(android.R.color.transparent);
		mBotRoot.setOnTouchListener(mRootTouchListener);
		mBotDecor.setFocusable(true);
		mBotDecor.setFocusableInTouchMode(true);
		mBotDecor.requestFocus();
		
		//Add fps window.
		mFpsRoot = factory.inflate(R.layout.fps_window, null);
		curFPSText = (TextView) mFpsRoot.findViewById(R.id.fps_window_curFPS);
		curPlayerBack = (ImageButton) mFpsRoot.findViewById(R.id.videoplayer_back);
		curPlayerBack.setOnClickListener(clickListener);
		mFpsWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mFpsWindow = getPolicyWindow(this);
		mFpsWindow.setWindowManager(mFpsWindowManager, null, null);
		mFpsWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mFpsDecor = mFpsWindow.getDecorView();
		mFpsDecor.setFocusable(true);
		mFpsDecor.setFocusableInTouchMode(true);
		mFpsDecor.requestFocus();
		mFpsWindow.setContentView(mFpsRoot);
		mFpsWindow.setBackgroundDrawableResource(android.R.color.transparent);
		
		
		mTopRoot = factory.inflate(R.layout.top_window, null);
		mSwitchRate = (Button) mTopRoot.findViewById(R.id.top_window_bps);
		mSwitchRate.setOnClickListener(clickListener);

		mSwitchAudioTrack = (Button) mTopRoot.findViewById(R.id.top_window_track);
		mSwitchAudioTrack.setOnClickListener(clickListener);

		mSwitchSubtitle = (Button) mTopRoot.findViewById(R.id.top_window_subtitle);
		mSwitchSubtitle.setOnClickListener(clickListener);

		mDecodeSetting = (TextView) mTopRoot.findViewById(R.id.top_window_text_decoder);
		
		mTopWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mTopWindow = getPolicyWindow(this);
		mTopWindow.setWindowManager(mTopWindowManager, null, null);
		mTopWindow.requestFeature(Window.FEATURE_NO_TITLE);
		
		mTopDecor = mTopWindow.getDecorView();
		mTopDecor.setOnTouchListener(mTouchListener);
		mTopWindow.setContentView(mTopRoot);
		mTopWindow.setBackgroundDrawableResource(android.R.color.transparent);
		mTopRoot.setOnTouchListener(mRootTouchListener);
		mTopDecor.setFocusable(true);
		mTopDecor.setFocusableInTouchMode(true);
		mTopDecor.requestFocus();
		
		// The lock overlay is only inflated here. createLockView attaches it to the window
		// manager.
		mLockRoot = factory.inflate(R.layout.top_lock, null);
		viewLock = (ImageView) mLockRoot.findViewById(R.id.lockview);
	}
	
	/**
	 * Builds a bare Window by reflection. It tries PolicyManager.makeNewWindow first, then the
	 * PhoneWindow constructor when that class is missing. It returns null if both fail, after
	 * logging the exception.
	 */
	public static Window getPolicyWindow(Context context) {
		Window mWindow = null;
		try {
			Class<?> clazz = Class
					.forName("com.android.internal.policy.PolicyManager");
			Method mMethod = clazz.getDeclaredMethod("makeNewWindow",
					Context.class);
			mWindow = (Window) mMethod.invoke(null, context);
		} catch (ClassNotFoundException e) {
			// Android 6 and later have no PolicyManager: the phone window is built directly.
			try {
				mWindow = (Window) Class.forName("com.android.internal.policy.PhoneWindow")
						.getConstructor(Context.class).newInstance(context);
			} catch (Exception e2) {
				AppLogger.errorWithException(TAG, "getPolicyWindow, ", e2);
			}
		} catch (NoSuchMethodException e) {
			AppLogger.errorWithException(TAG, "getPolicyWindow, ", e);
		} catch (IllegalAccessException e) {
			AppLogger.errorWithException(TAG, "getPolicyWindow, ", e);
		} catch (InvocationTargetException e) {
			AppLogger.errorWithException(TAG, "getPolicyWindow, ", e);
		}
		return mWindow;
	}
  	
	/**
	 * Compares the class name of the top task's activity with this activity's Class.toString().
	 * For example, "class com.obletec....PEPlayerActivity" contains
	 * "com.obletec....PEPlayerActivity", so the result is true.
	 */
	final boolean isRunningForeground () {
		String topClassName = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
		if(!TextUtils.isEmpty(topClassName) && mContext.getClass().toString().contains(topClassName))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLogger.debug(TAG,"onCreate");
		// The no-title feature has to be requested before content is set, so it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.native_player);
		mSurfaceView = new SurfaceView(this);
		orientation = 1;
		mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		mSurfaceView.setOnTouchListener(viewTouchListener);		
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		
		playerApp = new PEPlayerApp();
		
		nameText = (TextView) findViewById(R.id.video_name);
		//create dialog builders
	    multiRateDlg = new AlertDialog.Builder(this);
		multiAudioTarckDlg = new AlertDialog.Builder(this);
		multiSubtitleDlg = new AlertDialog.Builder(this);
		logLevelDlg = new AlertDialog.Builder(this);
		
		initPlayerLayout();
				
		orientation = 1;
		topLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (mSurfaceView != null) {				
			mSurfaceView.setLayoutParams(
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		}
		
		Intent mIntent = getIntent();
		if (mIntent != null) {
			playName = mIntent.getStringExtra("name");
			playUrl = mIntent.getStringExtra("url");
		}

		if (playUrl.startsWith("http://") || playUrl.startsWith("rtsp://") || playUrl.startsWith("https://"))
			isNativePlay = false;
		else {
			isNativePlay = true;
			playUrl = "file://" + playUrl;
		}
		AppLogger.debug(TAG, "the playUrl is " + playUrl);
		
		nameText.setText(playName);		
		player = new PEPlayer();
		
		//init library
		if (player == null
				|| RETURN_OK != player.PEPlayer_Init(this, this, "/data/data/com.beldetix.client/Plugins/video/"))
			return;
		
		//config outlog
        if (playerApp.getOutlogType() == OUTLOG_FILE) {
        	// An empty configured log path falls back to the sdcard folder.
        	if (!"".equals(playerApp.getOutlogPath())) {
           		player.PEPlayer_SetParam(375722908, 
            			playerApp.getOutlogPath());
        	} else {
           		player.PEPlayer_SetParam(375722908, 
            			sdcardPath);
           	}
        	
        }
        //config CpuMonitor
        if (playerApp.getCpuMonitor() == 1) {
           	player.PEPlayer_SetParam(225048025, 
           			1);
        }
        //config video render
        if (playerApp.getVideoDecoderType() == 0) {
        	videoRenderType = playerApp.getVideoRenderType();
        	if (videoRenderType.contains("OPENGLES")) {
				player.PEPlayer_SetParam(540639959, 
						"OPENGLES");
				mDecodeSetting.setText("SW:Opengl");
        	} else if (videoRenderType.contains("SKIA")){
				player.PEPlayer_SetParam(540639959, 
						"SKIA");
				player.PEPlayer_SetParam(544580557, 
						"SKIA");
				mDecodeSetting.setText("SW:Skia");
        	}
        } else if (1 == playerApp.getVideoDecoderType()) {
        	mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        	player.PEPlayer_SetParam(540639959,
					"STAGEFRIGHT");
        	player.PEPlayer_SetParam(541725389,
        			1);
        	mDecodeSetting.setText("HW:SF");
        }
		
		//config audio render
		if (playerApp.getAudioDecoderType() == 0) {
	        player.PEPlayer_SetParam(188318423, 
	        		playerApp.getAudioRenderType());
	        if (playerApp.getAudioRenderType().contains("OPENSLES"))
	        	mDecodeSetting.append("|SW:Opensl");
	        else
	        	mDecodeSetting.append("|SW:AT");
		} else {
			player.PEPlayer_SetParam(188318423,
	        		playerApp.getAudioRenderType());
			player.PEPlayer_SetParam(189403853,
        			1);
			if (playerApp.getAudioRenderType().contains("OPENSLES"))
				mDecodeSetting.append("|HW:Opensl");
			else
				mDecodeSetting.append("|HW:AT");
		}
		player.PEPlayer_SetParam(244181210, "ott");		
		
		player.PEPlayer_SetParam(442045340, ".");
		
		//set font style
		fontStyle.fontName = "DroidSan_lans_thin";
		fontStyle.fontPath = PEPlayerActivity.sdcardPath + "/DroidSan_lans_thin.ttf";
		
		fontStyle.fontSize = 16;
		fontStyle.backgroundColor = 0;
		fontStyle.foregroundColor = 0xffffffff;
		fontStyle.scaleX = 1;
		fontStyle.scaleY = 1;
		fontStyle.italic = 0;
		fontStyle.roll = 0;
		fontStyle.bold = 0;
		fontStyle.underline = 0;
		fontStyle.strikeout = 0;
		fontStyle.stroke = 1;
		fontStyle.shadow = 1;
		player.PEPlayer_SetParam(490837534, fontStyle);
		
		//Set the source to be played.
		player.PEPlayer_SetUrl(playUrl);
		//set localcache info
        if (playerApp.getLocalCacheFlg() == 1) {
        	player.PEPlayer_SetParam(372552530, 
        			1);
        	// A local cache time of 0 falls back to 40, and an empty cache path falls back to the
        	// sdcard folder.
        	if (playerApp.getLocalCacheTimeLength() == 0) {
        		cacheParam.cacheTime = 40;
        	} else {
               	cacheParam.cacheTime = playerApp.getLocalCacheTimeLength();
        	}
        	if (!"".equals(playerApp.getLocalCachePath())) {
        		cacheParam.cacheDir = playerApp.getLocalCachePath();
        	} else {
            	cacheParam.cacheDir = sdcardPath;
              	}
        	player.PEPlayer_SetParam(372613852, cacheParam);    
        }
        
		// The flip value sent here is the same field that getCurBitrate later sets to -1 as its
		// one-shot latch.
		flip = 0;		
		player.PEPlayer_SetParam(541156570, flip);
		rot.rotZ = 0;
		player.PEPlayer_SetParam(544315275, rot);
		scale.scaleX = 1;
		scale.scaleY = 1;
		player.PEPlayer_SetParam(544527062, scale);
		trans.transX = 0;
		trans.transY = 0;
		player.PEPlayer_SetParam(544850648, trans);

		//Whether to show the current FPS setup
		if (1 == playerApp.getCurFPS()) {
			player.PEPlayer_SetParam(543802960, 
					1);
			// The first FPS poll runs 1 s after creation and then repeats by itself.
			getCurFPSHander.postDelayed (getCurFPSRunnable, 1000);
		}
		
		//Whether to show CC (play stream contains subtitles)
		if (1 == playerApp.getCCFlg()) {
			player.PEPlayer_SetParam(490595149, 
					1);
		}
		
		//Specified format type
		if (1 == playerApp.getSourceFormatFlg()) {
			// With the source-format flag set and no format given, "hls" is sent.
			if (!"".equals(playerApp.getSourceFormat())) {
				player.PEPlayer_SetParam(493933598, 
						playerApp.getSourceFormat());
				
			} else {
				player.PEPlayer_SetParam(493933598, 
						"hls");
			}
		}
		
		//Maximum bit rate
		if (1 == playerApp.getMaximumBitrateFlg() && (playerApp.getMaximumBitrate() != 0)) {
			player.PEPlayer_SetParam(388899617, 
					playerApp.getMaximumBitrate());
		}
		mscreenListener=new ScreenListener(PEPlayerActivity.this);
		mscreenListener.begin(listener);
		// Runs last, after the player has been configured, because it sends the subtitle display
		// mode to the player.
		InitSubtitle();
	}
	
	/**
	 * Adds the bottom panel at the bottom and the top panel at the top, both not focusable and not
	 * touch-modal, then queues message 11 to hide them after Millis ms. The top decor is added
	 * with visibility GONE.
	 */
	final void showFloatWindow(int Millis) {
		try {
			if (!isShowFloatWindow) {
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	
				lp.gravity = Gravity.BOTTOM;
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.format = PixelFormat.TRANSLUCENT;
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
				lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
				lp.token = null;
				lp.windowAnimations = 0;
				mBotWindowManager.addView(mBotDecor, lp);
					
				// The same LayoutParams object is reused for the top panel with only the gravity
				// changed.
				lp.gravity = Gravity.TOP;
				mTopDecor.setVisibility(View.GONE);
				mBotWindowManager.addView(mTopDecor, lp);
					
				handler.sendEmptyMessageDelayed(11, Millis);
				isShowFloatWindow = true;
			}
		} catch (Exception e) {
			AppLogger.debug(TAG, e.toString());
		}
	}
	
	/**
	 * Has no guard on isShowFpsWindow, so a second call while the window is shown makes addView
	 * throw. The exception is caught and logged, and the window stays as it was.
	 */
	final void showFpsWindow() {
		try {			
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.format = PixelFormat.TRANSLUCENT;//Feature, make the window background transparent
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
				lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;//Feature, do not intercept touch events
				// The window is offset 40 px from the top-left corner.
				lp.x = 40;
				lp.y = 40;
				lp.token = null;
				lp.windowAnimations = 0;
				mFpsWindowManager.addView(mFpsDecor, lp);
				
				isShowFpsWindow = true;
		} catch (Exception e) {
			AppLogger.debug(TAG, e.toString());
		}
		
	}

	/**
	 * Does nothing while the lock state is 1, so the panels stay put. Removing a view that is not
	 * attached is logged and ignored.
	 */
	final void hideFloatWindow() {
		try {
			if (isShowFloatWindow && lockStatus == 0) {
				mBotWindowManager.removeView(mBotDecor);
				mTopWindowManager.removeView(mTopDecor);
				isShowFloatWindow = false;
			}
		} catch (IllegalArgumentException e) {
			AppLogger.debug(TAG, "already remove ");
		}
	}
	
	final void hideFpsWindow() {
		try {
			if (isShowFpsWindow && mFpsDecor != null) {
				mFpsWindowManager.removeView(mFpsDecor);
				isShowFpsWindow = false;
			}
		} catch (IllegalArgumentException e) {
			AppLogger.debug(TAG, "already remove ");
		}

	}

	/**
	 * Activity-managed dialogs are built once per id and then reused, so each list reflects the
	 * counts at its first showDialog.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case MULRATE_DIALOG:
			listVideo = new ArrayList();
			if (videoBandWidthNums > 1) {
				listVideo.add("auto");
				for (int i = 0; i < videoBandWidthNums; i++) {
					listVideo.add("" + videoBandWidthList[i]);
				}
			}
			adapterVideo = new ArrayAdapter(this, R.layout.dialog, R.id.textView, listVideo);

			multiRateDlg.setAdapter(adapterVideo, multRateDlgListener);
			multiRateDlg.setTitle(R.string.video);
			dialog = multiRateDlg.create();
			break;
		case MULAUDIOTRACK_DIALOG:
			listAudio = new ArrayList();
			if (audioTrackNums > 1) {
				for (int i = 0; i < audioTrackNums; i++) {
					listAudio.add(audioTarckList[i]);
				}
			}
			adapterAudio = new ArrayAdapter(this, R.layout.dialog, R.id.textView, listAudio);

			multiAudioTarckDlg.setAdapter(adapterAudio, multiAudioTrackDlgListener);
			multiAudioTarckDlg.setTitle(R.string.audio);
			dialog = multiAudioTarckDlg.create();
			break;
		case MULSUBTITLE_DIALOG:
			listSubtitle = new ArrayList();
			if (subtitleNums >= 1) {
				for (int i = 0; i < subtitleNums; i++) {
					listSubtitle.add(subtitleList[i]);
				}
				// An extra close row follows the tracks. The subtitle listener treats any row at
				// or past subtitleNums as "close".
				listSubtitle.add(getString(R.string.mn_videoplayer_close));
			} else {
				listSubtitle.add(getString(R.string.mn_videoplayer_notlistsubtitle));
			}		
			adapterSubtitle = new ArrayAdapter(this, R.layout.dialog, R.id.textView, listSubtitle);

			multiSubtitleDlg.setAdapter(adapterSubtitle, multiSubtitleDlgListener);
			multiSubtitleDlg.setTitle(R.string.subtitle);
			dialog = multiSubtitleDlg.create();
			break;
		case LOGLEVEL_DIALOG:
			logLevelDlg.setTitle(R.string.setLogLevel);
			logLevelDlg.setSingleChoiceItems(
					R.array.logLevel, playerApp.getLogLevel(), new DialogInterface.OnClickListener() {
			    
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		playerApp.setLogLevel(which);
            		// Maps list rows 0 to 3 to player log levels 15, 14, 12 and 8; other rows only
            		// store the choice.
            		switch (which) {
            		case 0:
            			player.PEPlayer_SetParam(375723424, 
                    			15);
            			break;
            		case 1:
            			player.PEPlayer_SetParam(375723424, 
                    			14);                    			
            			break;
            		case 2:
            			player.PEPlayer_SetParam(375723424, 
                    			12);                     			
            			break;
            		case 3:
            			player.PEPlayer_SetParam(375723424, 
                    			8);    
            			break;            		
	            	}
	            }
	        });
			
			
			dialog = logLevelDlg.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options menu item opens the log-level dialog.
		this.showDialog(LOGLEVEL_DIALOG);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases the player and stops FPS polling before super.onKeyDown, which finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLogger.debug(TAG, "onKeyDown()");
			if (1 == PEPlayerActivity.this.playerApp.getCurFPS() && getCurFPSHander != null) {
				getCurFPSHander.removeCallbacks(getCurFPSRunnable);
				getCurFPSHander = null;
			}
			hideLockView();
			if (player != null)
			{
				player.PEPlayer_Release();
		     	player = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		AppLogger.debug(TAG, "before surfaceChanged");
		 // Re-sends the display size and aspect settings on each surface change, for example after
		 // a rotation.
		 if (player != null) {
		 	setConfigInfo();
		 	
		 	AppLogger.debug(TAG, "after surfaceChanged");    	 	
		 }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AppLogger.debug(TAG, "surfaceCreated");
		    
    	if (player != null) {
			// The format and surface are sent on every creation. Configuration and start happen
			// only the first time.
			setHolderFormat();
			setWindow();
			if (bPlayerInit == false) {
	        	setConfigInfo();
		    	player.PEPlayer_Start();
				bPlayerInit = true;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AppLogger.debug(TAG, "surfaceDestroyed");
		// The pause here happens only when isAppOnForeground reports false.
		if(!isAppOnForeground()) {
			if (player != null) {
				player.PEPlayer_Pause();
				statusText.setText(R.string.mn_videoplayer_videocompleted);
				bPause = true;
				playPauseButton.setBackgroundResource(R.drawable.play);
			}
		}
	}

	/**
	 * Both branches use RGBA_8888. Only the software Skia path also sets the GPU surface type.
	 */
	private void setHolderFormat() {
   	 if (playerApp.getVideoDecoderType() == 0 && "SKIA".equals(videoRenderType)) {
    		mHolder.setFormat(PixelFormat.RGBA_8888);
	    	mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    	} else {
    		mHolder.setFormat(PixelFormat.RGBA_8888);
    	}

	}

	private void setWindow() {
    	if (player != null) {
    		player.PEPlayer_SetParam(558728097, mHolder.getSurface());
    	}

	}

	/**
	 * Routes each player event id to its handler. Position and duration are read from the player
	 * here, and a position of -1 is dropped.
	 */
	@Override
	public void OnPEPlayerEvent(int eventId) {
		switch (eventId) {
		case 442041560:
			onPlaybackFinish();
			break;
		case 443864209:
			int playpos = (Integer) player.PEPlayer_GetInfo(442120087);
			if (playpos != -1) {
				onPlayposChange(playpos);
			}
			break;

		case 443610766:
			// The duration is stored before onPrepared runs, so its duration-label message sees
			// the new value.
			duration = (Integer) player.PEPlayer_GetInfo(243122910);
			onPrepared();
			break;

		case 205649550:
			onBufferingUpdate();
			break;

		case 205587672:
			onBufferFinish();
			break;

		case 259114588:
			PEError error = (PEError) player.PEPlayer_GetLastError();
			onError(error.code);
			AppLogger.error(TAG, "player error: code = " + error.code + " spec = " + error.spec);
			break;
			
		case 477451467:
			onRenderSkia();
			break;
			
		default:
			break;
		}

	}

	@Override
	public void OnPEPlayerSubtitle() 
	{
		AppLogger.debug(TAG, "OnPEPlayerSubtitle");
		// The first subtitle callback enables UpdateSubtitle, which then polls for text on each
		// position tick.
		hasSubtitle = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When returning with another activity on top, the player is released and the activity
		// finishes.
		if (!isRunningForeground()) {
			if (1 == PEPlayerActivity.this.playerApp.getCurFPS() && getCurFPSHander != null) {
				getCurFPSHander.removeCallbacks(getCurFPSRunnable);
				getCurFPSHander = null;
			}
			if (player != null)
			{
				player.PEPlayer_Release();
				player = null;
			}
			finish();
		} else if (!isActive) {
			Log.e(TAG, "qiantai");
			isActive = true;
			createLockView();
			mseekBar.setEnabled(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When the whole app goes to the background, only flags and the icon change. Setting
		// isActive false stops the buffering handlers from resuming playback.
		if (!isAppOnForeground()) {
			Log.e(TAG, "houtai");
			bPause = true;
			hideLockView();
			mplayPauseButton.setBackgroundResource(R.drawable.play);
			isActive = false;
		}
	}

	@Override
	protected void onDestroy() {
		AppLogger.info(TAG, "onDestroy");
		// The overlay windows are removed before release so they are not left attached to the
		// window manager after the activity is gone.
		hideFloatWindow();
		hideFpsWindow();
		hideLockView();
		if ( 1 == PEPlayerActivity.this.playerApp.getCurFPS() && getCurFPSHander != null) {
			getCurFPSHander.removeCallbacks(getCurFPSRunnable);
			getCurFPSHander = null;
		}
		if (player != null)
		{
			player.PEPlayer_Release();
	     	player = null;
	    }
		if(mscreenListener!=null){
			mscreenListener.unregisterListener();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AppLogger.debug(TAG, "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
			// Checks the orientation of the screen
			if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
				orientation = 0;
				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				hideLockView();
				getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (mSurfaceView != null) {
					mSurfaceView.setLayoutParams(
							new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					AppLogger.debug(TAG,"Configuration.ORIENTATION_PORTRAIT:getHeight="+mSurfaceView.getHeight()+",width="+mSurfaceView.getWidth());
				}
				
			} else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
				orientation = 1;
				topLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (mSurfaceView != null) {
					mSurfaceView.setLayoutParams(
							new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
					AppLogger.debug(TAG,"Configuration.ORIENTATION_LANDSCAPE:getHeight="+mSurfaceView.getHeight()+",width="+mSurfaceView.getWidth());
				}
			}

	
		// The current frame is redrawn after either orientation change.
		if (player != null) {
			player.PEPlayer_RedrawFrame();
		}
	}

	/**
	 * Describes the drawing area to the player: full surface frame from 0,0, so a frame of
	 * 0,0,1920,1080 gives 1920 by 1080, with the screen density as both DPI values. The pixel
	 * format is set only for the software decoder. Aspect mode 0 with a 1:1 ratio is sent,
	 * followed by a redraw.
	 */
	private void setConfigInfo() {
		Rect frame = mHolder.getSurfaceFrame();
		mHolder.setKeepScreenOn(true);
		PEDisplay display = new PEDisplay();
		if (playerApp.getVideoDecoderType() == 0) {
			display.pixFormat = 474268352;
		}
		display.x = 0;
		display.y = 0;
		display.width = frame.right - frame.left;
		display.height = frame.bottom - frame.top;
		display.horDPI = display.verDPI = getResources().getDisplayMetrics().densityDpi;
		AppLogger.debug(TAG, "pixFormat = " + display.pixFormat + " width = " + display.width + " height = " + display.height
				+ " horDPI = " + display.horDPI + " verDPI = " + display.verDPI);
		if (player != null) {
			player.PEPlayer_SetParam(239982230, display);
		}

		PEAspectRatio ratio = new PEAspectRatio();
		ratio.mode = 0;
		ratio.widthRatio = 1;
		ratio.heightRatio = 1;
		if (player != null) {
			player.PEPlayer_SetParam(192259021, ratio);
			player.PEPlayer_RedrawFrame();
		}
		
		AppLogger.debug(TAG, "after SetConfigInfo()");
	}
	
	final void createLockView() {
		
		if(!isShowLock)
		{	
			wmLock = (WindowManager)getApplicationContext().getSystemService(  
	                Context.WINDOW_SERVICE);  
			wmParamLock = new WindowManager.LayoutParams();
			// Attached through the application context as a phone-type window, so it sits above
			// the activity's own windows.
			wmParamLock.type = WindowManager.LayoutParams.TYPE_PHONE; //type is used to act as a "system" level such as status bar etc.  
			wmParamLock.format = PixelFormat.TRANSLUCENT;
			wmParamLock.flags =  
			      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  |  
			      WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //Neither focusable nor touch-modal
			wmParamLock.x = -20;
			wmParamLock.y = -50;  
			wmParamLock.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmParamLock.height = WindowManager.LayoutParams.MATCH_PARENT;  

			AppLogger.error("qxc",String.valueOf(wmParamLock.width));
			AppLogger.error("qxc",String.valueOf(wmParamLock.height));
			// The icon shows pause while playing and play while paused.
			if(!bPause){
				viewLock.setImageResource(R.drawable.pause);
			}else{
				viewLock.setImageResource(R.drawable.play);
			}
			mLockRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mseekBar.setEnabled(true);
					if (mSurfaceView != null) {
						mSurfaceView.setVisibility(View.VISIBLE);
					}
					// A tap mirrors the play/pause button. Pausing leaves the overlay in place;
					// resuming or restarting removes it first.
					if (!mPlayFinished) {
						if (!bPause) {
							if(player == null||player.PEPlayer_Pause()==RETURN_OK) { 								
								bPause = true; 								
								showFpsWindow(); 								
								playPauseButton.setBackgroundResource(R.drawable.play); 								
								
								mplayPauseButton.setBackgroundResource(R.drawable.play);
							} 						
						} else {
							hideLockView();
							if(player == null||player.PEPlayer_Play()==RETURN_OK) {							
								AppLogger.debug(TAG,"btn to call play click"); 								
								bPause = false; 								
								if (curFPSText != null)
									curFPSText.setText(""); 								
								playPauseButton.setBackgroundResource(R.drawable.pause);
								
								mplayPauseButton.setBackgroundResource(R.drawable.pause); 							
							} 						
						}
					} else {
						mPlayFinished = false;
						bPause = false;						
						if (player != null)
							player.PEPlayer_SeekTo(0);
						playPauseButton.setBackgroundResource(R.drawable.pause);
						
						mplayPauseButton.setBackgroundResource(R.drawable.pause);
						hideLockView();
						hideFloatWindow();
					}
				}
			});				
			wmParamLock.gravity =  Gravity.CENTER_VERTICAL;
			wmLock.addView(mLockRoot, wmParamLock);
			isShowLock = true;
		}
		
	}
	
	/**
	 * Removing the overlay also resets the lock state, so hideFloatWindow can work again.
	 */
	final void hideLockView() {
		try {
			if (isShowLock) {
				wmLock.removeView(mLockRoot);
				isShowLock = false;
				lockStatus = 0;
			}
		} catch (IllegalArgumentException e) {
			AppLogger.debug(TAG, "already remove ");
		}
	}
	
	/**
	 * Pauses rather than stops. Marking playback finished makes the next play/pause press seek to
	 * 0 and restart.
	 */
	final void errorToStop()
	{
		if (player != null) {
			player.PEPlayer_Pause();
		}
		bPause = true;
		mPlayFinished = true;
		playPauseButton.setEnabled(true);
		mplayPauseButton.setEnabled(true);
		playPauseButton.setBackgroundResource(R.drawable.play);
		mplayPauseButton.setBackgroundResource(R.drawable.play);
		CleanSubtitle();
	}
}
