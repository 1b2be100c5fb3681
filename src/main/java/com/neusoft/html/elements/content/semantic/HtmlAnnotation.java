package com.neusoft.html.elements.content.semantic;

import com.neusoft.html.parser.nodes.Comment;

/**
 * A comment of the chapter source. It takes no part in layout.
 */
public class HtmlAnnotation extends Comment {

	public HtmlAnnotation(String data, String baseUri) {
		super(data, baseUri);
	}
}
