/*
 * Opens the weather detail page in the web page activity when the weather image is tapped.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.web.CommonWebPage;

/** Tapping the weather opens its detail page, once the weather has come. */
class WeatherImageClickListener implements View.OnClickListener {

    final TopTitleView view;

    WeatherImageClickListener(TopTitleView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A null detail URL makes the tap do nothing; the URL is read at each tap.
        if (view.weatherDetailUrl != null) {
            Intent intent = new Intent(view.context, CommonWebPage.class);
            intent.putExtra("URL", view.weatherDetailUrl);
            view.context.startActivity(intent);
        }
    }
}
