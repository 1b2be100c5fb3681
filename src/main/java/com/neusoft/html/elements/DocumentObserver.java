/*
 * Declares seven callbacks, one per kind of parsed node: body, head, image, text node, data node
 * and comment each have their own, and handleOther takes any remaining Node.
 */
package com.neusoft.html.elements;

import com.neusoft.html.elements.content.semantic.HtmlDataNode;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlHead;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.parser.nodes.Comment;
import com.neusoft.html.parser.nodes.Node;

/**
 * Told by {@link HtmlElementFactory} about every node it creates while a page is parsed.
 */
public interface DocumentObserver {

	void handleBody(HtmlBody body);

	void handleComment(Comment comment);

	void handleData(HtmlDataNode data);

	void handleHead(HtmlHead head);

	void handleHtmlImg(HtmlImg img);

	void handleOther(Node node);

	void handleTextNode(HtmlTextNode textNode);
}
