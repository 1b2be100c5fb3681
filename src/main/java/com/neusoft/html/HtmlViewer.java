/*
 * Parses HTML into a tree of layoutable nodes, lays out one page of it at a time starting from a
 * character offset, and paints that page along with note underlines. Parsing (parseHtmlDocument)
 * keeps the body's block children as paragraphs and gives every node a running character offset
 * through caculateLenght. Paging (seekToPageByOffset, nextPage, prePage) finds the paragraph that
 * holds the offset, lays paragraphs out forward or backward through layoutNode until the page
 * height is filled, and then positions and clips lines through moveBlock and moveLine. The parser,
 * context, paints and icon bitmaps are static and are replaced by each viewer's init, so a viewer
 * must be constructed before the static parse or draw methods run. Size, colour and spacing
 * setters copy their values into mLayoutContextImpl, which layoutNode passes to every node.
 */
package com.neusoft.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.LayoutContextImpl;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.HtmlElementFactory;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontBackgroundColor;
import com.neusoft.html.elements.support.font.FontColor;
import com.neusoft.html.elements.support.graphic.GraphicsObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.parser.nodes.Document;
import com.neusoft.html.parser.tree.Parser;
import com.neusoft.layout.elements.TextSequenceEntry;
import com.neusoft.paint.FontPaint;
import com.neusoft.reader.page.BookMarkAnnotation;
import com.neusoft.reader.page.PageItem;
import com.neusoft.reader.page.TextPageItem;
import com.neusoft.reader.region.AnnotationLinkRegion;
import com.neusoft.reader.region.AnnotationRegion;
import com.neusoft.reader.region.Bounds;
import com.neusoft.reader.region.TouchRegion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static members hold the parser and the drawing resources shared by all instances. Instance
 * fields hold one viewer's layout settings and the page entry it shows.
 */
public class HtmlViewer extends RelativeLayout {

	private static final String TAG = "HtmlViewer";
	
    // Default image path
	public static String DefaultImagePath = "";
	public static final int PROCESS_START = 1;
    public static final int PROCESS_SUCCESS = 2;
    public static final int PROCESS_FAILED = 3;

	/* 全局视图装载器实例 */
	private static Parser mParser;
	/* 当前布局上下文管理器的实例 */
	private LayoutContextImpl mLayoutContextImpl;
	/* 当前原始上下文 */
	private static Context mContext;
	/**
	 * Paint handed to every GraphicsObject in drawLayoutableNode; it is rebuilt with the display
	 * density whenever a viewer is constructed.
	 */
	private static FontPaint mTempPaint;
	
	/**
	 * Captures the text between a body opening tag with any attributes and the next closing body
	 * tag. The [\s\S] classes let the match span line breaks, and the lazy quantifiers keep each
	 * match to a single body.
	 */
	public static final String HTML_BODY = "<body\\s*?[\\s\\S]*?>([\\s\\S]*?)</body>";
	
	/** 文本输入正则 */
	public static final Pattern HTML_BODY_PATTERN = Pattern.compile(
			HTML_BODY, Pattern.CASE_INSENSITIVE);
	/**
	 * Shared matcher that createHtmlContent reassigns; it is only used while the class lock is
	 * held.
	 */
	public static Matcher HTML_BODY_MATCHER;
	
	/**
	 * Any non-null image counts as one unit of content length and a null image counts as zero.
	 */
	public static synchronized int caculateImgLength(HtmlImg img) {
		if(img != null) {
			return 1;
		}
		return 0;
	}
	
	
	/**
	 * 计算节点及其子节点的内容长度，并设置各节点的偏移量
	 * */
	public static synchronized int caculateLenght(LayoutableNode node, int parentOffset) {
		// Pre-order walk: the node takes parentOffset, adds its own length, and each child starts
		// where the content counted so far ends. Example: a node at offset 10 with own length 3
		// and children of length 4 and 2 puts the first child at 13 and the second at 17, and
		// returns 9.
		node.setOffset(parentOffset);
		int paragrapLength = node.getContentLength();
		
		List blockChilds = node.getChildrenToLayout();
		Iterator iterator = null;
		
		if (blockChilds != null)
			iterator = blockChilds.iterator();
		
		if (iterator != null) {
			while (iterator.hasNext()) {
				LayoutableNode childNode = (LayoutableNode) iterator.next();
				paragrapLength += caculateLenght(childNode,
						parentOffset + paragrapLength);
			}
		}
		return paragrapLength;
	}

	public static synchronized void clearCustomizeNode(CustomizeNode node) {
		// Recursively empties layout info and child lists depth-first, then clears the node
		// itself. Every drawn child is cast to CustomizeNode, so the subtree must contain only
		// that type.
		LayoutInfo nodeInfo = node.getLayoutInfo();
		if (nodeInfo != null) {
			nodeInfo.clear();
		}

		List childList = node.getChildrenToDraw();
		if (childList != null) {
			for (Object object : childList) {
				LayoutableNode customizeNode = (LayoutableNode) object;
				clearCustomizeNode((CustomizeNode) customizeNode);
			}
			childList.clear();
		}
		node.clear();
	}

	public static synchronized String createHtmlContent(String htmlText) {
		// Wraps body content in a bare html/head/body skeleton. Every body match is appended in
		// order, so text outside body tags is dropped, and null, empty or body-less input gives an
		// empty body. Example: "<BODY class=x>abc</BODY>" becomes
		// "<html><head></head><body>abc</body></html>".
		StringBuffer htmlResultBuffer = new StringBuffer();

		htmlResultBuffer.append("<html>");
		htmlResultBuffer.append("<head>");
		htmlResultBuffer.append("</head>");
		htmlResultBuffer.append("<body>");

		if (htmlText != null && htmlText.length() > 0) {
			HTML_BODY_MATCHER = HTML_BODY_PATTERN
					.matcher(htmlText);
			while (HTML_BODY_MATCHER.find()) {
				htmlResultBuffer.append(HTML_BODY_MATCHER
						.group(1));
			}
		}
		htmlResultBuffer.append("</body>");
		htmlResultBuffer.append("</html>");

		return htmlResultBuffer.toString();
	}
	
	public static synchronized void drawBookAnnotations(final Canvas canvas, final MebPageEntry pageEntry, final List pageElements) {
		// A null list draws nothing. Bookmark items and text items go to their own painters, and
		// any other PageItem type is skipped.
		if(pageElements != null) {
			Iterator iterator = pageElements.iterator();
			while(iterator != null && iterator.hasNext()) {
				PageItem item = (PageItem)iterator.next();
				if(item instanceof BookMarkAnnotation) {
					drawBookMark(canvas);
				} else if(item instanceof TextPageItem) {
					drawBookNote(canvas, pageEntry, (TextPageItem)item);
				}
			}
		}
	}
	
	private static void drawBookMark(final Canvas canvas) {
		if(mBookMarkBitmap != null && !mBookMarkBitmap.isRecycled()) {
			
		}
	}
	
	private static void drawBookNote(final Canvas canvas, final MebPageEntry pageEntry, final TextPageItem textItem) {
		// The first draw of a note on a page computes its underline rectangles and caches a
		// TouchRegion on the page entry. Later draws reuse the cached rectangles, so the region
		// lookup and the insertion into the page's text regions happen only once per item.
		TouchRegion linkRegion = null;
		Bounds[] iconBounds = null;
		TouchRegion noteRegion = pageEntry.getExtraAntTextRegion(textItem);
		Bounds[] feBounds = null;
		if(noteRegion == null) {
			// The item's page index and page count are passed as the start and end offsets of the
			// range to underline.
			feBounds = findRectangle(pageEntry, textItem.getPageIndex(), textItem.getPageCount());
			if(feBounds != null && feBounds.length > 0) {
				
				// A round icon is added only when the item has no text and the icon bitmap is
				// usable. It is left-aligned to the first rectangle and vertically centred on that
				// rectangle's bottom edge. Example: bottom 100 with a 20-pixel bitmap gives top 90
				// and bottom 110.
				if(!textItem.hasText() && mFootNoteBitmap != null && !mFootNoteBitmap.isRecycled()) {
					iconBounds = new Bounds[1];
					iconBounds[0] = new Bounds();
					iconBounds[0].left = feBounds[0].left;
					iconBounds[0].top = feBounds[0].bottom - mFootNoteBitmap.getHeight()/2;
					iconBounds[0].right = iconBounds[0].left + mFootNoteBitmap.getWidth();
					iconBounds[0].bottom = iconBounds[0].top + mFootNoteBitmap.getHeight();
				}
				
				AnnotationRegion annotationRegion = new AnnotationRegion(textItem.getPageIndex(), textItem.getPageCount(), textItem.getTitle(), textItem.getText());
				noteRegion = new TouchRegion(annotationRegion, feBounds);
				noteRegion.setPage(textItem);
				pageEntry.setExtraAntTextRegion(textItem, noteRegion);
				// The note region is placed at index 0 of the page's text regions. When an icon
				// exists, its link region is then inserted at index 0 after it.
				pageEntry.insertTextRegion(noteRegion, 0);
				
				if(iconBounds != null && iconBounds[0] != null) {
					AnnotationLinkRegion annotationLinkRegion = new AnnotationLinkRegion(textItem.getPageIndex(), textItem.getPageCount(), textItem.getTitle(), textItem.getText());
					linkRegion = new TouchRegion(annotationLinkRegion, iconBounds);
					linkRegion.setPage(textItem);
					annotationRegion.setLinkRegion(linkRegion);
					// The note and its icon link point at each other, so a hit on either one can
					// reach the other.
					annotationLinkRegion.setAnnotationRegion(noteRegion);
					pageEntry.insertTextRegion(linkRegion, 0);
				}
			}
		} else {
			// Cached path: the rectangles come from the stored note region and the icon bounds
			// come from its link region, if it has one.
			feBounds = noteRegion.getRegions();
			TouchRegion cachedLinkRegion = ((AnnotationRegion)noteRegion.getType()).getLinkRegion();
			if(cachedLinkRegion != null) {
				iconBounds = cachedLinkRegion.getRegions();
			}
		}
		
		// Each rectangle gets a line along its bottom edge and null slots are skipped. The icon is
		// drawn only if rectangles exist and the bitmap is still usable.
		if(feBounds != null) {
			for(int index = 0; index < feBounds.length; index++) {
				if(feBounds[index] != null) {
					canvas.drawLine(feBounds[index].left, feBounds[index].bottom, feBounds[index].right, feBounds[index].bottom, mLinePaint);	
				}
			}
			if(iconBounds != null && iconBounds[0] != null) {
				if(mFootNoteBitmap != null && !mFootNoteBitmap.isRecycled()) {
					canvas.drawBitmap(mFootNoteBitmap, iconBounds[0].left, iconBounds[0].top, mFootNotePaint);	
				}
			}
		}
	}
	
	private static void drawLayoutableNode(final Canvas canvas,
			final LayoutableNode rootNode) {
		List graphObjs = null, subNodes = null;

		LayoutInfo info = rootNode.getLayoutInfo();
		if (info != null) {
			float offsetX = info.getPosX();
			float offsetY = info.getPosY();

			graphObjs = info.getGraphicObjects();

			Object obj = null;
			Iterator iterator = graphObjs.iterator();

			while (iterator.hasNext()) {
				obj = iterator.next();
				GraphicsObject object = (GraphicsObject) obj;
				object.paint(offsetX, offsetY, canvas, mTempPaint);
			}

		}

		subNodes = rootNode.getChildrenToDraw();
		if (subNodes != null) {
			Iterator iterator = subNodes.iterator();
			LayoutableNode childNode = null;
			while (iterator.hasNext()) {
				childNode = (LayoutableNode) iterator.next();
				drawLayoutableNode(canvas, childNode);
			}
		}
	}
	
	public static synchronized void drawPage(final Canvas canvas, final MebPageEntry pageEntry) {
		// A null canvas or page draws nothing; annotations are drawn separately by
		// drawBookAnnotations.
		if (canvas != null && pageEntry != null) {
			drawLayoutableNode(canvas, pageEntry);
		}
	}
	
	public static Bounds[] findMaxCharacterRectangle(MebPageEntry rootPageEntry, int startOffset, int endOffset) {
		// Collects one rectangle per sequence character whose offset lies in [startOffset,
		// endOffset), using each character's max rectangle. The range is first clamped to the
		// page's own span, and the result is null when nothing intersects. Example: a page at
		// offset 100 with length 50 asked for 90..120 clamps to 100..120 and allocates 20 slots,
		// later trimmed to the number actually filled.
		Bounds[] regions = null;
		
		List nodeList = rootPageEntry.getSequenceCharacters();
		
		int nodeOffset = rootPageEntry.getOffset();
		int tempEndOffset = nodeOffset + rootPageEntry.getContentLength();
		
		if((startOffset < endOffset) && (endOffset > nodeOffset) && (startOffset < tempEndOffset)) {
			if(nodeList != null) {

				if(startOffset < nodeOffset) {
					startOffset = nodeOffset;
				}
				
				if(endOffset > tempEndOffset) {
					endOffset = tempEndOffset;
				}
				
				regions = new Bounds[endOffset - startOffset];
				
				// A freshly allocated array holds only nulls, so the first collected rectangle has
				// no predecessor to adjust.
				Bounds feOldBounds = regions[0];
				LayoutableNode oldPageEntry = null;
				LayoutableNode curPageEntry = null;
				Bounds curBounds = null;
				Bounds lineTempBounds = null; 
				Iterator iterator = nodeList.iterator();
				LayoutableNode curNode = null;
				int count = 0;
				while(iterator != null && iterator.hasNext()) {
					curNode = (LayoutableNode)iterator.next();
					
					tempEndOffset = curNode.getOffset();
					// The list must be in ascending offset order: earlier nodes are skipped and
					// the first node at or past the end stops the walk.
					if(tempEndOffset < startOffset) {
						continue;
					}
					
					if(tempEndOffset >= endOffset) {
						break;
					}
					
					lineTempBounds = curNode.getLayoutInfo().getMaxRectangle();
					float top = lineTempBounds.top;
					float left = lineTempBounds.left;
					
					curBounds = new Bounds();
					regions[count] = curBounds;
					curBounds.setBounds(left, top, lineTempBounds.right, lineTempBounds.bottom);
					
					// When two consecutive nodes share the same parent layout node, the previous
					// rectangle's right edge is set to the current left edge, so rectangles on one
					// line meet with no gap or overlap.
					curPageEntry = curNode.getParentLayoutNode();
					if(feOldBounds != null && (oldPageEntry == curPageEntry)) {
						feOldBounds.setBounds(feOldBounds.left, feOldBounds.top, left, feOldBounds.bottom);
					}
					
					count++;
					feOldBounds = curBounds;
					oldPageEntry = curPageEntry;
				}
				
				// Trims unused trailing slots so every returned element is non-null.
				if(count == 0) {
					regions = null;
				} else if(count < regions.length) {
					Bounds[] tempRegions = new Bounds[count];
					System.arraycopy(regions, 0, tempRegions, 0, count);
					regions = tempRegions;
				}
			}
		}
		return regions;
	}
	
	public static Bounds[] findMaxRectangle(MebPageEntry rootPageEntry, int startOffset, int endOffset) {
		// Same walk and edge joining as findMaxCharacterRectangle, but over the page's sequence
		// nodes instead of its characters, still using each node's max rectangle.
		Bounds[] regions = null;
		
		List nodeList = rootPageEntry.getSequenceNodes();
		
		int nodeOffset = rootPageEntry.getOffset();
		int tempEndOffset = nodeOffset + rootPageEntry.getContentLength();
		
		if((startOffset < endOffset) && (endOffset > nodeOffset) && (startOffset < tempEndOffset)) {
			if(nodeList != null) {

				if(startOffset < nodeOffset) {
					startOffset = nodeOffset;
				}
				
				if(endOffset > tempEndOffset) {
					endOffset = tempEndOffset;
				}
				
				regions = new Bounds[endOffset - startOffset];
				
				Bounds feOldBounds = regions[0];
				LayoutableNode oldPageEntry = null;
				LayoutableNode curPageEntry = null;
				Bounds curBounds = null;
				Bounds lineTempBounds = null; 
				Iterator iterator = nodeList.iterator();
				LayoutableNode curNode = null;
				int count = 0;
				while(iterator != null && iterator.hasNext()) {
					curNode = (LayoutableNode)iterator.next();
					
					tempEndOffset = curNode.getOffset();
					if(tempEndOffset < startOffset) {
						continue;
					}
					
					if(tempEndOffset >= endOffset) {
						break;
					}
					
					lineTempBounds = curNode.getLayoutInfo().getMaxRectangle();
					float top = lineTempBounds.top;
					float left = lineTempBounds.left;
					
					curBounds = new Bounds();
					regions[count] = curBounds;
					curBounds.setBounds(left, top, lineTempBounds.right, lineTempBounds.bottom);
					
					curPageEntry = curNode.getParentLayoutNode();
					if(feOldBounds != null && oldPageEntry == curPageEntry) {
						feOldBounds.setBounds(feOldBounds.left, feOldBounds.top, left, feOldBounds.bottom);
					}
					
					count++;
					feOldBounds = curBounds;
					oldPageEntry = curPageEntry;
				}
				
				if(count == 0) {
					regions = null;
				} else if(count < regions.length) {
					Bounds[] tempRegions = new Bounds[count];
					System.arraycopy(regions, 0, tempRegions, 0, count);
					regions = tempRegions;
				}
			}
		}
		return regions;
	}
	
	public static Bounds[] findRectangle(MebPageEntry rootPageEntry, int startOffset, int endOffset) {
		// Same walk over sequence nodes as findMaxRectangle, but it uses each node's min
		// rectangle; drawBookNote uses these rectangles for underlines.
		Bounds[] regions = null;
		
		List nodeList = rootPageEntry.getSequenceNodes();
		
		int nodeOffset = rootPageEntry.getOffset();
		int tempEndOffset = nodeOffset + rootPageEntry.getContentLength();
		
		if((startOffset < endOffset) && (endOffset > nodeOffset) && (startOffset < tempEndOffset)) {
			if(nodeList != null) {

				if(startOffset < nodeOffset) {
					startOffset = nodeOffset;
				}
				
				if(endOffset > tempEndOffset) {
					endOffset = tempEndOffset;
				}
				
				regions = new Bounds[endOffset - startOffset];
				
				Bounds feOldBounds = regions[0];
				LayoutableNode oldPageEntry = null;
				LayoutableNode curPageEntry = null;
				Bounds curBounds = null;
				Bounds lineTempBounds = null; 
				Iterator iterator = nodeList.iterator();
				LayoutableNode curNode = null;
				int count = 0;
				while(iterator != null && iterator.hasNext()) {
					curNode = (LayoutableNode)iterator.next();
					
					tempEndOffset = curNode.getOffset();
					if(tempEndOffset < startOffset) {
						continue;
					}
					
					if(tempEndOffset >= endOffset) {
						break;
					}
					
					lineTempBounds = curNode.getLayoutInfo().getMinRectangle();
					float top = lineTempBounds.top;
					float left = lineTempBounds.left;
					
					curBounds = new Bounds();
					regions[count] = curBounds;
					curBounds.setBounds(left, top, lineTempBounds.right, lineTempBounds.bottom);
					
					curPageEntry = curNode.getParentLayoutNode();
					if(feOldBounds != null && (oldPageEntry == curPageEntry)) {
						feOldBounds.setBounds(feOldBounds.left, feOldBounds.top, left, feOldBounds.bottom);
					}
					
					count++;
					feOldBounds = curBounds;
					oldPageEntry = curPageEntry;
				}
				
				if(count == 0) {
					regions = null;
				} else if(count < regions.length) {
					Bounds[] tempRegions = new Bounds[count];
					System.arraycopy(regions, 0, tempRegions, 0, count);
					regions = tempRegions;
				}
			}
		}
		return regions;
		
	}
	
	// 用于原始上下文
	public static synchronized Context getApplication() {
		// Returns the context saved by the most recently constructed viewer, or null if none has
		// been built.
		return mContext;
	
	}
	/**
	 * Used only by setTextSize to convert a size given in scaled pixels into raw pixels.
	 */
	protected TextView tempTextView;
	/* 页边距与底边的Y坐标位置. */
	private int mTopPosY = 0;

	/**
	 * Bottom edge of the clipping band used by moveLine. setLayoutScale replaces this default and
	 * mTopPosY with values derived from the margins.
	 */
	private int mBottomPosY = 854;

	private boolean mIsOnlineOrMeb = true;

	/**
	 * Copied into the layout context's background-colour parameter by setTextBackgroundColor.
	 */
	private int mTextBackgroundColor;

	/* 段落之间是否有空行. */
	private boolean isParagPaddingAvailable = false;

	// 行间距
	private float mLineSpace, mLineSpaceMulti;

	// 段间距
	private float mParSpace, mParSpaceMulti;

	// 行间距所需要增加的值
	private float mAddLineSpace;

	// 段间距所需要增加的值
	private float mAddParSpace;

	// 文字大小
	private float mTextSize;

	/* 实际作用的画笔 */
	private FontPaint mPaint;

	/**
	 * Height of mPaint's font (descent minus ascent), recomputed by setTextSize; both spacing
	 * setters measure their extra space against it.
	 */
	private float mFontHeight;

	private float mIndentedWidth; // 缩进大小

	// 渲染尺寸
	private float mDrawHeight = 854.0f, mDrawWidth = 480.0f;
	
	/**
	 * Only stored and returned here; no layout code in this class reads it.
	 */
	private boolean mIsParaIndented = false;
	
	/**
	 * Indent width is this many times the current text size in pixels.
	 */
	private int mIndentedNum = 2; 
	
	/**
	 * Left and top margins offset every laid-out block; top and bottom margins set the clipping
	 * band in setLayoutScale.
	 */
	private Margin mPageMagin = new Margin(0, 0, 0, 0);
	
	private int mTextColor;
	
	private Matrix mMatrix;
	
	private HtmlViewerObserver mObserver;
	
	/**
	 * When false, onDraw paints nothing even if a page is set.
	 */
	private boolean mNeedDraw = true;
	
	/**
	 * Page painted by onDraw; replaced by setPageEntry or showPageEntry and released by clear.
	 */
	private MebPageEntry mPageEntry = null;
	
	/**
	 * Static, so one icon serves all viewers; each init recycles the previous icon and builds a
	 * new one.
	 */
	private static Bitmap mFootNoteBitmap;
	
	private static Bitmap mBookMarkBitmap;
	
	private static Paint mFootNotePaint;
	
	/**
	 * Underline paint shared by every viewer; its colour can be changed with setUnderLineColor.
	 */
	private static Paint mLinePaint;
	
	/**
	 * Each constructor runs init, which also replaces the static parser, context, paints and
	 * bitmaps.
	 */
	public HtmlViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HtmlViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HtmlViewer(Context context) {
		super(context);
		init(context);
	}
	
	public static int sp2px(Context context, float spValue) { 
        // Scales by the display's scaled density and truncates toward zero. Example: density 2.0
        // and 1.75 sp give 3 pixels.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity; 
        return (int) (scale * spValue); 
	}

	private void init(Context context) {
		// The order matters: tempTextView and mLayoutContextImpl must exist before
		// initLocalValues, because setTextSize and setTextColor use both of them.
		mContext = context;
		
		tempTextView = new TextView(context);
		
		mLayoutContextImpl = new LayoutContextImpl();

		mParser = Parser.htmlParser();
		initLocalValues(mLayoutContextImpl);			
		
		mMatrix = new Matrix();
		
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.parseColor("#cc3300"));
		mLinePaint.setStrokeWidth(sp2px(mContext, 1.75f));
		
		mFootNotePaint = new Paint();
		mFootNotePaint.setAntiAlias(true);
		mFootNotePaint.setFilterBitmap(true);
		// Releases bitmaps left by an earlier viewer before the statics are pointed at new ones.
		if(mBookMarkBitmap != null && !mBookMarkBitmap.isRecycled()) {
			mBookMarkBitmap.recycle();
			mBookMarkBitmap = null;
		} 
		if(mFootNoteBitmap != null && !mFootNoteBitmap.isRecycled()) {
			mFootNoteBitmap.recycle();
			mFootNoteBitmap = null;
		}
		
		int width = sp2px(mContext, 14.0f);
		int height = sp2px(mContext, 14.0f);
		
		// Builds the note icon: a round rectangle with corner radii of half its size, which makes
		// a circle, with one white glyph drawn at x=3 on a baseline one pixel below the text size.
		mFootNoteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas tempcanvas = new Canvas(mFootNoteBitmap);
		Paint tempPaint = new Paint();
		tempPaint.setColor(Color.parseColor("#cc3300"));
		tempPaint.setAntiAlias(true);
		tempPaint.setTextSize(sp2px(mContext, 10.0f));
		tempcanvas.drawRoundRect(new RectF(0, 0, width, height), width/2, height/2, tempPaint);
		tempPaint.setColor(Color.WHITE);
		tempcanvas.drawText("笔", 3, tempPaint.getTextSize() + 1, tempPaint);
		
		mTempPaint = new FontPaint(Paint.ANTI_ALIAS_FLAG);
		mTempPaint.setDensity(context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 初始化辅助标识和本地变量。
	 */
	private synchronized void initLocalValues(LayoutContextImpl rootContext) {
		// Width stays zero until setDrawWidth, setDrawScale or setLayoutScale sets it.
		mDrawWidth = 0.0f;
		mPaint = new FontPaint(Paint.ANTI_ALIAS_FLAG);

		mAddLineSpace = 0;
		mAddParSpace = 0;

		// setTextSize treats 54 as scaled pixels and stores the converted pixel size in mTextSize.
		// It also reapplies the spacings, which are still zero here, so both extra spacings become
		// 0.
		mTextSize = 54;
		mPaint.setAntiAlias(true);
		this.setTextSize(mTextSize);
		
		this.setTextColor(Color.BLACK);

		// Needed because setTextSize calls setParagraphSpace, which turns this flag on.
		isParagPaddingAvailable = false;

		mFontHeight = getFontHeight();

		mIndentedWidth = mPaint.getTextSize() * mIndentedNum;
	}

	private synchronized MebPageEntry layoutBackward(final MebPageEntry pageEntry, final List paragraphList,
			final int firestParaID, int topParaPos) {

		// Lays paragraphs out from firestParaID down toward 0, stopping after the one that brings
		// the total height to at least mDrawHeight + 1. The lines are then anchored to the bottom
		// of the page: overflow sits above the top margin and moveLine clips it. Example: draw
		// height 800, content 950 and top margin 20 start the first block at y = -130.
		List tempList = new ArrayList();
		int i = firestParaID;
		int contentLength = 0;
		float contentHeight = 0;

		for (; i >= 0; i--) {
			pageEntry.setCurParaId(i);

			LayoutableNode layoutNode = (LayoutableNode) paragraphList.get(i);
			LayoutInfo nodeLayoutInfo = layoutNode(pageEntry, layoutNode,
					LayoutStage.STAGE2, mLayoutContextImpl);

			if (!pageEntry.isFirstParaLayouted()) {
				pageEntry.setFirstParaLayouted(true);
			}
			/* 添加到列表. */
			tempList.add(0, layoutNode);
			{
				contentHeight += nodeLayoutInfo.getHeight();
				pageEntry.setLayoutHeight(contentHeight);
				// 已经铺满屏幕
				if (contentHeight >= mDrawHeight + 1.0f) {
					break;
				}
			}
		}

		pageEntry.setPararaphCount(tempList.size());
		
		float deltaY = 0.0f;
		float deltaX = mPageMagin.left;
		deltaY = mDrawHeight - contentHeight + mPageMagin.top;
		// Content shorter than the page is not bottom-aligned; it starts at the top margin.
		if (deltaY > mPageMagin.top) {
			deltaY = mPageMagin.top;
		}
		boolean firstLine = true;
		
		Iterator iterator = pageEntry.getChildrenToLayout().iterator();
		
		LayoutInfo lineInfo = null;
		int cellLength = 0;
		float lineHeightFirst = 0;
		float lineHeightSecond = 0;
		
		while (iterator.hasNext()) {
			LayoutableNode line = (LayoutableNode) iterator.next();
			lineInfo = ((CustomizeNode) line).getLayoutInfo();
			
			lineHeightFirst = lineInfo.getHeight();
			
			cellLength = moveBlock(pageEntry,line, lineInfo, deltaX, deltaY, true);
			
			lineHeightSecond = lineInfo.getHeight();
			
			// 首段被裁剪后高度变化，重新对齐到页面顶部
			if (firstLine && (lineHeightSecond != lineHeightFirst)) {
				// Example: the block starts at -130 with height 300 and keeps 160 after clipping.
				// tempDelta = 300 - 130 - 160 - 20 = -10, so the block moves down 10 and its kept
				// lines begin at the top margin.
				float tempDelta = lineHeightFirst + deltaY - lineHeightSecond - mPageMagin.top;
				moveBlock(pageEntry, line, lineInfo, 0, -tempDelta, false);
				lineInfo.moveTo(mPageMagin.left, mPageMagin.top);
				deltaY = (int) mPageMagin.top;
				firstLine = false;
			} else {
				// Unclipped blocks advance by their original height.
				lineHeightSecond = lineHeightFirst;
			}
			
			deltaY += lineHeightSecond;
			
			contentLength += cellLength;
		}
		
		pageEntry.setContentLength(contentLength);

		// The page ends at the requested offset, so its start is counted back from the kept
		// length. Example: end 5000 and 1200 kept characters give a start of 3800.
		pageEntry.setStartInData(pageEntry.getEndInData() - contentLength);
		pageEntry.layoutStage1(pageEntry, pageEntry.getLayoutInfo(), LayoutStage.STAGE1, mLayoutContextImpl);
		
		return pageEntry;
	}

	/**
	 * 从首段向后排版一页。
	 */
	private synchronized MebPageEntry layoutForward(final MebPageEntry pageEntry, final List paragraphList,
			final int firestParaID, int topParaPos) {

		// Lays paragraphs out from firestParaID onward until the height reaches mDrawHeight + 1,
		// so the last paragraph usually overflows. Blocks are then stacked from the top margin,
		// and moveBlock clips lines past the bottom. Only the kept lines count toward
		// contentLength, which sets the page's end offset.
		List tempList = new ArrayList();
		int i = firestParaID;
		int contentLength = 0;
		float contentHeight = 0;
		int size = paragraphList.size();
		
		for (; i < size; i++) {
			pageEntry.setCurParaId(i);

			LayoutableNode layoutNode = (LayoutableNode) paragraphList.get(i);
			LayoutInfo nodeLayoutInfo = layoutNode(pageEntry, layoutNode,
					LayoutStage.STAGE2, mLayoutContextImpl);

			if (!pageEntry.isFirstParaLayouted()) {
				pageEntry.setFirstParaLayouted(true);
			}
			/* 添加到列表. */
			tempList.add(layoutNode);
			{
				contentHeight += nodeLayoutInfo.getHeight();
				pageEntry.setLayoutHeight(contentHeight);
				// 已经铺满屏幕
				if (contentHeight >= mDrawHeight + 1.0f) {
					break;
				}
			}
		}

		pageEntry.setPararaphCount(tempList.size());

		float deltaX = mPageMagin.left;
		float deltaY = mPageMagin.top;
		
		Iterator iterator = pageEntry.getChildrenToLayout().iterator();
		
		while (iterator.hasNext()) {
			LayoutableNode line = (LayoutableNode) iterator.next();
			LayoutInfo lineInfo = ((CustomizeNode) line).getLayoutInfo();
			contentLength += moveBlock(pageEntry, line, lineInfo, deltaX, deltaY, true);
			// Advances by the block's height after clipping, so the next block starts directly
			// below the kept lines.
			deltaY+=lineInfo.getHeight();
		}
		
		pageEntry.setContentLength(contentLength);
		pageEntry.setEndInData(pageEntry.getStartInData() + contentLength);
		pageEntry.layoutStage1(pageEntry, pageEntry.getLayoutInfo(), LayoutStage.STAGE1, mLayoutContextImpl);
		
		return pageEntry;
	}

	/**
	 * 排版给定的段落列表，并累加页面的布局高度与段落数。
	 */
	private MebPageEntry layoutParagraph(final MebPageEntry pageEntry, final List paragraphList, final boolean isNext) {
		// Adds each paragraph's laid-out height to the page's running height, in list order or in
		// reverse. Unlike layoutForward it does not stop when the page fills; the caller checks
		// the height after each batch. Only the forward branch updates the current paragraph id.
		int size = paragraphList.size();
		float layoutHeight = pageEntry.getLayoutHeight();
		if (isNext) {
			for (int i = 0; i < size; i++) {
				pageEntry.setCurParaId(i);
				layoutHeight += layoutNode(pageEntry, (LayoutableNode) paragraphList.get(i),
						LayoutStage.STAGE2, mLayoutContextImpl).getHeight();
				pageEntry.setLayoutHeight(layoutHeight);
			}
		} else {
			for (int i = size - 1; i >= 0; i--) {
				layoutHeight += layoutNode(pageEntry, (LayoutableNode) paragraphList.get(i),
						LayoutStage.STAGE2, mLayoutContextImpl).getHeight();
				pageEntry.setLayoutHeight(layoutHeight);
			}
		}
		pageEntry.setPararaphCount(pageEntry.getParagraphCount() + size);
		return pageEntry;
	}
	
	public synchronized void clear() {
		// The layout context is dropped as well, so the setters and getters that read it need a
		// newly constructed viewer afterwards.
		if(mPageEntry != null) {
			mPageEntry.clear();
			mPageEntry = null;
		}
		if (mLayoutContextImpl != null) {
			mLayoutContextImpl = null;
		}
		System.gc();
		System.gc();
		System.gc();
	}
	
	public synchronized MebPageEntry getCurPagaEntry() {
		return mPageEntry;
	}

	public synchronized float getDrawHeight() {
		return mDrawHeight;
	}

	public synchronized float getDrawWidth() {
		return mDrawWidth;
	}

	public FontAttribute getFontAttribute(Parameter parameter) {
		return mLayoutContextImpl.getParameter(parameter);
	}

	public FontBackgroundColor getFontBackgroundColor() {
		return (FontBackgroundColor) mLayoutContextImpl
				.getParameter(Parameter.FONT_BACKGROUND_COLOR);
	}

	public FontColor getFontColor() {
		return (FontColor) mLayoutContextImpl
				.getParameter(Parameter.FONT_COLOR);
	}

	public synchronized float getFontHeight() {
		// Ascent is negative, so the difference is the full glyph height. Example: ascent -40 and
		// descent 10 give 50.
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	public synchronized float getLineHeight() {
		return getFontHeight() + mAddLineSpace;
	}

	public synchronized float getLineSpace() {
		return mAddLineSpace;
	}
	
	public synchronized int getPageLength() {
		return 0;
	}

	public synchronized FontPaint getPaint() {
		return mPaint;
	}

	public synchronized boolean getParagPaddingAvailable() {
		return isParagPaddingAvailable;
	}

	public synchronized float getParagraphSpace() {
		return mAddParSpace;
	}

	public String getPartText(int start, int end) {
		// Returns an empty string when no page is set.
		return mPageEntry != null ? mPageEntry.getTextInPage(start, end) : "";
	}

	public synchronized int getTextColor() {
		return mTextColor;
	}
	
	public synchronized float getTextSize() {
		return mTextSize;
	}

	public synchronized boolean isParaIndented() {
		return mIsParaIndented;
	}

	public synchronized LayoutInfo layoutNode(final MebPageEntry rootPageEntry,
									final LayoutableNode rootNode, final LayoutStage layoutStage,
									final LayoutContext parentContext) {
		// Recursive layout pass: the node takes its per-page LayoutInfo and builds its own context
		// from the parent's, then each child is laid out in turn with STAGE1 and merged back. If
		// any child comes back still at STAGE1, the node's own layoutStage1 receives STAGE1
		// instead of STAGE2. Children are skipped once the page reports that layout is over.
		LayoutInfo layoutInformation = rootPageEntry.getLayoutInfo(rootNode);
		LayoutContext layoutContext = rootNode.applyStyleAttributes(parentContext);
		
		rootNode.setLayoutInformation(rootPageEntry,
				layoutInformation, layoutContext);
		
		List blockChilds = rootNode.getChildrenToLayout();
		Iterator iterator = null;

		// 默认第二阶段直接插值;
		LayoutStage childLayoutStage = LayoutStage.STAGE2;
		if (blockChilds != null)
			iterator = blockChilds.iterator();

		if (iterator != null) {
			while (iterator.hasNext()) {
				
				if(rootPageEntry.isPageLayoutOver()) {
					break;
				}
				
				LayoutableNode childLayoutNode = (LayoutableNode) iterator.next();

				rootNode.setChildLayoutInformation(rootPageEntry,
						layoutInformation, layoutContext, childLayoutNode,
						rootPageEntry.getLayoutInfo(childLayoutNode), false);
				
				// 继续重复进行第一阶段
				LayoutInfo childlayoutInformation = layoutNode(rootPageEntry,
						childLayoutNode, LayoutStage.STAGE1, layoutContext);

				if (LayoutStage.STAGE1.equals(childlayoutInformation
						.getLayoutStage())) {
					childLayoutStage = LayoutStage.STAGE1;
				}
				rootNode.updateFromLayoutedChild(rootPageEntry,
						layoutInformation, layoutContext, childLayoutNode,
						childlayoutInformation);
			}
		}

		// 第一阶段只是简单运用
		rootNode.layoutStage1(rootPageEntry, layoutInformation,
				childLayoutStage, layoutContext);

		return layoutInformation;
	}

	/**
	 * 从指定偏移量排版一页。 
	 * isNext标识:由上至下还是由下至上 false 为自下而上
	 */
	public synchronized MebPageEntry layoutParagrapList(final HtmlDocumentRsp htmlDocumentRsp, int offset, final boolean isNext, final boolean needNextPage) {
		// With needNextPage, the paragraph holding the offset is found by summing content lengths.
		// Forward uses a strict comparison, so an offset on a boundary starts the next paragraph;
		// backward uses >=, so it ends the previous one. Example with lengths 100 and 200 and
		// offset 100: forward picks paragraph 1 at position 0, backward picks paragraph 0 at
		// position 100.
		int paragID = 0;
		int inPar = 0;
		
		List paragraphList = htmlDocumentRsp.mParagrahpList;
		MebPageEntry rootEntry = new MebPageEntry(htmlDocumentRsp.mBodyElementf, null);
		
		if(needNextPage) {
			int tempLength = 0;
			if(isNext) {
				for(Iterator iterator = paragraphList.iterator();iterator.hasNext();) {
					LayoutableNode layoutNode = (LayoutableNode)iterator.next();
					int nextLength = tempLength + layoutNode.getContentLength();
					if(nextLength > offset) {
						break;
					}
					paragID++;
					tempLength = nextLength;
				}
			} else {
				for(Iterator iterator = paragraphList.iterator();iterator.hasNext();) {
					LayoutableNode layoutNode = (LayoutableNode)iterator.next();
					int nextLength = tempLength + layoutNode.getContentLength();
					if(nextLength >= offset) {
						break;
					}
					paragID++;
					tempLength = nextLength;
				}
			}
			inPar = offset - tempLength;
		} else {
			// Without a lookup, layout starts at the first or last paragraph and the offset is
			// used as the position inside it.
			if(!isNext) {
				paragID = paragraphList.size() - 1;
			}
			inPar = offset;
		}
		
		// Both ends start at the offset; the layout direction then moves one end by the laid-out
		// length.
		rootEntry.setStartInData(offset);
		rootEntry.setEndInData(offset);
		
		// An offset at or past the content's end finds no paragraph, and gives an empty page there.
		if (paragraphList != null && paragraphList.size() > 0 && paragID < paragraphList.size()) {
			
			rootEntry.setStartParagraphTag(paragraphList.get(paragID));
			rootEntry.setStartInFirstPara(inPar);
			rootEntry.setLayoutDirection(isNext);
			rootEntry.setFirstParaId(paragID);
			rootEntry.setPageHeight(mDrawHeight);// 当前页面高度
			
			if(isNext) {
				rootEntry.setStartInData(offset);
				rootEntry.setHasStartLayout(false);
				rootEntry = layoutForward(rootEntry, paragraphList, paragID, inPar);
			} else {
				rootEntry.setEndInData(offset);
				rootEntry.setHasStartLayout(true);
				rootEntry = layoutBackward(rootEntry, paragraphList, paragID, inPar);
			}			
			
		}
		
		return rootEntry;
	}

	
	public synchronized TextSequenceEntry layoutParagraph(final List paragraphList, int offset, final boolean isNext, final HtmlViewerObserver viewerObserver) {
		// Builds a page from paragraph batches; TextSequenceEntry is used here wherever a
		// MebPageEntry is expected. The offset is the page's start when going forward and its end
		// when going backward. Line placement and clipping work as in layoutForward and
		// layoutBackward.
		int paragID = 0;
		
		TextSequenceEntry rootEntry = new TextSequenceEntry(null, null);
		
		rootEntry.setStartInData(offset);
		
		if (paragraphList != null && paragraphList.size() > 0) {
			
			
			paragID = isNext ? 0 : paragraphList.size() -1;
			
			rootEntry.setStartParagraphTag(paragraphList.get(paragID));
			rootEntry.setLayoutDirection(isNext);
			rootEntry.setFirstParaId(paragID);
			rootEntry.setPageHeight(mDrawHeight);// 当前页面高度
			
			if(isNext) {
				rootEntry.setStartInData(offset);
				rootEntry.setHasStartLayout(false);
			} else {
				rootEntry.setEndInData(offset);
				rootEntry.setHasStartLayout(true);
			}			

			List tempList = paragraphList;
			// When a batch does not fill the page, the observer supplies the next list in the same
			// direction, and a null list ends the loop. The observer therefore must be non-null
			// whenever the first batch is shorter than the page.
			while(tempList != null) {
				layoutParagraph(rootEntry, tempList, isNext);
				
				if (rootEntry.getLayoutHeight() >= mDrawHeight + 1.0f) {
					break;
				}
				tempList = (List) viewerObserver.obtainViewerValue(isNext);
			}
			
			float deltaX = mPageMagin.left;
			float deltaY = mPageMagin.top;
			int contentLength = 0;
			float lineHeightFirst = 0;
			float lineHeightSecond = 0;
			
			Iterator iterator = rootEntry.getChildrenToLayout().iterator();
			
			if (isNext) {
				while (iterator.hasNext()) {
					LayoutableNode line = (LayoutableNode) iterator.next();
					LayoutInfo lineInfo = ((CustomizeNode) line).getLayoutInfo();
					contentLength += moveBlock(rootEntry, line, lineInfo, deltaX, deltaY, true);
					deltaY+=lineInfo.getHeight();
				}
			}else {
				deltaX = mPageMagin.left;
				// Bottom anchoring as in layoutBackward: overflowing content starts above the top
				// margin, and shorter content starts at it.
				deltaY = mDrawHeight - rootEntry.getLayoutHeight() + mPageMagin.top;
				if (deltaY > mPageMagin.top) {
					deltaY = mPageMagin.top;
				}
				boolean firstLine = true;
				LayoutInfo lineInfo = null;
				while (iterator.hasNext()) {
					LayoutableNode line = (LayoutableNode) iterator.next();
					lineInfo = ((CustomizeNode) line).getLayoutInfo();
					
					lineHeightFirst = lineInfo.getHeight();
					
					contentLength += moveBlock(rootEntry,line, lineInfo, deltaX, deltaY, true);
					
					lineHeightSecond = lineInfo.getHeight();
					
					// 首段被裁剪后高度变化，重新对齐到页面顶部
					if (firstLine && (lineHeightSecond != lineHeightFirst)) {
						float tempDelta = deltaY + lineHeightFirst - lineHeightSecond - mPageMagin.top;
						moveBlock(rootEntry, line, lineInfo, 0, -tempDelta, false);
						lineInfo.moveTo(mPageMagin.left, mPageMagin.top);
						deltaY = (int) mPageMagin.top;
						firstLine = false;
					} else {
						lineHeightSecond = lineHeightFirst;
					}
					
					deltaY += lineHeightSecond;
					
				}
			}
			
			rootEntry.setContentLength(contentLength);

			// Only the end opposite the given offset is derived from the kept length.
			if (isNext) {
				rootEntry.setEndInData(rootEntry.getStartInData() + contentLength);
			} else {
				rootEntry.setStartInData(rootEntry.getEndInData() - contentLength);
			}
			rootEntry.layoutStage1(rootEntry, rootEntry.getLayoutInfo(), LayoutStage.STAGE1, mLayoutContextImpl);
		}
		
		return rootEntry;
	}
	
	public static synchronized HtmlDocumentRsp loadHtmlContent(String html,
			HtmlParseType htmlParseType, boolean needComplete, int beginOffset) {
		// Same as the five-argument form with an empty body id.
		return parseHtmlDocument(html, htmlParseType, needComplete, beginOffset, "");
	}
	
	public static synchronized HtmlDocumentRsp loadHtmlContent(String html,
			HtmlParseType htmlParseType, boolean needComplete, int beginOffset, String bodyId) {
		return parseHtmlDocument(html, htmlParseType, needComplete, beginOffset, bodyId);
	}

	/**
	 * 移动段落块及其各行，返回块内保留的内容长度
	 */
	private synchronized int moveBlock(MebPageEntry rootPageEntry,LayoutableNode paraBlock, LayoutInfo blockLayoutInfo, 
																				float offsetX, float offsetY, boolean needCheck) {
		// Moves the block, then moves each of its lines through moveLine. Lines left without
		// layout info or content are removed from the block's draw list, so only visible lines are
		// painted and counted.
		int curCount = 0;
		List nodes = paraBlock.getChildrenToDraw();
		int length = nodes.size();
		
		// 只有一个段落且只有一行时不裁剪
		boolean needJudge = needCheck;

		blockLayoutInfo.moveRelative(offsetX, offsetY);
		int paragCount = rootPageEntry.getParagraphCount();
		for ( int i = 0; i < length; i++) {
			if(needCheck && paragCount == 1 && length <= 1) {
				needJudge = false;
			}
			LayoutableNode lineNode = (LayoutableNode)nodes.get(i);
			curCount += moveLine(rootPageEntry,paraBlock,blockLayoutInfo,lineNode, offsetX, offsetY,needJudge);
			
			LayoutInfo lineInfo = ((CustomizeNode) lineNode).getLayoutInfo();
			// 移除被裁剪或无内容的行
			if (lineInfo == null || lineInfo.getContentLength() <= 0) {
				// Stepping back one keeps the index on the element that moved into this slot.
				// Example: removing index 2 of 5 lines makes the loop revisit index 2 with a
				// length of 4.
				length -= 1;
				i--;
				
				nodes.remove(lineNode);
			}
		}
		
		// Completes the second layout stage for blocks that have not reached it yet.
		if (LayoutStage.STAGE2 != blockLayoutInfo.getLayoutStage()) {
			paraBlock.layoutStage2(rootPageEntry,blockLayoutInfo,paraBlock.getLayoutContext());
		}
			
		return curCount;
	}
	
	/**
	 * 移动一行，返回该行的内容长度；行被裁剪时返回0
	 */
	private synchronized int moveLine(MebPageEntry rootPageEntry,LayoutableNode paraBlock, LayoutInfo blockLayoutInfo,LayoutableNode lineNode,
																float offsetX, float offsetY, boolean needCheck) {
		// Checks the line's shifted top and its baseline (bottom minus descent) against the
		// clipping band, with one pixel of tolerance. Example: band bottom 800, position 760,
		// offset 20, height 40 and descent 8 give top 780 and baseline 812 > 801, so the line is
		// clipped and returns 0.
		int curCount = 0;
		
		LayoutInfo lineInfo = ((CustomizeNode) lineNode).getLayoutInfo();
		float startY = lineInfo.getPosY() + offsetY;
		float endY = startY + lineInfo.getHeight() - lineInfo.getDescent();
		//裁剪超出范围的行															
		if ( needCheck && ((endY > mBottomPosY+1)||(startY<mTopPosY-1))) {
			// Clipping at the bottom removes the block's descent and clipping at the top removes
			// its ascent. The line's layout info is then set to null, which makes moveBlock remove
			// it.
			if (endY > mBottomPosY) {
				blockLayoutInfo.setDescent(0);
			} else {
				blockLayoutInfo.setAscent(0);
			}

			((CustomizeNode)lineNode).setLayoutInfo(null);
			return 0;
		}
		
		List nodes = lineNode.getChildrenToDraw();
        // 如果该行已布局好则不进行操作
		if(lineInfo.getLayoutStage() != LayoutStage.STAGE2) {
			lineNode.layoutStage2(rootPageEntry, lineInfo, null);
		}
		
		// The line and every cell move by the same offset. The line's content length is then reset
		// to the sum of its cells, which moveBlock uses to decide whether to keep it.
		lineInfo.moveRelative(offsetX, offsetY);
		Iterator iterator = nodes.iterator();
		
		LayoutInfo cellInfo  = null;
		
		while(iterator != null && iterator.hasNext()) {
			LayoutableNode cellNode = (LayoutableNode)iterator.next();
			cellInfo = ((CustomizeNode) cellNode).getLayoutInfo();
			cellInfo.moveRelative(offsetX, offsetY);
			//累计内容长度
			curCount += cellInfo.getContentLength();
		}
		
		lineInfo.setContentLength(curCount);
				
		return curCount;
	}
	
	public static synchronized HtmlDocumentRsp parseHtmlDocument(String html,
			HtmlParseType htmlParseType, boolean needComplete, int beginOffset) {
		// Same as the five-argument form with an empty id.
		return parseHtmlDocument(html, htmlParseType, needComplete, beginOffset, "");
	}

	public static synchronized HtmlDocumentRsp parseHtmlDocument(String html,
			HtmlParseType htmlParseType, boolean needComplete, int beginOffset, String id) {
		// Null input gives null. mParser is assigned only in init, so a viewer must exist before
		// this runs.
		if (html == null) {
			return null;
		}

		String content = html;
		
		if (needComplete) {
			content = createHtmlContent(content);
		}
		HtmlDocumentRsp htmlDocument = new HtmlDocumentRsp(id);

		// The response object is registered with the element factory before parseInput runs.
		HtmlElementFactory.registDocumentObserver(htmlDocument);
		
		Document document = mParser.parseInput(content, "");
		// Each parse type, including the default, is handled by processMebDocumentRsp.
		switch (htmlParseType) {
		case PARSE_MEB_BOOK:
			processMebDocumentRsp(htmlDocument, document, beginOffset);
			break;
		case PARSE_NORMAL:
			processMebDocumentRsp(htmlDocument, document, beginOffset);
			break;
		default:
			processMebDocumentRsp(htmlDocument, document, beginOffset);
		}

		return htmlDocument;
	}

	private static synchronized void processMebDocumentRsp(
			HtmlDocumentRsp htmlDocument, Document document, int beginOffset) {
		// Takes the document's first child as the html element and that element's last child as
		// the body. Only block children of the body get offsets, which run on from beginOffset.
		// Zero-length blocks are left out of the paragraph list and the total excludes
		// beginOffset. Example: beginOffset 1000 and block lengths 30, 0 and 50 give offsets 1000,
		// 1030 and 1030, two paragraphs and a total of 80.
		htmlDocument.mDocument = document;
		htmlDocument.mHtmlElement = document.children().first();
		htmlDocument.mBodyElement = htmlDocument.mHtmlElement.children().last();

		List childList = ((LayoutableNode) htmlDocument.mBodyElement).getChildrenToLayout();
		int tempLength = 0;
		int length = 0;
		List paragrahpList = new ArrayList();
		for (Iterator iterator = childList.iterator(); iterator.hasNext();) {
			LayoutableNode node = (LayoutableNode) iterator.next();
			if (node.isBlockLayoutNode()) {
				
				// 计算长度
				length = HtmlViewer.caculateLenght(node, beginOffset);
				node.setContentLength(length);
				beginOffset += length;
				
				if ( length > 0) {
					paragrahpList.add(node);
				}
				tempLength += length;
			}
		}
		htmlDocument.mParagrahpList = paragrahpList;
		htmlDocument.mContentLength = tempLength;
	}
	
	
	public synchronized MebPageEntry nextPage(HtmlDocumentRsp htmlDocumentRsp, int offset) {
		// Looks up the paragraph that holds the offset and lays out forward from it.
		return seekToPageByOffset(htmlDocumentRsp, offset, true);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(mNeedDraw && mPageEntry != null) {
			drawPage(canvas, mPageEntry);
		}
	}

	public synchronized MebPageEntry prePage(HtmlDocumentRsp htmlDocumentRsp, int offset) {
		// Lays out backward so the page ends at the offset.
		return seekToPageByOffset(htmlDocumentRsp, offset, false);
	}
	
	public void refreshPageFontColor(MebPageEntry pageEntry) {
		if(pageEntry != null) {
			// Pushes the viewer's current font-colour parameter into an already laid-out page; a
			// null page is ignored.
			pageEntry.resetFontColor(this.getFontColor());
		}
	}
	
	public synchronized void registHtmlViewerObserver(HtmlViewerObserver viewerObserver) {
		mObserver = viewerObserver;
	}

	public synchronized MebPageEntry seekToPageByOffset(HtmlDocumentRsp htmlDocumentRsp,  int offset, boolean isNext) {
		return layoutParagrapList(htmlDocumentRsp, offset, isNext, true);
	}

	/* 设置默认文字字体 */
	public synchronized void setDefaultFont(String font) {
		// Does nothing after clear, because the layout context is gone by then.
		if (mLayoutContextImpl != null) {
			FontAttribute fontAttribute = mLayoutContextImpl
					.getParameter(Parameter.FONT_FAMILY);
			fontAttribute.setValue(font);
		}
	}

	/* 设置页面渲染的高 */
	public synchronized void setDrawHeight(float height) {
		// Unlike setLayoutScale, this changes neither the context's layout height nor the clipping
		// band.
		mDrawHeight = height;
	}

	/* 设置页面渲染的宽与高 */
	public synchronized void setDrawScale(float width, float height) {
		mDrawWidth = width;
		mDrawHeight = height;
	}

	/* 设置页面渲染的宽 */
	public synchronized void setDrawWidth(float width) {
		mDrawWidth = width;
	}

	public void setFootNoteBitmap(Bitmap bitmap) {
		// Replaces the icon shared by all viewers; drawBookNote uses it for later icon placement
		// and drawing.
		mFootNoteBitmap = bitmap;
	}

	public synchronized void setLayoutScale(int screenWidth, int screenHeight, Margin margin) {
		// The draw area is the screen minus the margins, and the clipping band runs from the top
		// margin to the screen height minus the bottom margin. Example: 480x854 with margins of 20
		// gives a 440x814 area and a band from 20 to 834.
		mPageMagin = margin;
		mDrawWidth = screenWidth - mPageMagin.left - mPageMagin.right;
		mDrawHeight = screenHeight - mPageMagin.top - mPageMagin.bottom;
		
		mLayoutContextImpl.getParameter(Parameter.LAYOUT_WIDTH).setValue(						
				mDrawWidth);
		
		mLayoutContextImpl.getParameter(Parameter.LAYOUT_HEIGHT).setValue(						
				mDrawHeight);
		
		mTopPosY = (int)mPageMagin.top;
		mBottomPosY = (int) (screenHeight - mPageMagin.bottom);
	}

	/* 设置行与行之间的空间 */
	public synchronized void setLineSpace(float spacing, float multiplier) {
		// The extra line space works out to max(multiplier x font height, spacing, font height)
		// minus the font height. Example: font height 50, multiplier 1.5 and spacing 60 give 75 -
		// 50 = 25. Only the multiplier is passed on to the layout context.
		mLineSpaceMulti = multiplier;
		mLineSpace = spacing;
		float baselineRelativeHeigth = mLineSpaceMulti * mFontHeight;

		if (baselineRelativeHeigth < mFontHeight
				|| baselineRelativeHeigth < mLineSpace) {
			if (mLineSpace > mFontHeight) {
				mAddLineSpace = mLineSpace - mFontHeight;
			} else {
				mAddLineSpace = 0;
			}
		} else {
			mAddLineSpace = baselineRelativeHeigth - mFontHeight;
		}
		
		mLayoutContextImpl.getParameter(Parameter.BASE_LINE_RELATIVE_HEIGHT).setValue(						
				mLineSpaceMulti);
	}
	
	public synchronized void setNeedDraw(boolean needDraw) {
		mNeedDraw = needDraw;
	}

	public void setPageEntry(final MebPageEntry pageEntry) {
		// invalidate must run on the UI thread; showPageEntry uses postInvalidate instead, which
		// can be called from any thread.
		mPageEntry = pageEntry;
		this.invalidate();
	}
	

	public synchronized void setParaIndented(boolean flag) {
		mIsParaIndented = flag;
	}

	/* 设置段落之间的空间 */
	public synchronized void setParagraphSpace(float spacing, float multiplier) {
		// Uses the same rule as setLineSpace: max(multiplier x font height, spacing, font height)
		// minus the font height. Every call, including the ones made from setTextSize, turns
		// paragraph padding on.
		mParSpaceMulti = multiplier;
		mParSpace = spacing;
		float baselineRelativeHeigth = mParSpaceMulti * mFontHeight;
		isParagPaddingAvailable = true;
		if (baselineRelativeHeigth > mFontHeight
				&& baselineRelativeHeigth >= mParSpace) {
			mAddParSpace = baselineRelativeHeigth - mFontHeight;
		} else {
			if (mParSpace > mFontHeight) {
				mAddParSpace = mParSpace - mFontHeight;
			} else {
				mAddParSpace = 0;
			}
		}
	}
	
	public synchronized void setTextBackgroundColor(int color) {
		mTextBackgroundColor = color;
		
		mLayoutContextImpl.getParameter(Parameter.FONT_BACKGROUND_COLOR).setValue(						
				mTextBackgroundColor);
	}
	public synchronized void setTextColor(int color) {
		// The colour goes both to the local paint and to the context parameter that nodes read
		// during layout.
		mTextColor = color;
		mPaint.setColor(mTextColor);
		
		mLayoutContextImpl.getParameter(Parameter.FONT_COLOR).setValue(						
				mTextColor);
	}
	/* 设置文字大小 */
	public synchronized void setTextSize(float textSize) {
		// TextView.setTextSize takes scaled pixels, and reading the size back gives pixels.
		// Example: scaled density 2 turns 54 into 108. The font height, the indent and both
		// spacings are then recomputed against the new size before the context parameters are
		// updated.
		tempTextView.setTextSize(textSize);
		textSize = tempTextView.getTextSize();
		mPaint.setTextSize(textSize);
		mTextSize = textSize;
		mFontHeight = getFontHeight();

		mIndentedWidth = mPaint.getTextSize() * mIndentedNum;
		// 重置下行间距 段间距
		setLineSpace(mLineSpace, mLineSpaceMulti);
		setParagraphSpace(mParSpace, mParSpaceMulti);
		
		mLayoutContextImpl.getParameter(Parameter.BASE_FONT_SIZE).setValue(			
				mTextSize);
		
		mLayoutContextImpl.getParameter(Parameter.BASE_FONT_HEIGHT).setValue(			
				mFontHeight);
	}

	public void setUnderLineColor(int color) {
		// The underline paint is static, so a new colour applies to every viewer's underlines.
		if(mLinePaint == null) {
			mLinePaint = new Paint();
			mLinePaint.setStrokeWidth(sp2px(mContext, 1.75f));
		}
		mLinePaint.setColor(color);
	}
	
	public synchronized void showPageEntry(final MebPageEntry pageEntry) {
		// postInvalidate queues a redraw, so this can be called from a background layout thread.
		mPageEntry = pageEntry;
		this.postInvalidate();
	}
}
