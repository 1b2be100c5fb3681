package com.neusoft.html.parser.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the parsed HTML tree: it keeps its parent, its children, its attributes and the base
 * URI of the document it came from.
 */
public abstract class Node {

	protected Node parentNode;

	protected List childNodes = new ArrayList();

	protected Attributes attributes;

	protected String baseUri;

	protected Node() {
		attributes = new Attributes();
		baseUri = "";
	}

	protected Node(String baseUri, Attributes attributes) {
		this.baseUri = baseUri != null ? baseUri : "";
		this.attributes = attributes != null ? attributes : new Attributes();
	}

	public abstract String nodeName();

	public Node parent() {
		return parentNode;
	}

	public List childNodes() {
		return childNodes;
	}

	public String baseUri() {
		return baseUri;
	}

	public Attributes attributes() {
		return attributes;
	}

	/**
	 * Returns the attribute value, or null when the node has no such attribute.
	 */
	public String attr(String key) {
		return attributes != null ? attributes.get(key) : null;
	}

	public Node attr(String key, String value) {
		if (attributes == null) {
			attributes = new Attributes();
		}
		attributes.put(key, value);
		return this;
	}

	public boolean hasAttr(String key) {
		return attributes != null && attributes.hasKey(key);
	}

	public Node appendChild(Node child) {
		if (child.parentNode != null) {
			child.parentNode.childNodes.remove(child);
		}
		child.parentNode = this;
		childNodes.add(child);
		return this;
	}

	/**
	 * Detaches the children and the attributes so the tree can be collected.
	 */
	public void clear() {
		if (childNodes != null) {
			childNodes.clear();
		}
		if (attributes != null) {
			attributes.clear();
		}
		parentNode = null;
	}

	@Override
	public String toString() {
		return nodeName();
	}
}
