/*
 * Holds a comment's text as a node named #comment; the constructor turns null data into an empty
 * string.
 */
package com.neusoft.html.parser.nodes;

/**
 * A comment of the source, <!-- data -->.
 */
public class Comment extends Node {

	protected String data;

	public Comment(String data, String baseUri) {
		super(baseUri, null);
		this.data = data != null ? data : "";
	}

	@Override
	public String nodeName() {
		return "#comment";
	}

	public String getData() {
		return data;
	}
}
