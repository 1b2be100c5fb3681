/*
 * A text run laid out as its own BlockContainerEntry. setLayoutInformation creates that container
 * over this element's layout info, passes the start and end flags to it, and registers it with the
 * root at the front or back depending on layout direction. layoutStage1 measures the text through
 * TextHelper from the current offset and marks the stage. It then re-runs stage one of the owning
 * container so the container recomputes its height.
 */
package com.neusoft.layout.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.text.TextHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.tree.Tag;

import java.util.List;

public class TextElement extends LayoutElement {

	public TextElement(String sourceText) {
		super(sourceText, Tag.valueOf("text"));
	}

	/**
	 * start and end become the container's indentTop and alignLeft in setLayoutInformation.
	 */
	public TextElement(String text, boolean start, boolean end) {
		this(text);
		this.endFlag = end;
		this.startFlag = start;
	}

	@Override
	protected void layoutContent(MebPageEntry root, LayoutInfo layout,
			LayoutStage stage, LayoutContext context) {
		// STAGE1 is recorded after TextHelper runs, before the container is laid out again.
		TextHelper.textLayout(this, layout, offset);
		layout.setLayoutStage(LayoutStage.STAGE1);

		CustomizeNode blockContainer = (CustomizeNode) layout
				.getLayoutInfoContainer().getOwner();
		blockContainer.layoutStage1(root, blockContainer.getLayoutInfo(),
				LayoutStage.STAGE1, blockContainer.getLayoutContext());
	}

	/**
	 * Text is a leaf; with null here, getNextNode finds no children.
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
	 * Only a parent that is itself a layout node counts; otherwise the result is null.
	 */
	@Override
	public LayoutableNode getParentLayoutNode() {
		return this.parent() instanceof LayoutableNode ? (LayoutableNode) this
				.parent() : null;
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

	@Override
	public void setChildLayoutInformation(MebPageEntry root, LayoutInfo layout,
			LayoutContext context, LayoutableNode probe, LayoutInfo probeInfo,
			boolean b) {

	}

	@Override
	public void setLayoutInformation(MebPageEntry root, LayoutInfo layout,
			LayoutContext context) {

		layout.setLayoutWidth(((Float) context.getParameter(
				Parameter.LAYOUT_WIDTH).getValue()).floatValue());
		layout.setLayoutHeight(((Float) context.getParameter(
				Parameter.LAYOUT_HEIGHT).getValue()).floatValue());

		// The container shares this element's layout info, which also serves as its own container
		// and is owned by the container.
		BlockContainerEntry customizeNode = new BlockContainerEntry(
				this, layout);
		customizeNode.applyStyleAttributes(context);

		layout.setLayoutInfoContainer(layout);

		customizeNode.setContentLength(contentLength);

		layout.setOwner(customizeNode);

		customizeNode.setLayoutFlags(startFlag, endFlag);

		// With a paragraph on the root, trimming is on, so backward layout drops the last line's
		// descent.
		if (root.exsitParagraph())
			customizeNode.setTrimDescent(true);

		root.appendBlockContainer(this, customizeNode,
				!root.isLayoutForward());
	}

	/**
	 * Returns the source text given at construction.
	 */
	@Override
	public String text() {
		return getSourceText();
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry root, LayoutInfo layout,
			LayoutContext context, LayoutableNode probe, LayoutInfo probeInfo) {

	}

}
