package com.obletec.bplusc.presenter.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One element of a parsed server reply: its tag name, attributes, text and child elements.
 */
public class ResponseItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    private final StringBuilder text = new StringBuilder();

    private final ArrayList<ResponseItem> children = new ArrayList<ResponseItem>();

    public ResponseItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    void appendText(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    void addChild(ResponseItem child) {
        children.add(child);
    }

    /** The attribute's value, or null when the element has none of that name. */
    public String getAttribute(String key) {
        return attributes.get(key);
    }

    /** The element's own text, trimmed. */
    public String getText() {
        return text.toString().trim();
    }

    public String getValue() {
        return getText();
    }

    /** All child elements in document order. */
    public ArrayList<ResponseItem> getChildren() {
        return children;
    }

    /**
     * The direct children with the given tag name, or the descendants a dotted path of names leads
     * to (as "BookmarkList.Bookmark"); null when there is none.
     */
    public ArrayList<ResponseItem> getChildren(String childName) {
        ArrayList<ResponseItem> found = new ArrayList<ResponseItem>();
        int dot = childName.indexOf('.');
        if (dot > 0) {
            ArrayList<ResponseItem> heads = getChildren(childName.substring(0, dot));
            for (int i = 0; heads != null && i < heads.size(); i++) {
                ArrayList<ResponseItem> rest = heads.get(i).getChildren(childName.substring(dot + 1));
                if (rest != null) {
                    found.addAll(rest);
                }
            }
            return found.isEmpty() ? null : found;
        }
        for (ResponseItem child : children) {
            if (child.name.equals(childName)) {
                found.add(child);
            }
        }
        return found.isEmpty() ? null : found;
    }

    public ArrayList<ResponseItem> findChildren(String childName) {
        return getChildren(childName);
    }

    public ArrayList<ResponseItem> getChildNodes(String childName) {
        return getChildren(childName);
    }

    /**
     * The text of the first child bearing one of the names (compared without regard to case), or
     * null when there is none.
     */
    public String getChildText(String... childNames) {
        for (String childName : childNames) {
            for (ResponseItem child : children) {
                if (child.name.equalsIgnoreCase(childName)) {
                    return child.getText();
                }
            }
        }
        return null;
    }

    /** The child text as a number, or the fallback when it is absent or not a number. */
    public int getChildInt(int fallback, String... childNames) {
        String text = getChildText(childNames);
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public void collect(String tagName, ArrayList<ResponseItem> out) {
        if (name.equals(tagName)) {
            out.add(this);
        }
        for (ResponseItem child : children) {
            child.collect(tagName, out);
        }
    }

    @Override
    public String toString() {
        return name + "=" + getText();
    }
}
