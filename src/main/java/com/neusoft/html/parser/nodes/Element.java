package com.neusoft.html.parser.nodes;

import com.neusoft.html.parser.tree.Tag;

import java.util.Iterator;

/**
 * An element of the parsed tree, named by its tag.
 */
public class Element extends Node {

	protected Tag tag;

	public Element() {
		super();
	}

	public Element(Tag tag, String baseUri) {
		this(tag, baseUri, new Attributes());
	}

	public Element(Tag tag, String baseUri, Attributes attributes) {
		super(baseUri, attributes);
		this.tag = tag;
	}

	@Override
	public String nodeName() {
		return tag != null ? tag.getName() : "";
	}

	public Tag tag() {
		return tag;
	}

	public String tagName() {
		return nodeName();
	}

	public boolean isBlock() {
		return tag != null && tag.isBlock();
	}

	/**
	 * The child elements, without text, comment and data nodes.
	 */
	public Elements children() {
		Elements elements = new Elements();
		for (Iterator it = childNodes.iterator(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof Element) {
				elements.add(child);
			}
		}
		return elements;
	}

	/**
	 * The text of all descendant text nodes, in document order.
	 */
	public String text() {
		StringBuilder sb = new StringBuilder();
		appendText(this, sb);
		return sb.toString();
	}

	private static void appendText(Node node, StringBuilder sb) {
		for (Iterator it = node.childNodes().iterator(); it.hasNext();) {
			Node child = (Node) it.next();
			if (child instanceof TextNode) {
				sb.append(((TextNode) child).text());
			} else if (child instanceof Element) {
				appendText(child, sb);
			}
		}
	}
}
