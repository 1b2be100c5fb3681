package com.obletec.bplusc.presenter.model;

import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parsed server reply. Callers query it with dotted paths from the root element, such as
 * "Response.CheckUpdateRsp.ClientInfo", and get every element found at that path.
 */
public class ResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResponseItem root;

    private String fileName;

    public ResponseData(ResponseItem root, String fileName) {
        this.root = root;
        this.fileName = fileName;
    }

    /** The root element, or null once released. */
    public ResponseItem getDocument() {
        return root;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The elements at the dotted path, whose first step names the root element; null when the
     * path matches nothing.
     */
    public ArrayList<ResponseItem> select(String path) {
        if (root == null || path == null) {
            return null;
        }
        String[] steps = path.split("\\.");
        if (!root.getName().equals(steps[0])) {
            return null;
        }
        ArrayList<ResponseItem> level = new ArrayList<ResponseItem>();
        level.add(root);
        for (int i = 1; i < steps.length && !level.isEmpty(); i++) {
            ArrayList<ResponseItem> next = new ArrayList<ResponseItem>();
            for (ResponseItem item : level) {
                ArrayList<ResponseItem> children = item.getChildren(steps[i]);
                if (children != null) {
                    next.addAll(children);
                }
            }
            level = next;
        }
        return level.isEmpty() ? null : level;
    }

    public ArrayList<ResponseItem> findItems(String path) {
        return select(path);
    }

    public ArrayList<ResponseItem> getItems(String path) {
        return select(path);
    }

    public ArrayList<ResponseItem> getList(String path) {
        return select(path);
    }

    public ArrayList<ResponseItem> getNodes(String path) {
        return select(path);
    }

    public ArrayList<ResponseItem> findNodes(String path) {
        return select(path);
    }

    public ArrayList<ResponseItem> getNodeList(String path) {
        return select(path);
    }

    /** Every element with the given tag name, anywhere in the tree; null when there is none. */
    public ArrayList<ResponseItem> selectAll(String tagName) {
        if (root == null) {
            return null;
        }
        ArrayList<ResponseItem> found = new ArrayList<ResponseItem>();
        root.collect(tagName, found);
        return found.isEmpty() ? null : found;
    }

    /** Drops the tree; later queries find nothing. */
    public void release() {
        root = null;
    }

    public void recycle() {
        release();
    }

    public void close() {
        release();
    }

    public void clear() {
        release();
    }
}
