/*
 * Keeps a video element out of layout. Every layout hook is empty, the child lists, next node and
 * LayoutInfo are null, and content length is always zero. Style context, offset, tag and parent
 * lookups pass straight to the base element.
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
 * Video element; it takes no part in layout and has no content length.
 */
public class HtmlVideo extends AbsHtmlElement {
    public static final String ELEMENT = "video";

    /**
     * Constructor.
     */
    public HtmlVideo(Tag tag, String baseUri) {
        super(tag, baseUri);
    }

    public HtmlVideo(Tag tag, String baseUri, Attributes attributes) {
        super(tag, baseUri, attributes);
    }

    @Override
    public LayoutContext applyStyleAttributes(LayoutContext attributes) {
        return super.applyStyleAttributes(attributes);
    }

    @Override
    public boolean forceToBlock() {
        // Neither forced to a block nor a block node, so it is treated as inline.
        return false;
    }

    @Override
    public List getChildrenToDraw() {
        return null;
    }

    @Override
    public List getChildrenToLayout() {
        return null;
    }

    @Override
    public int getContentLength() {
        // Always zero, whatever was passed to setContentLength, so the video adds no content
        // length.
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

    @Override
    public void layoutStage1(MebPageEntry parent, LayoutInfo layoutInfo,
            LayoutStage startLayout, LayoutContext attributes) {
    }

    @Override
    public void layoutStage2(MebPageEntry parent, LayoutInfo layoutInfo,
            LayoutContext layoutStyle) {
    }

    @Override
    public void lineBreaking(MebPageEntry parent, LayoutInfo layoutInfo, LayoutContext mLayoutContext,
            LayoutableNode layoutNode, LineEntry lines, LayoutInfo line,
            boolean beforeAppendNext) {
    }

    @Override
    public void setChildLayoutInformation(MebPageEntry parent, LayoutInfo parentInfo,
            LayoutContext parentAttributes, LayoutableNode child,
            LayoutInfo info, boolean beforeLayoutingChild) {
    }

    @Override
    public void setContentLength(int contentLength) {
        // The argument is ignored and the field is reset to zero, in line with getContentLength.
        this.mContentLength = 0;
    }

    @Override
    public void setLayoutInfo(LayoutInfo layoutInfo) {
    }

    @Override
    public void setLayoutInformation(MebPageEntry parent, LayoutInfo layoutInfo,
            LayoutContext attributes) {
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
    public void updateFromLayoutedChild(MebPageEntry parent, LayoutInfo parentInfo,
            LayoutContext parentAttributes, LayoutableNode child, LayoutInfo info) {
    }
}
