package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.download.connection.HttpMethod;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One server operation. The presenters make it by reflection from the operation's name (the
 * subclass's simple name), hand it the caller's parameters, and the service sends it: the URL is
 * the operation's path, the body an XML document
 * {@code <Request><XxxReq><param>value</param>...</XxxReq></Request>} whose reply comes back as
 * {@code <Response><XxxRsp>...}. The header map travels in the parameters under "hesders" (or
 * "headers") and is not part of the body.
 */
public abstract class NativeRequest implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final String[] HEADER_KEYS = {"hesders", "headers"};

    /** Parameters that steer the client's handling and are not sent. */
    private static final java.util.List<String> LOCAL_KEYS = java.util.Arrays.asList("customSuffix",
            "user_behaviour", "isCloudHandler", "isHaveOrdered", "is_have_dialog", "is_have_ordered",
            "UNZIP_PATH", "DownloadType");

    private int mReq_Id;

    /** The parameters in key order; values are the caller's, made serializable. */
    protected TreeMap<String, Object> params = new TreeMap<String, Object>();

    protected HashMap<String, String> headers = new HashMap<String, String>();

    public int getReqId() {
        return mReq_Id;
    }

    public void setReqId(int reqId) {
        this.mReq_Id = reqId;
    }

    /** Copies the parameters (a null bundle clears them) and takes the header map out of them. */
    @SuppressWarnings("unchecked")
    public void setRequestParams(Bundle bundle) {
        params.clear();
        headers = new HashMap<String, String>();
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (isHeaderKey(key)) {
                if (value instanceof Map) {
                    for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                        headers.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                    }
                }
            }
            else if (value instanceof Serializable || value == null) {
                params.put(key, value);
            }
        }
    }

    private static boolean isHeaderKey(String key) {
        for (String k : HEADER_KEYS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** The parameter as text, or null when absent. */
    public String getParam(String key) {
        Object value = params.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The headers to send; the service adds its login headers to this map. */
    public Map<String, String> getReqHeader() {
        return headers;
    }

    /** The operation's name, which is also the name of its reply's cache file. */
    public String getRequestName() {
        return getClass().getSimpleName();
    }

    /** The path of the operation on the server, e.g. "/portalapi/getCatalogInfo". */
    public String getRequestURL() {
        return "/portalapi/" + getRequestName();
    }

    public HttpMethod getRequestType() {
        return HttpMethod.POST;
    }

    /**
     * The key of the parameter whose value tells this request's cached reply apart from others of
     * the same operation; null when all share one file.
     */
    protected String getSuffixKey() {
        return null;
    }

    /** Appended to the cache file's name ("getCatalogInfo_12.xml"); null or empty for none. */
    public String getCustomSuffix() {
        String key = getSuffixKey();
        if (key == null) {
            key = "customSuffix";
        }
        return getParam(key);
    }

    /** The XML body; the element is the operation's name capitalised, ending in "Req". */
    public String getXMLParam() {
        String name = getRequestName();
        String element = Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Req";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><");
        sb.append(element).append('>');
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!LOCAL_KEYS.contains(e.getKey())) {
                appendParam(sb, e.getKey(), e.getValue());
            }
        }
        sb.append("</").append(element).append("></Request>");
        return sb.toString();
    }

    /** A list or array goes as one element of the key's name per value. */
    private static void appendParam(StringBuilder sb, String key, Object value) {
        if (value instanceof java.util.List || value instanceof Object[]) {
            Iterable<?> values = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                    : (java.util.List<?>) value;
            for (Object v : values) {
                appendElement(sb, key, v);
            }
        }
        else {
            appendElement(sb, key, value);
        }
    }

    /**
     * A string, number or boolean goes as text; a map as one element holding its entries, each as a
     * parameter; any other object as one element holding its non-null string, number and boolean
     * fields, each under its field's name, and its lists (one list held under two names, once),
     * each item under the list's name.
     */
    private static void appendElement(StringBuilder sb, String key, Object value) {
        if (value == null) {
            return;
        }
        sb.append('<').append(key).append('>');
        if (isPlain(value)) {
            sb.append(escape(String.valueOf(value)));
        }
        else if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                appendParam(sb, String.valueOf(e.getKey()), e.getValue());
            }
        }
        else {
            java.util.Set<Object> lists = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
            for (Class<?> c = value.getClass(); c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        try {
                            field.setAccessible(true);
                            Object v = field.get(value);
                            if (isPlain(v)) {
                                appendElement(sb, field.getName(), v);
                            }
                            else if (v instanceof java.util.List && lists.add(v)) {
                                appendParam(sb, field.getName(), v);
                            }
                        }
                        catch (Exception ex) {
                            // a field that can't be read is left out
                        }
                    }
                }
            }
        }
        sb.append("</").append(key).append('>');
    }

    private static boolean isPlain(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean;
    }

    static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() throws CloneNotSupportedException {
        NativeRequest copy = (NativeRequest) super.clone();
        copy.params = (TreeMap<String, Object>) params.clone();
        copy.headers = (HashMap<String, String>) headers.clone();
        return copy;
    }
}
