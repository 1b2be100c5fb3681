package com.neusoft.reader.ui.region;

/**
 * What a touch region stands for on a page (text, image, bookmark, annotation ...).
 */
public interface RegionType {

	String getTypeName();
}
