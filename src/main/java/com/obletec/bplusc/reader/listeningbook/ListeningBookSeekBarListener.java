package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * Passes seek bar drags to the listening activity. For local books progress is read as thousandths
 * of duration in milliseconds. For online books seekPosition keeps the raw bar value.
 */
class ListeningBookSeekBarListener implements SeekBar.OnSeekBarChangeListener
{

	private static final String TAG = "ListeningBook";

	final ListeningBookActivity activity;
	/** Where the drag points: ms of the track offline, per mille of the bar online. */
	long seekPosition;
	/** Set once a drag has reached the end of an online track, until the next touch. */
	boolean reachedEnd;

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
			if (!activity.isOnline)
			{
				// Per-mille to milliseconds: duration 600000 with progress 250 gives 150000
				// ms, shown as 150 seconds.
				seekPosition = ((activity.duration * progress) / 1000L);

				long second = seekPosition / 1000;
				String timeText = PlaybackState.formatTime(activity, second);
				activity.scrollableIndicatorBar.showTips(progress, timeText);
			}
			else
			{
				// Online seekPosition is the raw bar value, not milliseconds; 1000 or more means
				// the end of the bar.
				seekPosition = progress;
				long mills = ((activity.onlinePlayer.duration) * progress) / 1000L;

				// The end is handled once per drag: playback completes and the bar is disabled,
				// and reachedEnd blocks repeats until the next touch.
				if (seekPosition >= 1000L && !reachedEnd)
				{
					reachedEnd = true;
					activity.seekBar.setEnabled(false);
					activity.onlinePlayer.complete();
					activity.scrollableIndicatorBar.hideTipsView();
				
				}
				else
				{
					String timeText = PlaybackState.formatTime(activity, mills / 1000);
					activity.scrollableIndicatorBar.showTips(progress, timeText);
				}
			}
		}
		else
		{
			// Programmatic updates also track seekPosition, so onStopTrackingTouch seeks to the
			// value shown.
			if (!activity.isOnline)
			{
				seekPosition = ((activity.duration * progress) / 1000L);

			}
			else
			{
				seekPosition = progress;
			}

		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		activity.startTrackOnEvent("list_flipProgresBar", "");
		AppLogger.debug(TAG, "onStartTrackingTouch.....");
		// Each new touch re-arms end handling.
		reachedEnd = false;

		if (activity.isOnline)
		{
			// Online playback pauses for the drag and is resumed in onStopTrackingTouch.
			activity.onlinePlayer.pauseForSeek();
		}

		int progress = seekBar.getProgress();

		long mills = 0;

		if (!activity.isOnline)
		{
			seekPosition = ((activity.duration * progress) / 1000L);

			mills = seekPosition;
		}
		else
		{
			seekPosition = progress;
			mills = ((activity.onlinePlayer.duration) * progress) / 1000L;

			if (seekPosition >= 1000L && !reachedEnd)
			{
				reachedEnd = true;
				activity.seekBar.setEnabled(false);
				activity.onlinePlayer.complete();
			
			}
		}

		String timeText = PlaybackState.formatTime(activity, mills / 1000);
		activity.scrollableIndicatorBar.showTipText(String.valueOf(timeText));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		AppLogger.debug(TAG, "onStopTrackingTouch.....");
		reachedEnd = false;
		if (!activity.isOnline)
		{
			if (!activity.offlinePlayer.isPlaying())
			{
				activity.playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pause));

				activity.offlinePlayer.resume();
			}
			// Local playback is started first if stopped, then moved to seekPosition in
			// milliseconds.
			activity.offlinePlayer.seekTo(seekPosition);

		}
		else
		{

			if ((activity.onlinePlayer != null) && (!activity.onlinePlayer.released))
			{
				activity.seekBar.setEnabled(false);
				activity.onlinePlayer.seekTo((int) seekPosition, 1000);
				activity.onlinePlayer.resumeAfterSeek();
				
			}
			else
			{
				// With no live online player there is nothing to seek, so the buffer indicators
				// are zeroed.
				activity.seekBar.setSecondaryProgress(0);

			}
		}
		activity.scrollableIndicatorBar.setProgress(activity.isOnline ? (int) seekPosition : seekBar.getProgress());
	}

}
