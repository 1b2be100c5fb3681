/*
 * Operations that the picture web view and its gesture listener call on the screen hosting them.
 */
package com.obletec.bplusc.reader.paper.pic;

public interface PictureController {

	public void nextPicture();
	public void prevPicture();
	public void enableZoom();
	public void disableZoom();
	public boolean isZoomed();

}
