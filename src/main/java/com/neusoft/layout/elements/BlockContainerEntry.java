/*
 * A block node that stacks LineEntry children vertically and derives its own height from them.
 * lineBreaking places each new line under the previous one, laying that previous line out first if
 * needed. For the first line it instead starts below a top margin, with an optional indent, and
 * then appends the line. layoutStage1 measures from the block's top to the bottom of the last
 * line, while layoutStage2 sums every line's height between the block's ascent and descent. The
 * flags from setLayoutFlags and setTrimDescent only affect calls made after they are set.
 */
package com.neusoft.layout.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockEntry;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.List;

public class BlockContainerEntry extends BlockEntry {

	/**
	 * When true, the first line is pushed down by the top margin and, unless lineBreaking's last
	 * argument is true, indented and narrowed.
	 */
	private boolean indentTop = true;
	/**
	 * When true and text alignment is NORMAL, layoutStage1 switches a non-empty last line to LEFT
	 * alignment.
	 */
	private boolean alignLeft = true;
	/**
	 * When true and the root is not laying out forward, both layout stages subtract the last
	 * line's descent from the block height.
	 */
	private boolean trimDescent = false;

	public BlockContainerEntry(LayoutableNode layoutTree, LayoutInfo layout) {
		super(layoutTree, layout);
	}

	public void setTrimDescent(boolean trimDescent) {
		this.trimDescent = trimDescent;
	}

	/**
	 * indentTop governs the first-line margin and indent in lineBreaking; alignLeft governs the
	 * last-line alignment override in layoutStage1.
	 */
	public void setLayoutFlags(boolean indentTop, boolean alignLeft) {
		this.indentTop = indentTop;
		this.alignLeft = alignLeft;
	}

	@Override
	public boolean isBlock() {

		return true;
	}

	@Override
	public boolean isBlockLayoutNode() {

		return true;
	}

	/**
	 * Height is the distance from the block's top to the bottom of its last line; with no lines
	 * the height is 0 and the offset is left as it was, and the stage is recorded either way.
	 */
	@Override
	public void layoutStage1(MebPageEntry root, LayoutInfo layout,
			LayoutStage stage, LayoutContext context) {

		List<?> lineContainers = getChildrenToDraw();

		float height = 0.0f;

		PositionType textAlign = (PositionType) context.getParameter(
				Parameter.TEXT_ALIGN).getValue();
		if ((lineContainers != null) && (lineContainers.size() > 0)) {
			LineEntry lastLine = (LineEntry) lineContainers
					.get(lineContainers.size() - 1);
			LayoutInfo lastLineInfo = lastLine.getLayoutInfo();

			// The override needs all three conditions: NORMAL alignment, a last line that holds
			// children, and alignLeft set.
			if ((PositionType.NORMAL.equals(textAlign))
					&& (lastLine.hasChildrenNode()) && (alignLeft)) {

				lastLineInfo.setPositionType(PositionType.LEFT);
			}

			// An unmeasured last line has no valid posY and height yet, so it is laid out here
			// before they are read below.
			if (LayoutStage.NONE.equals(lastLineInfo.getLayoutStage())) {
				lastLine.layoutStage1(root, lastLineInfo, LayoutStage.STAGE1,
						null);
			}

			// Example: block posY 100 and a last line at posY 160 with height 24 give a block
			// height of 84.
			height = lastLineInfo.getPosY() + lastLineInfo.getHeight()
					- layout.getPosY();

			if ((trimDescent) && (!root.isLayoutForward())) {

				height -= lastLineInfo.getDescent();
			}

			// The block's offset follows its first line's offset.
			setOffset(((LayoutableNode) lineContainers.get(0)).getOffset());
		}
		layout.setHeight(height);
		layout.setLayoutStage(stage);
	}

	/**
	 * Height is ascent plus the sum of all line heights plus descent; example: ascent 12, lines of
	 * 20 and 24, descent 6 give 62, and trimming a last-line descent of 5 gives 57. With no lines,
	 * ascent, descent and height are all reset to 0.
	 */
	@Override
	public void layoutStage2(MebPageEntry root, LayoutInfo layout,
			LayoutContext context) {

		List<?> lineContainers = getChildrenToDraw();
		if ((lineContainers != null) && (lineContainers.size() != 0)) {
			CustomizeNode lastLine = null;
			float height = 0.0f;

			for (LayoutableNode element : (List<LayoutableNode>) lineContainers) {
				CustomizeNode container = (CustomizeNode) element;
				lastLine = container;
				height += container.getLayoutInfo().getHeight();
			}

			height = layout.getAscent() + height + layout.getDescent();

			if ((trimDescent) && (!root.isLayoutForward())) {

				height -= lastLine.getLayoutInfo().getDescent();
			}
			layout.setHeight(height);

			setOffset(((LayoutableNode) lineContainers.get(0)).getOffset());

			return;
		}
		layout.setAscent(0.0f);
		layout.setDescent(0.0f);
		layout.setHeight(0.0f);
	}

	/**
	 * Positions a new line and appends it to the children to layout. A later line starts at the
	 * bottom of the current last line. With indentTop set, the first line instead starts below a
	 * top margin of margin.top times the base font height, which also becomes the block's ascent.
	 * When b is false, that first line is also shifted right and narrowed by the base font size
	 * times the relative indent.
	 */
	@Override
	public void lineBreaking(MebPageEntry root, LayoutInfo layout,
			LayoutContext context, LayoutableNode childNode,
			LineEntry lineContainer, LayoutInfo lineInfo, boolean b) {

		float posX = layout.getPosX();
		Margin margin = (Margin) context
				.getParameter(Parameter.BLOCK_RELATIVE_MARGIN);

		float posY = layout.getPosY();

		float width = layout.getLayoutWidth();

		List<LayoutableNode> lineContainers = (List<LayoutableNode>) getChildrenToLayout();

		PositionType textAlign = (PositionType) context.getParameter(Parameter.TEXT_ALIGN).getValue();

		float baseFontHeight = ((Float) context.getParameter(
				Parameter.BASE_FONT_HEIGHT).getValue()).floatValue();

		float height;

		if ((lineContainers != null) && (lineContainers.size() > 0)) {
			
			int size = lineContainers.size();
			LineEntry lastLine = (LineEntry) lineContainers.get(size - 1);
			LayoutInfo lastLineInfo = lastLine.getLayoutInfo();
			
			// The previous line is measured before its bottom is used as the new line's posY; when
			// the incoming line is an image block under NORMAL alignment, that previous line is
			// first set to LEFT.
			if (LayoutStage.NONE.equals(lastLineInfo.getLayoutStage())) {
				if ((textAlign == PositionType.NORMAL)
						&& (lineContainer.isImageBlock())) {

					lastLineInfo.setPositionType(PositionType.LEFT);

				}

				lastLine.layoutStage1(root, lastLineInfo, LayoutStage.STAGE1,
						null);
				
			}

			posY = lastLineInfo.getPosY() + lastLineInfo.getHeight();
			
		} else if (indentTop) {

			// Example: margin.top 0.5 and base font height 32 give an ascent and downward shift of
			// 16.
			height = margin.top * baseFontHeight;
			layout.setAscent(height);
			posY += height;
			if (!b) {
				// height is reused here for the indent; example: base font size 20 and relative
				// indent 2 move posX right by 40 and reduce width by 40.
				height = ((Float) context.getParameter(Parameter.BASE_FONT_SIZE)
						.getValue()).floatValue();

				float indent = ((Float) context.getParameter(
						Parameter.TEXT_RELATIVE_INDENT).getValue())
						.floatValue();
				height *= indent;
				posX += height;
				width -= height;
			}

		}
		float baseHeight = ((Float) context.getParameter(
				Parameter.BASE_LINE_RELATIVE_HEIGHT).getValue()).floatValue();

		float heightRatio = ((Float) context.getParameter(
				Parameter.LINE_RELATIVE_HEIGHT).getValue()).floatValue();

		// The part of the line-height product above 1, scaled by font height, becomes the line's
		// descent; example: 1.2 times 1.0 with font height 30 gives 0.2 times 30 = 6, and a
		// product below 1 clamps to 0.
		height = (baseHeight * heightRatio - 1.0f) * baseFontHeight;

		if (height < 0.0f) {

			height = 0.0f;
		}

		float descent = height;

		lineInfo.setPositionType(textAlign);
		lineInfo.setLayoutWidth(width);
		lineInfo.setPosX(posX);
		lineInfo.setPosY(posY);
		lineInfo.setDescent(descent);

		// Styles are applied after the geometry is set and before the line joins the children
		// list.
		lineContainer.applyStyleAttributes(context);

		lineContainers.add(lineContainer);
	}

	/**
	 * These callbacks are empty; TextElement and ImageElement configure this block's layout info
	 * directly when they create it.
	 */
	@Override
	public void setChildLayoutInformation(MebPageEntry root, LayoutInfo layout,
			LayoutContext context, LayoutableNode childNode, LayoutInfo layout2,
			boolean b) {

	}

	@Override
	public void setLayoutInformation(MebPageEntry root, LayoutInfo layout,
			LayoutContext context) {

	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry root, LayoutInfo layout,
			LayoutContext context, LayoutableNode childNode, LayoutInfo layout2) {

	}

}
