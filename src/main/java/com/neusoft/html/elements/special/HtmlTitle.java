package com.neusoft.html.elements.special;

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
 * {@link com.neusoft.html.elements.AbsHtmlElement} of
 * htm &lt;title&gt;.
 * It takes no part in layout or drawing.
 */
public class HtmlTitle extends AbsHtmlElement {
    /**
     * The element name as defined in htm specification
     */
    public final static String ELEMENT = "title";

    /**
     * <p>Creates a {@link com.neusoft.html.elements.AbsHtmlElement} by supplying an
     * {@link com.neusoft.html.parser.tree.Tag} and an {@code elementName}.</p>
     *
     * @param tag
     * @param elementName the name of the element.
     */
    public HtmlTitle(Tag tag, String elementName) {
        super(tag, elementName);
    }

    /**
     * <p>Creates an {@link com.neusoft.html.elements.AbsHtmlElement} by supplying an
     * {@link com.neusoft.html.parser.tree.Tag}, an {@code elementName} and a set of HTML
     * {@code attributes}.</p>
     *
     * @param tag
     * @param elementName the name of the element.
     * @param attributes  a {@link com.neusoft.html.parser.nodes.Attributes} object with the HTML
     *                    attributes of the element.
     */
    public HtmlTitle(Tag tag, String elementName, Attributes attributes) {
        super(tag, elementName, attributes);
    }

    @Override
    public LayoutContext applyStyleAttributes(LayoutContext context) {
        return super.applyStyleAttributes(context);
    }

    @Override
    public boolean forceToBlock() {
        return false;
    }

    /**
     * Returns null, not an empty list, so a caller walking the children to draw must check for
     * null. The title text is never drawn in the page.
     */
    @Override
    public List getChildrenToDraw() {
        return null;
    }

    /**
     * Also null: no child of this element is laid out, whatever the parser placed under it.
     */
    @Override
    public List getChildrenToLayout() {
        return null;
    }

    /**
     * Always zero, so this element adds no length to its parent's content.
     */
    @Override
    public int getContentLength() {
        return 0;
    }

    @Override
    public LayoutContext getLayoutContext() {
        return super.getLayoutContext();
    }

    /**
     * Always null, and setLayoutInfo discards its argument, so no layout info can ever be read
     * back from this element.
     */
    @Override
    public LayoutInfo getLayoutInfo() {
        return null;
    }

    /**
     * No node inside this element is found for any offset.
     */
    @Override
    public LayoutableNode getNextNode(int nodeToFindOffset) {
        return null;
    }

    @Override
    public int getOffset() {
        return super.getOffset();
    }

    @Override
    public Object getTag() {
        return super.getTag();
    }

    @Override
    public LayoutableNode getParentLayoutNode() {
        return super.getParentLayoutNode();
    }

    @Override
    public boolean isBlockLayoutNode() {
        return false;
    }

    /**
     * All layout passes below do nothing, so the element takes no space on the page and adds
     * nothing to a line.
     */
    @Override
    public void layoutStage1(MebPageEntry fPage, LayoutInfo parentInfo, LayoutStage stage, LayoutContext layoutContext) {

    }

    @Override
    public void layoutStage2(MebPageEntry fPage, LayoutInfo parentInfo, LayoutContext context) {

    }

    @Override
    public void lineBreaking(MebPageEntry fPage, LayoutInfo parentInfo, LayoutContext context, LayoutableNode node, LineEntry lineEntry, LayoutInfo nodeLayoutInfo, boolean isFistNode) {

    }

    @Override
    public void setChildLayoutInformation(MebPageEntry fPage, LayoutInfo parentInfo, LayoutContext context, LayoutableNode child, LayoutInfo childLayoutInfo, boolean isFistNode) {

    }

    /**
     * The length stays zero whatever len is passed, which matches getContentLength.
     */
    @Override
    public void setContentLength(int len) {
        mContentLength = 0;
    }

    @Override
    public void setLayoutInfo(LayoutInfo layoutInfo) {

    }

    @Override
    public void setLayoutInformation(MebPageEntry fPage, LayoutInfo parentInfo, LayoutContext layoutContext) {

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
    public void updateFromLayoutedChild(MebPageEntry fPage, LayoutInfo parentInfo, LayoutContext parentLayoutContext, LayoutableNode child, LayoutInfo childLayoutInfo) {

    }
}
