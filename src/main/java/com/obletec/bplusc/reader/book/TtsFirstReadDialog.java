/*
 * A RelativeLayout shown on first TTS reading that reuses the disconnect layout and its text view
 * and sets the first-read string in white from ThemeResources. The view is added with
 * WindowManager.LayoutParams whose width comes from getScreenSize, wrapping height and transparent
 * format.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

public class TtsFirstReadDialog extends RelativeLayout{
	
	private View contentView = null;
	private TextView textView; 

	public TtsFirstReadDialog(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(R.layout.tts_disconnect_dialog, null);
		// x and y are 0; getScreenSize can return 0, which gives a width of 0.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(getScreenSize(context), WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
				135168, PixelFormat.TRANSPARENT);
		// initViews finds its text view in contentView, so inflation has to happen first.
		initViews();
		addView(contentView, params);
	}
	
	private void initViews() {
	    textView = (TextView)contentView.findViewById(R.id.tts_disconnect_dialog_textview);
	    textView.setTextColor(ThemeResources.getColor(R.color.white));
	    // Only this string differs from TtsDisconnectDialog; the layout and view id are the same.
	    textView.setText(R.string.tts_first_read_dialog_text);
	}
	
    /**
     * Returns the display height in landscape and the width in portrait, giving the upright screen
     * width. Other orientations return 0.
     */
    public int getScreenSize(Context activity) {
        int width = 0;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)//横屏
        {
            DisplayMetrics metrics = new DisplayMetrics();
            width = activity.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        } 
        else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
        {
            DisplayMetrics metrics = new DisplayMetrics();

            width = activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        }

        return width;
    }

}
