package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * A fascicle id as the bookshelf sync lists it.
 */
public class FascicleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String fascicleId;
}
