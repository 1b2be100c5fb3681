/*
 * Records whether the video surface fills its container or is video-sized.
 */
package com.obletec.bplusc.reader.ui;

public enum ScreenMode {
	FULL, SMALL
}
