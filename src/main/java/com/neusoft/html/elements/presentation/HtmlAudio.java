/*
 * Represents the audio element as a node that adds nothing to layout. It reports no children to
 * draw or lay out, no layout info, no next node and zero content length, and every layout hook
 * returns without acting. Style, context, offset, parent and tag handling pass unchanged to
 * AbsHtmlElement, so those values are whatever the base class keeps.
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

public class HtmlAudio extends AbsHtmlElement {

	/**
	 * Element name for audio tags. The constructors still take a separate name argument and pass
	 * it on to the base class, so the two are not tied together here.
	 */
	public final static String ELEMENT = "audio";
	
	public HtmlAudio(Tag tag , String name) {
		super(tag, name);
	}

	
	public HtmlAudio(Tag tag ,String name, Attributes attrs) {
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
	 * Returns null rather than an empty list, so a caller must check for null before iterating.
	 */
	@Override
	public List getChildrenToDraw() {
		return null;
	}


	@Override
	public List getChildrenToLayout() {
		return null;
	}

	/**
	 * Zero whatever was passed to setContentLength.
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


	/**
	 * Empty, like stage 2, so the element adds no line, box or graphic to a page.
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
	 * Ignores the given length and stores zero in the inherited field, which matches what
	 * getContentLength reports.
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
