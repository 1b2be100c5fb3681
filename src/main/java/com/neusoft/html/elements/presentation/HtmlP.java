/*
 * Builds a paragraph's layout context from its text-indent, margin, text-align and line-height
 * values, then lays the paragraph out as its own block. applyStyleAttributes runs first and caches
 * the context. setLayoutInformation then narrows the width by the horizontal margins, wraps the
 * LayoutInfo in a BlockEntry and appends it to the page. layoutStageInvariant later reaches that
 * BlockEntry through the LayoutInfo's container to run its first stage.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.context.StyleAttributeLayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

/**
 * The P element represents a paragraph.
 */
public class HtmlP extends AbsHtmlElement {
    public static final String ELEMENT = "p";

    public HtmlP(Tag tag, String baseUri, Attributes attributes) {
        super(tag, baseUri, attributes);
    }

    /**
     * Constructor.
     */
    public HtmlP(Tag tag, String baseUri) {
        super(tag, baseUri);
    }

    @Override
    public LayoutContext applyStyleAttributes(LayoutContext style) {
        // The context is computed once and cached in mLayoutContext; later calls return the cached
        // one and ignore their argument.
        if (mLayoutContext == null) {
            String textIndent = getTextIndent();
            String margin = getMargin();
            String textAlign = getTextAlign();
            String lineHeight = getLineHeight();
            String backgroundColor = getFontBackgroundColor();

            FontAttribute fontAttribute;
            // style2 stays the inherited context until a parsed value is a different object from
            // the inherited one. The first such value replaces it with one
            // StyleAttributeLayoutContext wrapping style, and later attributes reuse that wrapper.
            LayoutContext style2 = style;

            if (textIndent != null) {
                fontAttribute = style.getParameter(Parameter.TEXT_RELATIVE_INDENT);
                FontAttribute textIndentFont = AttributeHelper.parseTextIndent(textIndent,
                        fontAttribute);
                if (textIndentFont != fontAttribute) {
                    if (style2 == style) {
                        style2 = new StyleAttributeLayoutContext(style);
                    }
                }
                style2.setParameter(Parameter.TEXT_RELATIVE_INDENT, textIndentFont);
            }

            if (margin != null) {
                fontAttribute = style2.getParameter(Parameter.BLOCK_RELATIVE_MARGIN);
                // The result must be a Margin, because setLayoutInformation casts
                // BLOCK_RELATIVE_MARGIN to Margin and scales its left and right values.
                Margin margins = AttributeHelper.parseMargin(margin, fontAttribute);
                if (margins != fontAttribute) {
                    if (style2 == style) {
                        style2 = new StyleAttributeLayoutContext(style);
                    }
                }
                style2.setParameter(Parameter.BLOCK_RELATIVE_MARGIN, margins);
            }

            if (textAlign != null) {
                fontAttribute = style2.getParameter(Parameter.TEXT_ALIGN);
                FontAttribute textAlignFont = AttributeHelper.parseTextAlign(textAlign, fontAttribute);
                if (fontAttribute != textAlignFont) {
                    if (style2 == style) {
                        style2 = new StyleAttributeLayoutContext(style);
                    }
                }
                style2.setParameter(Parameter.TEXT_ALIGN, textAlignFont);
            }

            if (lineHeight != null) {
                fontAttribute = style2.getParameter(Parameter.LINE_RELATIVE_HEIGHT);
                FontAttribute lineHeightFont = AttributeHelper.parseRelativeSize(lineHeight,
                        fontAttribute);
                if (fontAttribute != lineHeightFont) {
                    if (style2 == style) {
                        style2 = new StyleAttributeLayoutContext(style);
                    }
                }
                style2.setParameter(Parameter.LINE_RELATIVE_HEIGHT, lineHeightFont);
            }

            mBackgroundColor = backgroundColor;
            mLayoutContext = style2;
        }

        return mLayoutContext;
    }

    @Override
    public boolean forceToBlock() {
        // Paragraphs are always laid out as blocks, whatever their parent.
        return true;
    }

    @Override
    public void layoutStage2(MebPageEntry parent, LayoutInfo layoutInfo,
            LayoutContext layoutStyle) {
    }

    @Override
    protected void layoutStageInvariant(MebPageEntry parent, LayoutInfo layoutInfo,
            LayoutStage layoutStage, LayoutContext layoutStyle) {

        // The owner is the BlockEntry that setLayoutInformation attached to this LayoutInfo, whose
        // container it set to the LayoutInfo itself. This relies on setLayoutInformation having
        // run on the same LayoutInfo first.
        LayoutableNode layoutableNode = layoutInfo.getLayoutInfoContainer().getOwner();

        layoutableNode.layoutStage1(parent, layoutInfo, LayoutStage.STAGE1, layoutStyle);
        // The block is tagged with this paragraph only when the page records this element as its
        // starting paragraph.
        if (parent.getStartParagraphTag() == this) {
            layoutableNode.setTag(this);
        }
    }

    @Override
    public void setLayoutInformation(MebPageEntry parent, LayoutInfo layoutInfo,
            LayoutContext layoutStyle) {
       // Both values are cast to Float, so the context must hold LAYOUT_WIDTH and LAYOUT_HEIGHT as
       // Float values.
       float width = ((Float) (layoutStyle.getParameter(Parameter.LAYOUT_WIDTH).getValue())).floatValue();
       float height = ((Float) (layoutStyle.getParameter(Parameter.LAYOUT_HEIGHT).getValue())).floatValue();

       Margin margin = (Margin) (layoutStyle.getParameter(Parameter.BLOCK_RELATIVE_MARGIN));

       if (margin != null) {
           float fontSize = ((Float) (layoutStyle.getParameter(Parameter.BASE_FONT_SIZE).getValue())).floatValue();
           // Margins are multiples of the base font size. With width 600, font size 16, left 1.5
           // and right 0.5, the margins are 24 and 8, the width becomes 568 and posX moves right
           // by 24.
           float leftMargin = margin.left * fontSize;
           float rightMargin = margin.right * fontSize;
           width = width - leftMargin - rightMargin;
           layoutInfo.setPosX(layoutInfo.getPosX() + leftMargin);
       }

       layoutInfo.setLayoutWidth(width);
       layoutInfo.setLayoutHeight(height);

       BlockEntry blockContainer = new BlockEntry(this, layoutInfo);
       blockContainer.applyStyleAttributes(layoutStyle);
       // Pointing the LayoutInfo at itself lets layoutStageInvariant find the BlockEntry set as
       // owner below.
       layoutInfo.setLayoutInfoContainer(layoutInfo);

       blockContainer.setContentLength(mContentLength);
       layoutInfo.setOwner(blockContainer);

       // The appended block is asked to adjust its position only when the page is not laying out
       // forward.
       boolean needAdjustPosition = !parent.isLayoutForward();
       parent.appendBlockContainer(this, blockContainer, needAdjustPosition);
    }
}
