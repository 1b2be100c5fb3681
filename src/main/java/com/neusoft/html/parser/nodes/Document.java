package com.neusoft.html.parser.nodes;

import com.neusoft.html.parser.tree.Tag;

/**
 * The root of a parsed page. Its one child element is the html element, which holds the head
 * and the body.
 */
public class Document extends Element {

	public Document(String baseUri) {
		super(Tag.valueOf("#root"), baseUri);
	}

	@Override
	public String nodeName() {
		return "#document";
	}
}
