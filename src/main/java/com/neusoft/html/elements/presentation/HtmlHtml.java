/*
 * Models the html element with layout methods that do nothing. Both child lists are null, layout
 * info is null and the content length is zero, so this class itself passes no content on to
 * drawing or layout. Style, context, offset, parent and tag calls fall through to AbsHtmlElement
 * unchanged.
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

/**
 * It's the root node of an html document.
 */
public class HtmlHtml extends AbsHtmlElement {

    public final static String ELEMENT = "html";
    
	public HtmlHtml(Tag tag , String name) {
		super(tag, name);
	}

	public HtmlHtml(Tag tag , String name, Attributes attrs) {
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
	 * Null rather than a list, even for the document root. A caller must check for null before
	 * iterating.
	 */
	@Override
	public List getChildrenToDraw() {
		return null;
	}


	/**
	 * Also null, so the layout stages get no children from this element through this method.
	 */
	@Override
	public List getChildrenToLayout() {
		return null;
	}

	/**
	 * Zero regardless of the document's size.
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
	 * False, and forceToBlock is false too, so the root is not reported as a block node.
	 */
	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}


	/**
	 * Empty, as stage 2 is, so laying out the root adds nothing to a page by itself.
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
	 * Ignores the argument and stores zero in the inherited field.
	 */
	@Override
	public void setContentLength(int length) {
		mContentLength = 0;
	}

	/**
	 * Drops the info, so getLayoutInfo keeps returning null.
	 */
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
