/*
 * Lays out a block as a vertical stack of LineEntry children in three phases. lineBreaking runs
 * for each new line: it lays out the previous line, places the new one below it (or below the top
 * margin and optional indent for the first line), and marks the page full when forward layout runs
 * past the page height. layoutStage1 then settles the last line's alignment and sets the block
 * height from its bottom, and layoutStage2 totals line heights and margins, fixes the width and
 * inserts a background fill.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.GraphicHelper;
import com.neusoft.html.elements.support.graphic.RectFillObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

import java.util.Iterator;
import java.util.List;

public class BlockEntry extends AbsCustomizeEntry {
		
	public BlockEntry(LayoutableNode attachedNode, LayoutInfo info){
		super(attachedNode,info);		
	}

	@Override
	public boolean isBlock() {
		return true;
	}
	
	@Override		
	public boolean isBlockLayoutNode() {
		return true;
	}
	
	@Override
	public void layoutStage1(MebPageEntry pageEntry, LayoutInfo containerInfo,
			LayoutStage stage, LayoutContext attributes) {
		// Only the last line is examined here, because lineBreaking lays out each earlier line
		// when its successor is added.
		List lineList = getChildrenToDraw();
		float contentHeight = 0.0f;
		FontAttribute textAlign = attributes.getParameter(Parameter.TEXT_ALIGN);
		PositionType textAlignType = (PositionType)textAlign.getValue();
		if(lineList != null && lineList.size() > 0){
			LineEntry lineNode = (LineEntry)lineList.get(lineList.size() - 1);
			LayoutInfo lineInfo = lineNode.getLayoutInfo();
			PositionType positionType = lineInfo.getPositionType();			
			// A last line that has children and still carries the block's NORMAL alignment becomes
			// LEFT when it ends at the end of the attached node's content, or when the next node
			// at or after that end forces a block. With no attached node it always becomes LEFT.
			// Example: an attached node at offset 100 with length 40 and a line ending at 140
			// becomes LEFT.
			if(PositionType.NORMAL.equals(textAlignType) && positionType == textAlignType && lineNode.hasChildrenNode()){
				if(mAttachedNode != null){	
					int end = lineNode.caculateEndIndex();										
					if(end == mAttachedNode.getOffset() + mAttachedNode.getContentLength()){
						lineInfo.setPositionType(PositionType.LEFT);			
					}else{
						LayoutableNode next = mAttachedNode.getNextNode(end);
						if(next != null && next.getOffset() >= end && next.forceToBlock()){
							lineInfo.setPositionType(PositionType.LEFT);
						}
					}
				}else{
					lineInfo.setPositionType(PositionType.LEFT);
				}
			}							
			LayoutStage lineLayoutStage = lineInfo.getLayoutStage();			
			// Lays the line out only if lineBreaking has not already done so, so STAGE1 is not run
			// twice.
			if(LayoutStage.NONE.equals(lineLayoutStage)){
				lineNode.layoutStage1(pageEntry, lineInfo, LayoutStage.STAGE1,null);
			}				
			// Height runs from the block's top to the last line's bottom: a block at y 200 whose
			// last line sits at y 260 with height 30 gets 90. Backward layout within the first
			// paragraph then subtracts the last line's descent.
			contentHeight = lineInfo.getPosY() + lineInfo.getHeight() - containerInfo.getPosY();
			if(pageEntry.getFirstParaId() == pageEntry.getCurParaId() && !pageEntry.isLayoutForward())
				contentHeight -= lineInfo.getDescent();							
			// The block takes its offset from its first line.
			setOffset(((LayoutableNode)lineList.get(0)).getOffset());							
		}
		// With no lines the height becomes 0, but the stage is still advanced.
		containerInfo.setHeight(contentHeight);
		containerInfo.setLayoutStage(stage);
	}
	
	@Override
	public void layoutStage2(MebPageEntry pageEntry, LayoutInfo containerInfo,
			LayoutContext attributes) {
		List lineList = getChildrenToDraw();
		// An empty block collapses to zero height, ascent and descent, and its stage is left
		// unchanged.
		if(lineList == null || lineList.size() == 0){
			containerInfo.setAscent(0.0f);
			containerInfo.setDescent(0.0f);
			containerInfo.setHeight(0.0f);
			return;
		}
		Iterator it = lineList.iterator();
		LayoutableNode lineNode;
		LayoutInfo lineInfo = null;
		float contentHeight = 0.0f;
		while(it.hasNext()){
			lineNode = (LayoutableNode)it.next();
			lineInfo = lineNode.getLayoutInfo();
			contentHeight += lineNode.getLayoutInfo().getHeight();
		}			
		// Ascent holds the top margin set in lineBreaking; for example, two lines of height 30, an
		// ascent of 12 and a descent of 0 give 72.
		contentHeight += containerInfo.getAscent();
		contentHeight += containerInfo.getDescent();
		// After the loop lineInfo is the last line, and backward layout of the starting paragraph
		// drops its descent, as layoutStage1 does.
		if(!pageEntry.isLayoutForward() && pageEntry.getStartParagraphTag() == getTag())
			contentHeight -= lineInfo.getDescent();		
		containerInfo.setWidth(containerInfo.getLayoutWidth());
		containerInfo.setHeight(contentHeight);	
		setOffset(((LayoutableNode)lineList.get(0)).getOffset());		
		// A non-empty background color adds a fill object at index 0, ahead of graphics already in
		// the list.
		if(mAttachedNode != null && mAttachedNode instanceof AbsHtmlElement){
			AbsHtmlElement element = (AbsHtmlElement)mAttachedNode;
			String color = element.getBackground();
			if(color != null && color.length() > 0){
				RectFillObject object = GraphicHelper.createRectFillObject(containerInfo, color);
				if(object != null){
					containerInfo.insertGraphicsObject(object, 0);
				}
			}			
		}
		containerInfo.setLayoutStage(LayoutStage.STAGE2);
	}		

	@Override
	public void lineBreaking(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutContext parentAttributes, LayoutableNode layoutNode,
			LineEntry lineNode, LayoutInfo lineInfo, boolean isParaStart) {
		float posX = containerInfo.getPosX();		
		FontAttribute parameter = parentAttributes.getParameter(Parameter.BLOCK_RELATIVE_MARGIN);
		Margin margin = (Margin)parameter;		
		float posY = containerInfo.getPosY();
		float layoutWidth = containerInfo.getLayoutWidth();
		List childrenToLayout = getChildrenToLayout();
		parameter = parentAttributes.getParameter(Parameter.TEXT_ALIGN);
		PositionType textAlign = (PositionType)parameter.getValue();
		parameter = parentAttributes.getParameter(Parameter.BASE_FONT_HEIGHT);
		float baseFontHeight = (Float)parameter.getValue();
		int count;
		// When lines already exist, the previous one is laid out now so its height is known, and
		// the new line starts directly below it.
		if(childrenToLayout != null && (count = childrenToLayout.size()) > 0){
			LineEntry prevLine = (LineEntry)childrenToLayout.get(count-1);
			LayoutInfo prevInfo = prevLine.getLayoutInfo();			
			if(LayoutStage.NONE.equals(prevInfo.getLayoutStage())){
				// A NORMAL-aligned previous line followed by an image block is switched to LEFT
				// before it is laid out.
				if(textAlign == PositionType.NORMAL && lineNode.isImageBlock()){
					prevInfo.setPositionType(PositionType.LEFT);
				}
				prevLine.layoutStage1(pageEntry, prevInfo, LayoutStage.STAGE1, null);		
			}
			posY = prevInfo.getPosY() + prevInfo.getHeight();
		}else{
			// The top margin and indent apply to the first line, except when forward layout starts
			// partway into the first paragraph (start offset above 0).
			boolean isParaBlock = pageEntry.getFirstParaId() == pageEntry.getCurParaId();
			boolean isTextTagStart = isParaBlock && pageEntry.getStartInFirstPara()> 0 && pageEntry.isLayoutForward();
			if(!isTextTagStart){
				// The margin is relative to the base font height: a top margin of 0.5 at height 24
				// gives 12, which is stored as the block's ascent.
				float topMargin = margin.top * baseFontHeight;
				containerInfo.setAscent(topMargin);
				posY += topMargin;
				if(!isParaStart){
					parameter = parentAttributes.getParameter(Parameter.BASE_FONT_SIZE);
					float baseFontSize = (Float)parameter.getValue();
					parameter = parentAttributes.getParameter(Parameter.TEXT_RELATIVE_INDENT);
					Float indent = (Float)parameter.getValue();
					float fixedIndent = indent * baseFontSize;
					posX += fixedIndent;
					layoutWidth -= fixedIndent;
				}
			}
		}		
		parameter = parentAttributes.getParameter(Parameter.BASE_LINE_RELATIVE_HEIGHT);
		float expectedLineHeight = (Float)parameter.getValue();
		parameter = parentAttributes.getParameter(Parameter.LINE_RELATIVE_HEIGHT);
		float relativeLineHeight = (Float)parameter.getValue();
		// Space below each line comes from the relative heights: base 1.2 times relative 1.25
		// minus 1 gives 0.5, and times a font height of 24 gives 12; negative results are clamped
		// to 0.
		float lineRelativeDescent = (expectedLineHeight * relativeLineHeight - 1.0f);
		float lineDescent = baseFontHeight * lineRelativeDescent;
		if(lineDescent < 0.0f) lineDescent = 0.0f;		
		lineInfo.setPositionType(textAlign);
		lineInfo.setLayoutWidth(layoutWidth);
		lineInfo.setPosX(posX);
		lineInfo.setPosY(posY);
		lineInfo.setDescent(lineDescent);	
		lineNode.applyStyleAttributes(parentAttributes);
		// This is the shared children list, so the new line is also returned for drawing.
		childrenToLayout.add(lineNode);
		// Only forward layout checks overflow: if the page's layout height plus this line's top
		// exceeds the page height, the page is marked full and the block's descent is zeroed.
		if(pageEntry.isLayoutForward()){
			float layoutHeight = pageEntry.getLayoutHeight();
			if(layoutHeight + posY > pageEntry.getPageHeight()){
				pageEntry.setIsPageLayoutOver(true);
				containerInfo.setDescent(0.0f);
			}
		}
	}

	
	@Override
	public void setChildLayoutInformation(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutContext parentAttributes, LayoutableNode layoutNode,
			LayoutInfo layoutInfo, boolean isFirstLine) {
		
	}
	
	@Override
	public void updateFromLayoutedChild(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutContext parentAttributes, LayoutableNode layoutNode,
			LayoutInfo layoutInfo) {

	}
	
	@Override
	public void setLayoutInformation(MebPageEntry pageEntry,LayoutInfo containerInfo,
			LayoutContext attributes) {
		
	}

}
