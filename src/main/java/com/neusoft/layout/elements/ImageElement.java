/*
 * An img element that lays itself out as a single line holding one Image node inside its own
 * BlockContainerEntry. setLayoutInformation must run first: it creates that container, registers
 * it with the root and stores its layout info as this element's container. layoutContent then
 * builds the image object through GraphicHelper and wraps it in a new LineEntry. The container
 * places that line, the line is laid out and then the container, and the image path is recorded on
 * the root. The path comes from the filepath attribute when non-empty, otherwise from src.
 */
package com.neusoft.layout.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.GraphicHelper;
import com.neusoft.html.elements.support.graphic.ImageObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.Image;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.tree.Tag;

import java.util.List;

public class ImageElement extends LayoutElement {
	public ImageElement(String sourceText) {
		super(sourceText, Tag.valueOf("img"));
	}

	/**
	 * The layout's container, set in setLayoutInformation, has an owner that is cast to
	 * BlockContainerEntry.
	 */
	protected void layoutContent(MebPageEntry root, LayoutInfo layout,
			LayoutStage stage, LayoutContext context) {

		BlockContainerEntry blockContainer = (BlockContainerEntry) layout
				.getLayoutInfoContainer().getOwner();
		float layoutWidth = layout.getLayoutWidth();
		float layoutHeight = layout.getLayoutHeight();

		PositionType imageType = AttributeHelper.parseImageType(getClassAttr());
		String imagePath = getSourcePath();
		ImageObject imageObject = null;
		// The image object is built from the width and height attributes, the available layout
		// width and height, and the position type parsed from the class attribute; its height
		// becomes this node's height while the width stays the full layout width.
		imageObject = GraphicHelper.createImageObject(imagePath, getWidthAttr(),
				getHeightAttr(), layoutWidth, layoutHeight, imageType);

		layout.addGraphicsObject(imageObject);

		layout.setWidth(layoutWidth);
		layout.setHeight(imageObject.height);
		layout.setPositionType(imageType);
		// private-use character standing in for the image in the text sequence
		layout.setFakeCharactor((char) 57348);
		// The image is a leaf for layout, carrying this element's content length and offset.
		layout.setIsContainer(false);
		layout.setContentLength(getContentLength());

		CustomizeNode node = new Image(this, layout);
		node.setText(getSourceText());
		node.setOffset(offset);

		layout.setOwner(node);

		// Each image gets a fresh line of its own whose parent is the block container.
		LayoutInfoImpl lineInfo = new LayoutInfoImpl();
		LineEntry lineContainer = new LineEntry(blockContainer, lineInfo);
		lineInfo.setOwner(lineContainer);

		lineContainer.addChild(node);

		if (blockContainer != null) {
			// Passing true as the last argument skips the first-line indent, so the image line
			// keeps the full width.
			blockContainer.lineBreaking(root,
					blockContainer.getLayoutInfo(),
					blockContainer.getLayoutContext(), this, lineContainer,
					lineInfo, true);
		}

		// The line is laid out here only if it is still at stage NONE.
		if (LayoutStage.NONE.equals(lineInfo.getLayoutStage())) {
			lineContainer.layoutStage1(root, lineInfo, LayoutStage.STAGE1, null);
		}
		root.addImage(imagePath);
		// Re-running the container's stage one after the line is measured lets the container's
		// height reach the bottom of the image line.
		blockContainer.layoutStage1(root, blockContainer.getLayoutInfo(),
				LayoutStage.STAGE1, blockContainer.getLayoutContext());
	}

	public String getSourcePath() {
		String path = attr("filepath");
		if ((path != null) && (path.length() > 0)) {
			return path;
		}
		return getSrcAttr();
	}

	protected String getSrcAttr() {
		return attr("src");
	}

	protected String getHeightAttr() {
		return attr("height");
	}

	protected String getWidthAttr() {
		return attr("width");
	}

	protected String getClassAttr() {
		return attr("class");
	}

	/**
	 * Any position type other than INLINE, parsed from the class attribute, makes the image a
	 * block.
	 */
	public boolean forceToBlock() {
		PositionType posType = AttributeHelper
				.parseImageType(getClassAttr());
		if (posType != PositionType.INLINE) {
			return true;
		}
		return false;
	}

	/**
	 * Images have no layoutable children.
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
	public boolean isBlockLayoutNode() {
		return false;
	}

	/**
	 * Unlike the base class, the container's layout info comes from the root rather than being
	 * this element's own, and this element's layout info just points to it as its container.
	 */
	@Override
	public void setLayoutInformation(MebPageEntry root, LayoutInfo layout,
			LayoutContext context) {

		layout.setLayoutWidth(((Float) context.getParameter(
				Parameter.LAYOUT_WIDTH).getValue()).floatValue());
		layout.setLayoutHeight(((Float) context.getParameter(
				Parameter.LAYOUT_HEIGHT).getValue()).floatValue());

		BlockContainerEntry customizeNode = new BlockContainerEntry(
				this, null);
		LayoutInfo containerInfo = root.getLayoutInfo(customizeNode);

		containerInfo.setLayoutWidth(((Float) context.getParameter(
				Parameter.LAYOUT_WIDTH).getValue()).floatValue());
		containerInfo.setLayoutHeight(((Float) context.getParameter(
				Parameter.LAYOUT_HEIGHT).getValue()).floatValue());

		customizeNode.setLayoutInfo(containerInfo);
		containerInfo.setOwner(customizeNode);
		customizeNode.applyStyleAttributes(context);

		layout.setLayoutInfoContainer(containerInfo);

		customizeNode.setContentLength(contentLength);

		// startFlag and endFlag become the container's indentTop and alignLeft.
		customizeNode.setLayoutFlags(startFlag, endFlag);

		// With a paragraph on the root, the container drops its last line's descent during
		// backward layout.
		if (root.exsitParagraph()) {
			customizeNode.setTrimDescent(true);
		}

		// In backward layout the container goes to the front of the root's children, otherwise to
		// the end.
		root.appendBlockContainer(this, customizeNode,
				!root.isLayoutForward());
	}
}
