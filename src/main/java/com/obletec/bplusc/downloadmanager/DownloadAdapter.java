/*
 * Turns a list of DownloadData into ListView rows, building each row in code on every getView call
 * without reusing convertView. Each row shows the name, a percentage bar while the download is
 * unfinished, and a button whose label and action follow the row's state at the time the row was
 * built. A click goes to the DownloadActionListener set by setActionListener and then redraws the
 * list; with no listener, or after release, the button does nothing. The list passed to the
 * constructor or setData is held rather than copied, so removeItem also changes the caller's list.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a download list: a newspaper's name, its progress and, while it is not finished, a
 * button that pauses or continues it (through the action listener).
 */
public class DownloadAdapter extends BaseAdapter {

	private final Context context;
	private List items;
	private final boolean editable;
	DownloadActionListener downloadListener;

	public DownloadAdapter(Context context, List items, boolean editable) {
		this.context = context;
		// A null list becomes an empty one, so getCount and the loops never see null.
		this.items = items == null ? new ArrayList() : items;
		this.editable = editable;
	}

	public void setActionListener(DownloadActionListener listener) {
		downloadListener = listener;
	}

	public void setData(List items) {
		this.items = items == null ? new ArrayList() : items;
		notifyDataSetChanged();
	}

	public List getItems() {
		return items;
	}

	public DownloadData getDownloadData(int position) {
		// Positions out of range give null instead of throwing.
		return position >= 0 && position < items.size() ? (DownloadData) items.get(position) : null;
	}

	/** The row of the download (the same content and chapter), or -1. */
	public int getPosition(DownloadData data) {
		for (int i = 0; i < items.size(); i++) {
			DownloadData d = (DownloadData) items.get(i);
			// Matches the same object, or the same contentId and chapterId, with two null
			// chapterIds counting as equal. For example, a separate copy with contentId "a" and
			// chapterId null matches a row holding "a" and null. A row with a null contentId is
			// found only by identity.
			if (d == data || (d.contentId != null && d.contentId.equals(data.contentId)
					&& (d.chapterId == null ? data.chapterId == null : d.chapterId.equals(data.chapterId)))) {
				return i;
			}
		}
		return -1;
	}

	public void removeItem(int position) {
		if (position >= 0 && position < items.size()) {
			items.remove(position);
			notifyDataSetChanged();
		}
	}

	public void refreshData() {
		notifyDataSetChanged();
	}

	public void release() {
		downloadListener = null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		final DownloadData data = (DownloadData) items.get(position);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(context);
		name.setText(data.contentName != null ? data.contentName : data.name);
		texts.addView(name);
		boolean finished = data.state == DownloadState.DOWNLOAD_FINISH.ordinal();
		if (!finished) {
			ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			bar.setMax(100);
			bar.setProgress(data.progress);
			texts.addView(bar);
		}
		// A width of 0 with weight 1 lets the texts take all the width the button leaves.
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		if (!finished || editable) {
			// Only a starting or waiting download counts as running and gets the pause action. Any
			// other unfinished state, or a finished row shown because the list is editable, gets
			// continue and calls startDownload.
			final boolean running = data.state == DownloadState.DOWNLOAD_STARTING.ordinal()
					|| data.state == DownloadState.DOWNLOAD_WAIT.ordinal();
			Button action = new Button(context);
			action.setText(running ? R.string.plug_in_manage_status_cancel : R.string.plug_in_manage_status_continue);
			// A focusable button inside a list row would take focus from the list and block its
			// item clicks.
			action.setFocusable(false);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (downloadListener == null) {
						return;
					}
					if (running) {
						downloadListener.pauseDownload(position, data);
					} else {
						downloadListener.startDownload(position, data);
					}
					// Redraws so that the rebuilt row reads the state the listener has set, since
					// running and position are fixed when a row is built.
					notifyDataSetChanged();
				}
			});
			row.addView(action);
		}
		return row;
	}
}
