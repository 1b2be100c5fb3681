/*
 * Fallback element for tag names that the factory has no class for. It keeps its attributes and
 * its place in the parsed tree but takes no part in layout. It reports no children, zero length,
 * non-block status and no next node, and its layout hooks do nothing, so the layout pass neither
 * opens a block for it nor asks for an extra one.
 */
package com.neusoft.html.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

import java.util.List;

public class ForeignELement extends AbsHtmlElement {

	public ForeignELement(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	/**
	 * HtmlElementFactory registers this class under this key and also uses it as the lookup for
	 * unregistered tag names.
	 */
	public static final String ELEMENT = "xml";

	public ForeignELement(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		return super.applyStyleAttributes(context);
	}

	@Override
	public boolean forceToBlock() {
		return false;
	}

	/**
	 * Returning null for both child lists hides any parsed children from drawing and layout.
	 */
	@Override
	public List getChildrenToDraw() {
		return null;
	}

	@Override
	public List getChildrenToLayout() {
		return null;
	}

	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public LayoutContext getLayoutContext() {
		return super.getLayoutContext();
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		return null;
	}

	@Override
	public LayoutableNode getNextNode(int offset) {
		return null;
	}

	@Override
	public int getOffset() {
		return super.getOffset();
	}

	@Override
	public LayoutableNode getParentLayoutNode() {
		return super.getParentLayoutNode();
	}

	@Override
	public Object getTag() {
		return super.getTag();
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	public void layoutStage1(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutStage lastStage,
			LayoutContext context) {

	}

	@Override
	public void layoutStage2(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context) {

	}

	@Override
	public void lineBreaking(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context,
			LayoutableNode target,
			LineEntry lineInfo, LayoutInfo newLineSource, boolean isLastLine) {
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context,
			LayoutableNode target, LayoutInfo child,
			boolean isBreaking) {

	}

	@Override
	public void setContentLength(int length) {
		// The argument is ignored, so the length stays 0 whatever the layout pass computes.
		this.mContentLength = 0;
	}

	@Override
	public void setLayoutInfo(LayoutInfo info) {

	}

	/**
	 * Overrides the base version without calling it, so no BlockEntry or extra block is made and
	 * the layout width and height are never written into layoutInfo.
	 */
	@Override
	public void setLayoutInformation(MebPageEntry pageInfo,
			LayoutInfo layoutInfo, LayoutContext context) {

	}

	@Override
	public void setOffset(int offset) {
		super.setOffset(offset);
	}

	@Override
	public void setTag(Object object) {
		super.setTag(object);
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context,
			LayoutableNode target, LayoutInfo newChildInfo) {

	}

}
