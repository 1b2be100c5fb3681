/*
 * Top toolbar that inflates the title_bar layout and adds it as a single child, exposing a book
 * title, a bookmark icon, an index button and a back button. All three controls share one
 * PluginStatus click listener and carry ReaderButton tags; callback is package-visible for that
 * listener. setBookmarked swaps the bookmark image between the clicked and unclicked drawables.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.beldetix.client.R;

public class TitleBar extends LinearLayout {

	public ImageView bookmarkIcon;

	private Button backButton;

	private Button indexButton;

	private TextView titleText;

	private Context context;

	BarClickListener callback;

	private View contentView;

	private OnClickListener clickListener = new PluginStatus(this);

	/**
	 * Last value passed to setBookmarked; package-visible.
	 */
	boolean bookmarked = false;

	public TitleBar(Context context) {
		super(context);
		this.context = context;
		initViews(this.context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(this.context);
	}

	public void initViews(Context context) {
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then added, so the layout root's own layout attributes are
		// ignored and addView gives it this LinearLayout's default params.
		contentView = factory.inflate(R.layout.title_bar, null);
		titleText = (TextView) contentView.findViewById(R.id.bookname);
		indexButton = (Button) contentView.findViewById(R.id.list_index);
		backButton = (Button) contentView.findViewById(R.id.list_go_back);
		bookmarkIcon = (ImageView) contentView.findViewById(R.id.bookmark);
		// The bookmark icon starts invisible; setBookmarked changes its image but not its
		// visibility.
		bookmarkIcon.setVisibility(View.INVISIBLE);
		
		addView(contentView);
		
		bookmarkIcon.setOnClickListener(clickListener);
		indexButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

		bookmarkIcon.setTag(ReaderButton.ADDBOOKMARK);
		indexButton.setTag(ReaderButton.CHAPTERANDBOOKMARK);
		backButton.setTag(ReaderButton.LEAVEREADERPAGE);
	}

	public void setCallback(BarClickListener cb) {
		callback = cb;
	}

	public void setTitle(String title) {
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
	}

	public void setBookmarked(boolean value) {
		bookmarked = value;
		if (bookmarked) {
			bookmarkIcon.setImageResource(R.drawable.bookmark_click);
		} else {
			bookmarkIcon.setImageResource(R.drawable.bookmark_unclick);
		}
	}
}
