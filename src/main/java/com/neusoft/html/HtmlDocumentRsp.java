/*
 * Collects per-chapter results as a document observer while HTML is parsed. The text-node and
 * image callbacks set a content length on each node they receive, and images are also gathered
 * into mImageList; the other handlers ignore their input. The parsed Document and body element sit
 * in public fields, and clearDocumentData releases them by walking the layout tree depth-first.
 * clear() does the same and then empties and drops both lists.
 */
package com.neusoft.html;

import com.neusoft.html.elements.DocumentObserver;
import com.neusoft.html.elements.content.semantic.HtmlDataNode;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlHead;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.parser.nodes.Comment;
import com.neusoft.html.parser.nodes.Document;
import com.neusoft.html.parser.nodes.Element;
import com.neusoft.html.parser.nodes.Node;

import java.util.ArrayList;
import java.util.List;

public class HtmlDocumentRsp implements DocumentObserver {

	private String mChapterId = null;
	public Document mDocument;
	public Element mHtmlElement;
	public Element mBodyElement;
	public LayoutableNode mBodyElementf;
	public List mImageList = new ArrayList();
	public List mParagrahpList = new ArrayList();
	public int mContentLength;

	public HtmlDocumentRsp(String chapterId) {
		mChapterId = chapterId;
	}

	/**
	 * Clears every child recursively before emptying the child list and clearing the node itself,
	 * so descendants are cleared before their parents; a node with a null child list is only
	 * cleared itself.
	 */
	private void clearLayoutableNode(LayoutableNode node) {
		List lis = node.getChildrenToDraw();
		if (lis != null) {
			for (Object child : lis) {
				LayoutableNode node2 = (LayoutableNode) child;
				clearLayoutableNode(node2);
			}
			lis.clear();
		}
		node.clear();
	}

	/**
	 * The null checks make repeated calls harmless: after the first call both lists are null and
	 * are skipped.
	 */
	public void clear() {
		clearDocumentData();
		if (mImageList != null) {
			mImageList.clear();
			mImageList = null;
		}
		if (mParagrahpList != null) {
			mParagrahpList.clear();
			mParagrahpList = null;
		}
	}

	/**
	 * Synchronized on this object; each field is set to null after it is cleared, so a second call
	 * does nothing.
	 */
	public synchronized void clearDocumentData() {
		if (mBodyElement != null) {
			clearLayoutableNode((LayoutableNode) mBodyElement);
			mBodyElement = null;
		}
		if (mDocument != null) {
			mDocument.clear();
			mDocument = null;
		}
	}

	public String getChapterId() {
		return mChapterId;
	}

	public void handleBody(HtmlBody htmlBody) {
	}

	public void handleComment(Comment comment) {
	}

	public void handleData(HtmlDataNode htmlDataNode) {
	}

	public void handleHead(HtmlHead head) {
	}

	/**
	 * The length is computed by HtmlViewer.caculateImgLength before the image is stored; null
	 * images are ignored.
	 */
	public void handleHtmlImg(HtmlImg img) {
		if (img != null) {
			img.setContentLength(HtmlViewer.caculateImgLength(img));
			mImageList.add(img);
		}
	}

	public void handleOther(Node n) {
	}

	/**
	 * The length counts the characters of the node's text, so a node with text "abc" gets 3.
	 */
	public void handleTextNode(HtmlTextNode n) {
		if (n != null)
			n.setContentLength(n.text().length());
	}

	public void setChapterId(String chapterId) {
		mChapterId = chapterId;
	}
}
