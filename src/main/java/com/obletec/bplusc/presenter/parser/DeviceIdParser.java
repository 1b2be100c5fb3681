package com.obletec.bplusc.presenter.parser;

import android.content.Context;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.DocumentParser;
import com.obletec.bplusc.presenter.xml.ItemBinder;
import com.obletec.bplusc.presenter.xml.ResponseItem;

/** Reads the device id a login reply says the account was last used on. */
public final class DeviceIdParser {

    private DeviceIdParser() {
    }

    /** The deviceID element's text; null when the reply is not XML or has none. */
    public static String parseDeviceId(Context context, String reply) {
        ResponseData data = new DocumentParser().parse(reply);
        ResponseItem item = ItemBinder.first(data, "deviceID", "deviceId");
        return item == null ? null : item.getText();
    }
}
