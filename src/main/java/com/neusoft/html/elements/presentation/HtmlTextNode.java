/*
 * Lets a parser text node take part in layout as an inline leaf with no children. It takes its
 * parent's layout context unchanged. In the first layout stage it hands its text to TextHelper,
 * starting at the stored offset. Offset, content length and tag are plain fields that the layout
 * code sets and reads; the remaining layout hooks are empty or return null.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.text.TextHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.TextNode;

import java.util.List;

/**
 * Text node.
 * It is a kind of {@link com.neusoft.html.parser.nodes.TextNode} which is layoutable.
 *
 */
public class HtmlTextNode extends TextNode implements LayoutableNode {

    protected static final String ELEMENT = "#text";

    /**
     * Start position passed to TextHelper.textLayout; set through setOffset.
     */
    protected int mOffset;
    protected int mContentLength = 0;

    protected LayoutContext mLayoutContext;
    protected Object mObjectTag;

    /**
     * Constructor.
     */
    public HtmlTextNode(String text, String baseUri) {
        super(text, baseUri);
    }

    @Override
    public LayoutContext applyStyleAttributes(LayoutContext attributes) {
        // The node has no style of its own. The given context is stored as is and replaced on
        // every call, unlike the elements, which cache the first one.
        mLayoutContext = attributes;
        return mLayoutContext;
    }

    @Override
    public boolean forceToBlock() {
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
        return mContentLength;
    }

    @Override
    public LayoutContext getLayoutContext() {
        return mLayoutContext;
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
        return mOffset;
    }

    @Override
    public LayoutableNode getParentLayoutNode() {
        // Null when the parent is not a LayoutableNode, which includes having no parent at all.
        return parent() instanceof LayoutableNode ? (LayoutableNode) parent() : null;
    }

    public Object getTag() {
        return mObjectTag;
    }

    @Override
    public boolean isBlockLayoutNode() {
        return false;
    }

    @Override
    public void layoutStage1(MebPageEntry parent, LayoutInfo layoutInfo, LayoutStage startLayout,
            LayoutContext attributes) {
        // The page entry is not used; layout depends only on the LayoutInfo, the offset and this
        // node.
        layoutStageInvariant(layoutInfo, startLayout, attributes);
    }

    @Override
    public void layoutStage2(MebPageEntry parent, LayoutInfo layoutInfo,
            LayoutContext layoutStyle) {

    }

    protected void layoutStageInvariant(LayoutInfo layoutInfo, LayoutStage layoutStage, LayoutContext attributes) {
        // The stage is marked STAGE1 only after TextHelper has laid out the text from mOffset.
        TextHelper.textLayout(this, layoutInfo, mOffset);
        layoutInfo.setLayoutStage(LayoutStage.STAGE1);
    }

    @Override
    public void lineBreaking(MebPageEntry parent, LayoutInfo layoutInfo, LayoutContext mLayoutContext,
            LayoutableNode layoutNode,
            LineEntry lines, LayoutInfo line, boolean beforeAppendNext) {
    }

    @Override
    public void setChildLayoutInformation(MebPageEntry parent, LayoutInfo parentInfo,
            LayoutContext parentAttributes, LayoutableNode child, LayoutInfo info,
            boolean beforeLayoutingChild) {
    }

    @Override
    public void setContentLength(int contentLength) {
       this.mContentLength = contentLength;
    }

    @Override
    public void setLayoutInfo(LayoutInfo layoutInfo) {
    }

    @Override
    public void setLayoutInformation(MebPageEntry parent, LayoutInfo layoutInfo, LayoutContext attributes) {
        // The node takes the full width and height from the context, with no margins; both must be
        // Float values.
        layoutInfo.setLayoutWidth(((Float) (attributes.getParameter(Parameter.LAYOUT_WIDTH).getValue())).floatValue());
        layoutInfo.setLayoutHeight(((Float) (attributes.getParameter(Parameter.LAYOUT_HEIGHT).getValue())).floatValue());
    }

    @Override
    public void setOffset(int offset) {
        mOffset = offset;
    }

    @Override
    public void setTag(Object tag) {
        mObjectTag = tag;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    public void updateFromLayoutedChild(MebPageEntry parent, LayoutInfo parentInfo,
            LayoutContext parentAttributes, LayoutableNode child, LayoutInfo info) {
    }
}
