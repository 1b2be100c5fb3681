package com.neusoft.html.elements.support.text;

import android.graphics.Paint;

import com.neusoft.layout.elements.TextElement;
import com.neusoft.paint.PaintAttributes;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.font.FontFactory;
import com.neusoft.html.elements.support.graphic.FontObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.Character;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.reader.region.Bounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {

	public static final String INDEPEDENT_WORD = "(([“「（{【‘《〈｛(\\x0a\\x0d\\x20\\xa0\\u3000\\ue004\\x00-\\x1f\\x7f-\\x9f]*)((([…─]{2})|([\\x21-\\x7e]+)|(.))?)([，。、；：？！）}】」…～—’》”,.;:?!．)〉｝>］]*))\n?";

	public static final Pattern WORD_PATTER = Pattern.compile(INDEPEDENT_WORD);

	public static final String PUN_NOTEND_CHAR = "[“（{【‘《〈「｛(";
	public static final String PUN_NOTSTART_CHAR = "，。、；：？！）}】…～—’》”,.;:?!．)〉｝］」]";
	public static final String TAB_TO_SPACE = "\u3000\u3000";
	public static Matcher WORD_MATCHER;
	
	public static List breakLineExact(LayoutableNode layoutableNode, char buffer[],
			float widths[], int start, int end, float ascent, float descent,
			float leading, PaintAttributes textpaint, float posX, float maxX,
			float fontSize,int offset,boolean isLineHead) {
		if(buffer == null || end <= start){
			return null;
		}
			
		List list = breakLineMax(layoutableNode, buffer, widths, start, end, ascent, descent, leading, textpaint,
				posX, maxX,offset,isLineHead);
		if (list != null && list.size() > 0) {
			// 各步要移到下一行的字符宽度累加在一起
			float totalAdjustWidth = 0.0f;
			int adjustCount = 0;
			int chars = list.size();
			int cursor = start + chars;
			if(cursor < end && cursor > start &&isEnglishChar((buffer[cursor]))){
				while (cursor > start && isEnglishChar(buffer[cursor-1])) { // 调整字符到这个cursor为止
					cursor--;
					++adjustCount;
					totalAdjustWidth +=((CustomizeNode)list.get(cursor-start)).getLayoutInfo().getWidth();
				}
				// 要移走的部分过宽时不再向前调整
				if(adjustCount > 0 && totalAdjustWidth > fontSize)
				{
					return list.subList(0, chars);
				}
				if(chars > adjustCount){
					chars -= adjustCount;
				}
					
			}
			if(cursor < end && cursor > start && isAsciiChar(buffer[cursor])){
				adjustCount  = 0;
				while (cursor-1 > start && isAsciiChar(buffer[cursor-1])) { // 调整字符到这个cursor为止
					cursor--;
					++adjustCount;
					totalAdjustWidth +=((CustomizeNode)list.get(cursor-start)).getLayoutInfo().getWidth();
				}
				if(adjustCount > 0 && totalAdjustWidth > fontSize) {
					return list.subList(0, chars);
					}
				if(chars > adjustCount){
					chars -= adjustCount;
					}
					
				}
			
			adjustCount = 0;
			while (cursor < end && cursor>start && isPunStartedForbidden(buffer[cursor])){
				cursor--;
				++adjustCount;
				totalAdjustWidth +=((CustomizeNode)list.get(cursor-start)).getLayoutInfo().getWidth();
			}
			if(adjustCount > 0 && (totalAdjustWidth) > fontSize)
				return list.subList(0, chars);
			if(chars > adjustCount){
				chars -= adjustCount;
				}
			
				
			if(cursor < end && cursor > start && isEnglishChar((buffer[cursor]))){
				adjustCount  = 0;
				while (cursor-1 > start && isEnglishChar(buffer[cursor-1])) { // 调整字符到这个cursor为止
					cursor--;
					++adjustCount;
					totalAdjustWidth +=((CustomizeNode)list.get(cursor-start)).getLayoutInfo().getWidth();
					}
				if(adjustCount > 0 && (totalAdjustWidth) > fontSize)
					return list.subList(0, chars);
				if(chars > adjustCount){
					chars -= adjustCount;
					}
				}
			
			adjustCount = 0;
			while (cursor < end && cursor>start && isPunEndedForbidden(buffer[cursor-1])){
				cursor--;
				totalAdjustWidth +=((CustomizeNode)list.get(cursor-start)).getLayoutInfo().getWidth();
				++adjustCount;
			}
			if(adjustCount > 0 && (totalAdjustWidth) > fontSize)
				return list.subList(0, chars);
			if(chars > adjustCount){
				chars -= adjustCount;
				}
			
			 if(chars<list.size())
				 return list.subList(0, chars);
		}
		
		return list;
	}
	
	public static List breakLineMax(LayoutableNode layoutableNode,
			char buffer[], float widths[], int start, int end, float ascent,
			float descent, float leading, PaintAttributes font, float posX,
			float maxX,int offset,boolean isLineHead) {
		List list = new ArrayList();
		float fontSize = font.getTextSize();

		boolean isLineHeadUndrawChar = isLineHead ;
		for (; start < end; start++) {
			char c = buffer[start];
			
			Character textNode = new Character(layoutableNode, null);
			textNode.setText(String.valueOf( c));
			
			float width;
			if(isLineHeadUndrawChar && isLineHeadUndrawChar(c) ){
				width = 0;
			}else{
				isLineHeadUndrawChar = false;
				if (isControlCharactor(c)) {
					width = 0.0F;
				} else {
					width = widths[start];
					if (width != width || width < 0.0F)
						width = fontSize;
				}
			}
			
			if(posX + width  > maxX)//溢出行
				break;
		
			if (width<=0) 
				c = ' ';
			
			textNode.setCharacter(c);
			LayoutInfo childLayoutInfo = new LayoutInfoImpl(textNode, c, posX,
					width, leading, ascent, descent, new FontObject(c, ascent,
							descent, leading, font));
			childLayoutInfo.setIsContainer(false);
			textNode.setLayoutInfo(childLayoutInfo);
			
			textNode.setOffset(offset + start);
			
			list.add(textNode);
			posX += width;

		}
		return list;
	}
	
	public static ArrayList findIndepedentWords(String buffer) {
		ArrayList independentWords = new ArrayList();
		WORD_MATCHER = WORD_PATTER.matcher(buffer);
		while (WORD_MATCHER.find()) {
			independentWords.add(WORD_MATCHER.group());
		}
		independentWords.remove(independentWords.size()-1);//正则匹配行文本的最后一个为空字符串，需要去除
		return independentWords;
	}

	public static ArrayList findIndependentWordLengths(String buffer) {
		ArrayList independentWordLenArray = new ArrayList();
		WORD_MATCHER = WORD_PATTER.matcher(buffer);
		while (WORD_MATCHER.find()) {
			independentWordLenArray.add(WORD_MATCHER.end()-WORD_MATCHER.start());
		}
		independentWordLenArray.remove(independentWordLenArray.size()-1);//正则匹配行文本的最后一个为空字符串，需要去除
		return independentWordLenArray;
	}
	
	public static ArrayList findNodeWordLengths(List nodeList, int nodesCount) {
		ArrayList indepedentWordLenArray = new ArrayList();
		
		if(nodesCount == 1){
			indepedentWordLenArray.add(1);
			return indepedentWordLenArray;
		}
		int start = 0;
		int end = 1;
		while (true) {
			LayoutInfo currentNodeLayoutInfo = ((CustomizeNode)nodeList.get(end)).getLayoutInfo();
			char lastNodeCharactor = ((CustomizeNode)nodeList.get(end-1)).getLayoutInfo().getFakeCharactor();
			char currentNodeCharactor = currentNodeLayoutInfo.getFakeCharactor();
			if(currentNodeLayoutInfo.getWidth() <= 0 ||isPunEndedForbidden( lastNodeCharactor) || isPunStartedForbidden( currentNodeCharactor)
					|| (lastNodeCharactor >= 0 && lastNodeCharactor < 256) && (currentNodeCharactor >= 0 && currentNodeCharactor < 256)
					){
				end++;
				if(end == nodesCount){
					indepedentWordLenArray.add(end-start);
					break;
				}
			}else{
				indepedentWordLenArray.add(end-start);
				if(end + 1 == nodesCount ){
					// 最后一个节点单独成词
					indepedentWordLenArray.add(nodesCount - end);
					break;
				}
				start = end;
				end++;
			}
			
		}
		return indepedentWordLenArray;
	}

	public static boolean isControlCharactor(char fakeCharactor) {
		return fakeCharactor >= 0x00 && fakeCharactor <= 0x1f
				|| (fakeCharactor >= 0x7f && fakeCharactor <= 0x9f);
	}


	public static boolean isEnglishChar(char c){
		return (c >= 'A'&&c <= 'Z')||(c >= 'a'&&c<='z');
	}
	
	public static boolean isAsciiChar(char c){
		return (c >= 0x21&&c<=0x7E);
	}
	
	public static boolean isPunEndedForbidden(char c){
		return PUN_NOTEND_CHAR.indexOf(c) != -1;
	}
	
	public static boolean isPunStartedForbidden(char c){
		return PUN_NOTSTART_CHAR.indexOf(c) != -1;
	}
	
	public static boolean isLineHeadUndrawChar(char c){
		return (c >= '\u0000' && c<= '\u0020') || (c >= '\u007f' && c <= '\u00a0') || c=='\ue618'||c=='\ue011'||c=='\ue10b'||c=='\u3000'||c=='\ue004';
	}


	public static void parsingLinePosX(LineEntry lineEntry, LayoutInfo lineInfo, String lineText, float lineAscent, float lineDescent) {
		if (lineEntry == null || lineInfo == null) {
			return;
		}

		List list = lineEntry.getChildrenToDraw();
		float posX = lineInfo.getPosX();
		float layoutWidth = lineInfo.getLayoutWidth();
		float posX_end = posX + layoutWidth;
		PositionType positionType =lineInfo.getPositionType();

		LayoutContext layoutContext = lineEntry.getLayoutContext();
		float lineSpace = 0.0F;
		try {
			lineSpace = (Float) layoutContext.getParameter(Parameter.BASE_FONT_SIZE).getValue() * 2;
		} catch (Exception e) {
		}
		if (list == null || list.size() <= 0) {
			return;
		}

		int listSize = list.size();

		lineEntry.trimEnd();

		LayoutInfo endChildLayoutInfo = ((CustomizeNode) list.get(list.size() - 1)).getLayoutInfo();
		float posX_lastCharactor = endChildLayoutInfo.getPosX();
		float lastCharactorWidth = endChildLayoutInfo.getWidth();
		float textWidth = lastCharactorWidth + posX_lastCharactor - posX;
		float addspace = 0.0F;
		boolean hasBlankCharactor = true;

		ArrayList indepedentWordLenArray = TextHelper.findIndependentWordLengths(lineText);
		int countOfWord = indepedentWordLenArray.size();
        int length = (Integer)indepedentWordLenArray.get(countOfWord-1);
        // 最后一个词全部由不占宽度的字符组成时不参与分配间距
        for(int i= length; i>0; i--){
            if(((CustomizeNode) list.get(listSize - i)).getLayoutInfo().getWidth() > 0){
                hasBlankCharactor = false;
                break;
            }
        }
        if(hasBlankCharactor){
            --countOfWord;
        }
		// 处理居中的空格问题
		switch (positionType) {
			case LEFT:
				break;

            case RIGHT:
                posX = posX_end - textWidth;
                break;

            case CENTER:
                posX = posX + (layoutWidth - textWidth) / 2;
                break;


			default:
				if (countOfWord > 1)
					addspace = (layoutWidth - textWidth) /(float)( countOfWord - 1);
                if (addspace > lineSpace)
                    addspace = 0;
                else if (addspace < 0)
                    addspace = 0;
		}
		float posNew = posX;

		float posY = lineInfo.getPosY();
        float lineBaseline = posY + lineAscent;
		int count = 0;
        int sizeOfEveryWord = 0;
		int index = 0;//index of this charactor in whole node list
		Iterator liter = list.iterator();
		while (liter.hasNext()) {

            CustomizeNode textNode = (CustomizeNode) liter.next();
			textNode.setParentNode(lineEntry);
            if(sizeOfEveryWord == index){
                if(index != 0 && (!hasBlankCharactor || count < countOfWord)){
                    posNew += addspace;
                }else{
                    posNew += 0;
                }
                sizeOfEveryWord += (Integer)indepedentWordLenArray.get(count++);

            }

            LayoutInfo childLayoutInfo = textNode.getLayoutInfo();
            float charactorHeight = childLayoutInfo.getHeight();
            childLayoutInfo.setPosX(posNew);
            childLayoutInfo.setPosY(lineBaseline - charactorHeight - (lineDescent - childLayoutInfo.getDescent()));
            int posYInt = (int) childLayoutInfo.getPosY();
            int posXInt = (int) childLayoutInfo.getPosX();
            childLayoutInfo.setMaxRectangle(new Bounds(posXInt,(int) posY,
                    (int) (posXInt + childLayoutInfo.getWidth()),
                    (int) lineBaseline));
            childLayoutInfo.setMinRectangle(new Bounds(posXInt,posYInt,
                    (int) (posXInt + childLayoutInfo.getWidth()),
                    (int) lineBaseline));
            posNew += childLayoutInfo.getWidth();
            index++;
        }

	}

	public static void textLayout(TextElement textElement, LayoutInfo parentInfo,int offset) {
		
		MebPageEntry mebPageEntry = parentInfo.getPageEntry();
		String textString = textElement.text();

		if (textString == null || textString.length()<=0) {
			return;
		}
		if(mebPageEntry.isPageLayoutOver()){
			return ;
		}

		
		char buffer[] =textString.toCharArray();
		int offset1 = 0;
        int count = textString.length();

		CustomizeNode parentNode = (CustomizeNode) parentInfo.getLayoutInfoContainer().getOwner();
		LayoutInfo parentLayoutInfo = parentNode.getLayoutInfo();
		LayoutContext parentindentContext = parentNode.getLayoutContext();
		List nodeList = parentNode.getChildrenToLayout();
		LineEntry lineEntry = null;
		LayoutInfo lineInfo = null;
		if (nodeList.size() <= 0) { // 通用处理策略
			lineInfo = new LayoutInfoImpl(); // 该行的LayoutInfoImpl对象用来存储行宽、行高、pos等值
			lineEntry = new LineEntry(parentNode, lineInfo);
			lineInfo.setOwner(lineEntry);
			parentNode.lineBreaking(mebPageEntry,parentLayoutInfo, parentindentContext,
			        textElement, lineEntry, lineInfo, false);
		} else {
			lineEntry = (LineEntry) nodeList.get(nodeList.size() - 1);
			lineInfo = lineEntry.getLayoutInfo();
			if (lineInfo.getLayoutStage() != LayoutStage.NONE) {// 通用处理方式
				lineInfo = new LayoutInfoImpl();
				lineEntry = new LineEntry(parentNode, lineInfo);
				lineInfo.setOwner(lineEntry);
				parentNode.lineBreaking(mebPageEntry, parentLayoutInfo, parentindentContext,
						textElement, lineEntry, lineInfo, false);
			}

		}

        LayoutContext layoutContext = textElement.getLayoutContext();
        PaintAttributes textpaint = FontFactory.createTextpaint(mebPageEntry, HtmlViewer.getApplication(), layoutContext);

        Paint.FontMetrics fontMetrics = textpaint.getFontMetrics();
        float fontSize = textpaint.getTextSize();
        float ascent = fontMetrics.ascent;
        float descent = fontMetrics.descent;
        float leading = descent - ascent;
		
		float maxWidth = 2 * fontSize;

		float posX_max = lineInfo.getPosX() + lineInfo.getLayoutWidth();
        float[] fWidths = new float[buffer.length];
        textpaint.getTextWidths(textString, fWidths);
		for (int charactorPosCursor = offset1; charactorPosCursor < count && !mebPageEntry.isPageLayoutOver(); ) {
			lineEntry.mark();
			float copyCharaterCount = 0.0F;
			List childList = breakLineExact(textElement, buffer, fWidths,
			        charactorPosCursor, count, ascent, descent,
			        leading, textpaint, lineEntry.getWillNodesPosX(),
			        posX_max, maxWidth,offset,lineEntry.isLineHead());
			if (childList != null && childList.size() > 0) { // 当前行中所有子节点的信息都存在list，然后循环处理list中的子节点
				copyCharaterCount = childList.size();
				lineEntry.addAll(childList);
			}
			
			charactorPosCursor = (int) (charactorPosCursor + copyCharaterCount);
			if (charactorPosCursor < count) {
				lineInfo = new LayoutInfoImpl();
				lineEntry = new LineEntry(parentNode, lineInfo);
				lineInfo.setOwner(lineEntry);
				parentNode.lineBreaking(mebPageEntry, parentLayoutInfo,parentindentContext, textElement,lineEntry, lineInfo,false);
				posX_max = lineInfo.getPosX() + lineInfo.getLayoutWidth();
			}

		}

	}

    public static void textLayout(HtmlTextNode textNode, LayoutInfo parentInfo,int offset) {
		
		MebPageEntry mebPageEntry = parentInfo.getPageEntry();
		String textString = textNode.text();

		if (textString == null || textString.length()<=0) {
			return;
		}
		if(mebPageEntry.isPageLayoutOver()){
			return ;
		}

		
		char buffer[] =textString.toCharArray();
		int offset1;

        boolean isLnfd = mebPageEntry.isLayoutForward();
        int count = textString.length();
        int offsetStart = mebPageEntry.getStartInFirstPara();
        int skip = mebPageEntry.getFirstParaSkipCount();
        if(isLnfd){//向前布局
            if(!mebPageEntry.hasStartLayout()) {
                if(skip + count <= offsetStart){
                    mebPageEntry.setFirstParaSkipCount(skip + count);
                    return;
                }else{//将布局分为两部分
                    mebPageEntry.setFirstParaSkipCount(offsetStart);
                    mebPageEntry.setHasStartLayout(true);
                    offset1 = offsetStart - skip;
                }
            }else {
                offset1 = 0;
            }
        }else{
            if(!mebPageEntry.isFirstParaLayouted()) {
                if(skip + count <= offsetStart){
                    mebPageEntry.setFirstParaSkipCount(skip + count);
                    offset1 = 0;
                }else{//将布局分为两部分
                    count = offsetStart - skip;
                    mebPageEntry.setFirstParaSkipCount(offsetStart);
                    mebPageEntry.setFirstParaLayouted(true);

                    if(count <= 0)
                        return;
                    offset1 = 0;
                }
            }else {
                if(mebPageEntry.getCurParaId() == mebPageEntry.getFirstParaId())
                    return;
                offset1 = 0;
            }
        }



		CustomizeNode parentNode = (CustomizeNode) parentInfo.getLayoutInfoContainer().getOwner();
		LayoutInfo parentLayoutInfo = parentNode.getLayoutInfo();
		LayoutContext parentindentContext = parentNode.getLayoutContext();
		List nodeList = parentNode.getChildrenToLayout();
		LineEntry lineEntry = null;
		LayoutInfo lineInfo = null;
		if (nodeList.size() <= 0) { // 通用处理策略
			lineInfo = new LayoutInfoImpl(); // 该行的LayoutInfoImpl对象用来存储行宽、行高、pos等值
			lineEntry = new LineEntry(parentNode, lineInfo);
			lineInfo.setOwner(lineEntry);
			parentNode.lineBreaking(mebPageEntry,parentLayoutInfo, parentindentContext,
			        textNode, lineEntry, lineInfo, false);
		} else {
			lineEntry = (LineEntry) nodeList.get(nodeList.size() - 1);
			lineInfo = lineEntry.getLayoutInfo();
			if (lineInfo.getLayoutStage() != LayoutStage.NONE) {// 通用处理方式
				lineInfo = new LayoutInfoImpl();
				lineEntry = new LineEntry(parentNode, lineInfo);
				lineInfo.setOwner(lineEntry);
				parentNode.lineBreaking(mebPageEntry, parentLayoutInfo, parentindentContext,
						textNode, lineEntry, lineInfo, false);
			}

		}

        LayoutContext layoutContext = textNode.getLayoutContext();
        PaintAttributes textpaint = FontFactory.createTextpaint(mebPageEntry, HtmlViewer.getApplication(), layoutContext);

        Paint.FontMetrics fontMetrics = textpaint.getFontMetrics();
        float fontSize = textpaint.getTextSize();
        float ascent = fontMetrics.ascent;
        float descent = fontMetrics.descent;
        float leading = descent - ascent;
		
		float maxWidth = 2 * fontSize;

		float posX_max = lineInfo.getPosX() + lineInfo.getLayoutWidth();
        float[] fWidths = new float[buffer.length];
        textpaint.getTextWidths(textString, fWidths);
		for (int charactorPosCursor = offset1; charactorPosCursor < count && !mebPageEntry.isPageLayoutOver(); ) {
			lineEntry.mark();
			float copyCharaterCount = 0.0F;
			List childList = breakLineExact(textNode, buffer, fWidths,
			        charactorPosCursor, count, ascent, descent,
			        leading, textpaint, lineEntry.getWillNodesPosX(),
			        posX_max, maxWidth,offset,lineEntry.isLineHead());
			if (childList != null && childList.size() > 0) { // 当前行中所有子节点的信息都存在list，然后循环处理list中的子节点
				copyCharaterCount = childList.size();
				lineEntry.addAll(childList);
			}
			
			charactorPosCursor = (int) (charactorPosCursor + copyCharaterCount);
			if (charactorPosCursor < count) {
				lineInfo = new LayoutInfoImpl();
				lineEntry = new LineEntry(parentNode, lineInfo);
				lineInfo.setOwner(lineEntry);
				parentNode.lineBreaking(mebPageEntry, parentLayoutInfo,parentindentContext, textNode,lineEntry, lineInfo,false);
				posX_max = lineInfo.getPosX() + lineInfo.getLayoutWidth();
			}

		}

	}


}
