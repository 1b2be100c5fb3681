/*
 * Declares the per-node layout record that layout nodes read and write: size, position, ascent and
 * descent, alignment, bounding rectangles, the layout stage reached, the owning node and the
 * enclosing container's record, plus a list of graphics objects. BlockEntry, for example, sets a
 * line record's position, width and descent before the line is laid out, then reads the line's
 * position and height back to place the next line below it.
 */
package com.neusoft.html.layout;

import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.GraphicsObject;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.region.Bounds;

import java.util.List;

public interface LayoutInfo {
	
	int getContentLength();
	
	void setContentLength(int length);
	
	LayoutStage setLayoutStage(LayoutStage stage);
	
	LayoutStage getLayoutStage();
	
	void setIsContainer(boolean flag);
	
	void setOwner(LayoutableNode node);
	
	LayoutableNode getOwner();
	
	//the container of this
	void setLayoutInfoContainer(LayoutInfo container);
	
	//the container of this
	LayoutInfo getLayoutInfoContainer();
	
	float getHeight();
	
	void setHeight(float height);
	
	float getWidth();	
	
	void setWidth(float width);
	
	float getLayoutWidth();
	
	void setLayoutWidth(float width);
	
	float getLayoutHeight();
	
	void setLayoutHeight(float height);
	
	Bounds getMaxRectangle();
	
	void setMaxRectangle(Bounds rectangle);
	
	Bounds getMinRectangle();
	
	void setMinRectangle(Bounds rectangle);
	
	float getPosX();
	
	void setPosX(float x);
	
	float getPosY();
	
	void setPosY(float y);
	
	float getAscent();
	
	void setAscent(float value);
	
	float getDescent();
	
	void setDescent(float value);
	
	PositionType getPositionType();
	
	void setPositionType(PositionType type);
	
	char getFakeCharactor();

	void setFakeCharactor(char character);
	
	String setText(String text);
	
	List getGraphicObjects();
	
	void addGraphicsObject(GraphicsObject object);
	
	void insertGraphicsObject(GraphicsObject object, int index);
	
	/**
	 * moveTo sets an absolute position while moveRelative adds an offset; in LayoutInfoImpl both
	 * also move any min and max rectangles along with the position.
	 */
	void moveTo(float x, float y);
	
	void moveRelative(float x, float y);
	
	MebPageEntry getPageEntry();
	
	void setPageEntry(MebPageEntry pageEntry);
	
	void clear();
	
}
