/*
 * Draws a text-selection highlight and a spoken-sentence highlight over the current page of an
 * HtmlViewer, and maps touch points to that page's layout nodes. setPageView and setLayoutScale
 * supply the page source and the drawable area. setTouchSelect starts a selection at a point, and
 * touchEvent then moves its begin or end handle as chosen by setDragArea. Both go through
 * caculateSelectNode to find a node and calculateSelectArea to build the highlight, report handle
 * positions to the SelectStatusNotify listener and repaint. caculateVoiceArea builds the spoken
 * range the same way from the page's sentence list, and onDraw or drawTextSelector paints both
 * ranges with one shared paint.
 */
package com.neusoft.html;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.Image;
import com.neusoft.html.layout.nodes.MebPageEntry;
import com.neusoft.html.pagecontent.Sentence;
import com.neusoft.reader.region.Bounds;
import com.neusoft.reader.region.TextSpan;
import com.neusoft.reader.region.TouchRegion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HtmlSelectView extends View {
    private static final String TAG = "SelectTextView";
    public static final int DRAG_NONE = -1;
    public static final int DRAG_BEGIN = 0;
    public static final int DRAG_END = 1;
    private Paint mSelectedPaint;
    private Paint testPaint;
    private Path mLastPath;
    private boolean mSelectAble = false;
    /**
     * Which handle a move event drags: DRAG_BEGIN, DRAG_END or DRAG_NONE. It is reset to DRAG_NONE
     * whenever selectability changes.
     */
    private int dragArea = DRAG_NONE;
    /**
     * Offset subtracted from raw touch coordinates. It is only ever filled by
     * getLocationOnScreen2, which writes 0,0, so touches are used in raw screen coordinates.
     */
    private int[] mLocation = new int[2];
    private float mCurrX;
    private float mCurrY;
    public static final int PICKER_BALL_R = 19;
    public static final int PICKER_BALL_HEIGHT = 47;
    public static int POINT_END_ERROR = 0;
    private HtmlViewer mPageView;
    private MebPageEntry mPageEntry;
    private MebPageEntry mVoicePageEntry;
    /**
     * Layout of the line holding the first selected node; its y position and height give the top
     * of the highlight.
     */
    private LayoutInfo mBeginLineInfo;
    private LayoutInfo mEndLineInfo;
    /**
     * Layout of the first and last selected nodes; their owners' offsets bound the selected text
     * range.
     */
    private LayoutInfo mBeginNodeInfo;
    private LayoutInfo mEndNodeInfo;
    private SelectStatusNotify mNotify;
    /**
     * Handle anchor points. calculateSelectArea overwrites them only when a listener is
     * registered.
     */
    private PointF mBeginPoint = new PointF(0, 0);
    private PointF mEndPoint = new PointF();
    private Margin mPageMargin = new Margin(0f, 0f, 0f, 0f);
    private int mDrawWidth = 0;
    private int mDrawHeight = 0;
    /**
     * Full page size from setLayoutScale; mDrawWidth and mDrawHeight are these minus the margins.
     */
    private int mGloableWidth = 0;
    private int mGloableHeight = 0;
    /**
     * Cached node and character sequences of the current page, refreshed from the page entry when
     * it is available.
     */
    private List mNodeList = new ArrayList();
    private List mCharacterList = new ArrayList();
    /**
     * Sentences of the page the voice range was computed for. Their start and end indices point
     * into mCharacterList.
     */
    public List mSentenceList;
    /**
     * Character index range of the spoken text, set to -1 by clearVoiceArea.
     */
    public int mVoiceStartIndex;
    public int mVoiceEndIndex;
    public Path voicePath;
    /**
     * Per-character rectangles, used only in CHARACTER_CONTAINER mode instead of the outline path.
     */
    private Bounds[] mSelectRects = null;
    private Bounds[] mVoiceRects = null;
    private boolean isDraw = false;
    /**
     * Static, so setDrawMode changes the mode for every instance at once.
     */
    public static SelectDrawMode DRAWMODE = SelectDrawMode.LINE_CONTAINER;

    public HtmlSelectView(Context context) {
        super(context);
        init();
    }

    public HtmlSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init() {
        mSelectedPaint = new Paint();
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setColor(Color.rgb(0xAE, 0xE7, 0xE8));

        // This paint ends up red with text size 24; it is not used in drawing the highlights.
        testPaint = new Paint();
        testPaint.setStyle(Paint.Style.FILL);
        testPaint.setAntiAlias(true);
        testPaint.setColor(Color.rgb(0xAE, 0xE7, 0xE8));
        testPaint.setTextSize(24);
        testPaint.setColor(Color.RED);
    }

    public void registerSelectedNotify(SelectStatusNotify notify) {
        mNotify = notify;
    }

    public void setDragArea(int area) {
        dragArea = area;
    }

    /**
     * Any change of selectability drops the current path and rectangles and the handle being
     * dragged, then repaints.
     */
    public void setSelectAble(boolean selectAble) {
        dragArea = DRAG_NONE;
        mLastPath = null;
        mSelectAble = selectAble;
        mSelectRects = null;
        invalidate();
    }

    public boolean isSelectAble() {
        return mSelectAble;
    }

    /**
     * Returns the text from the begin node's offset up to the end of the end node. For example, a
     * begin offset of 40 and an end node at offset 52 with length 1 give the range [40, 53). With
     * no selection it returns an empty string.
     */
    public String getSelectedText() {
        if (mBeginNodeInfo != null && mEndNodeInfo != null) {
            LayoutableNode startNode = mBeginNodeInfo.getOwner();
            LayoutableNode endNode = mEndNodeInfo.getOwner();
            return getTextInPage(startNode.getOffset(), endNode.getOffset() + endNode.getContentLength());
        }
        return "";
    }

    /**
     * Callers must have a selection, because both node infos are read without a check. The span
     * carries the same half-open range and text as getSelectedText.
     */
    public TouchRegion getSelectTextRegion() {
        LayoutableNode mbeginNode = mBeginNodeInfo.getOwner();
        LayoutableNode mendNode = mEndNodeInfo.getOwner();
        String text = getTextInPage(mbeginNode.getOffset(),
                mendNode.getOffset() + mendNode.getContentLength());
        int start = mbeginNode.getOffset();
        int end = mendNode.getOffset() + mendNode.getContentLength();
        TextSpan span = new TextSpan(start, end, text);
        return new TouchRegion(span);
    }

    /**
     * Starts a one-node selection at the touched node. It returns false when there is no page, no
     * node, or the node is an Image, since images cannot be selected.
     */
    public boolean setTouchSelect(PointF point){
        if(mPageView != null){
            mPageEntry = mPageView.getCurPagaEntry();
            if (mPageEntry != null) {
              LayoutableNode node =  caculateSelectNode(point.x, point.y, DRAG_NONE);
                if (node != null && !(node instanceof Image)){
                    LayoutableNode lineNode = node.getParentLayoutNode();
                    // Both the line node and the node itself are cast to CustomizeNode to reach
                    // their layout info.
                    mBeginLineInfo = ((CustomizeNode) lineNode).getLayoutInfo();
                    mEndLineInfo = mBeginLineInfo;
                    mBeginNodeInfo = ((CustomizeNode)node).getLayoutInfo();
                    mEndNodeInfo = mBeginNodeInfo;
                    mLastPath = null;
                    mSelectAble =true;
                    // Places both anchors at the node's left edge on its line's bottom, so begin
                    // and end coincide until a handle is dragged.
                    mBeginPoint.x = mBeginNodeInfo.getPosX();
                    mBeginPoint.y =  mBeginLineInfo.getPosY() + mBeginLineInfo.getHeight();
                    mEndPoint.x = mBeginPoint.x;
                    mEndPoint.y = mBeginPoint.y ;
                    // This builds the highlight; getLocationOnScreen2 then zeroes mLocation for
                    // touchEvent. The listener is told the selection gesture has ended, so it can
                    // show its controls.
                    calculateSelectArea();
                    getLocationOnScreen2(mLocation);
                    if (mNotify != null) {
                        mNotify.onSelectionEnd();
                    }
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Finds the node the point (x, y) refers to on the current page, walking nodes in sequence
     * order. The first node becomes the best guess, and each later node replaces it when its
     * rectangle's isNear reports so against the best rectangle so far. DRAG_BEGIN and DRAG_END
     * additionally keep the selection ordered and off images. They require an existing selection,
     * and when they find nothing they return the current end node.
     */
    public LayoutableNode caculateSelectNode(float x, float y, int dragArea) {
        LayoutableNode retNode = null;
        if (mPageView == null) {
            return null;
        }
        // The page entry is re-read on every call so the search always uses the page shown now.
        mPageEntry = mPageView.getCurPagaEntry();
        if (mPageEntry == null) {
            return null;
        }

        List<LayoutableNode> list = mPageEntry.getSequenceNodes();
        switch (dragArea) {
            // With no handle, the result may be an Image node; setTouchSelect rejects that case.
            case DRAG_NONE: {
                Bounds last = null;
                for (LayoutableNode node : list) {
                    Bounds rect = node.getLayoutInfo().getMaxRectangle();
                    if (last == null) {
                        last = rect;
                        retNode = node;
                        continue;
                    }

                    if (rect.isNear(last, x, y)) {
                        last = rect;
                        retNode = node;
                    }
                }
            }
            break;
            case DRAG_BEGIN: {
                // lastNoImageNode is the latest text node seen. afterImageNode is the first text
                // node after the best candidate became an image. beforeImageNode is the text node
                // that preceded that image.
                LayoutableNode lastNoImageNode = null, afterImageNode = null, beforeImageNode = null;
                Bounds last = null;
                int startOffset = mBeginNodeInfo.getOwner().getOffset(), endOffset = mEndNodeInfo
                        .getOwner().getOffset();
                boolean isLastImage = false;
                for (LayoutableNode node : list) {
                    Bounds rect = node.getLayoutInfo().getMaxRectangle();
                    boolean isImage = node instanceof Image;
                    // A text node right after an image that is the current best becomes the
                    // fallback after the image, unless one is already recorded.
                    if (!isImage) {
                        if (isLastImage && afterImageNode == null) {
                            lastNoImageNode = node;
                            afterImageNode = node;
                        } else {
                            lastNoImageNode = node;
                        }
                    }
                    if (last == null) {
                        isLastImage = isImage;
                        last = rect;
                        retNode = node;
                        continue;
                    }
                    if (rect.isNear(last, x, y)) {
                        // Choosing an image clears the after-image fallback and remembers the text
                        // node just before it.
                        if (isImage) {
                            afterImageNode = null;
                            beforeImageNode = lastNoImageNode;
                        }
                        last = rect;
                        retNode = node;
                        isLastImage = isImage;
                    }
                }
                // An image is not selectable: use the text node before or after it
                if (retNode != null && isLastImage) {
                    // An image past the begin offset snaps back to the text before it; otherwise
                    // it moves to the text after it. Each choice falls back to the other side when
                    // that side has no text node.
                    if (retNode.getOffset() > startOffset) {
                        retNode = beforeImageNode != null ? beforeImageNode
                                : afterImageNode;
                    } else {
                        retNode = afterImageNode != null ? afterImageNode
                                : beforeImageNode;
                    }
                }
                // The begin must stay before the end: search only the end node's line
                if (retNode != null && retNode.getOffset() >= endOffset) {
                    // The rescan looks only at the end node's line, stopping at the first node
                    // whose offset exceeds the end offset. The begin can therefore land on the end
                    // node at most, never past it.
                    int offset = mEndNodeInfo.getOwner().getOffset();
                    lastNoImageNode = null;
                    afterImageNode = null;
                    beforeImageNode = null;
                    last = null;
                    retNode = null;
                    isLastImage = false;
                    for (LayoutableNode node : (List<LayoutableNode>) mEndNodeInfo.getOwner()
                            .getParentLayoutNode().getChildrenToDraw()) {
                        if (node.getOffset() > offset) {
                            break;
                        }
                        Bounds rect = node.getLayoutInfo().getMaxRectangle();
                        boolean isImage = node instanceof Image;
                        if (!isImage) {
                            if (isLastImage && afterImageNode == null) {
                                lastNoImageNode = node;
                                afterImageNode = node;
                            } else {
                                lastNoImageNode = node;
                            }
                        }
                        if (last == null) {
                            isLastImage = isImage;
                            last = rect;
                            retNode = node;
                            continue;
                        }
                        if (rect.isNear(last, x, y)) {
                            if (isImage) {
                                afterImageNode = null;
                                beforeImageNode = lastNoImageNode;
                            }
                            last = rect;
                            retNode = node;
                            isLastImage = isImage;
                        }

                    }
                    if (retNode != null && isLastImage) {
                        if (retNode.getOffset() > startOffset) {
                            retNode = beforeImageNode != null ? beforeImageNode
                                    : afterImageNode;
                        } else {
                            retNode = afterImageNode != null ? afterImageNode
                                    : beforeImageNode;
                        }
                    }
                }
                // If the line scan also found nothing, the begin collapses onto the end node.
                if (retNode == null) {
                    retNode = mEndNodeInfo.getOwner();
                }
            }
            break;
            case DRAG_END: {
                LayoutableNode lastNoImageNode = null, afterImageNode = null, beforeImageNode = null;
                Bounds last = null;
                int startOffset = mBeginNodeInfo.getOwner().getOffset(), endOffset = mEndNodeInfo
                        .getOwner().getOffset();
                boolean isLastImage = false;
                for (LayoutableNode node : list) {
                    Bounds rect = node.getLayoutInfo().getMaxRectangle();
                    boolean isImage = node instanceof Image;
                    if (!isImage) {
                        if (isLastImage && afterImageNode == null) {
                            lastNoImageNode = node;
                            afterImageNode = node;
                        } else {
                            lastNoImageNode = node;
                        }
                    }
                    if (last == null) {
                        isLastImage = isImage;
                        last = rect;
                        retNode = node;
                        continue;
                    }
                    if (rect.isNear(last, x, y)) {
                        if (isImage) {
                            afterImageNode = null;
                            beforeImageNode = lastNoImageNode;
                        }
                        last = rect;
                        retNode = node;
                        isLastImage = isImage;
                    }
                }
                // An image is not selectable: use the text node before or after it
                if (retNode != null && isLastImage) {
                    if (retNode.getOffset() > endOffset) {
                        retNode = beforeImageNode != null ? beforeImageNode
                                : afterImageNode;
                    } else {
                        retNode = afterImageNode != null ? afterImageNode
                                : beforeImageNode;
                    }
                }
                // The end must stay after the begin: search only the begin node's line
                if (retNode != null && retNode.getOffset() <= startOffset) {
                    int offset = mBeginNodeInfo.getOwner().getOffset();
                    last = null;
                    retNode = null;
                    for (LayoutableNode node : (List<LayoutableNode>) mBeginNodeInfo.getOwner()
                            .getParentLayoutNode().getChildrenToDraw()) {
                        if (node.getOffset() >= offset) {
                            Bounds rect = node.getLayoutInfo().getMaxRectangle();
                            if (last == null) {
                                last = rect;
                                retNode = node;
                                continue;
                            }
                            if (rect.isNear(last, x, y)) {
                                last = rect;
                                retNode = node;
                            }
                        }
                    }

                }
                // Falling back to the current end node leaves the end where it was when no
                // candidate is found.
                if (retNode == null) {
                    retNode = mEndNodeInfo.getOwner();
                }
            }
            break;
            default:
                break;
        }

        return retNode;
    }

    /**
     * Highlights the sentence being spoken. With isOffset it picks the sentence containing
     * character offset charonOffset. Otherwise it picks the sentences from the first one whose
     * tagIndex exceeds charoffTagOffset through the first one ending at or after end. It stores
     * the resulting character indices and builds a path, plus rectangles in CHARACTER_CONTAINER
     * mode.
     */
    public void caculateVoiceArea(int charonOffset, int charoffTagOffset, int end, boolean isOffset) {
        // Sentences and characters are reloaded only when the shown page differs from the one
        // cached for voice, or the lists were dropped by clearCache.
        if (mVoicePageEntry == null || mVoicePageEntry != mPageView.getCurPagaEntry()
                || mSentenceList == null || mCharacterList == null) {
            mPageEntry = mPageView.getCurPagaEntry();
            mVoicePageEntry = mPageEntry;
            if (mPageEntry != null) {
                mSentenceList = mPageEntry.findSentence();
                mCharacterList = mPageEntry.getSequenceCharacters();
            }
        }
        if (mPageEntry == null || mSentenceList == null || mSentenceList.size() <= 0) {
            return;
        }

        int startIndex;
        int endIndex;
        if (isOffset) {
            // counts becomes the number of sentences ending before offset = charonOffset + 1. With
            // sentence ends 10, 25 and 40 and charonOffset 12, offset is 13 and counts stops at 1,
            // selecting the second sentence and giving endIndex 24. An offset past every sentence
            // is clamped to the last one.
            int offset = charonOffset + 1;
            int counts = 0;
            for (Iterator<Sentence> iterator = mSentenceList.iterator(); iterator.hasNext(); ) {
                Sentence sentence = iterator.next();
                if (offset <= sentence.endIndex)
                    break;
                counts++;
            }
            if (counts >= mSentenceList.size())
                counts = mSentenceList.size() - 1;
            startIndex = ((Sentence) mSentenceList.get(counts)).startIndex;
            // Sentence endIndex is exclusive here, so 1 is subtracted to get the last character's
            // index.
            endIndex = ((Sentence) mSentenceList.get(counts)).endIndex - 1;
            this.mVoiceStartIndex = startIndex;
            this.mVoiceEndIndex = endIndex;
        } else {
            int startend = -1;


            int sentenceEnd = -1;
            for (Iterator<Sentence> iterator = mSentenceList.iterator(); iterator.hasNext(); ) {
                Sentence sentence = iterator.next();
                // Only sentences up to the break are examined for the tag start. A tag start that
                // falls after the closing sentence is replaced by that sentence, so the range is
                // never reversed.
                if (startend == -1 && sentence.tagIndex > charoffTagOffset) {
                    startend = mSentenceList.indexOf(sentence);
                }
                if (sentence.endIndex >= end) {
                    sentenceEnd = mSentenceList.indexOf(sentence);
                    if (startend == -1 || startend > sentenceEnd) {
                        startend = sentenceEnd;
                    }
                    break;
                }
            }

            // If either bound was not found, the last sentence of the page is used for both.
            if (startend == -1 || sentenceEnd == -1) {
                startend = mSentenceList.size() - 1;
                sentenceEnd = mSentenceList.size() - 1;
            }
            startIndex = ((Sentence) mSentenceList.get(startend)).startIndex;
            endIndex = ((Sentence) mSentenceList.get(sentenceEnd)).endIndex - 1;

            // When the range ends where the previous one did, the earlier start is kept, so
            // repeated calls for the same sentence give the same highlight.
            if (endIndex == this.mVoiceEndIndex) {
                startIndex = this.mVoiceStartIndex;
                endIndex = this.mVoiceEndIndex;
            } else {
                this.mVoiceStartIndex = startIndex;
                this.mVoiceEndIndex = endIndex;
            }
        }

        float left = mPageMargin.left;
        float right = mPageMargin.left + mDrawWidth;
        // Both indices are character positions in the page's sequence of characters; each
        // character's parent node is its line.
        CustomizeNode startNode = (CustomizeNode) this.mCharacterList.get(startIndex);
        CustomizeNode endNode = (CustomizeNode) this.mCharacterList.get(endIndex);
        LayoutInfo startInfo = startNode.getLayoutInfo();
        LayoutInfo endInfo = endNode.getLayoutInfo();
        LayoutInfo startLineInfo = ((CustomizeNode) startNode.getParentNode()).getLayoutInfo();
        LayoutInfo endLineInfo = ((CustomizeNode) endNode.getParentNode()).getLayoutInfo();

        float startY = startLineInfo.getPosY();
        float endY = endLineInfo.getPosY();
        float startX = startInfo.getPosX();
        float endX = endInfo.getPosX();
        float lastEndWidth = endInfo.getWidth();
        float startHeight = startLineInfo.getHeight();
        float endHeight = endLineInfo.getHeight();
        // The outline runs from the start character to the right edge, down across full lines,
        // back to the end character's right side, and closes along the left edge. For example,
        // take right 420, start at (100, 50) with line height 30, and end at x 200, width 20, on
        // the line at y 110. The points are (100,50), (420,50), (420,110), (220,110), (220,140),
        // (20,140), (20,80), (100,80). On a single line the fill reduces to the box from the start
        // x to the end character's right edge.
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(right, startY);
        path.lineTo(right, endY);
        path.lineTo(lastEndWidth + endX, endY);
        path.lineTo(lastEndWidth + endX, endY + endHeight);
        path.lineTo(left, endY + endHeight);
        path.lineTo(left, startY + startHeight);
        path.lineTo(startX, startY + startHeight);
        path.lineTo(startX, startY);
        path.close();

        this.voicePath = path;

        switch (DRAWMODE) {
            case CHARACTER_CONTAINER:
                mVoiceRects = HtmlViewer.findMaxCharacterRectangle(this.mPageEntry,
                        startInfo.getOwner().getOffset(), endInfo.getOwner().getOffset() + endInfo.getOwner().getContentLength());
                break;

            default:
                this.voicePath = path;
                break;
        }
        invalidate();
    }

    /**
     * Resetting the indices to -1 also makes the next non-offset call store a fresh start rather
     * than reuse the old one.
     */
    public void clearVoiceArea() {
        mVoiceStartIndex = -1;
        mVoiceEndIndex = -1;
        this.voicePath = null;
        mVoiceRects = null;
        invalidate();
    }

    /**
     * Unlike clearCache, it also drops the paint, the page view, the margin and the location
     * array. drawTextSelector then returns at once because the paint is null.
     */
    public void clear() {
        mSelectedPaint = null;
        mLastPath = null;
        mLocation = null;
        mPageView = null;
        mPageEntry = null;
        mBeginLineInfo = null;
        mEndLineInfo = null;
        mBeginNodeInfo = null;
        mEndNodeInfo = null;
        mPageMargin = null;
        voicePath = null;
        mSelectRects = null;
        mVoiceRects = null;
        mSentenceList = null;
    }

    /**
     * Dropping the sentence and character lists forces caculateVoiceArea to reload them on its
     * next call.
     */
    public void clearCache() {
        voicePath = null;
        mSelectRects = null;
        mVoiceRects = null;
        mSentenceList = null;
        mPageEntry = null;
        mBeginLineInfo = null;
        mEndLineInfo = null;
        mBeginNodeInfo = null;
        mEndNodeInfo = null;
        mLastPath = null;
        mCharacterList = null;
    }

    /**
     * Concatenates getFakeCharactor of every node whose offset lies in [start, end), in sequence
     * order. When no page is available it reuses the node list cached by an earlier call. Every
     * occurrence of the one character named in replaceAll is removed from the result.
     */
    public String getTextInPage(int start, int end) {
        if (mPageView != null && mPageView.getCurPagaEntry() != null) {
            mPageEntry = mPageView.getCurPagaEntry();
            mNodeList = mPageEntry.getSequenceNodes();
        }

        StringBuilder builder = new StringBuilder("");
        if (mNodeList != null) {
            for (Iterator iterator = mNodeList.iterator(); iterator.hasNext(); ) {
                LayoutableNode element = (LayoutableNode) iterator.next();
                LayoutInfo info = element.getLayoutInfo();
                int elementOffSet = element.getOffset();
                if (info != null && elementOffSet >= start
                        && elementOffSet < end) {
                    builder.append(info.getFakeCharactor());
                }
            }
        }
        return builder.toString().replaceAll("\ue004", "");
    }

    private void drawSelectArea(Canvas canvas) {
        // mLastPath gates both modes. In CHARACTER_CONTAINER the rectangles are drawn instead of
        // the path, and only after a path has been built.
        if (mLastPath != null) {
            switch (DRAWMODE) {
                case CHARACTER_CONTAINER:
                    if (mSelectRects != null) {
                        for (Bounds rect : mSelectRects) {
                            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom,
                                    mSelectedPaint);
                        }
                    }
                    break;

                default:
                    canvas.drawPath(mLastPath, mSelectedPaint);
                    break;
            }
        }
    }

    private void drawVoiceArea(Canvas canvas) {
        if (voicePath != null) {
            switch (DRAWMODE) {
                case CHARACTER_CONTAINER:
                    if (mVoiceRects != null) {
                        for (Bounds rect : mVoiceRects) {
                            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom,
                                    mSelectedPaint);
                        }
                    }
                    break;

                default:
                    canvas.drawPath(voicePath, mSelectedPaint);
                    break;
            }
        }
        // drawVoiceTest is empty, so this call has no effect on the canvas.
        drawVoiceTest(canvas);
    }

    private void drawVoiceTest(Canvas canvas) {
    }

    /**
     * Paints the selection (while selectable) and the spoken range onto another canvas, such as
     * the bitmap of a page being flipped.
     */
    public void drawTextSelector(Canvas canvas) {
        if (canvas == null || mSelectedPaint == null) {
            return;
        }
        if (mSelectAble) {
            drawSelectArea(canvas);
        }
        drawVoiceArea(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mSelectAble) {
            drawSelectArea(canvas);
        }
        drawVoiceArea(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (mNotify != null) {
            mNotify.onSelectionCleared();
        }
    }

    public void setPageView(HtmlViewer mPageView) {
        this.mPageView = mPageView;
    }

    /**
     * Handles touches only while selectable, and returns true to consume them in that case. Down
     * and up only notify the listener; a move re-hit-tests the dragged handle and rebuilds the
     * highlight.
     */
    public boolean touchEvent(MotionEvent event) {
        if (mSelectAble) {
            mCurrX = event.getRawX() - mLocation[0];
            mCurrY = event.getRawY() - mLocation[1];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mNotify != null) {
                        mNotify.onSelectionStart();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mNotify != null) {
                        mNotify.onSelectionEnd();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    LayoutableNode node = null;
                    switch (dragArea) {
                        case DRAG_BEGIN: {
                            // Shifts the begin handle's hit point 19 right and 47 down, using the
                            // two handle constants; the end handle shifts the same amounts the
                            // other way.
                            mCurrX += HtmlSelectView.PICKER_BALL_R;
                            mCurrY += HtmlSelectView.PICKER_BALL_HEIGHT;
                            node = caculateSelectNode(mCurrX, mCurrY, DRAG_BEGIN);
                            mBeginNodeInfo = node.getLayoutInfo();
                            mBeginLineInfo = node.getParentLayoutNode().getLayoutInfo();
                            mBeginPoint.x = mBeginNodeInfo.getPosX();
                            mBeginPoint.y = mBeginLineInfo.getPosY() + mBeginLineInfo.getHeight();

                            break;
                        }
                        case DRAG_END: {
                            mCurrX -=
                                    HtmlSelectView.PICKER_BALL_R;
                            mCurrY -= HtmlSelectView.PICKER_BALL_HEIGHT;
                            node = caculateSelectNode(mCurrX, mCurrY, DRAG_END);
                            mEndNodeInfo = node.getLayoutInfo();
                            mEndLineInfo = node.getParentLayoutNode().getLayoutInfo();
                            mEndPoint.x = mEndNodeInfo.getPosX();
                            mEndPoint.y = mEndLineInfo.getPosY() + mEndLineInfo.getHeight();
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    // This runs even when no handle is being dragged, so the highlight is rebuilt
                    // with unchanged ends.
                    calculateSelectArea();
                    break;
            }

            return true;
        }
        return false;
    }

    /**
     * Builds the selection outline in the same shape as the voice path, from the begin node's left
     * edge to the end node's right edge. In CHARACTER_CONTAINER mode it also computes
     * per-character rectangles for the same offset range. It then reports handle positions and
     * repaints, so both node infos and both line infos must be set beforehand.
     */
    private void calculateSelectArea() {
        float left = mPageMargin.left;
        float right = mPageMargin.left + mDrawWidth;
        float startNodeXPos = mBeginNodeInfo.getPosX();
        float endNodeXPos = mEndNodeInfo.getPosX();
        float endNodeWidth = mEndNodeInfo.getWidth();
        float top = mBeginLineInfo.getPosY();
        float endTop = mEndLineInfo.getPosY();
        float startHeight = mBeginLineInfo.getHeight();
        float endHeight = mEndLineInfo.getHeight();
        float bottom = endTop + endHeight;
        float begin2bottom = top + startHeight;
        // Clip the selection to the drawable page area
        if (bottom > mPageMargin.top + mDrawHeight) {
            // For example, a top margin of 30 and a draw height of 600 set the limit at 630. An
            // end line at y 610 with height 30 would reach 640, so it is cut to 630 and endHeight
            // becomes 20. A one-line selection gets the same reduced height for its start.
            bottom = mPageMargin.top + mDrawHeight;
            endHeight = bottom - endTop;
            if (mBeginLineInfo == mEndLineInfo) {
                startHeight = endHeight;
                begin2bottom = bottom;
            } else {
                begin2bottom = top + startHeight;
            }
        }
        Path path = new Path();
        path.moveTo(startNodeXPos, top);
        path.lineTo(right, top);
        path.lineTo(right, endTop);
        path.lineTo(endNodeXPos + endNodeWidth, endTop);
        path.lineTo(endNodeXPos + endNodeWidth, bottom);
        path.lineTo(left, bottom);
        path.lineTo(left, begin2bottom);
        path.lineTo(startNodeXPos, begin2bottom);
        path.lineTo(startNodeXPos, top);
        path.close();

        mLastPath = path;
        switch (DRAWMODE) {
            case CHARACTER_CONTAINER:
                mSelectRects = HtmlViewer.findMaxCharacterRectangle(mPageEntry, mBeginNodeInfo.getOwner().getOffset(),
                        mEndNodeInfo.getOwner().getOffset() + mEndNodeInfo.getOwner().getContentLength());
                break;

            default:
                break;
        }

        if (mNotify != null) {
            // 保存位置
            switch (DRAWMODE) {
                case CHARACTER_CONTAINER:
                    // In this mode anchors sit on the line's baseline (line bottom minus descent),
                    // and the reported heights exclude the descent.
                    this.mBeginPoint.x = startNodeXPos;
                    this.mBeginPoint.y = top + startHeight - this.mBeginLineInfo.getDescent();
                    this.mEndPoint.x = endNodeXPos;
                    this.mEndPoint.y = endTop + endHeight - this.mEndLineInfo.getDescent();
                    mNotify.onSelectionChanged(new PointF(mBeginPoint.x, this.mBeginPoint.y),
                            startHeight - this.mBeginLineInfo.getDescent(),
                            new PointF(mEndPoint.x + endNodeWidth, this.mEndPoint.y),
                            endHeight - this.mEndLineInfo.getDescent());
                    break;

                default:
                    // In line modes the begin anchor sits at the bottom of the begin line and the
                    // end anchor at the clipped bottom. The end point reported to the listener is
                    // moved right by the end node's width.
                    this.mBeginPoint.x = startNodeXPos;
                    this.mBeginPoint.y = begin2bottom;
                    this.mEndPoint.x = endNodeXPos;
                    this.mEndPoint.y = bottom;

                    mNotify.onSelectionChanged(new PointF(mBeginPoint.x, this.mBeginPoint.y),
                            startHeight,
                            new PointF(mEndPoint.x + endNodeWidth, this.mEndPoint.y),
                            endHeight);
                    break;
            }
        }

        invalidate();
    }

    /**
     * For example, a width of 480 with left and right margins of 20 gives a drawing width of 440.
     * The page size and margins from here bound every highlight path.
     */
    public void setLayoutScale(int width, int height, Margin margin) {
        mGloableWidth = width;
        mGloableHeight = height;
        mPageMargin = margin;
        mDrawWidth = (int) (mGloableWidth - mPageMargin.left - mPageMargin.right);
        mDrawHeight = (int) (mGloableHeight - mPageMargin.top - mPageMargin.bottom);
    }

    /**
     * Reports the whole page size from setLayoutScale as the visible rectangle, starting at the
     * origin and ignoring the view's real position.
     */
    public void getGlobalVisibleRect2(Rect mVisibleRect) {
        mVisibleRect.set(0, 0, mGloableWidth, mGloableHeight);
    }

    /**
     * Always writes 0,0, which is why touchEvent works in raw coordinates.
     */
    public void getLocationOnScreen2(int[] location2) {
        location2[0] = 0;
        location2[1] = 0;
    }

    /**
     * The color applies to both the selection and the spoken range, since they share one paint.
     */
    public void setHightlightColor(int color) {
        mSelectedPaint.setColor(color);
    }

    public void setDrawMode(SelectDrawMode mDrawMode) {
        DRAWMODE = mDrawMode;
    }

    /** How the selected and spoken ranges are painted. */
    public enum SelectDrawMode {
        LINE_CONTAINER,
        CHARACTER_CONTAINER,
        LINE_CONTAINER_MIN
    }
}
