/*
 * Turns XML from a stream or a string into a ResponseItem tree wrapped in ResponseData. Both
 * public parse methods funnel into the private one, which runs a SAX parser with TreeBuilder as
 * its handler. TreeBuilder builds the tree one element at a time as start tags, text and end tags
 * arrive. Any parse failure is logged and gives null, and so does input in which no element was
 * seen.
 */
package com.obletec.bplusc.presenter.xml;

import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.presenter.model.ResponseData;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a server reply (or any XML text) into a ResponseData tree.
 */
public class DocumentParser {

    /** Parses the reply saved at fileName; null when it is not well-formed XML. */
    public ResponseData parse(InputStream in, String fileName) {
        return parse(new InputSource(in), fileName);
    }

    /** Parses XML text; null when it is not well-formed. */
    public ResponseData parse(String xml) {
        if (xml == null) {
            return null;
        }
        return parse(new InputSource(new StringReader(xml)), null);
    }

    private ResponseData parse(InputSource source, String fileName) {
        TreeBuilder builder = new TreeBuilder();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespaces off, qName carries each tag name as written, prefix included, and
            // startElement names items by it.
            factory.setNamespaceAware(false);
            factory.newSAXParser().parse(source, builder);
        }
        catch (Exception e) {
            AppLogger.error("DocumentParser", "parse error: " + e.toString());
            return null;
        }
        // root stays null when no start tag was seen; then null is returned rather than a
        // ResponseData without a tree.
        return builder.root == null ? null : new ResponseData(builder.root, fileName);
    }

    private static final class TreeBuilder extends DefaultHandler {
        ResponseItem root;

        /** Named DTDs and entities are never fetched: replies and book files stand alone. */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // An empty source makes any external DTD or entity resolve to nothing, so parsing goes
            // on without reading it.
            return new InputSource(new StringReader(""));
        }

        /**
         * Stack of elements whose end tag has not come yet; its top is the parent of the next
         * element and the owner of any text read now.
         */
        private final Deque<ResponseItem> open = new ArrayDeque<ResponseItem>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            ResponseItem item = new ResponseItem(qName);
            for (int i = 0; i < attrs.getLength(); i++) {
                item.setAttribute(attrs.getQName(i), attrs.getValue(i));
            }
            // An empty stack means no element is open yet, so this is the first one and becomes
            // the root.
            if (open.isEmpty()) {
                root = item;
            }
            else {
                open.peek().addChild(item);
            }
            open.push(item);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            open.pop();
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Characters that arrive while no element is open are dropped.
            if (!open.isEmpty()) {
                // SAX may split one run of text over several calls, so the text is appended rather
                // than set.
                open.peek().appendText(ch, start, length);
            }
        }
    }
}
