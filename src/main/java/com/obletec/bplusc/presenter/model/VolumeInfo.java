package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/** A volume of a book's chapter list. */
public class VolumeInfo extends VolumeItem {

    private static final long serialVersionUID = 1L;


}
