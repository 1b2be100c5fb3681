/*
 * Panel holding a brightness-up and a brightness-down button, inflated from its own layout. Both
 * buttons share a BrightClickListener that reports their ReaderButton tag to the listener given to
 * setListener. setButtonEnabled lets the caller switch either button on or off, dimming its
 * drawable while it is off.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ReaderButton;
import com.beldetix.client.R;

public class BrightSettingView extends RelativeLayout {

	private Context context;

	/**
	 * Package-visible so BrightClickListener can read it; it is null until setListener is called.
	 */
	ToolbarButtonListener listener;

	private OnClickListener clickListener = new BrightClickListener(this);

	private ImageButton upButton;
	private ImageButton downButton;

	public BrightSettingView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public BrightSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.reader_bright_settiing_layout, this);
		
		downButton = (ImageButton) findViewById(R.id.reader_display_setting_down_light);
		upButton = (ImageButton) findViewById(R.id.reader_display_setting_up_light);
		
		downButton.setTag(ReaderButton.LIGHTDOWN);
		upButton.setTag(ReaderButton.LIGHTUP);

		downButton.setOnClickListener(clickListener);
		upButton.setOnClickListener(clickListener);

	}

	public void setListener(ToolbarButtonListener l) {
		listener = l;
	}

	/**
	 * Only LIGHTUP and LIGHTDOWN change anything; other ids leave both buttons untouched. A
	 * disabled button's drawable alpha drops from 255 to 62, about a quarter of full opacity, and
	 * returns to 255 when it is enabled.
	 */
	public void setButtonEnabled(ReaderButton id, boolean enabled) {
		switch (id) {
		case LIGHTUP:
			upButton.setEnabled(enabled);
			if (enabled) {
				upButton.getDrawable().setAlpha(255);
			} else {
				upButton.getDrawable().setAlpha(62);
			}
			break;
		case LIGHTDOWN:
			downButton.setEnabled(enabled);
			if (enabled) {
				downButton.getDrawable().setAlpha(255);
			} else {
				downButton.getDrawable().setAlpha(62);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
