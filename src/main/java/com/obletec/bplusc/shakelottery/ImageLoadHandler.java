/*
 * Applies a downloaded image once a load message reaches this handler's thread. A message with
 * what 1 and arg1 0 carries the source URI and a local file path in its Bundle, and the URI
 * decides which view receives the image.
 */
package com.obletec.bplusc.shakelottery;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class ImageLoadHandler extends Handler {
	final ShakelotteryActivity activity;

	ImageLoadHandler(ShakelotteryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			String key = String.valueOf(msg.arg1);
			Bundle data = msg.getData();
			// String.valueOf never returns null, so in practice only arg1 equal to 0 gets through.
			if (key != null && "0".equals(key)) {
				// Comparing against the activity's current URLs drops results for images it no
				// longer wants; if both URLs are equal, only the background view is updated.
				if (TextUtils.equals(this.activity.pictureUrl, data.getString("image_uri"))){							
					BitmapDrawable draw = this.activity.loadBitmapDrawable(data.getString("image_path"));
					// A null drawable leaves the view's existing background in place.
					if(draw != null)
						this.activity.backgroundImage.setBackgroundDrawable(draw);
				} else if (TextUtils.equals(this.activity.secondaryUrl, data
						.getString("image_uri"))) {					
					BitmapDrawable draw = this.activity.loadBitmapDrawable(data.getString("image_path"));
					if(draw != null)
						this.activity.nextFreeImage.setBackgroundDrawable(draw);
				}
			}
		}
	}
}// end class ImageLoadHandler
