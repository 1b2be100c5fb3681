package com.belratix.mandroid.handle;

import android.content.Context;

import com.belratix.mandroid.Track;
import com.belratix.mandroid.event.EventData;
import com.belratix.mandroid.send.DataSendManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the events that have begun and hands each one to the sender when it ends.
 */
public class BehaviorHandle {

    private static BehaviorHandle instance;

    private final Context context;
    private final Map<String, EventData> open = new ConcurrentHashMap<String, EventData>();

    private BehaviorHandle(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized BehaviorHandle getInstance(Context context) {
        if (instance == null) {
            instance = new BehaviorHandle(context);
        }
        return instance;
    }

    /** Starts timing the event; a begun event of the same id is replaced. */
    public void beginEvent(EventData event) {
        event.setStartTime(System.currentTimeMillis());
        open.put(event.getEventId(), event);
    }

    /**
     * Ends the event of that id and queues it for sending; an event that never began is recorded
     * as an instant.
     */
    public void endEvent(Context ctx, String eventId, String label) {
        EventData event = open.remove(eventId);
        if (event == null) {
            event = new EventData(ctx, eventId);
        }
        if (label != null && label.length() > 0) {
            event.setLabel(label);
        }
        String uid = Track.getUserId();
        if (uid != null) {
            event.getParams().put("Uid", uid);
        }
        event.setEndTime(System.currentTimeMillis());
        DataSendManager.getInstance(ctx == null ? context : ctx).enqueue(event);
    }
}
