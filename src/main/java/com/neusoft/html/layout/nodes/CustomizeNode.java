package com.neusoft.html.layout.nodes;

import com.neusoft.html.layout.LayoutableNode;

/**
 * A node the layout makes for a page (page, block, line, character, image), as opposed to the
 * elements of the parsed tree. It keeps the tree node it stands for and its parent in the page.
 */
public interface CustomizeNode extends LayoutableNode {

	LayoutableNode getAttachedNode();

	void setAttachedNode(LayoutableNode node);

	LayoutableNode getParentNode();

	void setParentNode(LayoutableNode parentNode);

	Object getTag();

	String getText();

	void setText(String text);

	boolean isBlock();
}
