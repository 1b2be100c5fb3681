/*
 * A serializable holder of a shelf folder's id, name and time.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * A shelf folder.
 */
public class FolderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public long time;
}
