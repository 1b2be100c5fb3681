/*
 * A parsed element that also acts as a layout node, supplying default behaviour that TextElement
 * and ImageElement override. A block element gets a BlockEntry that shares its layout info and is
 * registered with the root. A non-block element without a container instead asks the root for an
 * extra block. layoutStage1 forwards to layoutContent, which does nothing here, and most other
 * layout callbacks are empty. Offset and content length locate the element's content in the
 * character sequence, which getNextNode uses to find a child by character index.
 */
package com.neusoft.layout.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.ElementListSupport;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockEntry;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.nodes.Element;
import com.neusoft.html.parser.tree.Tag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LayoutElement extends Element implements LayoutableNode {
	protected HashMap childCache;
	protected int contentLength = 0;/*content text length*/
	/**
	 * Subclasses pass endFlag to their container as alignLeft.
	 */
	protected boolean endFlag;
	/**
	 * Set by applyStyleAttributes and cleared by clear().
	 */
	protected LayoutContext layoutContext;
	/**
	 * Character position where this element's content starts; getNextNode compares it with child
	 * lengths.
	 */
	protected int offset = 0;
	protected String text;
	protected Object tagRef;
	/**
	 * Subclasses pass startFlag to their container as indentTop.
	 */
	protected boolean startFlag;

	public LayoutElement(Tag tag, String sourceText) {
		tagRef = this;
	}

	public LayoutElement(Tag tag, String namespace, Attributes att) {
		super(tag, namespace, att);
		tagRef = this;
	}

	/**
	 * Constructor used by TextElement and ImageElement; keeps the source text that getSourceText
	 * returns.
	 */
	public LayoutElement(String sourceText, Tag tag) {
		super(tag, "");
		this.text = sourceText;
	}

	public String getSourceText() {
		return this.text;
	}

	/**
	 * Hook called from layoutStage1; subclasses do their measuring here.
	 */
	protected void layoutContent(MebPageEntry root, LayoutInfo layout,
			LayoutStage stage, LayoutContext context) {
	}

	public void setStartFlag(boolean flag) {
		this.startFlag = flag;
	}

	/**
	 * Stores the context for later getLayoutContext calls and returns it unchanged.
	 */
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		this.layoutContext = context;
		return this.layoutContext;
	}

	public void setEndFlag(boolean flag) {
		this.endFlag = flag;
	}

	/**
	 * Also drops the child cache and the stored context.
	 */
	@Override
	public void clear() {
		super.clear();
		if (this.childCache != null) {
			this.childCache.clear();
			this.childCache = null;
		}
		this.layoutContext = null;
	}

	@Override
	public boolean forceToBlock() {
		return false;
	}

	@Override
	public List getChildrenToDraw() {
		return ElementListSupport.getLayoutableChildren(this);
	}

	@Override
	public List getChildrenToLayout() {
		return ElementListSupport.getLayoutableChildren(this);
	}

	@Override
	public int getContentLength() {
		return this.contentLength;
	}

	@Override
	public LayoutContext getLayoutContext() {
		return this.layoutContext;
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		return null;
	}

	/**
	 * Returns the first child whose range from offset to offset plus length reaches past index, so
	 * order matters; example: children at 0 with length 5 and at 5 with length 3, index 5 gives
	 * the second. Returns null when no child qualifies or there are no children.
	 */
	@Override
	public LayoutableNode getNextNode(int index) {
		int offset;
		List nodes = getChildrenToLayout();
		Iterator it = null;
		if (nodes != null) {
			it = nodes.iterator();
		}
		if (it != null) {
			while (it.hasNext()) {
				LayoutableNode node = (LayoutableNode) it.next();
				offset = node.getOffset();
				int length = node.getContentLength();
				if (offset + length > index) {
					return node;
				}
			}
		}
		return null;
	}

	@Override
	public int getOffset() {
		return this.offset;
	}

	@Override
	public LayoutableNode getParentLayoutNode() {
		return null;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return true;
	}

	@Override
	public void layoutStage1(MebPageEntry root, LayoutInfo layout,
			LayoutStage stage, LayoutContext context) {
		layoutContent(root, layout, stage, context);
	}

	@Override
	public void layoutStage2(MebPageEntry root, LayoutInfo layout,
			LayoutContext context) {
	}

	@Override
	public void lineBreaking(MebPageEntry root, LayoutInfo info,
			LayoutContext context, LayoutableNode node, LineEntry line,
			LayoutInfo lineInfo, boolean b) {

	}

	/**
	 * Children share the parent's container, so nested content is placed in the enclosing block.
	 */
	@Override
	public void setChildLayoutInformation(MebPageEntry root,
			LayoutInfo parentInfo, LayoutContext context,
			LayoutableNode childNode, LayoutInfo childInfo, boolean hasMore) {
		childInfo.setLayoutInfoContainer(parentInfo.getLayoutInfoContainer());
	}

	@Override
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	@Override
	public void setLayoutInfo(LayoutInfo info) {

	}

	/**
	 * A block node's own layout info becomes its container and is owned by the new BlockEntry; a
	 * non-block element that already has a container is left alone.
	 */
	@Override
	public void setLayoutInformation(MebPageEntry root, LayoutInfo layout,
			LayoutContext context) {
		layout.setLayoutWidth(((Float) context.getParameter(
				Parameter.LAYOUT_WIDTH).getValue()).floatValue());
		layout.setLayoutHeight(((Float) context.getParameter(
				Parameter.LAYOUT_HEIGHT).getValue()).floatValue());

		if (isBlockLayoutNode()) {
			BlockEntry node = new BlockEntry(this, layout);
			node.applyStyleAttributes(context);

			layout.setLayoutInfoContainer(layout);

			node.setContentLength(contentLength);
			layout.setOwner(node);
			root.appendBlockContainer(this, node, !root.isLayoutForward());
		} else if (layout.getLayoutInfoContainer() == null) {
			root.needCreateExtraBlock(this);
		}
	}

	@Override
	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public void setTag(Object obj) {
		tagRef = obj;
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry root, LayoutInfo info,
			LayoutContext context, LayoutableNode node, LayoutInfo childInfo) {
	}
}
