package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.AppLogger;

/**
 * Helpers of the newspaper pages: the WAP addresses of contents and comments, and the clean-up of
 * page addresses (the reader adds its fontLevel and tokenid parameters to every request, so two
 * addresses are compared without them).
 */
public final class PaperUtils {
    /** The WAP site the content pages live on, as the other store pages name it. */
    static final String WAP_BASE = "http://wap.reader.example/";

    private PaperUtils() {
    }

    public static void log(String message) {
        AppLogger.debug("Paper", message);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkManager.getInstance(context).isNetworkAvailable();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The WAP page of a content: type 1 a book (rbc), type 2 a newspaper (bbc). */
    public static String getPaperUrl(int type, String contentId) {
        String channel = type == 2 ? "bbc" : "rbc";
        return WAP_BASE + channel + "/l/v.jsp?vt=3&bid=" + contentId;
    }

    public static String buildUrl(int type, String contentId) {
        return getPaperUrl(type, contentId);
    }

    /** The comments page of the given comment ids. */
    public static String getCommentUrl(String commentIds) {
        return WAP_BASE + "bbc/p/comment.jsp?vt=3&ids=" + (commentIds == null ? "" : commentIds);
    }

    public static String buildCommentsUrl(String commentIds) {
        return getCommentUrl(commentIds);
    }

    /** The address without the fontLevel and tokenid parameters the reader adds. */
    public static String removeFontParams(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return url;
        }
        StringBuilder kept = new StringBuilder();
        for (String param : url.substring(query + 1).split("&")) {
            if (param.length() == 0 || param.startsWith("fontLevel=") || param.startsWith("tokenid=")) {
                continue;
            }
            kept.append(kept.length() == 0 ? "" : "&").append(param);
        }
        return kept.length() == 0 ? url.substring(0, query) : url.substring(0, query + 1) + kept;
    }

    /** The address without the reader's parameters and without a trailing separator. */
    public static String normalizeUrl(String url) {
        String clean = removeFontParams(url == null ? "" : url.trim());
        while (clean.endsWith("?") || clean.endsWith("&")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        return clean;
    }

    /** The part of an address that names the page: everything after the host, in lower case. */
    public static String getUrlKey(String url) {
        if (url == null) {
            return "";
        }
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? url.indexOf('/') : url.indexOf('/', scheme + 3);
        return (path < 0 ? "" : url.substring(path)).toLowerCase();
    }

    /** A page address as it is handed on: absolute, without the reader's parameters. */
    public static String formatPaperUrl(String url) {
        if (url == null) {
            return null;
        }
        String absolute = url.startsWith("http") ? url : WAP_BASE + (url.startsWith("/") ? url.substring(1) : url);
        return removeFontParams(absolute);
    }

    public static String formatUrl(String url) {
        return removeFontParams(url);
    }
}
