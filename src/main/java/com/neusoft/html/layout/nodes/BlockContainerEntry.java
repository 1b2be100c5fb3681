/*
 * Adds no behavior of its own; it lays out and draws as the base entry does, with empty layout
 * hooks.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;

public class BlockContainerEntry extends AbsCustomizeEntry{

	public BlockContainerEntry(LayoutableNode attachedNode, LayoutInfo info){
		super(attachedNode,info);
	}
}
