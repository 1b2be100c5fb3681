/*
 * Each run builds a new ACT_START event with the OS version, the device maker and model, and the
 * current network type, and hands it to DataSendManager, which sends it on its own thread.
 */
package com.belratix.mandroid.send.collect;

import android.content.Context;

import com.belratix.mandroid.event.EventData;
import com.belratix.mandroid.send.DataSendManager;
import com.belratix.mandroid.tools.AndroidUtils;

/**
 * Run at start: records the start of the client with the device's description.
 */
public class EventCollector implements Runnable {

    private static EventCollector instance;

    private final Context context;

    private EventCollector(Context context) {
        this.context = context;
    }

    public static synchronized EventCollector getInstance(Context context) {
        // Only the context passed on the first call is kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new EventCollector(context);
        }
        return instance;
    }

    @Override
    public void run() {
        EventData start = new EventData(context, "ACT_START");
        start.getParams().put("os", AndroidUtils.getOsInfo());
        start.getParams().put("dev", AndroidUtils.getDevBuild());
        start.getParams().put("net", AndroidUtils.getNetInfo(context));
        DataSendManager.getInstance(context).enqueue(start);
    }
}
