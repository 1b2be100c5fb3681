package com.obletec.bplusc.presenter.xml;

import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.DocumentParser;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Fills a model from a reply element: each child whose name matches one of the model's
 * properties (its setter or public field, compared without regard to case, "ID" and "Id" alike)
 * sets it, converting the text to the property's type.
 */
public final class ItemBinder {

    private ItemBinder() {
    }

    /** Reads the cached reply at path; null when it is missing or not XML. */
    public static ResponseData load(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return new DocumentParser().parse(in, path);
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                    // nothing left to do
                }
            }
        }
    }

    /** The first element with the tag name anywhere in the reply, or null. */
    public static ResponseItem first(ResponseData data, String... tagNames) {
        if (data == null) {
            return null;
        }
        for (String tag : tagNames) {
            ArrayList<ResponseItem> found = data.selectAll(tag);
            if (found != null) {
                return found.get(0);
            }
        }
        return null;
    }

    /** Every element with the tag name anywhere in the reply; empty when there is none. */
    public static ArrayList<ResponseItem> all(ResponseData data, String tagName) {
        ArrayList<ResponseItem> found = data == null ? null : data.selectAll(tagName);
        return found == null ? new ArrayList<ResponseItem>() : found;
    }

    /** Sets the model's properties from the element's children and returns the model. */
    public static <T> T bind(ResponseItem item, T bean) {
        if (item == null || bean == null) {
            return bean;
        }
        for (ResponseItem child : item.getChildren()) {
            if (!child.getChildren().isEmpty()) {
                continue;
            }
            String key = child.getName().toLowerCase();
            if (!setBySetter(bean, key, child.getText())) {
                setByField(bean, key, child.getText());
            }
        }
        return bean;
    }

    private static boolean setBySetter(Object bean, String key, String text) {
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterTypes().length == 1 && m.getName().toLowerCase().equals("set" + key)) {
                Object value = convert(text, m.getParameterTypes()[0]);
                if (value != null) {
                    try {
                        m.invoke(bean, value);
                        return true;
                    }
                    catch (Exception e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private static void setByField(Object bean, String key, String text) {
        for (Field f : bean.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getName().toLowerCase().equals(key)) {
                Object value = convert(text, f.getType());
                if (value != null) {
                    try {
                        f.set(bean, value);
                    }
                    catch (Exception e) {
                        // left as it was
                    }
                }
                return;
            }
        }
    }

    private static Object convert(String text, Class<?> type) {
        try {
            if (type == String.class) {
                return text;
            }
            if (type == int.class || type == Integer.class) {
                return Integer.valueOf(text.trim());
            }
            if (type == long.class || type == Long.class) {
                return Long.valueOf(text.trim());
            }
            if (type == boolean.class || type == Boolean.class) {
                String t = text.trim();
                return "1".equals(t) || "true".equalsIgnoreCase(t);
            }
        }
        catch (NumberFormatException e) {
            return null;
        }
        return null;
    }
}
