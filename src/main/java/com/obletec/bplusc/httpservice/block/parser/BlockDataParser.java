/*
 * Turns a block response into AdItems and fills the picture cache behind them. getItems fills each
 * item at once, pointing imageUrl at the cache file its remote url maps to. It then starts one
 * thread that downloads any missing files in item order. The caller gets the list before any
 * download ends, so a file may not exist yet when it is read. Files already cached with content
 * are not fetched again.
 */
package com.obletec.bplusc.httpservice.block.parser;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.logging.StorageUtils;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.view.AdItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads a picture block (the newspaper welcome pictures): how it is polled, and its items. Each
 * "Item" element gives showType, detailUrl, imageUrl, shareText and onlineUrl. The pictures are
 * fetched into the cache in the background; each item's imageUrl then names the cached file,
 * and the handler is sent message 1 once all of them are there.
 */
public class BlockDataParser {

    private final Context context;
    private final Handler handler;

    public BlockDataParser(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Gives "" when data is null or selectAll gives null; otherwise the text of the first match.
     */
    private static String first(ResponseData data, String tag) {
        ArrayList<ResponseItem> found = data == null ? null : data.selectAll(tag);
        return found == null ? "" : found.get(0).getText();
    }

    public String getPollingType(ResponseData data) {
        return first(data, "pollingType");
    }

    public String getPollingTime(ResponseData data) {
        return first(data, "pollingTime");
    }

    public ArrayList getItems(ResponseData data) {
        final ArrayList<AdItem> items = new ArrayList<AdItem>();
        ArrayList<ResponseItem> nodes = data == null ? null : data.selectAll("Item");
        if (nodes == null) {
            return items;
        }
        // Holds the remote urls at the same index as their items, since each item's imageUrl is
        // replaced by a local path.
        final ArrayList<String> remote = new ArrayList<String>();
        for (ResponseItem node : nodes) {
            AdItem item = new AdItem();
            item.showType = node.getChildText("showType");
            item.detailUrl = node.getChildText("detailUrl");
            item.shareText = node.getChildText("shareText");
            item.onlineUrl = node.getChildText("onlineUrl");
            String url = node.getChildText("imageUrl");
            remote.add(url);
            // An item with no imageUrl keeps null here and later counts as a failed fetch, so
            // message 1 is not sent for that response.
            item.imageUrl = url == null ? null : cacheFile(url).getAbsolutePath();
            items.add(item);
        }
        new Thread("BlockDataParser") {
            @Override
            public void run() {
                boolean all = true;
                for (int i = 0; i < items.size(); i++) {
                    String url = remote.get(i);
                    if (url == null || !fetch(url, cacheFile(url))) {
                        all = false;
                    }
                }
                // Message 1 is sent only if every picture reached the cache, and it arrives on the
                // handler's own thread; with no Item elements in a non-null list it is sent at
                // once.
                if (all && handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
        return items;
    }

    /**
     * The same url always gives the same file: a url whose hashCode is -1 maps to block_ffffffff
     * in the cache dir, and two urls with equal hashes share one file.
     */
    private static File cacheFile(String url) {
        return new File(StorageUtils.getCacheDir(), "block_" + Integer.toHexString(url.hashCode()));
    }

    private static boolean fetch(String url, File target) {
        // A non-empty file is taken as already cached; an empty one is fetched again.
        if (target.exists() && target.length() > 0) {
            return true;
        }
        HttpConnection connection = new HttpConnection();
        try {
            if (!connection.execute(url, HttpMethod.HTTP_GET, true)) {
                return false;
            }
            target.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            // Deletes a partly written file so the check above does not later take it for a cached
            // picture.
            target.delete();
            return false;
        } finally {
            connection.disconnect();
        }
    }
}
