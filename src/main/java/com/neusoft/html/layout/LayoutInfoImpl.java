/*
 * Stores one node's layout values as plain fields behind the LayoutInfo accessors, with no
 * validation or derived state. Only a few methods do more than get or set: the two moves, which
 * also move the optional min and max rectangles, and clear, which releases the graphics objects
 * and references. The graphics list starts empty and layout code appends to it or inserts into it,
 * for example a background fill placed at index 0 ahead of the others.
 */
package com.neusoft.html.layout;

import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.FontObject;
import com.neusoft.html.elements.support.graphic.GraphicsObject;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.region.Bounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayoutInfoImpl implements LayoutInfo {
	private boolean mIsContainer;
	private float mPosX;
	private float mPosY;
	private float mWidth;
	private float mHeight;
	private float mLayoutWidth;
	private float mLayoutHeight;
	private PositionType mPositionType;
	private LayoutStage mLayoutStage;
	private float mAscent;
	private float mDescent;
	private char mFakeCharacter;
	private String mText;
	private List mGraphicObjects;
	private Bounds mMaxRectangle;
	private Bounds mMinRectangle;
	private LayoutableNode mOwner;
	private LayoutInfo mLayoutInfoContainer;	
	private int mContentLength;
	private MebPageEntry mPageEntry;
	
	/**
	 * Default state: container, NORMAL alignment, no content, stage NONE and an empty graphics
	 * list; all numeric geometry starts at zero.
	 */
	public LayoutInfoImpl(){
		mIsContainer = true;
		mPositionType = PositionType.NORMAL;
		mContentLength = 0;
		mLayoutStage = LayoutStage.NONE;
		mGraphicObjects = new ArrayList();
	}
	
	/**
	 * Runs the default constructor first, so the defaults above hold before the owner is set.
	 */
	public LayoutInfoImpl(LayoutableNode owner){
		this();
		mOwner = owner;
		
	}
	
	/**
	 * Builds the record for a single glyph: content length is 1 and the font object becomes the
	 * first graphics entry. This constructor sets no position type, so getPositionType returns
	 * null until one is set, and posY stays 0.
	 */
	public LayoutInfoImpl(LayoutableNode owner, char fakeChar, float posX,
			float width, float height,float ascent, float descent,
			FontObject fontObject){
		mIsContainer = true;
		mOwner = owner;
		mLayoutStage = LayoutStage.NONE;
		mGraphicObjects = new ArrayList();
		mFakeCharacter = fakeChar;
		mAscent = ascent;
		mDescent = descent;
		mHeight = height;
		mWidth = width;
		mPosX = posX;
		addGraphicsObject(fontObject);
		mContentLength = 1;		
	}
	
	@Override
	public void addGraphicsObject(GraphicsObject object) {
		mGraphicObjects.add(object);
	}
	
	/**
	 * Releases what this record refers to, calling clear on each graphics object before emptying
	 * the list. Afterwards the list and position type are null, so insertGraphicsObject does
	 * nothing; numeric fields, the container link and the page entry keep their values.
	 */
	@Override
	public void clear() {
		mText = null;
		mPositionType = null;
		mOwner = null;
		if(mGraphicObjects != null){
			Iterator it = mGraphicObjects.iterator();
			while(it.hasNext()){
				GraphicsObject go = (GraphicsObject)it.next();
				go.clear();
			}
			mGraphicObjects.clear();
			mGraphicObjects = null;
		}
		mMaxRectangle = null;
		mMinRectangle = null;
	}
	
	@Override
	public float getAscent() {		
		return mAscent;
	}

	@Override
	public int getContentLength() {
		return mContentLength;
	}
	
	@Override
	public float getDescent() {
		return mDescent;
	}
	
	@Override
	public char getFakeCharactor() {
		return mFakeCharacter;
	}
	
	/**
	 * Returns the live list rather than a copy, so callers that change it change this record.
	 */
	@Override
	public List getGraphicObjects() {		
		return mGraphicObjects;
	}
	
	@Override
	public float getHeight() {
		return mHeight;
	}
	
	@Override
	public float getLayoutHeight() {
		return mLayoutHeight;
	}
	
	@Override
	public LayoutInfo getLayoutInfoContainer() {
		return mLayoutInfoContainer;
	}
	
	@Override
	public LayoutStage getLayoutStage() {
		return mLayoutStage;
	}
	
	@Override
	public float getLayoutWidth() {
		return mLayoutWidth;
	}
	
	@Override
	public Bounds getMaxRectangle() {
		return mMaxRectangle;
	}
	
	@Override
	public Bounds getMinRectangle() {
		return mMinRectangle;
	}
	
	@Override
	public LayoutableNode getOwner() {
		return mOwner;
	}
	
	@Override
	public MebPageEntry getPageEntry() {
		return mPageEntry;
	}

	@Override
	public float getPosX() {
		return mPosX;
	}
	
	@Override
	public float getPosY() {
		return mPosY;
	}
	
	@Override
	public PositionType getPositionType() {
		return mPositionType;
	}

	public String getText() {
		return mText;
	}
	
	@Override
	public float getWidth() {
		return mWidth;
	}
	
	/**
	 * Does nothing once clear has set the list to null. The index follows List.add rules: 0 to
	 * size inclusive, otherwise IndexOutOfBoundsException.
	 */
	@Override
	public void insertGraphicsObject(GraphicsObject object, int index) {
		if(mGraphicObjects != null)
			mGraphicObjects.add(index, object);
	}
	
	/**
	 * Every constructor sets this to true; only setIsContainer changes it.
	 */
	public boolean isContainer() {
		return mIsContainer;
	}
	
	/**
	 * The position moves by the exact float offset, but the rectangles move by the offset
	 * truncated toward zero: moving by (2.7, -1.5) adds 2.7 and -1.5 to posX and posY, while the
	 * rectangles shift by 2 and -1.
	 */
	@Override
	public void moveRelative(float x, float y) {
		mPosX += x;
		mPosY += y;
		if(mMinRectangle != null)
			mMinRectangle.offset((int)x, (int)y);
		if(mMaxRectangle != null)
			mMaxRectangle.offset((int)x, (int)y);	
	}

	/**
	 * The rectangles receive the coordinates truncated to int, so (10.9, 4.2) sets the position to
	 * 10.9, 4.2 but moves the rectangles to 10, 4.
	 */
	@Override
	public void moveTo(float x, float y) {
		mPosX = x;
		mPosY = y;
		if(mMinRectangle != null)
			mMinRectangle.moveTo((int)x, (int)y);
		if(mMaxRectangle != null)
			mMaxRectangle.moveTo((int)x, (int)y);
	}
	
	@Override
	public void setAscent(float value) {
		mAscent = value;
	}
	
	@Override
	public void setContentLength(int length) {
		mContentLength = length;
	}
	
	@Override
	public void setDescent(float value) {
		mDescent = value;
	}
	
	@Override
	public void setFakeCharactor(char character) {
		mFakeCharacter = character;
	}
	
	@Override
	public void setHeight(float height) {
		mHeight = height;
	}
	
	@Override
	public void setIsContainer(boolean flag) {
		mIsContainer = flag;
	}
	
	@Override
	public void setLayoutHeight(float height) {
		mLayoutHeight = height;
	}
	
	@Override
	public void setLayoutInfoContainer(LayoutInfo container) {
		mLayoutInfoContainer = container;
	}
	
	/**
	 * Returns the stage it stored, so callers can assign and use it in one expression.
	 */
	@Override
	public LayoutStage setLayoutStage(LayoutStage stage) {
		mLayoutStage = stage;
		return mLayoutStage;
	}
	
	@Override
	public void setLayoutWidth(float width) {
		mLayoutWidth = width;
	}
	
	@Override
	public void setMaxRectangle(Bounds rectangle) {
		mMaxRectangle = rectangle;		
	}
	
	@Override
	public void setMinRectangle(Bounds rectangle) {
		mMinRectangle = rectangle;	
	}

	@Override
	public void setOwner(LayoutableNode owner) {
		mOwner = owner;
		
	}
	
	@Override           
	public void setPageEntry(MebPageEntry pageEntry) {
		mPageEntry = pageEntry;		
	}
	
	
	@Override
	public void setPosX(float posX) {
		mPosX = posX;
	}
	
	@Override
	public void setPosY(float posY) {
		mPosY = posY;
	}
	
	@Override
	public void setPositionType(PositionType type) {
		mPositionType = type;
	}

	/**
	 * Returns the text it stored, in the same way as setLayoutStage.
	 */
	@Override
	public String setText(String text) {
		mText = text;
		return mText;
	}
	
	@Override
	public void setWidth(float width) {
		mWidth = width;
	}

	
}
