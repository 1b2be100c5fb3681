package com.obletec.bplusc.reader.ui.mainscreen;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

import java.io.File;

/**
 * Takes the title's downloads: the weather reply (fetched from weatherUrl) is read for the
 * weather, any other download is the weather's image.
 */
class WeatherHandler extends Handler {

    final TopTitleView view;

    WeatherHandler(TopTitleView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (msg.arg2 != 0 || data == null) {
            return;
        }
        String path = data.getString("image_path");
        if (path == null || !new File(path).exists()) {
            return;
        }
        Object request = data.getSerializable("reqInfo");
        String url = request instanceof NativeRequest ? ((NativeRequest) request).getParam("url") : null;
        if (url != null && url.equals(view.weatherUrl)) {
            view.parseWeatherXml(path);
        } else {
            view.weatherImage.setImageURI(Uri.fromFile(new File(path)));
        }
    }
}
