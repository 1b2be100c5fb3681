package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * One node of the store catalogue tree (catalog table).
 */
public class CatalogItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String hasChild;
    public String id;
    public String name;
    public String orderId;
    public String parent;
    public String type;
    public String typeName;
    public String urlData;
}
