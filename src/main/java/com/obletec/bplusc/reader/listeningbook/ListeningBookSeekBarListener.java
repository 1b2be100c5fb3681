package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * Passes seek bar drags to the listening activity. For local books progress is read as thousandths
 * of totalDuration in milliseconds. For online books seekPosition keeps the raw bar value.
 */
class ListeningBookSeekBarListener implements SeekBar.OnSeekBarChangeListener
{

	private static final String TAG = "ListeningBook";

	final ListeningBookActivity activity;

	ListeningBookSeekBarListener(ListeningBookActivity activity)
	{

		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		AppLogger.debug(TAG, "onProgressChanged.....");
		if (fromUser)
		{
			if (!activity.isOnlineBook)
			{
				// Per-mille to milliseconds: totalDuration 600000 with progress 250 gives 150000
				// ms, shown as 150 seconds.
				activity.seekPosition = ((activity.totalDuration * progress) / 1000L);

				long second = activity.seekPosition / 1000;
				String str = PlaybackState.formatTime(activity.timeFormatter, second);
				activity.progressPanel.updateSeekProgress(progress, str);
			}
			else
			{
				// Online seekPosition is the raw bar value, not milliseconds; 1000 or more means
				// the end of the bar.
				activity.seekPosition = progress;
				long mills = ((activity.onlinePlayer.duration) * progress) / 1000L;

				// The end is handled once per drag: playback completes and the bar is disabled,
				// and reachedEnd blocks repeats until the next touch.
				if (activity.seekPosition >= 1000L && !activity.reachedEnd)
				{
					activity.reachedEnd = true;
					activity.progressBar.setEnabled(false);
					activity.onlinePlayer.complete();
					activity.progressPanel.showEnd();
				
				}
				else
				{
					String str = PlaybackState.formatTime(activity.timeFormatter, mills / 1000);
					activity.progressPanel.updateSeekProgress(progress, str);
				}
			}
		}
		else
		{
			// Programmatic updates also track seekPosition, so onStopTrackingTouch seeks to the
			// value shown.
			if (!activity.isOnlineBook)
			{
				activity.seekPosition = ((activity.totalDuration * progress) / 1000L);

			}
			else
			{
				activity.seekPosition = progress;
			}

		}

		activity.menuTimer.reset(false);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		activity.startTrackOnEvent("list_flipProgresBar", "");
		AppLogger.debug(TAG, "onStartTrackingTouch.....");
		// Each new touch re-arms end handling.
		activity.reachedEnd = false;

		if (activity.isOnlineBook)
		{
			// Online playback pauses for the drag and is resumed in onStopTrackingTouch.
			activity.onlinePlayer.pauseForSeek();
		}

		int progress = seekBar.getProgress();

		long mills = 0;

		if (!activity.isOnlineBook)
		{
			activity.seekPosition = ((activity.totalDuration * progress) / 1000L);

			mills = activity.seekPosition;
		}
		else
		{
			activity.seekPosition = progress;
			mills = ((activity.onlinePlayer.duration) * progress) / 1000L;

			if (activity.seekPosition >= 1000L && !activity.reachedEnd)
			{
				activity.reachedEnd = true;
				activity.progressBar.setEnabled(false);
				activity.onlinePlayer.complete();
			
			}
		}

		String str = PlaybackState.formatTime(activity.timeFormatter, mills / 1000);
		activity.progressPanel.showSeekTime(String.valueOf(str));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		AppLogger.debug(TAG, "onStopTrackingTouch.....");
		activity.reachedEnd = false;
		if (!activity.isOnlineBook)
		{
			if (!activity.localPlayer.isPlaying())
			{
				activity.playingIndicator.setVisibility(android.view.View.VISIBLE);
				activity.playPauseButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pause));

				activity.localPlayer.play();
			}

			if (activity.localPlayer.interrupted)
			{
				activity.localPlayer.interrupted = false;
			}
			// Local playback is started first if stopped, then moved to seekPosition in
			// milliseconds.
			activity.localPlayer.seekTo(activity.seekPosition);

		}
		else
		{

			if ((activity.onlinePlayer != null) && (!activity.onlinePlayer.released))
			{
				activity.progressBar.setEnabled(false);
				activity.onlinePlayer.seekTo((int) activity.seekPosition, 1000);
				activity.onlinePlayer.resumeAfterSeek();
				
			}
			else
			{
				// With no live online player there is nothing to seek, so the buffer indicators
				// are zeroed.
				activity.progressPanel.setBufferProgress(0);
				activity.progressBar.setSecondaryProgress(0);

			}
		}
		activity.progressPanel.setProgress((int) activity.seekPosition);
	}

}
