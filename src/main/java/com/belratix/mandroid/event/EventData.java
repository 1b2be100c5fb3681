/*
 * Holds one tracked event: an id, a label, start and end times, optional crash text and named
 * string parameters. The parameters keep the order they were added in. toQuery turns all of it
 * into URL-encoded form data that the sender posts.
 */
package com.belratix.mandroid.event;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One recorded event: its id and label, when it began and ended, and its parameters.
 */
public class EventData {

    private final String eventId;
    private String label;
    private long startTime;
    private long endTime;
    private String crashInfo;
    /**
     * Insertion order is kept, so parameters appear in toQuery in the order they were put.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public EventData(Context context, String eventId) {
        this.eventId = eventId;
        this.label = "";
        this.startTime = System.currentTimeMillis();
        // The end time equals the start time until setEndTime is called, so an event that is never
        // ended reports a duration of 0.
        this.endTime = startTime;
    }

    /** An event with one parameter and four custom values. */
    public EventData(Context context, String eventId, String label, String key, String value,
            String cs2, String cs1, String cs4, String cs3) {
        this(context, eventId);
        // A null label becomes "", so toQuery always writes a label field.
        this.label = label == null ? "" : label;
        if (key != null && key.length() > 0) {
            put(key, value);
        }
        // Each value is stored under the key that matches its parameter name (cs1 under "cs1" and
        // so on), not under its position in the constructor's parameter list.
        putCustom(cs1, cs2, cs3, cs4, null, null);
    }

    /** An event with a map of parameters and six custom values; extra is stored when not empty. */
    public EventData(Context context, String eventId, String label, Map parameters, String cs1, String cs2,
            String cs4, String cs3, String cs6, String cs5, String extra) {
        this(context, eventId);
        this.label = label == null ? "" : label;
        if (parameters != null) {
            for (Object o : parameters.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // Keys are turned into strings with String.valueOf, so a null key is stored as
                // "null"; a null value is stored as "".
                put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        putCustom(cs1, cs2, cs3, cs4, cs5, cs6);
        if (extra != null && extra.length() > 0) {
            put("Extra", extra);
        }
    }

    private void putCustom(String... values) {
        for (int i = 0; i < values.length; i++) {
            // Null and empty values are skipped; for example, values ("a", null, "", "d", null,
            // null) store only cs1=a and cs4=d.
            if (values[i] != null && values[i].length() > 0) {
                put("cs" + (i + 1), values[i]);
            }
        }
    }

    private void put(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public String getEventId() {
        return eventId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    /**
     * Returns the live map, so callers can add parameters directly; a null value put this way is
     * still written as "" by append.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long time) {
        endTime = time;
    }

    /** The stack trace of the crash this event reports, or null. */
    public String getCrashInfo() {
        return crashInfo;
    }

    public void setCrashInfo(String info) {
        crashInfo = info;
    }

    /** The event as form data: id, label, start, duration, crash and each parameter. */
    public String toQuery() {
        StringBuilder sb = new StringBuilder();
        append(sb, "eid", eventId);
        append(sb, "label", label);
        append(sb, "start", String.valueOf(startTime));
        // Example: start 1000 and end 1250 give dur=250; an end time set before the start is
        // clamped to 0.
        append(sb, "dur", String.valueOf(Math.max(0, endTime - startTime)));
        if (crashInfo != null) {
            append(sb, "crash", crashInfo);
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            append(sb, e.getKey(), e.getValue());
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        // Puts '&' before every pair except the first.
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            // Both key and value are URL-encoded; for example, key "my key" with value "a&b"
            // becomes my+key=a%26b.
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
