/*
 * Base CustomizeNode whose layout hooks do nothing and whose accessors only store fields, so
 * subclasses override just the stages they need. The same children list is returned for layout and
 * for drawing, so a node appended during line breaking is also drawn. An entry wraps an attached
 * node, which may be an HTML element, and BlockEntry reads that node's offset, length and next
 * node to choose line alignment.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

import java.util.ArrayList;
import java.util.List;

public class AbsCustomizeEntry implements CustomizeNode{
	protected int mContentLength;
	protected LayoutInfo mLayoutInfo;
	protected LayoutContext mLayoutContext;
	protected Object mObjectTag;
	protected LayoutableNode mAttachedNode;	
	protected List mChildrenNodes;
	protected String mText;	
	protected LayoutableNode mParentNode;
	protected int mOffset;
	
	/**
	 * Content length starts at 0 and Character sets it to 1; the parent and offset stay unset
	 * until setParentNode and setOffset are called.
	 */
	public AbsCustomizeEntry(LayoutableNode attachedNode, LayoutInfo info){
		mContentLength = 0;
		mAttachedNode = attachedNode;
		mLayoutInfo = info;	
		mChildrenNodes = new ArrayList();
	}

	public LayoutContext applyStyleAttributes(LayoutContext attributes) {
		mLayoutContext = attributes;
		return mLayoutContext;
	}
	
	/**
	 * Clears the LayoutInfo as well, so every other holder of that same record sees it cleared;
	 * the children list is emptied, but clear is not called on the child nodes.
	 */
	public void clear() {
		mAttachedNode = null;
		if(mChildrenNodes != null){
			mChildrenNodes.clear();
			mChildrenNodes = null;
		}
		mLayoutContext = null;
		if(mLayoutInfo != null)
			mLayoutInfo.clear();
	}
	
	public boolean forceToBlock() {
		return false;
	}
	
	public LayoutableNode getAttachedNode() {
		return mAttachedNode;
	}
	
	public List getChildrenToDraw() {
		return mChildrenNodes;
	}
	
	public List getChildrenToLayout() {
		return mChildrenNodes;
	}
	
	public int getContentLength() {
		return mContentLength;
	}
	
	public LayoutContext getLayoutContext() {
		return mLayoutContext;
	}
	
	public LayoutInfo getLayoutInfo() {
		return mLayoutInfo;
	}

	/**
	 * Always returns null, which BlockEntry treats as having no following node that forces a
	 * block.
	 */
	public LayoutableNode getNextNode(int offset) {
		return null;
	}
	
	public int getOffset() {
		return mOffset;
	}
	
	/**
	 * getParentLayoutNode and getParentNode return the same field.
	 */
	public LayoutableNode getParentLayoutNode() {
		return mParentNode;	
	}
	
	public LayoutableNode getParentNode() {
		return mParentNode;
	}
	
	public Object getTag() {
		return mObjectTag;
	}
	
	public String getText() {
		return mText;
	}
	
	public boolean isBlock() {
		return false;
	}
	
	public boolean isBlockLayoutNode() {
		return false;
	}
	
	public void layoutStage1(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutStage stage, LayoutContext attributes) {
		
	}
	
	public void layoutStage2(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutContext attributes) {
		
	}
	
	public void lineBreaking(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutContext parentAttributes, LayoutableNode layoutNode,
			LineEntry lineNode, LayoutInfo lineInfo, boolean isParaStart) {
		
	}

	public void setAttachedNode(LayoutableNode node) {
		mAttachedNode = node;		
	}
	
	public void setChildLayoutInformation(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutContext parentAttributes, LayoutableNode layoutNode,
			LayoutInfo layoutInfo, boolean isFirstLine) {
		
	}
	
	public void setContentLength(int contentLength) {
		mContentLength = contentLength;		
	}
	
	public void setLayoutInfo(LayoutInfo layoutInfo) {
		mLayoutInfo = layoutInfo;		
	}
	
	/**
	 * Replaces this entry's record with the container's, so afterwards both refer to the same
	 * LayoutInfo object.
	 */
	public void setLayoutInformation(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutContext attributes) {
		mLayoutInfo = containerInfo;
		
	}
	
	public void setOffset(int offset) {
		mOffset = offset;		
	}
	
	public void setParentNode(LayoutableNode parentNode) {
		mParentNode = parentNode;		
	}
	
	public void setTag(Object tag) {
		mObjectTag = tag;		
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public void updateFromLayoutedChild(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutContext parentAttributes, LayoutableNode layoutNode,
			LayoutInfo layoutInfo) {
		
	}
	
}
