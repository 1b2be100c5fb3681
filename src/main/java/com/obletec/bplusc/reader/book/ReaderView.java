/*
 * Inflates the local reading layout into this container and keeps the content display view found
 * in it. Both constructors use the same setup.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.beldetix.client.R;

public class ReaderView extends RelativeLayout {

	/**
	 * Looked up once after inflation and never reassigned.
	 */
	private ContentDisplayView displayView;
	private Context context;

	public ReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public ReaderView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.read_local, this);
		displayView = (ContentDisplayView) findViewById(R.id.reader_display_view);
	}

}
