package com.obletec.bplusc.reader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

import com.huawei.ireader.utils.DataObserver;

/**
 * Fetches byte ranges of an online content file for the magazine reader. Each request runs on its
 * own thread and its bytes, or the failure, go to the observer.
 */
public class ContentManager {
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_FAILED = 1;

    private final Context context;

    public ContentManager(Context context) {
        this.context = context;
    }

    /**
     * Starts fetching request.size bytes from request.offset of the file at request.path.
     * STATE_SUCCESS only means the request has been sent; STATE_FAILED that it could not be.
     */
    public int requestContent(final DataObserver observer, final ContentRequest request,
            final String contentType) {
        if (observer == null || request == null || request.path == null) {
            return STATE_FAILED;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = fetch(request);
                observer.dataReceived(data == null ? STATE_FAILED : STATE_SUCCESS, request, data);
            }
        }, "ContentManager").start();
        return STATE_SUCCESS;
    }

    private byte[] fetch(ContentRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.path).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Range", "bytes=" + request.offset + "-"
                    + (request.offset + request.size - 1));
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
