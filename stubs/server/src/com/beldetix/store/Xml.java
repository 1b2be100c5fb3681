package com.beldetix.store;

/** Part of the store server stand-in: builds the XML of a reply, element by element. */
final class Xml {

    private final StringBuilder sb = new StringBuilder();

    Xml open(String tag) {
        sb.append('<').append(tag).append('>');
        return this;
    }

    Xml close(String tag) {
        sb.append("</").append(tag).append('>');
        return this;
    }

    /** One element with text; nothing when the value is null. */
    Xml leaf(String tag, Object value) {
        if (value != null) {
            open(tag);
            sb.append(escape(String.valueOf(value)));
            close(tag);
        }
        return this;
    }

    Xml cdata(String tag, String text) {
        open(tag);
        sb.append("<![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
        return close(tag);
    }

    /** XML made elsewhere, as it stands. */
    Xml raw(Object xml) {
        sb.append(xml);
        return this;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
