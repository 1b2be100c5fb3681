/*
 * A page root that keeps its block containers plus the flat sequence of content nodes, caching
 * that sequence's text and character nodes. appendBlockContainer records each element's block and
 * inserts it at the front or back of the children. getSequenceCharacters walks the sequence once,
 * giving every node a running offset. layoutStage1 calls it before copying the first node's offset
 * onto the root.
 */
package com.neusoft.layout.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.ArrayList;
import java.util.List;

public class TextSequenceEntry extends MebPageEntry {

	private String cachedText;

	public TextSequenceEntry(LayoutableNode layoutNode, LayoutInfo layoutInfo) {
		super(layoutNode, layoutInfo);
	}

	public String getSequenceText() {
		// An empty cached string counts as missing, so empty text is rebuilt on each call.
		if ((cachedText == null) || (cachedText.length() <= 0)) {
			mNodes = getSequenceNodes();
			StringBuffer buf = new StringBuffer("");
			for (LayoutableNode node : (List<LayoutableNode>) mNodes) {
				buf.append(((CustomizeNode) node).getText());
			}

			this.cachedText = buf.toString();
		}
		return this.cachedText;
	}

	public void appendBlockContainer(LayoutableNode layoutElement,
			CustomizeNode blockNode, boolean append) {
		// append true inserts at index 0, so blocks added that way end up in reverse order of
		// arrival; the list is fetched again after insertion.
		mChildrenNodes = getChildrenToLayout();

		if (append) {
			mChildrenNodes.add(0, blockNode);
		} else {
			mChildrenNodes.add(blockNode);
		}

		mChildrenNodes = getChildrenToLayout();
		mBlockNodesMap.put(layoutElement, blockNode);
	}

	public List getSequenceCharacters() {
		// Offsets are only assigned while this cache is being built.
		if ((this.mCharacters == null) || (this.mCharacters.size() <= 0)) {
			this.mCharacters = new ArrayList();

			this.mNodes = getSequenceNodes();
			// Example: nodes of lengths 3, 1 and 4 get offsets 0, 3 and 4.
			int offset = 0;
			for (LayoutableNode node : (List<LayoutableNode>) mNodes) {
				node.setOffset(offset);
				int length = node.getContentLength();
				offset += length;
				if (node instanceof com.neusoft.html.layout.nodes.Character) {
					this.mCharacters.add((com.neusoft.html.layout.nodes.Character) node);
				}
			}
		}
		return this.mCharacters;
	}

	public void layoutStage1(MebPageEntry root, LayoutInfo layout,
			LayoutStage stage, LayoutContext context) {
		List nodes = getSequenceNodes();
		// Called for its side effect of assigning offsets before the first node's offset is read.
		getSequenceCharacters();
		if ((nodes != null) && (nodes.size() > 0)) {
			LayoutableNode node = (LayoutableNode) nodes.get(0);
			setOffset(node.getOffset());
		}
	}
}
