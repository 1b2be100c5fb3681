/*
 * Builds a standalone HTML page for a picture group: a fixed head with a zoomable viewport, then
 * one read_pic div per ImageBlock of the group, in list order. Every text taken from an image is
 * HTML-encoded before it is inserted, and a missing field either becomes an empty attribute or
 * leaves out its element.
 */
package com.obletec.bplusc.reader.paper;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The page of a newspaper picture group: each picture with its position ("2/5"), title and
 * caption, one under the other.
 */
public class PaperHtmlBuilder2 {
    private final ImageGroupBlock block;

    public PaperHtmlBuilder2(ImageGroupBlock block) {
        this.block = block;
    }

    public String build() {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
                .append("<meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0, maximum-scale=3.0\" />")
                .append("</head><body><div class=\"read_picbox\">");
        // A null block still yields a valid page with an empty read_picbox.
        ArrayList images = block == null ? new ArrayList() : block.getImages();
        for (int i = 0; i < images.size(); i++) {
            // The group's list is expected to hold only ImageBlock objects; any other element
            // fails this cast.
            ImageBlock image = (ImageBlock) images.get(i);
            // src and alt are always written, as empty strings when the image has none.
            html.append("<div class=\"read_pic\"><img src=\"").append(escape(image.getSrc()))
                    .append("\" alt=\"").append(escape(image.getAlt()))
                    .append("\" style=\"max-width:100%\" />");
            // Label, title and caption are each left out only when null; an empty string still
            // produces an empty element.
            if (image.getOrderLabel() != null) {
                html.append("<div class=\"read_picnum\">").append(escape(image.getOrderLabel())).append("</div>");
            }
            if (image.getTitle() != null) {
                html.append("<h3>").append(escape(image.getTitle())).append("</h3>");
            }
            if (image.getContent() != null) {
                html.append("<p>").append(escape(image.getContent())).append("</p>");
            }
            html.append("</div>");
        }
        html.append("</div></body></html>");
        return html.toString();
    }

    /**
     * htmlEncode replaces <, >, &, and both quote marks, so values cannot end the attribute or
     * open a tag.
     */
    private static String escape(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }
}
