/*
 * Splits a paragraph into layout text and image elements. Each element gets an offset and a
 * content length, so every piece maps back to a position in the source text. Image tags are found
 * with the shared img pattern, and their attributes are copied onto the element. A missing width
 * or height is read from the image file's bounds. The matchers live in static fields and are
 * replaced on each call.
 */
package com.obletec.bplusc.reader.content;

import android.graphics.BitmapFactory;

import com.neusoft.layout.elements.ImageElement;
import com.neusoft.layout.elements.TextElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParagraphParser {
    private static String currentText = null;
    /**
     * Captures name=value pairs: group 1 is the non-blank name and group 2 the shortest value
     * before a quote or blank, with opening quotes skipped; for src="a.png" it gives src and
     * a.png.
     */
    public static Pattern ATTR_PATTERN = Pattern.compile("(\\S+)\\s*=['\"\\s]*(\\S*?)['\"\\s]+?");
    /**
     * Finds each self-closing img tag, shortest match first, in any case.
     */
    private static Pattern imgPattern = Pattern.compile(TextPatterns.IMG_TAG_REGEX, Pattern.CASE_INSENSITIVE);
    /**
     * Replaced with a new matcher on every splitParagraph call that parses tags.
     */
    private static Matcher tagMatcher = null;
    /**
     * Replaced on every applyImageAttrs call, so afterwards it holds the last tag's matcher.
     */
    public static Matcher attrMatcher = null;

    /**
     * Copies every attribute found in the tag onto the image, then fills a missing width or height
     * from the file's bounds; a null image or tag is returned unchanged.
     */
    private static ImageElement applyImageAttrs(ImageElement image, String tag) {
        if (image != null && tag != null) {
            attrMatcher = ATTR_PATTERN.matcher(tag);

            // set all attributes to img
            while (attrMatcher.find()) {
                image.attr(attrMatcher.group(1), attrMatcher.group(2));
            }

            String width = image.attr("width");
            String height = image.attr("height");

            // if size is not given, get size from file
            String src = image.attr("src");
            // Decoding with inJustDecodeBounds sets only outWidth and outHeight and allocates no
            // bitmap, so the size is read from the file at src without loading the image.
            if (src != null && (width == null || height == null)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(src, options);
                if (width == null) {
                    image.attr("width", "" + options.outWidth);
                }
                if (height == null) {
                    image.attr("height", "" + options.outHeight);
                }
            }
        }
        return image;
    }

    /**
     * Returns the text between the last '>' and the first closing tag: for "<p><b>Hi</b></p>" the
     * prefix before "</" is "<p><b>Hi", which gives "Hi". A string without "</" makes substring
     * throw, and a prefix without '>' is returned whole.
     */
    public static String extractLastText(String str) {
        String lastText = str.substring(0, str.indexOf("</", 0));
        int lastLen = lastText.length();
        lastText = lastText.substring(lastText.lastIndexOf(">", lastLen) + 1, lastLen);
        return lastText;
    }

    /**
     * Without parseParagraph, the whole paragraph becomes one text element carrying both flags.
     * With it, each img tag becomes an image element of content length 1, and the text around the
     * tags becomes text elements. For example, "ab<img src="x"/>cd" at offset 10 gives "ab" at 10,
     * the image at 12, and "cd" at 26, since the 14-character tag advances the offset.
     */
    public static List splitParagraph(ParagraphEntry textParagrapEntry, int offset, boolean parseParagraph) {
        List childElements = new ArrayList();
        String paragraph = textParagrapEntry.getContent();
        boolean fromParaHead = textParagrapEntry.isFromParaHead();
        boolean toParaEnd = textParagrapEntry.isToParaEnd();

        if (parseParagraph) {
            tagMatcher = imgPattern.matcher(paragraph);
            boolean isTagValid = false;
            String tag = null;
            int endIndex = 0, imgOffset;
            // A trimmed copy of the whole paragraph, compared with each match to catch a paragraph
            // that is a single image tag.
            tag = paragraph.trim();
            while (tagMatcher.find()) {
                int start = tagMatcher.start();
                int end = tagMatcher.end();
                String sTag = tagMatcher.group();
                // the whole paragraph is a single image tag
                if (sTag.equals(tag)) {
                    // A paragraph that is only one tag becomes one image built from the untrimmed
                    // text, and isTagValid skips the trailing-text step below.
                    ImageElement image = new ImageElement(paragraph);
                    applyImageAttrs(image, sTag);
                    image.setOffset(offset);
                    image.setContentLength(1);
                    isTagValid = true;
                    childElements.add(image);
                    break;
                }
                // if endIndex != start, there is normal text before the image tag
                if (endIndex != start) {
                    String textPart = paragraph.substring(endIndex, start);
                    TextElement text = new TextElement(textPart);

                    // the first element of childElements must have the attribute fromParaHead
                    if (fromParaHead) {
                        text.setStartFlag(true);
                        fromParaHead = false;
                    } else {
                        text.setStartFlag(false);
                    }
                    int length = textPart.length();
                    text.setOffset(offset);
                    text.setContentLength(length);
                    offset += length;

                    childElements.add(text);
                }

                // sTag is ImageElement part
                imgOffset = sTag.length();
                ImageElement img = new ImageElement(sTag);
                applyImageAttrs(img, sTag);
                img.setOffset(offset);
                img.setContentLength(1);
                childElements.add(img);

                // record lastEnd
                endIndex = end;
                offset += imgOffset;
            }

            // add text part if exists
            if (endIndex < paragraph.length() && !isTagValid) {
                String textPart = paragraph.substring(endIndex);
                int length = textPart.length();
                TextElement text = new TextElement(textPart);
                text.setOffset(offset);
                text.setContentLength(length);
                offset += length;

                // endIndex is still 0 only when no tag matched, so only then does this piece take
                // the head flag.
                if (fromParaHead && endIndex == 0) {
                    text.setStartFlag(true);
                } else {
                    text.setStartFlag(false);
                }
                text.setEndFlag(toParaEnd);
                childElements.add(text);
            }
        } else {
            // The single element spans the whole paragraph, with a content length equal to its
            // character count.
            TextElement text = new TextElement(paragraph, fromParaHead, toParaEnd);
            text.setOffset(offset);
            text.setContentLength(paragraph.length());
            childElements.add(text);
        }
        return childElements;
    }

    /**
     * Only checks that '<' and '>' both occur somewhere, in any order, so "a > b < c" also counts.
     */
    public static boolean containsTag(String paragraph) {
        return paragraph.contains("<") && paragraph.contains(">");
    }

    public static void setCurrentText(String currentText) {
        ParagraphParser.currentText = currentText;
    }
}
