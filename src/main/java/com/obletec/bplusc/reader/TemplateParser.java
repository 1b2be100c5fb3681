/*
 * Reads a template XML file, decoded as UTF-8 with a pull parser. It collects the template's name
 * and version, the blockDisplayOrder text, and up to five blocks stored by type. parse walks
 * top-level events and hands each block element to parseBlock, which hands logo elements to
 * parseLogo. Each helper consumes events up to its own end tag before returning. Failures are
 * printed: if one happens before the result object exists, parse returns null; after that, it
 * returns whatever was filled so far.
 */
package com.obletec.bplusc.reader;

import android.text.TextUtils;

import com.obletec.bplusc.logging.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TemplateParser {
    public String name;

    public String version;

    public String blockDisplayOrder;

    /**
     * The slot index is the block's parsed type minus 1, so types 1 to 5 map to slots 0 to 4;
     * slots with no matching block stay null.
     */
    public BlockInfo[] blocks = new BlockInfo[5];

    public static TemplateParser parse(String filename) {
        InputStream stream = null;
        InputStreamReader reader = null;
        TemplateParser info = null;
        try {
            stream = new FileInputStream(filename);
            reader = new InputStreamReader(stream, "utf-8");
            XmlPullParser parser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            parser.setInput(reader);

            // depth holds the current parser event type, not a nesting level.
            int depth = parser.getEventType();
            info = new TemplateParser();
            while (true) {
                if (depth == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (depth) {
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    // Tag names are matched case-sensitively here, while parseBlock and parseLogo
                    // match child tags ignoring case.
                    if (tagName.equals("template")) {
                        info.name = parser.getAttributeValue(null, "name");
                        info.version = parser.getAttributeValue(null, "version");
                    } else if (tagName.equals("blockDisplayOrder")) {
                        // nextText reads the text and moves to the closing tag, so the next()
                        // below continues after the element.
                        info.blockDisplayOrder = parser.nextText();
                    } else if (tagName.equals("block")) {
                        String blockType = parser.getAttributeValue(null,
                                "type");
                        if (!TextUtils.isEmpty(blockType)) {
                            int type = StringUtils.parseType(blockType);
                            // Only parsed types 1 through 5 are kept. For example, a parsed type
                            // of 3 fills blocks[2], and 0 or 6 is skipped. A repeated type
                            // replaces the earlier block.
                            if (type > 0 && type - 1 <= 4) {
                                info.blocks[type - 1] = new BlockInfo();
                                info.blocks[type - 1].type = blockType;
                                // parseBlock stops on the block's end tag, so the loop resumes
                                // after the whole block.
                                parseBlock(parser, info.blocks[type - 1]);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                depth = parser.next();
            }
        } catch (Exception e) {
            // Any parse or I/O error ends the walk; info is still returned, so callers must allow
            // null or partly filled results.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed before the reader, and each is closed only if it was
                // opened; an exception while closing is printed.
                if (null != stream) {
                    stream.close();
                }
                if (null != reader) {
                    reader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return info;
    }

    private static void parseBlock(XmlPullParser parser, BlockInfo block)
            throws IOException, XmlPullParserException {
        // nextTag skips whitespace to the first child start tag, or to the end tag of an empty
        // block, which returns at once. It throws if other text comes first, which parse catches.
        parser.nextTag();
        int depth = parser.getEventType();
        while (depth != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (depth) {
            case XmlPullParser.START_TAG:
                if (tagName.equalsIgnoreCase("border")) {
                    String pageParaValue = parser.getAttributeValue(null,
                            "value");
                    // border is true only when the value is "1"; any other or missing value gives
                    // false.
                    block.border = "1".equalsIgnoreCase(pageParaValue);
                } else if (tagName.equalsIgnoreCase("title")) {
                    block.title = parser.nextText();
                } else if (tagName.equalsIgnoreCase("logo")) {
                    parseLogo(parser, block);
                } else if (tagName.equalsIgnoreCase("outLink")) {
                    // href is read before nextText, because nextText moves past the start tag and
                    // its attributes.
                    block.linkHref = parser.getAttributeValue(null, "href");
                    block.linkText = parser.nextText();
                } else if (tagName.equalsIgnoreCase("button")) {
                    String buttonId = parser.getAttributeValue(null, "id");
                    String buttonClass = parser.getAttributeValue(null, "class");
                    // Buttons without an id are skipped, and a repeated id replaces the earlier
                    // class.
                    if (!TextUtils.isEmpty(buttonId)) {
                        block.buttons.put(buttonId, buttonClass);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                // Only a case-exact "block" end tag ends the block; other end tags, including
                // logo's inner ones, are passed over.
                if (tagName.equals("block")) {
                    return;
                }
                break;
            }
            depth = parser.next();
        }
    }

    private static void parseLogo(XmlPullParser parser, BlockInfo block)
            throws IOException, XmlPullParserException {
        // Same walk as parseBlock, bounded by the logo's end tag: text fills logoText and img
        // fills imageSrc from its src attribute.
        parser.nextTag();
        int depth = parser.getEventType();
        while (depth != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (depth) {
            case XmlPullParser.START_TAG:
                if (tagName.equalsIgnoreCase("text")) {
                    block.logoText = parser.nextText();
                } else if (tagName.equalsIgnoreCase("img")) {
                    block.imageSrc = parser.getAttributeValue(null, "src");
                }
                break;
            case XmlPullParser.END_TAG:
                // Returning on the logo end tag leaves parseBlock's loop to read the next block
                // child.
                if (tagName.equals("logo")) {
                    return;
                }
                break;
            }
            depth = parser.next();
        }
    }
}
