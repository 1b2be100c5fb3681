package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.text.TextHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

import java.util.Iterator;
import java.util.List;

/**
 * One line of a block. Text layout fills it with characters (or one image), the block places it
 * in lineBreaking, and stage 1 sets its height and places its children along it with
 * {@link TextHelper#parsingLinePosX}.
 * <p>
 * The line's height is the tallest child plus the line spacing that lineBreaking keeps as the
 * line's descent.
 */
public class LineEntry extends AbsCustomizeEntry {

	/** Number of children the line held when the current batch of characters was started. */
	private int mMarkIndex;

	public LineEntry(LayoutableNode parent, LayoutInfo info) {
		super(parent, info);
		mParentNode = parent;
	}

	/**
	 * Marks the start of a batch of nodes about to be added.
	 */
	public void mark() {
		mMarkIndex = mChildrenNodes != null ? mChildrenNodes.size() : 0;
	}

	/**
	 * Index of the first node added since the last {@link #mark()}.
	 */
	public int getMarkIndex() {
		return mMarkIndex;
	}

	/**
	 * The x where the next added node starts: right of the last child, or the line's start.
	 */
	public float getWillNodesPosX() {
		if (mChildrenNodes != null && mChildrenNodes.size() > 0) {
			LayoutInfo last = ((LayoutableNode) mChildrenNodes.get(mChildrenNodes.size() - 1)).getLayoutInfo();
			if (last != null) {
				return last.getPosX() + last.getWidth();
			}
		}
		return mLayoutInfo != null ? mLayoutInfo.getPosX() : 0.0f;
	}

	/**
	 * True while nothing visible stands on the line, so leading blanks take no width.
	 */
	public boolean isLineHead() {
		if (mChildrenNodes != null) {
			for (Iterator it = mChildrenNodes.iterator(); it.hasNext();) {
				LayoutInfo info = ((LayoutableNode) it.next()).getLayoutInfo();
				if (info != null && info.getWidth() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	public void addChild(LayoutableNode node) {
		mChildrenNodes.add(node);
		if (node instanceof CustomizeNode) {
			((CustomizeNode) node).setParentNode(this);
		}
		mContentLength += node.getContentLength();
	}

	public void addAll(List nodes) {
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			addChild((LayoutableNode) it.next());
		}
	}

	public boolean hasChildrenNode() {
		return mChildrenNodes != null && mChildrenNodes.size() > 0;
	}

	/**
	 * True when the line holds an image.
	 */
	public boolean isImageBlock() {
		if (mChildrenNodes != null) {
			for (Iterator it = mChildrenNodes.iterator(); it.hasNext();) {
				if (it.next() instanceof Image) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The offset just past the line's last node, or the line's offset when it is empty.
	 */
	public int caculateEndIndex() {
		if (mChildrenNodes != null && mChildrenNodes.size() > 0) {
			LayoutableNode last = (LayoutableNode) mChildrenNodes.get(mChildrenNodes.size() - 1);
			return last.getOffset() + last.getContentLength();
		}
		return mOffset;
	}

	/**
	 * Blanks at the end of the line take no width, so they neither widen a justified line nor
	 * count as a word.
	 */
	public void trimEnd() {
		if (mChildrenNodes == null) {
			return;
		}
		for (int i = mChildrenNodes.size() - 1; i >= 0; i--) {
			LayoutInfo info = ((LayoutableNode) mChildrenNodes.get(i)).getLayoutInfo();
			if (info == null || !TextHelper.isLineHeadUndrawChar(info.getFakeCharactor())) {
				break;
			}
			info.setWidth(0.0f);
		}
	}

	/**
	 * The fake characters of the children, one per child.
	 */
	public String getLineText() {
		StringBuilder sb = new StringBuilder();
		if (mChildrenNodes != null) {
			for (Iterator it = mChildrenNodes.iterator(); it.hasNext();) {
				LayoutInfo info = ((LayoutableNode) it.next()).getLayoutInfo();
				sb.append(info != null ? info.getFakeCharactor() : ' ');
			}
		}
		return sb.toString();
	}

	@Override
	public void layoutStage1(MebPageEntry pageEntry, LayoutInfo lineInfo, LayoutStage stage,
			LayoutContext attributes) {
		if (lineInfo == null) {
			return;
		}
		float textHeight = 0.0f;
		float textDescent = 0.0f;
		int length = 0;
		if (hasChildrenNode()) {
			for (Iterator it = mChildrenNodes.iterator(); it.hasNext();) {
				LayoutableNode child = (LayoutableNode) it.next();
				LayoutInfo info = child.getLayoutInfo();
				if (info != null) {
					textHeight = Math.max(textHeight, info.getHeight());
					textDescent = Math.max(textDescent, info.getDescent());
				}
				length += child.getContentLength();
			}
			TextHelper.parsingLinePosX(this, lineInfo, getLineText(), textHeight, textDescent);
			setOffset(((LayoutableNode) mChildrenNodes.get(0)).getOffset());
			lineInfo.setHeight(textHeight + lineInfo.getDescent());
		} else {
			lineInfo.setHeight(0.0f);
		}
		mContentLength = length;
		lineInfo.setContentLength(length);
		lineInfo.setWidth(lineInfo.getLayoutWidth());
		lineInfo.setLayoutStage(stage);
	}

	@Override
	public void layoutStage2(MebPageEntry pageEntry, LayoutInfo lineInfo, LayoutContext attributes) {
		if (lineInfo == null) {
			return;
		}
		if (LayoutStage.NONE.equals(lineInfo.getLayoutStage())) {
			layoutStage1(pageEntry, lineInfo, LayoutStage.STAGE1, attributes);
		}
		lineInfo.setLayoutStage(LayoutStage.STAGE2);
	}
}
