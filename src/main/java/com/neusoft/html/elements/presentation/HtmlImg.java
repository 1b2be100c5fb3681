/*
 * Lays out an image element. When the page layout reaches it, the element uses the page's
 * first-paragraph skip counters to decide whether the image falls inside the page. It then builds
 * an image graphic sized against the parent's layout box, wraps it in an Image node on a fresh
 * LineEntry, and asks the parent to break lines with it. Path, size and position type come from
 * the element's attributes, and any class that does not parse as inline makes the element
 * block-forced. Each image placed is also recorded on the page as an annotation and by its file
 * path.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.GraphicHelper;
import com.neusoft.html.elements.support.graphic.ImageObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.Image;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;
import com.neusoft.reader.page.ImagePageItem;

import java.util.List;

public class HtmlImg extends AbsHtmlElement {

    public final static String ELEMENT = "img";
    
	public HtmlImg(Tag tag, String name) {
		super(tag, name);
	}
	
	public HtmlImg(Tag tag , String name, Attributes attrs) {
		super(tag, name, attrs);
	}
	
	@Override
	public boolean forceToBlock() {
		String imageClass = getImageClass();
		return AttributeHelper.parseImageType(imageClass) != PositionType.INLINE;
	}
	
	@Override
	public List getChildrenToDraw() {
		return null;
	}


	@Override
	public List getChildrenToLayout() {
		return null;
	}

	protected String getImageClass() {
		return attr("class");
	}
	
	protected String getImageHeight() {
		return attr("height");
	}
	
	/**
	 * 获取本地路径，如果有本地路径，直接返回
	 */
	public String getImageLocalPath() {
		// A missing or empty filepath attribute falls back to the src attribute.
		String local_path = attr("filepath");
		if(local_path == null
				|| local_path.length() <= 0){
			return getImagePath();
		}
		else
			return local_path;
	}
	
	protected String getImagePath() {
		return attr("src");
	}
	
	protected String getImageWidth() {
		return attr("width");
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	/**
	 * Runs the skip accounting before any layout work. Going forward with start 10 and content
	 * length 1: skip 8 gives 9, which is at most 10, so skip becomes 9 and the image is not
	 * placed. Skip 10 gives 11, so skip is clamped to 10, layout is marked started and the image
	 * is placed.
	 */
	@Override
	protected void layoutStageInvariant(MebPageEntry pageInfo, LayoutInfo sourceInfo,
			LayoutStage lastStage, LayoutContext context) {
		boolean forward = pageInfo.isLayoutForward();
		
		int start = pageInfo.getStartInFirstPara();
		int skip = pageInfo.getFirstParaSkipCount();
		int stageContent = getContentLength();
		
		if(forward){
			if(pageInfo.hasStartLayout()){
			}else if((skip + stageContent) <= start){
				pageInfo.setFirstParaSkipCount(skip + stageContent);
				return;
			}else{
				pageInfo.setFirstParaSkipCount(start);
				pageInfo.setHasStartLayout(true);
			}
		}else{
            // Going backward, an image in the first paragraph is not placed once that paragraph is
            // marked laid out. Otherwise, an image that would pass start clamps skip to start,
            // marks the paragraph laid out and is not placed. An image within start adds its
            // length to skip and is placed.
            if (pageInfo.isFirstParaLayouted()) {
                // do not exceed the start point
                if (pageInfo.getCurParaId() == pageInfo.getFirstParaId()) {
                    return;
                }
            } else if ((skip + stageContent) > start) {
                // skip to the start position, modify the remained length again
                pageInfo.setFirstParaSkipCount(start);
                pageInfo.setFirstParaLayouted(true);
                return;
            } else {
                pageInfo.setFirstParaSkipCount(skip + stageContent);
            }
		}
			
        // The owner of the source info's container is cast to CustomizeNode and used as the
        // parent. The source info's width and height bound the image size computed below.
        CustomizeNode parent = (CustomizeNode) sourceInfo.getLayoutInfoContainer().getOwner();
        
		float parentWidth = sourceInfo.getLayoutWidth();
		float parentHeight = sourceInfo.getLayoutHeight();
		
		PositionType imagePosition = AttributeHelper.parseImageType(getImageClass());
		String filePath = getImageLocalPath();
		
		ImageObject imageObject = GraphicHelper.createImageObject(
				filePath, getImageWidth(), getImageHeight(), parentWidth, parentHeight,
				imagePosition);
		sourceInfo.addGraphicsObject(imageObject);
		sourceInfo.setWidth(imageObject.width);
		sourceInfo.setHeight(imageObject.height);
		sourceInfo.setPositionType(imagePosition);
		// placeholder character standing for the image in the text flow
		sourceInfo.setFakeCharactor('\ue004');
		
		// initialize image layout node
		sourceInfo.setIsContainer(false);
		sourceInfo.setContentLength(getContentLength());
        
        Image imageNode = new Image(this, sourceInfo);
        imageNode.setOffset(mOffset);
        sourceInfo.setOwner(imageNode);
        
		LayoutInfo newLineInfo = new LayoutInfoImpl();
		LineEntry newLineEntry = new LineEntry(parent, newLineInfo);
		newLineInfo.setOwner(newLineEntry);
		newLineEntry.addChild(imageNode);
		pageInfo.addInnerAnnotion(new ImagePageItem(imageNode));
		
		// Line breaking runs with isLastLine true. If the parent leaves the new line at stage
		// NONE, a block position maps to the line's left, right or center, and stage 1 then starts
		// on the line directly.
		if (parent != null) {
			parent.lineBreaking(pageInfo, parent.getLayoutInfo(), parent.getLayoutContext(),
					this, newLineEntry, newLineInfo, true);
		}
		
		if (LayoutStage.NONE.equals(newLineInfo.getLayoutStage()))
        {
            switch (imagePosition)
            {
                case BLOCK_LEFT: newLineInfo.setPositionType(PositionType.LEFT); break;
                case BLOCK_RIGHT: newLineInfo.setPositionType(PositionType.RIGHT); break;
                case BLOCK_CENTER: newLineInfo.setPositionType(PositionType.CENTER); break;
    			default: break;
            }
            // begin a new layout stage for line entry
            newLineEntry.layoutStage1(pageInfo, newLineInfo, LayoutStage.STAGE1, null);
        }
		
        pageInfo.addImage(filePath);

	}
}
