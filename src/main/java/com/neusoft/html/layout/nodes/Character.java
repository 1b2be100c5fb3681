/*
 * Represents a single character as a leaf entry with content length 1 and no layout behavior of
 * its own: both stages do nothing and it never reports itself as a block layout node. The stored
 * char is set and read only through its own accessors and is separate from the LayoutInfo fake
 * character.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

public class Character extends AbsCustomizeEntry {
	
	private char character;
	

	public Character(LayoutableNode attachedNode, LayoutInfo info) {
		super(attachedNode, info);
		mContentLength = 1;
	}



	public char getCharacter() {
		return character;
	}

	@Override
	public boolean isBlockLayoutNode(){
		return false;
	}


	@Override
	public void layoutStage1(MebPageEntry pageEntry, LayoutInfo containerInfo,
			LayoutStage stage, LayoutContext attributes) {
		
	}
	
	@Override
	public void layoutStage2(MebPageEntry pageEntry, LayoutInfo containerInfo,
			LayoutContext attributes) {
		
	}
	

	public void setCharacter(char character) {
		this.character = character;
	}
	
}
