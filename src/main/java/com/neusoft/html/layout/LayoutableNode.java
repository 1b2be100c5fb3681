/*
 * Declares the contract for nodes that take part in layout: each has a LayoutInfo record, a
 * character offset and content length, a style context, and separate child lists for layout and
 * for drawing. A layout pass drives the hooks; in BlockEntry, lineBreaking finishes the previous
 * line through layoutStage1 before appending a new one, layoutStage1 settles the last line and the
 * block height, and layoutStage2 totals line heights and adds graphics.
 */
package com.neusoft.html.layout;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.List;

public interface LayoutableNode {
	
	LayoutInfo getLayoutInfo();
	
	void setLayoutInfo(LayoutInfo info);
	
	boolean isBlockLayoutNode();
	
	boolean forceToBlock();
	
	LayoutableNode getParentLayoutNode();
	
	void setOffset(int offset);
	
	int getOffset();
	
	void setTag(Object tag);
	
	int getContentLength();
	
	void setContentLength(int length);
	
	LayoutContext getLayoutContext();
	
	LayoutContext applyStyleAttributes(LayoutContext attributes);
	
	List getChildrenToLayout();
	
	List getChildrenToDraw();
	
	/**
	 * BlockEntry passes a character index and expects the node at or after it, or null when there
	 * is none.
	 */
	LayoutableNode getNextNode(int index);
	
	void layoutStage1(MebPageEntry pageEntry, LayoutInfo containerInfo,LayoutStage stage, LayoutContext attributes);

	void lineBreaking(MebPageEntry pageEntry,LayoutInfo containerInfo,LayoutContext parentAttributes, LayoutableNode layoutNode, LineEntry lineNode, LayoutInfo lineInfo,boolean isParaStart);
	
	void setChildLayoutInformation(MebPageEntry pageEntry,LayoutInfo containerInfo, LayoutContext parentAttributes, LayoutableNode layoutNode, LayoutInfo layoutInfo,boolean isFirstLine);
	
	void updateFromLayoutedChild(MebPageEntry pageEntry,LayoutInfo containerInfo, LayoutContext parentAttributes, LayoutableNode layoutNode, LayoutInfo layoutInfo);
	
	void setLayoutInformation(MebPageEntry pageEntry,LayoutInfo containerInfo, LayoutContext attributes);
	
	void layoutStage2(MebPageEntry pageEntry,LayoutInfo containerInfo, LayoutContext attributes);
	
	void clear();
	
}
