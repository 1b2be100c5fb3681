/*
 * Builds the reader's bottom toolbar from the pdf_bottom_bar layout and tags each control with a
 * ReaderButton value. All controls share one BottomBarClickListener, which first clears whichever
 * check boxes conflict with the pressed control and then forwards the tag to the BarClickListener
 * given to setCallback. The day-mode, zoom and orientation controls keep the visibility the layout
 * gives them until their setter is called with true. The matching update icon methods change
 * backgrounds only after that. release drops the context and callback, after which clicks still
 * clear check boxes but reach no listener.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.BarClickListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

public class BottomBar extends RelativeLayout {

	public CheckBox brightCheckBox;

	public Button dayModeButton;

	private Context context;

	/**
	 * Package-visible so BottomBarClickListener can read it. It is null until setCallback is
	 * called, and null again after release.
	 */
	BarClickListener callback;

	/**
	 * Set by setDayMode. While it is false, updateDayModeIcon leaves the day-mode background
	 * alone; zoomEnabled and orientationEnabled below gate their icon updates the same way.
	 */
	private boolean dayModeEnabled = false;

	private boolean orientationEnabled = false;

	private boolean zoomEnabled = false;

	Button zoomButton;

	public RelativeLayout brightLayout;

	private RelativeLayout dayLayout;

	public RelativeLayout orientationLayout;

	public RelativeLayout zoomLayout;

	public Button cuttingButton;

	private RelativeLayout cuttingLayout;

	private Button orientationButton;

	CheckBox progressCheckBox;

	/**
	 * One instance is shared by both check boxes and the zoom button.
	 */
	private OnTouchListener touchListener = new DismissOnClickListener(this);

	private OnClickListener clickListener = new BottomBarClickListener(this);

	/**
	 * Keeps at most one of the progress and brightness check boxes checked: the pressed one keeps
	 * its own state and the other is cleared, while any other tagged button clears both. The id
	 * must be non-null, since switching on a null enum throws NullPointerException.
	 */
	void uncheckOtherButtons(ReaderButton id) {
		switch (id) {
		case PROGRESSBUTTON:
			brightCheckBox.setChecked(false);
			break;
		case BRIGHTBUTTON:
			progressCheckBox.setChecked(false);
			break;
		case ZOOMBUTTON:
			progressCheckBox.setChecked(false);
			brightCheckBox.setChecked(false);
			break;
		case ORIENTATIONBUTTON:
			progressCheckBox.setChecked(false);
			brightCheckBox.setChecked(false);
			break;
		case CUTTINGBUTTON:
			progressCheckBox.setChecked(false);
			brightCheckBox.setChecked(false);
			break;
		case DAYMODEBUTTON:
			progressCheckBox.setChecked(false);
			brightCheckBox.setChecked(false);
			break;
		default:
			break;
		}
	}

	public BottomBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public BottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Inflates into this view itself, so every findViewById below must run after inflate. Each
	 * control gets the shared click listener and a ReaderButton tag, which the listener casts back
	 * to learn which control fired.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(com.beldetix.client.R.layout.pdf_bottom_bar, this);

		brightLayout = (RelativeLayout) findViewById(R.id.buttom_bright_layout);
		zoomLayout = (RelativeLayout) findViewById(R.id.buttom_zoom_layout);
		orientationLayout = (RelativeLayout) findViewById(R.id.button_orientation_layout);
		dayLayout = (RelativeLayout) findViewById(R.id.buttom_day_layout);
		cuttingLayout = (RelativeLayout) findViewById(R.id.buttom_cutting_layout);

		progressCheckBox = (CheckBox) findViewById(R.id.button_progress);
		brightCheckBox = (CheckBox) findViewById(R.id.button_bright);

		cuttingButton = (Button) findViewById(R.id.button_cutting);

		dayModeButton = (Button) findViewById(R.id.button_day);
		zoomButton = (Button) findViewById(R.id.button_zoom);
		orientationButton = (Button) findViewById(R.id.button_orientation);

		progressCheckBox.setOnClickListener(clickListener);
		brightCheckBox.setOnClickListener(clickListener);

		cuttingButton.setOnClickListener(clickListener);

		dayModeButton.setOnClickListener(clickListener);
		zoomButton.setOnClickListener(clickListener);
		orientationButton.setOnClickListener(clickListener);

		// Only the two check boxes and the zoom button also get the touch listener.
		progressCheckBox.setOnTouchListener(touchListener);
		brightCheckBox.setOnTouchListener(touchListener);

		zoomButton.setOnTouchListener(touchListener);

		progressCheckBox.setTag(ReaderButton.PROGRESSBUTTON);
		brightCheckBox.setTag(ReaderButton.BRIGHTBUTTON);

		cuttingButton.setTag(ReaderButton.CUTTINGBUTTON);

		dayModeButton.setTag(ReaderButton.DAYMODEBUTTON);
		zoomButton.setTag(ReaderButton.ZOOMBUTTON);
		orientationButton.setTag(ReaderButton.ORIENTATIONBUTTON);

	}

	/**
	 * Clears references only; the listeners set on the child views stay attached.
	 */
	public void release() {
		context = null;
		callback = null;
	}

	public void setCallback(BarClickListener cb) {
		callback = cb;
	}

	/**
	 * Passing false only records the flag and does not hide a control the layout or an earlier
	 * call already shows.
	 */
	public void setDayMode(boolean value) {
		dayModeEnabled = value;
		if (true == dayModeEnabled) {
			dayModeButton.setBackgroundResource(R.drawable.bottom_bar_night);
			dayModeButton.setVisibility(View.VISIBLE);
			dayLayout.setVisibility(View.VISIBLE);
		}
	}

	public void resetChecks() {
		progressCheckBox.setChecked(false);
		brightCheckBox.setChecked(false);
	}

	/**
	 * The icon shows the mode to switch to: isDay true selects the night drawable, which is also
	 * the icon setDayMode starts with.
	 */
	public void updateDayModeIcon(boolean isDay) {
		if (true == dayModeEnabled) {
			if (isDay) {
				dayModeButton.setBackgroundResource(R.drawable.bottom_bar_night);
			} else {
				dayModeButton.setBackgroundResource(R.drawable.bottom_bar_day);
			}
		}
	}

	public void setZoomVisible(boolean value) {
		zoomEnabled = value;
		if (true == zoomEnabled) {
			zoomButton.setBackgroundResource(R.drawable.bottom_bar_zoomup);
			zoomButton.setVisibility(View.VISIBLE);
			zoomLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setOrientationVisible(boolean value) {
		orientationEnabled = value;
		if (true == orientationEnabled) {
			orientationButton
					.setBackgroundResource(R.drawable.bottom_bar_horizontal);
			orientationButton.setVisibility(View.VISIBLE);
			orientationLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isZoom true shows the zoom-down drawable; false shows the zoom-up drawable that
	 * setZoomVisible starts with.
	 */
	public void updateZoomIcon(boolean isZoom) {
		if (true == zoomEnabled) {
			if (isZoom) {
				zoomButton.setBackgroundResource(R.drawable.bottom_bar_zoomdown);
			} else {
				zoomButton.setBackgroundResource(R.drawable.bottom_bar_zoomup);
			}
		}
	}

	/**
	 * The icon follows ReaderPreferences.isHorizontalScreen(): the vertical drawable while the
	 * screen is horizontal, the horizontal drawable otherwise.
	 */
	public void updateOrientationIcon(boolean isLandscapeMode) {
		if (true == orientationEnabled) {
			if (ReaderPreferences.isHorizontalScreen()) {
				orientationButton
						.setBackgroundResource(R.drawable.bottom_bar_vertical);
			} else {
				orientationButton
						.setBackgroundResource(R.drawable.bottom_bar_horizontal);
			}
		}
	}
}
