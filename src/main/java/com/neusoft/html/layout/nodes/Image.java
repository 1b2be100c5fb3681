package com.neusoft.html.layout.nodes;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;

/**
 * The page node of one image. Its layout info carries the image's size, position and drawing
 * object, and its content length is the image element's (one unit).
 */
public class Image extends AbsCustomizeEntry {

	public Image(LayoutableNode attachedNode, LayoutInfo info) {
		super(attachedNode, info);
		mContentLength = info != null ? info.getContentLength() : 1;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}
}
