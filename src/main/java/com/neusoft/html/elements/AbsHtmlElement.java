/*
 * Base layout node for parsed HTML elements. It reads style values from element attributes, or
 * from a style attribute that is parsed on first need, and records the text offset and length the
 * element covers. When the layout pass calls setLayoutInformation, it opens a BlockEntry for a
 * block element, or asks the page to create an extra block for an inline element that has no
 * container. Most layout hooks do nothing unless a subclass overrides them, and layoutStage1
 * routes to the protected layoutStageInvariant hook. The LayoutContext given to
 * applyStyleAttributes is kept by reference and dropped again by clear.
 */
package com.neusoft.html.elements;

import com.neusoft.html.context.Constant;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.ElementListSupport;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockEntry;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.nodes.Element;
import com.neusoft.html.parser.tree.Tag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AbsHtmlElement extends Element implements LayoutableNode {

	/**
	 * Set by applyStyleAttributes and reset to null by clear, so it is null before the first call.
	 */
	protected LayoutContext mLayoutContext;

	/**
	 * mContentLength and mOffset give the span of content this element covers; getNextNode adds a
	 * child's two values to find where that child ends.
	 */
	protected int mContentLength = 0;

	protected int mOffset = 0;

	protected String mBackgroundColor = null;

	/**
	 * Cache of the parsed style attribute, filled on first need by parseStyle and kept until
	 * clear, so later changes to the style attribute are not seen before clear runs.
	 */
	protected HashMap mStyleMap;

	public AbsHtmlElement(Tag tag, String baseUri) {
		super(tag, baseUri, new Attributes());
	}

	public AbsHtmlElement(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		// Stores the context itself, not a copy, and hands the same object back.
		this.mLayoutContext = context;

		return this.mLayoutContext;
	}

	@Override
	public void clear() {
		super.clear();
		if (mStyleMap != null) {
			mStyleMap.clear();
			// Setting the cache to null, not just emptying it, makes the next style read parse the
			// attribute again.
			mStyleMap = null;
		}
		this.mLayoutContext = null;
	}

	@Override
	public boolean forceToBlock() {
		return false;
	}

	/**
	 * A direct attribute wins over the style attribute. This getter, like getFontSize and
	 * getUnderLine, parses only when a style attribute exists and otherwise returns null. The
	 * other getters call parseStyle unconditionally and then read the map, so they rely on
	 * AttributeHelper.parseStyle returning a map even when there is no style attribute.
	 */
	public String getBackground() {
		String value = attr(Constant.BACKGROUND_COLOR);
		if (value == null && attr(Constant.ATTR_STYLE) != null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.BACKGROUND_COLOR);
		}
		return value;
	}

	protected String getBoaderBottom() {
		String value = attr(Constant.BORDER_BOTTOM);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.BORDER_BOTTOM);
		}
		return value;
	}

	protected String getBoaderTop() {
		String value = attr(Constant.BORDER_TOP);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.BORDER_TOP);
		}
		return value;
	}

	@Override
	public List getChildrenToDraw() {
		return ElementListSupport.getLayoutableChildren(this);
	}

	@Override
	public List getChildrenToLayout() {
		return ElementListSupport.getLayoutableChildren(this);
	}

	@Override
	public int getContentLength() {
		return this.mContentLength;
	}

	public String getFontBackgroundColor() {
		String value = attr(Constant.BACKGROUND_COLOR);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.BACKGROUND_COLOR);
		}
		return value;
	}

	public String getFontColor() {
		String value = attr(Constant.FONT_COLOR);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.FONT_COLOR);
		}
		return value;
	}

	protected String getFontFamily() {
		String value = attr(Constant.FONT_FAMILY);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.FONT_FAMILY);
		}
		return value;
	}

	public String getFontSize() {
		String value = attr(Constant.FONT_SIZE);
		if (value == null && attr(Constant.ATTR_STYLE) != null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.FONT_SIZE);
		}
		return value;
	}

	protected String getFontStyle() {
		String value = attr(Constant.FONT_STYLE);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.FONT_STYLE);
		}
		return value;
	}

	protected String getFontWeight() {
		String value = attr(Constant.FONT_WEIGHT);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.FONT_WEIGHT);
		}
		return value;
	}

	@Override
	public LayoutContext getLayoutContext() {
		return this.mLayoutContext;
	}

	@Override
	public LayoutInfo getLayoutInfo() {
		return null;
	}

	protected String getLineHeight() {
		String value = attr(Constant.LINE_HEIGHT);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.LINE_HEIGHT);
		}
		return value;
	}

	protected String getMargin() {
		String value = attr(Constant.MARGIN);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.MARGIN);
		}
		return value;
	}

	/**
	 * Returns the first child whose end (offset + length) is past index. Children at 0 (length
	 * 5) and 5 (length 3) with index 5 give the second child. The result is null with no
	 * children or past the last end. This assumes children are in offset order.
	 */
	@Override
	public LayoutableNode getNextNode(int index) {
		List childList = getChildrenToLayout();
		Iterator it = null;
		if (childList != null) {
			it = childList.iterator();
		}
		while (it != null && it.hasNext()) {
			LayoutableNode node = (LayoutableNode) it.next();
			int end = node.getOffset() + node.getContentLength();
			if (end > index) {
				return node;
			}
		}
		return null;
	}

	@Override
	public int getOffset() {
		return this.mOffset;
	}

	@Override
	public LayoutableNode getParentLayoutNode() {
		return null;
	}

	/**
	 * Defaults to the element itself until setTag replaces it.
	 */
	protected Object mObjectTag = this;

	public Object getTag() {
		return this.mObjectTag;
	}

	protected String getTextAlign() {
		String value = attr(Constant.TEXT_ALIGN);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.TEXT_ALIGN);
		}
		return value;
	}

	protected String getTextDecoration() {
		String value = attr(Constant.UNDERLINE);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.UNDERLINE);
		}
		return value;
	}

	protected String getTextIndent() {
		String value = attr(Constant.TEXT_INDENT);
		if (value == null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.TEXT_INDENT);
		}
		return value;
	}

	public String getUnderLine() {
		String value = attr(Constant.UNDERLINE);
		if (value == null && attr(Constant.ATTR_STYLE) != null) {
			parseStyle();
			value = (String) this.mStyleMap.get(Constant.UNDERLINE);
		}
		return value;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return isBlock();
	}

	@Override
	public void layoutStage1(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutStage lastStage,
			LayoutContext context) {
		// layoutStage1 only forwards here, so a subclass does its stage-one work by overriding
		// layoutStageInvariant.
		layoutStageInvariant(pageInfo, sourceInfo,
				lastStage, context);
	}

	@Override
	public void layoutStage2(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context) {

	}

	protected void layoutStageInvariant(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutStage lastStage,
			LayoutContext context) {

	}

	@Override
	public void lineBreaking(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context,
			LayoutableNode target,
			LineEntry lineInfo, LayoutInfo newLineSource, boolean isLastLine) {
	}

	protected void parseStyle() {
		if (this.mStyleMap == null)
			this.mStyleMap = AttributeHelper.parseStyle(attr(Constant.ATTR_STYLE));
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context,
			LayoutableNode target, LayoutInfo child,
			boolean isBreaking) {
		// The child is given the container of sourceInfo rather than one of its own, so the
		// children share the enclosing container.
		LayoutInfo parentLayoutInfo = sourceInfo.getLayoutInfoContainer();
		child.setLayoutInfoContainer(parentLayoutInfo);
	}

	@Override
	public void setContentLength(int length) {
		this.mContentLength = length;
	}

	@Override
	public void setLayoutInfo(LayoutInfo info) {

	}

	@Override
	public void setLayoutInformation(MebPageEntry holder,
			LayoutInfo layoutInfo, LayoutContext context) {

		// The casts require the width and height values to be Float; LayoutContextImpl seeds both
		// with CommonFloatAttribute built from float literals.
		layoutInfo.setLayoutWidth((Float) context.getParameter(
				Parameter.LAYOUT_WIDTH).getValue());
		layoutInfo.setLayoutHeight((Float) context.getParameter(
				Parameter.LAYOUT_HEIGHT).getValue());

		if (isBlockLayoutNode()) {
			BlockEntry blockerEntry = new BlockEntry(this, layoutInfo);
			blockerEntry.applyStyleAttributes(context);
			// A block layoutInfo is its own container, so children later passed through
			// setChildLayoutInformation with this layoutInfo attach to this block.
			layoutInfo.setLayoutInfoContainer(layoutInfo);
			blockerEntry.setContentLength(this.mContentLength);
			layoutInfo.setOwner(blockerEntry);
			// The last argument is the inverse of the holder's forward-layout flag.
			holder.appendBlockContainer(this, blockerEntry, !holder
					.isLayoutForward());
		} else {
			LayoutInfo parentLayoutInfo = layoutInfo
					.getLayoutInfoContainer();
			// No container is created here for an inline element; when it has none,
			// needCreateExtraBlock tells the holder to create an extra block for it.
			if (parentLayoutInfo == null)
				holder.needCreateExtraBlock(this);
		}
	}

	@Override
	public void setOffset(int offset) {
		this.mOffset = offset;
	}

	@Override
	public void setTag(Object object) {
		this.mObjectTag = object;
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry pageInfo,
			LayoutInfo sourceInfo, LayoutContext context,
			LayoutableNode target, LayoutInfo newChildInfo) {

	}

}
