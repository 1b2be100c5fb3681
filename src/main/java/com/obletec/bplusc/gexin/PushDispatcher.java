/*
 * Routes a raw push message once PushMessageParser has turned it into items. A single item is
 * either opened through GexinWakeup or stored unread and broadcast so that listeners refresh,
 * depending on bType and effectId. Two or more items open the multi-item screen. It is a lazy
 * singleton that keeps the Context from the first getInstance call.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.logging.AppLogger;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class PushDispatcher {
    private Context context;
    public static PushDispatcher instance = null;

    private PushDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument; the first one passed is used for every dispatch.
     */
    public static PushDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new PushDispatcher(context);
        }
        return instance;
    }

    public void sendAdvertiseUpdate(GexinItem item) {
        Intent intent = new Intent("action_local_advertise_updatecom.beldetix.client");
        intent.putExtra("GexinItemData", item);
        this.context.sendBroadcast(intent);
    }

    /**
     * For example, a payload with no total yields one item: bType "1" opens the news page, bType
     * "5" with effectId "3" is stored, other bType "5" items open the abstract page, and any other
     * bType does nothing. An empty list also does nothing, and malformed JSON is printed and
     * dropped.
     */
    public void handlePushMessage(String message) {
        try {
            List<GexinItem> list = new PushMessageParser(message).getMessages();
            if (list.size() != 0) {
                GexinItem item;
                if (list.size() == 1) {
                    item = list.get(0);
                    if ("1".equals(item.bType) || "2".equals(item.bType)) {
                        startNewsReadPaper(item);
                        return;
                    } else if ("3".equals(item.effectId) && ("5".equals(item.bType) || "6".equals(item.bType))) {
                        // The current time in milliseconds is stored as text, and is_read "0"
                        // marks the saved item unread.
                        item.date = String.valueOf(System.currentTimeMillis());
                        item.isRead = "0";
                        PushMessageStore.getInstance(this.context).insert(item);
                        sendAdvertiseUpdate(item);
                        return;
                    } else if ("5".equals(item.bType) || "6".equals(item.bType)) {
                        startAbstractPaper(item);
                        return;
                    } else {
                        return;
                    }
                }
                startMultiNewsPaper(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startMultiNewsPaper(List<GexinItem> list) {
        Intent intent = new Intent(this.context, GexinWakeup.class);
        intent.putExtra("JUMP_MUL_NEWSPAPER", true);
        // The cast needs a Serializable list at runtime; the LinkedList from PushMessageParser is
        // one.
        intent.putExtra("GexinItemData", (Serializable) list);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * NEW_TASK is set because the held Context need not be an Activity; GexinWakeup turns
     * jump_information into SimpleWebPage with the URL.
     */
    public void startNewsReadPaper(GexinItem item) {
        AppLogger.debug("tag", "startNewsReadPaper : url = " + item.url);
        Intent intent = new Intent(this.context, GexinWakeup.class);
        intent.putExtra("jump_information", true);
        intent.putExtra("URL", item.url);
        intent.putExtra("GexinItemData", item);
        intent.putExtra("isBackNewsPaper", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    public void startAbstractPaper(GexinItem item) {
        AppLogger.debug("tag", "startAbstractPaper : url = " + item.url);
        Intent intent = new Intent(this.context, GexinWakeup.class);
        intent.putExtra("jump_push_inf", true);
        intent.putExtra("URL", item.url);
        intent.putExtra("GexinItemData", item);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
