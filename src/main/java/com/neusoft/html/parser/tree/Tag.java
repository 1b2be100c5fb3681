package com.neusoft.html.parser.tree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An HTML tag name and what the tree builder needs to know about it: whether it starts a block,
 * whether it never has content (img, br ...), and whether its content is raw data (script,
 * style). One instance is kept per lower-case name.
 */
public class Tag {

	private static final Map TAGS = new HashMap();

	private static final Set BLOCK_TAGS = new HashSet();

	private static final Set EMPTY_TAGS = new HashSet();

	private static final Set DATA_TAGS = new HashSet();

	private static final Set HEAD_TAGS = new HashSet();

	static {
		String[] blocks = { "html", "head", "body", "p", "div", "h1", "h2", "h3", "h4", "h5", "h6",
				"ul", "ol", "li", "dl", "dt", "dd", "table", "tr", "td", "th", "thead", "tbody",
				"tfoot", "pre", "blockquote", "address", "center", "hr", "form", "fieldset",
				"section", "article", "header", "footer", "nav", "aside", "noframes" };
		String[] empties = { "img", "br", "hr", "meta", "link", "base", "basefont", "bgsound",
				"input", "col", "area", "param", "source", "embed", "wbr", "frame", "keygen",
				"track" };
		String[] datas = { "script", "style", "title", "textarea", "xmp", "plaintext" };
		String[] heads = { "title", "meta", "link", "base", "basefont", "bgsound", "style",
				"script", "noscript" };
		for (int i = 0; i < blocks.length; i++) BLOCK_TAGS.add(blocks[i]);
		for (int i = 0; i < empties.length; i++) EMPTY_TAGS.add(empties[i]);
		for (int i = 0; i < datas.length; i++) DATA_TAGS.add(datas[i]);
		for (int i = 0; i < heads.length; i++) HEAD_TAGS.add(heads[i]);
	}

	private final String mName;

	private Tag(String name) {
		mName = name;
	}

	/**
	 * Returns the tag of that name, lower-cased and trimmed; the same name gives the same
	 * instance.
	 */
	public static synchronized Tag valueOf(String name) {
		String key = name == null ? "" : name.trim().toLowerCase();
		Tag tag = (Tag) TAGS.get(key);
		if (tag == null) {
			tag = new Tag(key);
			TAGS.put(key, tag);
		}
		return tag;
	}

	public String getName() {
		return mName;
	}

	public boolean isBlock() {
		return BLOCK_TAGS.contains(mName);
	}

	public boolean isInline() {
		return !isBlock();
	}

	/** A tag that never has content or an end tag, such as img or br. */
	public boolean isEmpty() {
		return EMPTY_TAGS.contains(mName);
	}

	/** A tag whose content is kept as raw data, such as script or style. */
	public boolean isData() {
		return DATA_TAGS.contains(mName);
	}

	/** A tag that belongs in the head when it comes before the body. */
	public boolean isHeadTag() {
		return HEAD_TAGS.contains(mName);
	}

	@Override
	public String toString() {
		return mName;
	}
}
