package com.obletec.bplusc.drm;

import android.content.Context;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;

import java.io.UnsupportedEncodingException;

/**
 * The DRM state of the client: where the tickets of the logged-in user are kept, and the content
 * keys read from them. A content key comes only from the server's ticket for that content; when
 * there is none, the content stays locked.
 */
public class GlobalAuth {

    /** The user whose tickets are used; the login sets it. */
    public static String userId;

    private static GlobalAuth instance;

    private static String filesDir;

    private GlobalAuth() {
    }

    public static synchronized GlobalAuth getInstance() {
        if (instance == null) {
            instance = new GlobalAuth();
        }
        return instance;
    }

    /** Finds the application's files directory, under which the tickets are kept. */
    public static synchronized void init() {
        Context context = HttpStorageUtils.getContext();
        if (context != null) {
            filesDir = context.getFilesDir().getAbsolutePath();
        }
    }

    /** The ticket directory of the current user, ending with "/". */
    public static String getBasePath() {
        if (filesDir == null) {
            init();
        }
        String root = filesDir != null ? filesDir : "/data/data/com.beldetix.client/files";
        String user = userId == null || userId.length() == 0 ? "guest" : userId;
        return root + "/meb/drm/" + user + "/";
    }

    /**
     * The content key of a certificate, from its ticket (fetched from the server when there is
     * no stored one, or when force is set); null when there is no ticket.
     */
    public String getCeKey(String certId, Context context, boolean force) {
        if (certId == null) {
            return null;
        }
        byte[] ticket = DrmTicketService.getInstance().getDrmData(certId, force);
        if (ticket == null || ticket.length == 0) {
            return null;
        }
        try {
            String key = new String(ticket, "UTF-8").trim();
            return key.length() == 0 ? null : key;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Fetches the content's ticket again from the server, in the background. */
    public void refreshAuth(final String contentId, Context context, final boolean quiet) {
        new Thread("GlobalAuth") {
            @Override
            public void run() {
                byte[] ticket = DrmTicketService.getInstance().getDrmData(contentId, true);
                if (ticket != null && ticket.length > 0) {
                    DrmTicketService.saveDrmFile(contentId, ticket);
                }
            }
        }.start();
    }
}
