package com.neusoft.html.elements.content.semantic;

import com.neusoft.html.parser.nodes.Node;

/**
 * The raw content of a script or style element, kept as written. It takes no part in layout.
 */
public class HtmlDataNode extends Node {

	private final String mData;

	public HtmlDataNode(String data, String baseUri) {
		super(baseUri, null);
		mData = data != null ? data : "";
	}

	@Override
	public String nodeName() {
		return "#data";
	}

	public String getWholeData() {
		return mData;
	}
}
