/*
 * Turns a chapter's HTML into a node tree with a hand-written scanner: each parseInput call runs a
 * fresh TreeBuilder, whose build loop alternates between text runs and the markup at each '<'.
 * Nodes are requested from HtmlElementFactory. The builder's stack of open elements and its html,
 * head and body references decide where each node is appended; start tags may first pop elements
 * with closeUpTo, and raw-text elements are read whole by rawContent.
 */
package com.neusoft.html.parser.tree;

import com.neusoft.html.elements.HtmlElementFactory;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.nodes.Document;
import com.neusoft.html.parser.nodes.Element;
import com.neusoft.html.parser.nodes.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses chapter HTML into a {@link Document}. The nodes are made by {@link HtmlElementFactory},
 * so the layout classes and the registered observer see every element, text, comment and data
 * node as it is created.
 * <p>
 * The tree always has the shape document &gt; html &gt; (head, body): head tags met before any
 * body content go to the head, everything else to the body, which stays open to the end. A
 * start tag that begins a block closes an open paragraph, unknown end tags are ignored, and
 * "/&gt;" closes any element at once (chapter files are often XHTML).
 */
public class Parser {

	/**
	 * Start tags in this set first close the nearest open p, so '<p>a<div>' puts the div beside
	 * the paragraph, not inside it.
	 */
	private static final Set CLOSES_P = new HashSet();

	/**
	 * Lookup is case-sensitive, so '&AMP;' stays as written.
	 */
	private static final Map ENTITIES = new HashMap();

	static {
		String[] closers = { "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", "dl",
				"pre", "blockquote", "address", "center", "hr", "table", "form", "fieldset",
				"section", "article", "header", "footer", "nav", "aside" };
		for (int i = 0; i < closers.length; i++) CLOSES_P.add(closers[i]);
		Object[][] entities = { { "amp", "&" }, { "lt", "<" }, { "gt", ">" },
				{ "quot", "\"" }, { "apos", "'" }, { "nbsp", "\u00a0" }, { "copy", "\u00a9" },
				{ "reg", "\u00ae" }, { "hellip", "\u2026" }, { "mdash", "\u2014" },
				{ "ndash", "\u2013" }, { "lsquo", "\u2018" }, { "rsquo", "\u2019" },
				{ "ldquo", "\u201c" }, { "rdquo", "\u201d" }, { "middot", "\u00b7" },
				{ "bull", "\u2022" }, { "times", "\u00d7" }, { "divide", "\u00f7" },
				{ "ensp", "\u2002" }, { "emsp", "\u2003" }, { "thinsp", "\u2009" },
				{ "laquo", "\u00ab" }, { "raquo", "\u00bb" }, { "yen", "\u00a5" },
				{ "deg", "\u00b0" } };
		for (int i = 0; i < entities.length; i++) ENTITIES.put(entities[i][0], entities[i][1]);
	}

	private Parser() {
	}

	public static Parser htmlParser() {
		return new Parser();
	}

	public Document parseInput(String html, String baseUri) {
		// Even empty input yields document > html > (head, body).
		return new TreeBuilder(html == null ? "" : html, baseUri == null ? "" : baseUri).build();
	}

	/**
	 * Replaces character references (&amp;amp; &amp;#20013; &amp;#x4e2d; ...) by their characters;
	 * unknown ones stay as written.
	 */
	public static String unescape(String s) {
		// s must not be null; without any '&' it is returned unchanged.
		int amp = s.indexOf('&');
		if (amp < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (amp >= 0) {
			sb.append(s, i, amp);
			int semi = s.indexOf(';', amp);
			String replacement = null;
			// A reference needs a nonempty name and a ';' at most 10 characters after the '&':
			// '&hellip;' (distance 7) qualifies, '&;' does not.
			if (semi > amp + 1 && semi - amp <= 10) {
				String name = s.substring(amp + 1, semi);
				if (name.charAt(0) == '#') {
					try {
						// '&#20013;' and '&#x4e2d;' both give code point 20013.
						int code = (name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X'))
								? Integer.parseInt(name.substring(2), 16)
								: Integer.parseInt(name.substring(1));
						replacement = new String(java.lang.Character.toChars(code));
					} catch (RuntimeException e) {
						// Bad numbers and invalid code points keep the reference as written.
						replacement = null;
					}
				} else {
					replacement = (String) ENTITIES.get(name);
				}
			}
			if (replacement != null) {
				sb.append(replacement);
				i = semi + 1;
			} else {
				// Only the '&' is consumed, so '&&amp;' becomes '&&'.
				sb.append('&');
				i = amp + 1;
			}
			amp = s.indexOf('&', i);
		}
		sb.append(s, i, s.length());
		return sb.toString();
	}

	private static boolean isNameChar(char c) {
		return java.lang.Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.';
	}

	/** One parse: the input, the position in it and the open elements. */
	private static class TreeBuilder {
		private final String in;
		private final String baseUri;
		private final int len;
		/**
		 * Every pass of build moves pos forward, which is what ends the loop.
		 */
		private int pos = 0;
		private final Document doc;
		/**
		 * Each is created at most once; once body exists no head can be made, and head tags go to
		 * the body.
		 */
		private Element html, head, body;
		/**
		 * Outermost first, empty meaning the document; from startBody on it begins with html,
		 * body, which are never popped.
		 */
		private final List stack = new ArrayList();

		TreeBuilder(String in, String baseUri) {
			this.in = in;
			this.baseUri = baseUri;
			this.len = in.length();
			this.doc = new Document(baseUri);
		}

		Document build() {
			while (pos < len) {
				int lt = in.indexOf('<', pos);
				if (lt < 0) {
					text(in.substring(pos));
					pos = len;
					break;
				}
				if (lt > pos) {
					text(in.substring(pos, lt));
				}
				pos = lt;
				// 'a < b' gives three text nodes: 'a ', '<' and ' b'.
				if (!markup()) {
					// a '<' that starts no markup is plain text
					text("<");
					pos = lt + 1;
				}
			}
			ensureBody();
			return doc;
		}

		private Element current() {
			return stack.isEmpty() ? doc : (Element) stack.get(stack.size() - 1);
		}

		/**
		 * Falls back to a plain Element when the factory's node is not one.
		 */
		private Element create(String name, Attributes attrs) {
			Tag tag = Tag.valueOf(name);
			Node node = HtmlElementFactory.elementFromName(tag, baseUri, attrs);
			return node instanceof Element ? (Element) node : new Element(tag, baseUri, attrs);
		}

		private void ensureHtml() {
			if (html == null) {
				html = create("html", new Attributes());
				doc.appendChild(html);
				stack.clear();
				stack.add(html);
			}
		}

		private void ensureHead() {
			ensureHtml();
			// A head is only made while no body exists, so it is appended to html before the body.
			if (head == null && body == null) {
				head = create("head", new Attributes());
				html.appendChild(head);
			}
		}

		private void ensureBody() {
			ensureHead();
			if (body == null) {
				body = create("body", new Attributes());
				startBody();
			}
		}

		private void startBody() {
			html.appendChild(body);
			// Anything still open in the head is abandoned here.
			stack.clear();
			stack.add(html);
			stack.add(body);
		}

		private void text(String raw) {
			if (raw.length() == 0) {
				return;
			}
			// Unescaping precedes the blank test, so '&nbsp;' alone before the body is not blank
			// and opens the body.
			String s = unescape(raw);
			if (body == null) {
				boolean inHead = head != null && stack.contains(head);
				if (inHead && current() != head) {
					// text of an element inside the head (noscript ...)
					current().appendChild(HtmlElementFactory.createTextNode(s, baseUri));
					return;
				}
				// Blank text before the body survives only when head itself is current.
				if (s.trim().length() == 0) {
					if (current() == head) {
						head.appendChild(HtmlElementFactory.createTextNode(s, baseUri));
					}
					return;
				}
				ensureBody();
			}
			current().appendChild(HtmlElementFactory.createTextNode(s, baseUri));
		}

		/** Reads the markup at pos; false when the '<' starts none. */
		private boolean markup() {
			if (pos + 1 >= len) {
				return false;
			}
			char c = in.charAt(pos + 1);
			// Tested before the '!' branch, which would otherwise skip comments and CDATA up to
			// the first '>'.
			if (in.startsWith("<!--", pos)) {
				int end = in.indexOf("-->", pos + 4);
				String data = end < 0 ? in.substring(pos + 4) : in.substring(pos + 4, end);
				// An unterminated comment runs to the end of input.
				pos = end < 0 ? len : end + 3;
				// Before any html element, a comment goes under the document, beside html.
				Node comment = HtmlElementFactory.createComment(data, baseUri);
				(html == null ? (Element) doc : current()).appendChild(comment);
				return true;
			}
			if (in.startsWith("<![CDATA[", pos)) {
				int end = in.indexOf("]]>", pos + 9);
				// CDATA becomes body text as written, not unescaped.
				String data = end < 0 ? in.substring(pos + 9) : in.substring(pos + 9, end);
				pos = end < 0 ? len : end + 3;
				if (body == null) {
					ensureBody();
				}
				current().appendChild(HtmlElementFactory.createTextNode(data, baseUri));
				return true;
			}
			if (c == '!' || c == '?') {
				// doctype, xml declaration and processing instructions are skipped
				int end = in.indexOf('>', pos);
				pos = end < 0 ? len : end + 1;
				return true;
			}
			if (c == '/') {
				int i = pos + 2;
				int start = i;
				while (i < len && isNameChar(in.charAt(i))) i++;
				// '</ >' is not markup, so its '<' becomes text.
				if (i == start) {
					return false;
				}
				String name = in.substring(start, i).toLowerCase();
				int end = in.indexOf('>', i);
				pos = end < 0 ? len : end + 1;
				endTag(name);
				return true;
			}
			// '<3' or '< b' is text.
			if (!java.lang.Character.isLetter(c)) {
				return false;
			}
			int i = pos + 1;
			while (i < len && isNameChar(in.charAt(i))) i++;
			String name = in.substring(pos + 1, i).toLowerCase();
			Attributes attrs = new Attributes();
			boolean selfClosing = false;
			while (i < len) {
				char a = in.charAt(i);
				if (a == '>') {
					i++;
					break;
				}
				if (a == '/' && i + 1 < len && in.charAt(i + 1) == '>') {
					selfClosing = true;
					i += 2;
					break;
				}
				if (java.lang.Character.isWhitespace(a) || a == '/') {
					i++;
					continue;
				}
				int ns = i;
				while (i < len && !java.lang.Character.isWhitespace(in.charAt(i)) && in.charAt(i) != '='
						&& in.charAt(i) != '>' && !(in.charAt(i) == '/' && i + 1 < len && in.charAt(i + 1) == '>')) i++;
				String key = in.substring(ns, i);
				while (i < len && java.lang.Character.isWhitespace(in.charAt(i))) i++;
				String value = "";
				// '<img src=a.png alt>' gives src 'a.png' and alt ''.
				if (i < len && in.charAt(i) == '=') {
					i++;
					while (i < len && java.lang.Character.isWhitespace(in.charAt(i))) i++;
					// A quoted value may hold '>' and spaces; an unmatched quote takes the rest of
					// the input.
					if (i < len && (in.charAt(i) == '"' || in.charAt(i) == '\'')) {
						char q = in.charAt(i);
						int ve = in.indexOf(q, i + 1);
						if (ve < 0) ve = len;
						value = in.substring(i + 1, ve);
						// Clamped for an unmatched quote, where ve is len.
						i = Math.min(len, ve + 1);
					} else {
						int vs = i;
						while (i < len && !java.lang.Character.isWhitespace(in.charAt(i)) && in.charAt(i) != '>') i++;
						value = in.substring(vs, i);
					}
				}
				// The first of duplicate keys wins, ignoring case, and an empty key (from a
				// leading '=') is dropped; only values are unescaped.
				if (key.length() > 0 && !attrs.hasKey(key)) {
					attrs.put(key, unescape(value));
				}
			}
			pos = i;
			startTag(name, attrs, selfClosing);
			return true;
		}

		private void startTag(String name, Attributes attrs, boolean selfClosing) {
			Tag tag = Tag.valueOf(name);
			// Later html start tags, and their attributes, are ignored, also after an implicit
			// html.
			if ("html".equals(name)) {
				if (html == null) {
					html = create("html", attrs);
					doc.appendChild(html);
					stack.clear();
					stack.add(html);
				}
				return;
			}
			if ("head".equals(name)) {
				if (head == null && body == null) {
					ensureHtml();
					head = create("head", attrs);
					html.appendChild(head);
					stack.add(head);
				}
				return;
			}
			if ("body".equals(name)) {
				if (body == null) {
					ensureHead();
					body = create("body", attrs);
					startBody();
				}
				return;
			}
			Element parent;
			// Head tags go to head even when a nested element is open or head is closed; then
			// parent is not current() and the element is not pushed.
			if (body == null && tag.isHeadTag()) {
				ensureHead();
				parent = head;
			} else {
				ensureBody();
				// li closes only an li inside its own list; dt and dd close an open dt or dd.
				if (CLOSES_P.contains(name)) {
					closeUpTo("p");
				} else if ("li".equals(name)) {
					closeUpTo("li");
				} else if ("dt".equals(name) || "dd".equals(name)) {
					closeUpTo("dt");
					closeUpTo("dd");
				}
				parent = current();
			}
			Element element = create(name, attrs);
			parent.appendChild(element);
			// Raw-text elements are read at once; '/>' and isEmpty tags are never left open.
			if (tag.isData() && !selfClosing) {
				rawContent(element, name);
			} else if (!tag.isEmpty() && !selfClosing && parent == current()) {
				stack.add(element);
			}
		}

		/** Reads script, style, title ... up to their end tag without looking for markup. */
		private void rawContent(Element element, String name) {
			// Matches '</' plus the name ignoring case, so '</div>' inside a script stays content.
			int end = in.indexOf("</", pos);
			while (end >= 0 && !in.regionMatches(true, end + 2, name, 0, name.length())) {
				end = in.indexOf("</", end + 1);
			}
			String data = end < 0 ? in.substring(pos) : in.substring(pos, end);
			if (end < 0) {
				pos = len;
			} else {
				int gt = in.indexOf('>', end);
				pos = gt < 0 ? len : gt + 1;
			}
			// Empty content adds no child.
			if (data.length() == 0) {
				return;
			}
			// title and textarea text is unescaped; other raw content is kept verbatim as a data
			// node.
			if ("title".equals(name) || "textarea".equals(name)) {
				element.appendChild(HtmlElementFactory.createTextNode(unescape(data), baseUri));
			} else {
				element.appendChild(HtmlElementFactory.createDataNode(data, baseUri));
			}
		}

		private void endTag(String name) {
			if ("html".equals(name) || "body".equals(name)) {
				// the body stays open, so whatever follows still lands in it
				return;
			}
			// Pops head and all opened inside it; ignored when head is not open.
			if ("head".equals(name)) {
				if (head != null && stack.contains(head)) {
					while (current() != head) stack.remove(stack.size() - 1);
					stack.remove(stack.size() - 1);
				}
				return;
			}
			// Unmatched end tags change nothing, as closeUpTo stops at body, html or head.
			closeUpTo(name);
		}

		/** Pops the open elements up to and with the nearest one of that name inside the body. */
		private void closeUpTo(String name) {
			// '<div><p>a</div>' pops both p and div.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Element e = (Element) stack.get(i);
				if (e == body || e == html || e == head) {
					return;
				}
				if (name.equals(e.nodeName())) {
					while (stack.size() > i) stack.remove(stack.size() - 1);
					return;
				}
				// In '<ul><li><ul><li>' the inner li leaves the outer one open.
				if ("li".equals(name) && ("ul".equals(e.nodeName()) || "ol".equals(e.nodeName()))) {
					return;
				}
			}
		}
	}
}
