/*
 * Represents the body element with empty layout hooks of its own, while its lists of children to
 * draw and to lay out come from AbsHtmlElement. It reports zero content length, no layout info and
 * no block behaviour. Offset, tag, parent and context handling are inherited unchanged.
 */
package com.neusoft.html.elements.presentation;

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

public class HtmlBody extends AbsHtmlElement {

	public final static String ELEMENT = "body";
	
	public HtmlBody(Tag tag , String name) {
		super(tag, name);
	}

	public HtmlBody(Tag tag , String name, Attributes attrs) {
		super(tag, name, attrs);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext parentContext) {
		return super.applyStyleAttributes(parentContext);
	}


	@Override
	public boolean forceToBlock() {
		return false;
	}


	/**
	 * Delegates to the base class, unlike the audio, head and html elements here, which return
	 * null. So body's children stay reachable by whatever walks the draw list.
	 */
	@Override
	public List getChildrenToDraw() {
		return super.getChildrenToDraw();
	}


	/**
	 * Delegates to the base class in the same way, so the child list for layout is the inherited
	 * one and not null.
	 */
	@Override
	public List getChildrenToLayout() {
		return super.getChildrenToLayout();
	}

	/**
	 * Zero regardless of any children's lengths; nothing here sums them.
	 */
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
	public LayoutableNode getNextNode(int index) {
		// Always null for any index.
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


	/**
	 * Returns false, as forceToBlock does, so this element never reports itself as a block.
	 */
	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}


	/**
	 * Empty, so any layout of body's content happens outside this class's own stage hooks.
	 */
	@Override
	public void layoutStage1(MebPageEntry pageInfo, LayoutInfo sourceInfo,
			LayoutStage lastStage, LayoutContext context) {
		
	}

	@Override
	public void layoutStage2(MebPageEntry pageInfo, LayoutInfo sourceInfo,
			LayoutContext context) {
		
	}

	@Override
	public void lineBreaking(MebPageEntry pageInfo, LayoutInfo sourceInfo,
			LayoutContext context, LayoutableNode target, LineEntry lineInfo,
			LayoutInfo newLineSource, boolean isLastLine) {
		
	}


	@Override
	public void setChildLayoutInformation(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context,
			LayoutableNode target, LayoutInfo child, boolean isBreaking) {
		
	}

	/**
	 * The argument is discarded and the inherited field is set to zero, so later reads through
	 * getContentLength agree.
	 */
	@Override
	public void setContentLength(int length) {
		mContentLength = 0;
	}

	@Override
	public void setLayoutInfo(LayoutInfo layoutInfo) {
		
	}

	@Override
	public void setLayoutInformation(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context) {
		
	}


	@Override
	public void setOffset(int offset) {
		super.setOffset(offset);
	}


	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
	}


	@Override
	public void updateFromLayoutedChild(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context, LayoutableNode target,
			LayoutInfo newChildInfo) {
		
	}

}
