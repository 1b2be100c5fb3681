/*
 * Represents an element that is held in the tree but produces no layout, lines or drawn content.
 * Every layout hook returns straight away, the child lists, layout info and next node are null,
 * content length stays zero, and the node is not a block. The methods that do work, for offset,
 * tag, parent, layout context and style, simply hand off to AbsHtmlElement.
 */
package com.neusoft.html.elements.special;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

import java.util.List;

public class HtmlLink extends AbsHtmlElement {
	public static final String ELEMENT = "link";

	public HtmlLink(Tag tag, String element) {
		super(tag, element);
	}

	public HtmlLink(Tag tag, String element, Attributes attrs) {
		super(tag, element, attrs);
	}

	/**
	 * Returns whatever AbsHtmlElement makes of the context; this class adds no style handling of
	 * its own.
	 */
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		return super.applyStyleAttributes(context);
	}

	public boolean forceToBlock() {
		return false;
	}

	/**
	 * Null instead of an empty list, the same as getChildrenToLayout, so iteration by a caller
	 * needs a null check.
	 */
	public List getChildrenToDraw() {
		return null;
	}

	public List getChildrenToLayout() {
		return null;
	}

	public int getContentLength() {
		return 0;
	}

	public LayoutContext getLayoutContext() {
		return super.getLayoutContext();
	}

	public LayoutInfo getLayoutInfo() {
		return null;
	}

	public LayoutableNode getNextNode(int nodePosition) {
		// Null for every nodePosition, so no following node is reachable through this one.
		return null;
	}

	public int getOffset() {
		return super.getOffset();
	}

	public LayoutableNode getParentLayoutNode() {
		return super.getParentLayoutNode();
	}

	public Object getTag() {
		return super.getTag();
	}

	public boolean isBlockLayoutNode() {
		return false;
	}

	public void layoutStage1(MebPageEntry entry, LayoutInfo layoutInfo,
			LayoutStage stage, LayoutContext layoutContext) {
		return;
	}

	public void layoutStage2(MebPageEntry entry, LayoutInfo layoutInfo,
			LayoutContext layoutContext) {
		return;
	}

	/**
	 * Line breaking adds nothing to lineEntry, since this node has no content to place on a line.
	 */
	public void lineBreaking(MebPageEntry entry, LayoutInfo layoutInfo,
			LayoutContext layoutContext, LayoutableNode layoutNode,
			LineEntry lineEntry, LayoutInfo childLayoutInfo,
			boolean isFirstNode) {
		return;
	}

	public void setChildLayoutInformation(MebPageEntry entry,
			LayoutInfo layoutInfo, LayoutContext layoutContext,
			LayoutableNode layoutNode, LayoutInfo childLayoutInfo,
			boolean isFirstNode) {
		return;
	}

	/**
	 * The argument is ignored and mContentLength is reset to zero, keeping the field in step with
	 * getContentLength.
	 */
	public void setContentLength(int contentLength) {
		mContentLength = 0;
	}

	public void setLayoutInfo(LayoutInfo layoutInfo) {
		return;
	}

	public void setLayoutInformation(MebPageEntry entry,
			LayoutInfo layoutInfo, LayoutContext layoutContext) {
		return;
	}

	public void setOffset(int offset) {
		super.setOffset(offset);
	}

	public void setTag(Object tag) {
		super.setTag(tag);
	}

	public void updateFromLayoutedChild(MebPageEntry entry,
			LayoutInfo layoutInfo, LayoutContext layoutContext,
			LayoutableNode layoutNode, LayoutInfo childLayoutInfo) {
		return;
	}
}
