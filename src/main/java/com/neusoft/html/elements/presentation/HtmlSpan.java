/*
 * Applies a span's inline font settings (color, relative size, style, weight, family and
 * underline) on top of the inherited layout context, and caches the result. The background color
 * string is kept unparsed. The span never forms a block. Its only layout step is marking the first
 * stage done.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.context.StyleAttributeLayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontFamily;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

/**
 * Span elements are inline text containers. Their style attribute may set the font
 * size, color, background color, style, weight, family and underline.
 */
public class HtmlSpan extends AbsHtmlElement {
    public static final String ELEMENT = "span";

    /**
     * Constructor.
     */
    public HtmlSpan(Tag tag, String baseUri) {
        super(tag, baseUri);
    }

    public HtmlSpan(Tag tag, String baseUri, Attributes attributes) {
        super(tag, baseUri, attributes);
    }

    @Override
    public LayoutContext applyStyleAttributes(LayoutContext style) {
        // Computed once; later calls return the cached context and ignore their argument.
        if (mLayoutContext == null) {
            String fontSize = getFontSize();
            String fontColor = getFontColor();
            String fontBackgroundColor = getFontBackgroundColor();
            String fontStyle = getFontStyle();
            String fontWeight = getFontWeight();
            String fontFamily = getFontFamily();
            String underLine = getUnderLine();
            FontAttribute fontAttribute;
            // style2 becomes one StyleAttributeLayoutContext wrapping the inherited style the
            // first time a parsed value differs by identity from the inherited value. Later
            // attributes write into that same wrapper.
            LayoutContext style2 = style;

            if (fontColor != null) {
                // Every lookup in this method reads the inherited style rather than style2, so
                // each parsed value is compared with what the parent supplied.
                fontAttribute = style.getParameter(Parameter.FONT_COLOR);
                FontAttribute fontColorFont = AttributeHelper.stringToColor(fontColor, fontAttribute);
                if (fontAttribute != fontColorFont) {
                    if (style2 == style) {
                        style2 = new StyleAttributeLayoutContext(style);
                    }
                }
                style2.setParameter(Parameter.FONT_COLOR, fontColorFont);
            }

            mBackgroundColor = fontBackgroundColor;

            if (fontSize != null) {
                fontAttribute = style.getParameter(Parameter.FONT_RELATIVE_SIZE);
                FontAttribute relativeSizeFont = AttributeHelper.parseRelativeSize(fontSize, fontAttribute);
                if (fontAttribute != relativeSizeFont) {
                    if (style2 == style) {
                        style2 = new StyleAttributeLayoutContext(style);
                    }
                }
                style2.setParameter(Parameter.FONT_RELATIVE_SIZE, relativeSizeFont);
            }

            if (fontStyle != null) {
                fontAttribute = style.getParameter(Parameter.FONT_STYLE);
                FontAttribute styleFont = AttributeHelper.parseFontStyle(fontStyle, fontAttribute);
                if (styleFont != fontAttribute) {
                    if (style2 == style) {
                        style2 = new StyleAttributeLayoutContext(style);
                    }
                }
                style2.setParameter(Parameter.FONT_STYLE, styleFont);
            }

            if (fontWeight != null) {
                fontAttribute = style.getParameter(Parameter.FONT_WEIGHT);
                FontAttribute weightFont = AttributeHelper.parseFontWeight(fontWeight, fontAttribute);
                if (weightFont != fontAttribute) {
                    if (style2 == style) {
                        style2 = new StyleAttributeLayoutContext(style);
                    }
                }
                style2.setParameter(Parameter.FONT_WEIGHT, weightFont);
            }

            if (fontFamily != null) {
                style.getParameter(Parameter.FONT_FAMILY);
                // A font family always forces the wrapper, because a new FontFamily object is
                // stored without any comparison against the inherited value.
                if (style2 == style) {
                    style2 = new StyleAttributeLayoutContext(style);
                }
                style2.setParameter(Parameter.FONT_FAMILY, new FontFamily(fontFamily));
            }

            if (underLine != null) {
                fontAttribute = style.getParameter(Parameter.FONT_DECORATION);
                FontAttribute fontDecoration = AttributeHelper.parseUnderline(underLine, fontAttribute);
                if (fontDecoration != fontAttribute) {
                    if (style2 == style) {
                        style2 = new StyleAttributeLayoutContext(style);
                    }
                }
                style2.setParameter(Parameter.FONT_DECORATION, fontDecoration);
            }

            mLayoutContext = style2;
        }

        return mLayoutContext;
    }

    @Override
    public boolean forceToBlock() {
        return false;
    }

    @Override
    public boolean isBlockLayoutNode() {
        // Together with forceToBlock returning false, this keeps the span inline within its
        // parent's lines.
        return false;
    }

    @Override
    protected void layoutStageInvariant(MebPageEntry parent, LayoutInfo layoutInfo,
            LayoutStage layoutStage, LayoutContext layoutStyle) {
        // Nothing is measured here; the stage is only marked STAGE1 so layout can continue.
        layoutInfo.setLayoutStage(LayoutStage.STAGE1);
    }
}
