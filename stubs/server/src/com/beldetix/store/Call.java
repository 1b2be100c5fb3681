package com.beldetix.store;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Part of the store server stand-in: one portal request as the app sends it (its op, its
 * {@code <Request><OpReq>} fields, top-level and nested in object parameters, its headers) and the answer.
 */
final class Call {

    final HttpExchange exchange;
    final String op;
    /** Every field by name; top-level ones come before those nested in an object parameter. */
    private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
    private Element document;
    boolean answered;
    /** The account of the stand-in's session (see user()). */
    final String session;

    Call(HttpExchange exchange, String op, byte[] body, String session) {
        this.exchange = exchange;
        this.session = session;
        this.op = op;
        if (body.length > 0) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
                Element opReq = firstElement(document);
                if (opReq != null) {
                    List<Element> nested = new ArrayList<Element>();
                    for (Node n = opReq.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element) {
                            if (firstElement((Element) n) == null) {
                                add(n.getNodeName(), n.getTextContent());
                            } else {
                                nested.add((Element) n);
                            }
                        }
                    }
                    for (Element object : nested) {
                        addLeaves(object);
                    }
                }
            } catch (Exception e) {
                // not XML: no fields
            }
        }
    }

    private void addLeaves(Element object) {
        for (Node n = object.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (firstElement((Element) n) == null) {
                    add(n.getNodeName(), n.getTextContent());
                } else {
                    addLeaves((Element) n);
                }
            }
        }
    }

    private void add(String name, String value) {
        List<String> values = fields.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            fields.put(name, values);
        }
        values.add(value);
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The first value of the first of the names that the request holds (names are tried case-blind), or null. */
    String get(String... names) {
        for (String name : names) {
            for (Map.Entry<String, List<String>> e : fields.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && e.getValue().get(0).length() > 0) {
                    return e.getValue().get(0).trim();
                }
            }
        }
        return null;
    }

    int getInt(String name, int otherwise) {
        try {
            return Integer.parseInt(get(name));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** The items from the request's start (1-based), count of them (all from there when it names no count or -1). */
    <T> List<T> page(List<T> items) {
        int from = Math.min(Math.max(1, getInt("start", 1)) - 1, items.size());
        int count = getInt("count", items.size());
        int to = count < 0 ? items.size() : Math.min(items.size(), from + count);
        return items.subList(from, Math.max(from, to));
    }

    /** Every value of a repeated field, or an empty list. */
    List<String> all(String name) {
        List<String> values = fields.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    /** Each element of the name in the request (an object parameter or a list's item), as its leaf fields. */
    List<Map<String, String>> objects(String name) {
        List<Map<String, String>> objects = new ArrayList<Map<String, String>>();
        if (document != null) {
            org.w3c.dom.NodeList found = document.getElementsByTagName(name);
            for (int i = 0; i < found.getLength(); i++) {
                Map<String, String> object = new LinkedHashMap<String, String>();
                for (Node n = found.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && firstElement((Element) n) == null) {
                        object.put(n.getNodeName(), n.getTextContent().trim());
                    }
                }
                objects.add(object);
            }
        }
        return objects;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * The account named by the x-obletec-msisdn header (URL-decoded); where the app sends none, the stand-in's
     * session: the account that last signed in or asked for its security question (null before any).
     */
    String user() {
        String msisdn = header("x-obletec-msisdn");
        if (msisdn == null || msisdn.length() == 0) {
            return session;
        }
        try {
            return URLDecoder.decode(msisdn, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return msisdn;
        }
    }

    /** The address of this server as the app reached it, for the addresses in replies. */
    String base() {
        String host = header("Host");
        return "http://" + (host == null ? exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort() : host);
    }

    void addHeader(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
    }

    /** The reply's element: the op's name capitalised with "Rsp", but where the app reads it under another name. */
    String element() {
        return op.equals("getRecommendMsgList") ? "GetRecommendMsgRsp" : Character.toUpperCase(op.charAt(0)) + op.substring(1) + "Rsp";
    }

    /** The reply's XML: {@code <Response><OpRsp>inner</OpRsp></Response>}. */
    private byte[] xml(Object inner) throws IOException {
        String element = element();
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><" + element + ">" + inner + "</" + element
                + "></Response>").getBytes("UTF-8");
    }

    private void answer(String code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("result-code", code);
        exchange.getResponseHeaders().add("Content-Type", type);
        answered = true;
        StoreServer.send(exchange, 200, body);
    }

    /** Answers with the code and the reply's XML, gzipped. */
    void reply(String code, Object inner) throws IOException {
        answer(code, "text/xml; charset=UTF-8", StoreServer.gzip(xml(inner)));
    }

    /**
     * Answers a multipart op: the reply XML as the first part (plain), then each file as a part of its type
     * with its address in Content-URL.
     */
    void replyMultipart(String code, Object inner, List<String[]> files, List<byte[]> contents) throws IOException {
        String boundary = "storepart" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part(out, boundary, "application/xml", null, xml(inner));
        for (int i = 0; i < files.size(); i++) {
            part(out, boundary, files.get(i)[0], files.get(i)[1], contents.get(i));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        answer(code, "multipart/mixed; boundary=" + boundary, out.toByteArray());
    }

    /** A part's headers go as "Name:value" (the app's parser keeps what follows the colon as it stands). */
    private static void part(ByteArrayOutputStream out, String boundary, String type, String url, byte[] data)
            throws IOException {
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Type:").append(type)
                .append("\r\nContent-Length:").append(data.length).append("\r\n");
        if (url != null) {
            head.append("Content-URL:").append(url).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes("UTF-8"));
        out.write(data);
        out.write("\r\n".getBytes("UTF-8"));
    }
}
