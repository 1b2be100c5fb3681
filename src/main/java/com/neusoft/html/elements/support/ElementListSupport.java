package com.neusoft.html.elements.support;

import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.parser.nodes.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Class containing methods useful for elements which have children but are not htm documents.
 * For example: Lists, tables, rows, cells, etc 
 */
public final class ElementListSupport {

	/**
	 * Keeps only LayoutableNode children, in their original order. Returns an empty list, never
	 * null, when no child qualifies.
	 */
	public static List getLayoutableChildren(Node parent) {
		
		List children = parent.childNodes();
		int size = children.size();
		List elements = new ArrayList(size);
		
		for(int i=0; i<size;i++) {
			Node child = (Node)(children.get(i));
			if(child instanceof LayoutableNode) {
				elements.add((LayoutableNode)child);
			}
		}
		
		return elements;		
	}
}
