package com.neusoft.html;

/**
 * What kind of source a page is parsed from: a book in the store's own format or plain HTML.
 */
public enum HtmlParseType {
	PARSE_MEB_BOOK,
	PARSE_NORMAL
}
