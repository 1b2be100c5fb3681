package com.neusoft.html.parser.nodes;

/**
 * A run of character data between tags, with its entities already decoded.
 */
public class TextNode extends Node {

	protected String text;

	public TextNode(String text, String baseUri) {
		super(baseUri, null);
		this.text = text != null ? text : "";
	}

	@Override
	public String nodeName() {
		return "#text";
	}

	public String text() {
		return text;
	}

	public boolean isBlank() {
		return text.trim().length() == 0;
	}
}
