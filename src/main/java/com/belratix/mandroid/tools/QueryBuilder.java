package com.belratix.mandroid.tools;

/**
 * Builds the query string that identifies this client to the tracking server.
 */
public final class QueryBuilder {

    private static final String[] NAMES = { "uuid", "ref", "appv", "sess", "ac", "crash", "sess_time",
            "os", "ch", "cp", "cv", "dev", "net", "imsi", "ifa", "uicc", "at" };

    private QueryBuilder() {
    }

    /** The values in the order of {@link #NAMES}, already encoded where they need it. */
    public static String build(String uuid, String ref, String appv, String sess, String ac, String crash,
            String sessTime, String os, String ch, String cp, String cv, String dev, String net, String imsi,
            String ifa, String uicc, String at) {
        String[] values = { uuid, ref, appv, sess, ac, crash, sessTime, os, ch, cp, cv, dev, net, imsi, ifa,
                uicc, at };
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < NAMES.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(NAMES[i]).append('=').append(values[i] == null ? "" : values[i]);
        }
        return sb.toString();
    }
}
