/*
 * Holds the layout state of one page in page-by-page layout: where the page starts and ends in the
 * data, paragraph ids, layout height, and caches built lazily from its child tree.
 * getSequenceNodes walks the tree with pickUnitNode into mNodes, getSequenceCharacters keeps only
 * the Character nodes, getPageCharacterContent joins their text and sets mCharCount, and
 * findSentence splits that text with SENTENCE_BREAK, keeping trailing unterminated text as the
 * incomplete sentence. Each cache is rebuilt only when it is null or empty, so emptying one forces
 * a rebuild on the next access. Inner annotations become touch regions in layoutStage1, extra
 * annotations are mapped to regions in mExtraAntTextRegions, and findRegion hit-tests mTextRegions
 * in list order.
 */
package com.neusoft.html.layout.nodes;

import android.graphics.Bitmap;

import com.neusoft.html.Version;
import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.font.FontAttribute;
import com.neusoft.html.elements.support.font.FontColor;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.pagecontent.Sentence;
import com.neusoft.paint.PaintAttributes;
import com.neusoft.reader.page.PageItem;
import com.neusoft.reader.page.TextPageItem;
import com.neusoft.reader.region.AnnotationRegion;
import com.neusoft.reader.ui.region.RegionStrategy;
import com.neusoft.reader.ui.region.RegionType;
import com.neusoft.reader.region.TouchRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 系统为了进行页对页排版而创建的的节点，这个类保存页相关的排版数据
 */
public class MebPageEntry extends AbsCustomizeEntry implements PageAnchor {
	// 查找响应区域时默认允许的距离
	public static final int MAX_DISTANCE = 10;

	/**标识为第几版本*/
	public static Version VERSION = Version.LAYOUT_2013_10;
	/**分句正则表达式*/
	protected static final Pattern Sentence_PATTER = Pattern.compile(MebPageEntry.SENTENCE_BREAK);
	/**分句匹配器*/
	protected static Matcher Sentence_MATCHER;

	/**父节点到追加的块容器的映射*/
	protected Map mBlockNodesMap = new HashMap();

	/**各节点已创建的排版信息*/
	protected Map mLayoutedInfos = null;

	/**排版方向，true为向前*/
	protected boolean mIsLayoutForward = true;
	/**指示当前页中的第一个完整段落是否已经排版完成*/
	protected boolean mIsFirstParaLayouted = false;
	/**指示是否已经启动排版*/
	protected boolean mHasStartLayout = false;
	/**当前段落的 ID*/
	protected int mCurParaId = 0;
	/**本页第一个段落的ID*/
	protected int mFirstParaId = 0;
	/**本页在数据中的起始位置*/
	protected int mStartInData = 0;
	/**本页中第一个完整段内偏置长度*/
	protected int mFisrtParaLength = 0;
	/**本页在数据中的结束位置*/
	protected int mEndInData = 0;

	/**本页中第一个段落跳过的字符数*/
	protected int mFirstParaSkipCount;
	/**页面正文内容*/
	protected String mPageContent = "";
	/**保存页上的所有文本*/
	protected String mPageCharacterContent = "";
	/**保存本页中所有图片的路径*/
	protected List mImageList = null;
	/**本页中段落的数量*/
	protected int mParaCount = 0;
	/**本页排版是否已经结束*/
	protected boolean mIsPageLayoutOver = false;

	/**本页已排版的高度*/
	protected float mLayoutedHeight = 0f;
	/** 页高 */
	protected float mPageHeight = 0;
	/**本页中的字符*/
	protected List mCharacters = new ArrayList();
	/**本页中的句子集合*/
	protected List mSentences = new ArrayList();
	/**本页中的不完整的句子*/
	protected Sentence mInCompleteSentence = null;

	/**本页中按顺序收集的单元节点*/
	protected List mNodes = new ArrayList();
	/****本页面的注解 **/
	protected List mExtraAnnotions = new ArrayList();
	/**本页的注解对应的响应区域*/
	protected Map mExtraAntTextRegions = new HashMap();

	/**本页内包含的标注、评论*/
	protected List mInnerAnnotions = new ArrayList();
	/**本页内包含的反应热区*/
	protected List mTextRegions = new ArrayList();

	/**页对应的章的索引*/
	protected String mChapterId = null;
	/** 页面渲染时使用的缓存 */
	protected Bitmap mPageBitmap;
	/**是否已填充额外注解**/
	protected boolean mHasFillExtraAnt = false;
	/**第一段内的起始位置*/
	protected int mStartInFirstPara;
	/**本页末尾的句子是否完整*/
	protected boolean isCompleteSentencesEnd = true;
	/**页字符总个数*/
	private int mCharCount = 0;
	/**各排版上下文对应的画笔属性*/
	private Map mPaintMap = new HashMap();
	/** 起始段落的标记 */
	protected Object mStartObjectTag;
	/** 分句规则 */
	protected static final String SENTENCE_BREAK = "([\r\n]+)|((\\.)+$)|([，。；：？！…～—,;:?!．]+[）}】」～’》”\\)〉｝>］\" \t\f]*([\r\n]+)?)|" +
			"(\\.+[）}】」～’》”\\)〉｝>］\" \t\f]+([\r\n]+)?)"; //换行 或句子词尾标点（可能出现在英文电子书中）或一般句子结束标点(后可带多个结束符号和空格),   以及 英文电子书结束标点(. 后+多个结束符号及空格)

	public MebPageEntry(LayoutableNode parent, LayoutInfo info) {
		super(parent, info);
		// 根据版本情况给 标注填充属性 赋值
		switch (VERSION) {
		case LAYOUT_2013_06:
			mHasFillExtraAnt = true;
			break;
		case LAYOUT_2013_10:
			mHasFillExtraAnt = false;
			break;
		default:
			break;
		}
	}

	/**
	 * 创建本页所包含的 标注、注解、评论的响应 热区
	 */
	private void createInnerTextRegions(){
		if(mTextRegions == null)
			mTextRegions  = new ArrayList();

		// Drops every region already in the list, including ones added through addTextRegion,
		// before rebuilding from mInnerAnnotions. Only visible items get a region.
		mTextRegions.clear();
		TouchRegion myTextRegion = null;
		for(Iterator iter = mInnerAnnotions.iterator(); iter.hasNext(); ){
			PageItem pItem = (PageItem) iter.next();
			if(pItem.isVisible()){
				myTextRegion = pItem.createRegion(this);
				mTextRegions.add(myTextRegion);
			}
		}
	}

	public void addExtraAnnotion(PageItem item) {
		if(mExtraAnnotions == null){
			mExtraAnnotions = new ArrayList();
		}
		// Duplicates are detected with equals, so an item already present is not added again.
		if(!mExtraAnnotions.contains(item))
			mExtraAnnotions.add(item);
	}

	public void addImage(String path) {
		if (mImageList == null) {
			mImageList = new ArrayList();
		}
		// Paths are not deduplicated; hasImage searches them by substring.
		mImageList.add(path);
	}

	/**
	 * 添加本页内包含的 评论、标注、注解
	 */
	public void addInnerAnnotion(PageItem item){
		if(mInnerAnnotions == null)
			mInnerAnnotions = new ArrayList();
		// No duplicate check here, so an item added twice gets two regions in
		// createInnerTextRegions.
		mInnerAnnotions.add(item);
	}

	/**
	 * 添加对应的响应区域
	 */
	public void addTextRegion(TouchRegion region){
		if(mTextRegions == null){
			mTextRegions = new ArrayList();
		}
		if(!mTextRegions.contains(region))
			mTextRegions.add(region);
	}


	public void appendBlockContainer(LayoutableNode parent, CustomizeNode child, boolean toHead) {
		CustomizeNode node = child;
		// mChildrenNodes is reassigned from getChildrenToLayout both before and after the insert,
		// so the field ends up as whatever that method returns. toHead places the block before all
		// existing children.
		mChildrenNodes = getChildrenToLayout();
		if (toHead) {
			mChildrenNodes.add(0, node);
		}
		else {
			mChildrenNodes.add(node);
		}
		mChildrenNodes = getChildrenToLayout();
		mBlockNodesMap.put(parent, node);
	}


	@Override
	public void clear() {
		// Each collected unit node is cleared before the list is dropped. Lazy getters such as
		// getSequenceNodes rebuild their caches after this, and adders recreate their lists on
		// demand.
		if(mNodes != null){
			for(Iterator iter =  mNodes.iterator(); iter.hasNext(); ){
				LayoutableNode child = (LayoutableNode) iter.next();
				child.clear();
			}
			mNodes.clear();
			mNodes = null;
		}

		// Clears every LayoutInfo created by getLayoutInfo before the map is dropped.
		if(mLayoutedInfos != null){
			for(Iterator iter = mLayoutedInfos.entrySet().iterator(); iter.hasNext(); ){
				Map.Entry entry = (Map.Entry) iter.next();
				LayoutInfo info = (LayoutInfo) entry.getValue();
				info.clear();
			}

			mLayoutedInfos.clear();
			mLayoutedInfos  = null;
		}

		if(mChildrenNodes != null){
			mChildrenNodes.clear();
			mChildrenNodes = null;
		}
		if(mImageList != null){
			mImageList.clear();
			mImageList = null;
		}

		// Only mPageContent is nulled; mPageCharacterContent keeps its text, so
		// getPageCharacterContent still returns the cached string afterwards.
		mPageContent = null;
		if(mNodes != null){
			mNodes.clear();
			mNodes = null;
		}
		if(mExtraAnnotions != null){
			mExtraAnnotions.clear();
			mExtraAnnotions = null;
		}
		if(mTextRegions != null){
			mTextRegions.clear();
			mTextRegions = null;
		}
		if(mSentences != null){
			mSentences.clear();
			mSentences = null;
		}
		if(mCharacters != null){
			mCharacters.clear();
			mCharacters = null;
		}

		mInCompleteSentence = null;

		if(mPaintMap != null){
			mPaintMap.clear();
			mPaintMap = null;
		}

		if(mInnerAnnotions != null)
			mInnerAnnotions.clear();
		mInnerAnnotions = null;

		super.clear();
	}

	public void clearExtraAnnotations() {
		if(mExtraAnnotions != null){
			// Regions are removed while the items are still in mExtraAnnotions, because
			// removeExtraAntTextRegion only acts on items it finds in that list; clearing first
			// would leave the regions behind.
			for(Iterator iter = mExtraAnnotions.iterator(); iter.hasNext(); ){
				PageItem item = (PageItem) iter.next();
				removeExtraAntTextRegion(item);
			}
			mExtraAnnotions.clear();
		}
		mExtraAnnotions = null;
		// Resetting the flag lets the extra annotations be filled again later.
		mHasFillExtraAnt = false;
	}

	public boolean exsitParagraph() {
		return (mChildrenNodes != null && mChildrenNodes.size() > 0);
	}

	/**
	 * 找到和指定区间相交的注解
	 */
	public TextPageItem[] findIntersectBookNote(int offset, int pageNum) {

		TextPageItem[] result = null;
		int count = 0;
		if(mExtraAnnotions != null){
			result = new TextPageItem[mExtraAnnotions.size()];
			count = 0;
			for(Iterator iter = mExtraAnnotions.iterator(); iter.hasNext(); ){
				PageItem item = (PageItem) iter.next();
				if(item instanceof TextPageItem){
					int pageIndex = item.getPageIndex();
					int num = item.getPageCount();
					// Half-open overlap test: an item counts when its end (getPageCount) is above
					// offset and its start (getPageIndex) is below pageNum. For example, index 3
					// and count 5 with offset 4 and pageNum 6 match, since 4 < 5 and 6 > 3.
					if(offset < num && pageNum > pageIndex){
						result[count] = (TextPageItem) item;
						count++;
					}
				}
			}
		}
		// The array is trimmed to the matches. With no match, null is returned, as with no extra
		// annotations.
		if(count > 0 && result != null ){
			TextPageItem[] temp = new TextPageItem[count];
			System.arraycopy(result, 0, temp, 0, count);
			if(temp.length > 0){
				result = temp;
			}

		} else {
			result = null;
		}

		return result;
	}

	public TouchRegion findRegion(int x, int y) {

		return findRegion(x, y, MAX_DISTANCE, TouchRegion.DEFAULT_STRATEGY);
	}

	public TouchRegion findRegion(int x, int y, int distance, RegionStrategy strategy) {
		// The list is null after clear(), and then no region is found.
		List textRegions = getTextRegions();
		if(textRegions == null){
			return null;
		}
		for(Iterator iter = textRegions.iterator(); iter.hasNext(); ){
			TouchRegion item = (TouchRegion) iter.next();
			// Returns the first region in list order that the strategy accepts and that is hit
			// within the distance, so insertTextRegion at a low index gives a region priority.
			if(strategy.accept(item)){
				if(item.hitTest(x, y, distance)){
					return item;
				}
			}
		}
		return null;

	}

	public TouchRegion findRegion(int x, int y, RegionStrategy strategy) {
		return findRegion(x, y, MAX_DISTANCE, strategy);
	}


	/**
	 * 分句 若有不完整的句子，则也返回
	 */
	public List findSentence() {
		// Rebuilds only when there is no cached list; a page without text yields an empty list and
		// is scanned again on every call.
		if (mSentences == null || mSentences.size() <= 0) {
			String content = null;
			mSentences = new ArrayList();
			mInCompleteSentence = null;
			isCompleteSentencesEnd = true;
			content = getPageCharacterContent();
			Sentence_MATCHER = Sentence_PATTER.matcher(content);
			int lastIndex = 0;
			int index = 0;
			boolean boo = true;
			int totalLength = content.length();
			int indexEnd = 0;

			while (Sentence_MATCHER.find()) {
				boo = true;
				index = Sentence_MATCHER.start();
				indexEnd = Sentence_MATCHER.end();
				// Each match closes a sentence whose text includes the break. For "你好。再见" the
				// match at 2..3 gives Sentence(0, 2, 3, true, "你好。").
				mSentences.add(new Sentence(lastIndex, index, indexEnd, boo,
						content.substring(lastIndex, indexEnd)));
				lastIndex = indexEnd;
			}

			// 找出已经发现的分句字符的下一个位置到页面末尾的字符作为一个不完整的句子
			if(lastIndex < totalLength){
				isCompleteSentencesEnd = false;
				mInCompleteSentence = new Sentence(lastIndex, totalLength,
						totalLength, !boo, content.substring(indexEnd));
				mSentences.add(mInCompleteSentence);
			}

			// A page with a single sentence, complete or not, is treated as ending complete: "再见"
			// alone stays in the list, but mInCompleteSentence is null and the flag is true.
			if (mSentences.size() <= 1) {

				isCompleteSentencesEnd = true;
				this.mInCompleteSentence = null;
			}
		}
		return mSentences;
	}

	/**
	 * Stateless variant that leaves all fields alone and skips the single-sentence rule, so a lone
	 * unterminated text is returned with a false flag.
	 */
	public List findSentence(String sentence) {
		List sent = new ArrayList();
		String content = null;

		content = sentence;
		final Pattern pattern = Pattern.compile(SENTENCE_BREAK);

		Matcher matcher = pattern.matcher(content);
		int lastIndex = 0;
		int index = 0;
		boolean boo = true;
		int totalLength = content.length();
		int indexEnd = 0;

		while (matcher.find()) {
			boo = true;
			index = matcher.start();
			indexEnd = matcher.end();
			sent.add(new Sentence(lastIndex, index, indexEnd, boo,
					content.substring(lastIndex, indexEnd)));
			lastIndex = indexEnd;
		}

		// 盛放当前没有结束标点的句子
		if(lastIndex < totalLength){
			sent.add(new Sentence(lastIndex, totalLength,
					totalLength, false, content.substring(indexEnd)));
		}

		return sent;
	}

	/**
	 * 依据标志正确取得分句集合
	 * @param isIncludeIncomplete
	 * 			true:包含不完整的句子
	 * 			false:忽略不完整的句子
	 */
	public List findSentence(boolean isIncludeIncomplete) {
		// Edits the cached list in place, so calling with false removes the incomplete sentence
		// for every later caller until a call with true adds it back.
		mSentences = findSentence();

		if(isIncludeIncomplete && !isCompleteSentencesEnd && mInCompleteSentence != null && !mSentences.contains(mInCompleteSentence)){
			mSentences.add(mInCompleteSentence);
		}else if(!isIncludeIncomplete && !isCompleteSentencesEnd && mInCompleteSentence != null && mSentences.contains(mInCompleteSentence)){
			mSentences.remove(mInCompleteSentence);
		}

		return mSentences;
	}

	public String getChapterId() {
		return mChapterId;
	}

	/**
	 * 返回指定区间内句子的拼接字符串
	 */
	public String getCharacterContent(int paraIndex, int pageIndex){
		// Joins the sentences from the first index (inclusive) to the second (exclusive); with the
		// example above, (0, 2) gives "你好。再见". An index past the end throws, the exception is
		// swallowed, and the text gathered so far is returned.
		int parIndex = paraIndex;
		int parCount = pageIndex;
		StringBuffer paraContent = new StringBuffer("");
		try {
			mSentences = findSentence();
			for (int i = parIndex; i < parCount; i++) {
				Sentence sentence = (Sentence) mSentences.get(i);
				paraContent.append(sentence.content);
			}
		} catch (Exception e) {
		}
		return paraContent.toString();
	}

	/**
	 * 得到页字符总个数
	 */
	public int getCharacterCount() {
		return mCharCount;
	}

	public int getCurParaId() {
		return mCurParaId;
	}

	public int getEndInData() {
		return mEndInData;
	}

	public List getExtraAnnotations() {
		return this.mExtraAnnotions;
	}

	public TouchRegion getExtraAntTextRegion(PageItem item){
		return (mExtraAntTextRegions != null ? (TouchRegion)mExtraAntTextRegions.get(item) : null);
	}

	public int getFirstParaId() {
		return mFirstParaId;
	}

	public int getFirstParaSkipCount() {
		return mFirstParaSkipCount;
	}

	public float getLayoutHeight() {
		return mLayoutedHeight;
	}

	public LayoutInfo getLayoutInfo(LayoutableNode node) {
		if (mLayoutedInfos == null) {
			mLayoutedInfos = new HashMap();
		}
		LayoutInfo info = (LayoutInfo)mLayoutedInfos.get(node);
		if (info == null) {
			info = new LayoutInfoImpl(node);
			mLayoutedInfos.put(node, info);
			info.setPageEntry(this);
		}
		return info;
	}

	public Map getLayoutInfos() {
		if (mLayoutedInfos == null) {
			mLayoutedInfos = new HashMap();
		}
		return mLayoutedInfos;
	}

	/** 获取对应的Bitmap */
	public Bitmap getPageBitmap() {
		return mPageBitmap;
	}

	/**
	 * 获取本页中的所有文本的拼接字符串
	 */
	public String getPageCharacterContent(){
		if(mPageCharacterContent == null || mPageCharacterContent.length() == 0){
			StringBuilder sb = new StringBuilder();
			mCharacters = getSequenceCharacters();
			for(Iterator iter = mCharacters.iterator(); iter.hasNext(); ){
				Character item = (Character) iter.next();
				sb.append(item.getText());
			}
			mPageCharacterContent = sb.toString();
			// mCharCount is only set here, so getCharacterCount returns 0 until the content has
			// been built once.
			mCharCount = mPageCharacterContent.length();
		}
		return mPageCharacterContent;
	}

	//getter setter
	public float getPageHeight() {
		return mPageHeight;
	}

	public PaintAttributes getPaint(LayoutContext context) {
		return (mPaintMap != null ? (PaintAttributes) mPaintMap.get(context): null);
	}

	public int getParagraphCount() {
		return mParaCount;
	}

	/**
	 * 收集本页中的所有文字
	 * 返回字符集合
	 */
	public List getSequenceCharacters() {
		if(mCharacters == null || mCharacters.size() <= 0) {
			mCharacters = new ArrayList();
			mNodes = getSequenceNodes();
			for(Iterator iter = mNodes.iterator(); iter.hasNext(); ){
				LayoutableNode node = (LayoutableNode) iter.next();
				// Character is resolved as a type in this package, which shadows
				// java.lang.Character, since the items expose getText.
				if(node instanceof Character){
					mCharacters.add(node);
				}
			}
		}
		return mCharacters;
	}

	/**
	 * 收集所有子元素
	 */
	public List getSequenceNodes() {
		if(mNodes == null || mNodes.size() <= 0){
			mNodes = new ArrayList();
			// Collects nodes in drawing order, depth first, starting from this page.
			pickUnitNode(this, mNodes);
		}

		return mNodes;
	}

	public int getStartInData() {
		return mStartInData;
	}

	public int getStartInFirstPara() {
		return mStartInFirstPara;
	}

	public Object getStartParagraphTag() {
		return mStartObjectTag;
	}

	/**
	 * 从Page中取得指定区间的字符串信息
	 */
	public String getTextInPage(int offset, int endOffset) {
		StringBuilder sb = new StringBuilder("");
		// Uses mNodes only if it has already been built and does not call getSequenceNodes, so
		// before layout it returns an empty string. Node offsets are matched half-open, from
		// offset inclusive to endOffset exclusive.
		if(mNodes != null){
			for (Iterator iter = mNodes.iterator(); iter.hasNext();) {
				LayoutableNode node = (LayoutableNode) iter.next();
				LayoutInfo info = node.getLayoutInfo();
				int nodeOffset = node.getOffset();
				if(info != null && nodeOffset >= offset && nodeOffset < endOffset){
					sb.append(info.getFakeCharactor());
				}
			}
		}
		String result = sb.toString();
		// Every U+E004 character is removed from the collected text.
		result = result.replaceAll("\ue004", "");
		return result;
	}

	/**
	 * 取得所有响应区域
	 */
	public List getTextRegions() {
		return this.mTextRegions;
	}

	/**
	 * 获取最后一句废句
	 */
	public Sentence getTrashSentence() {
		mInCompleteSentence = incompleteSentence();

		// Returns a copy only while the incomplete sentence exists and is absent from mSentences,
		// which is the case after findSentence(false) has removed it.
		return (mSentences != null && mInCompleteSentence != null && !mSentences.contains(mInCompleteSentence) ? mInCompleteSentence.clone() : null);
	}

	/**
	 * 获取最后一句废句的内容
	 */
	public String getTrashSentenceContent() {
		mInCompleteSentence = incompleteSentence();
		return (mSentences != null && mInCompleteSentence != null && !mSentences.contains(mInCompleteSentence) ? mInCompleteSentence.content : null);
	}

	/**
	 * 获取整页进行语音朗读的内容
	 */
	public String getVoicePageContent(String chapterTitle, boolean isIncludeIncomplete) {
		StringBuffer content = new StringBuffer("");
		// isIncludeIncomplete decides whether the trailing fragment is read aloud; this call also
		// updates the shared mSentences list.
		mSentences = findSentence(isIncludeIncomplete);
		mCharacters = getSequenceCharacters();

		if(chapterTitle != null && chapterTitle.length() > 0)
			content.append(chapterTitle); // 章名放在朗读开头

		mInCompleteSentence = incompleteSentence();
		Sentence sentence = null;

		for (Iterator iter = mSentences.iterator(); iter.hasNext();) {
			sentence = (Sentence) iter.next();
			content.append(sentence.content);
		}
		return content.toString();
	}

	public boolean hasFillExtraAnt(){
		return this.mHasFillExtraAnt;
	}

	public boolean hasImage(String image) {
		if (mImageList != null) {
			for (Iterator iter = mImageList.iterator(); iter.hasNext();){
				String path = (String) iter.next();
				// Substring match, so a short name can match several stored paths.
				if (path.contains(image)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasStartLayout() {
		return mHasStartLayout;
	}


	/**
	 * 返回最后一句废句对象
	 */
	public Sentence incompleteSentence() {
		mSentences = findSentence();

		return mInCompleteSentence;
	}

	public void insertExtraAnnotion(PageItem item, int position) {
		if(mExtraAnnotions == null){
			mExtraAnnotions = new ArrayList();
		}

		// Removing the item first moves it instead of duplicating it, and the position applies to
		// the shortened list: inserting a into [a, b, c] at 2 gives [b, c, a]. A position past the
		// size throws IndexOutOfBoundsException.
		if(mExtraAnnotions.contains(item)){
			mExtraAnnotions.remove(item);
		}

		mExtraAnnotions.add(position, item);
	}


	/**
	 * 增加到指定位置
	 */
	public void insertTextRegion(TouchRegion region, int index){
		if(mTextRegions == null)
			mTextRegions = new ArrayList();

		// A region already present keeps its current place instead of moving to index.
		if(!mTextRegions.contains(region))
			mTextRegions.add(index, region);

	}


	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	public boolean isFirstParaLayouted() {
		return mIsFirstParaLayouted;
	}

	public boolean isLayoutForward() {
		return mIsLayoutForward;
	}

	public boolean isPageLayoutOver() {
		return mIsPageLayoutOver;
	}

	@Override
	public void layoutStage1(MebPageEntry child, LayoutInfo parentInfo, LayoutStage position,
			LayoutContext context) {
		// Building the node list here also fills the mNodes cache, and the page takes the offset
		// of its first unit node.
		List list = getSequenceNodes();
		if (list != null && list.size() > 0) {
			LayoutableNode firstNode = (LayoutableNode)list.get(0);
			setOffset(firstNode.getOffset());
		}

		// 创建热区
		createInnerTextRegions();
	}

	@Override
	public void layoutStage2(MebPageEntry child, LayoutInfo parentInfo, LayoutContext context) {
	}

	public void needCreateExtraBlock(LayoutableNode node) {
	}

	/**
	 * 通过遍历取得了所有待处理的单元结点对象
	 */
	public void pickUnitNode(LayoutableNode parent, List list) {
		// At a BlockEntry the recursion stops and the children of each drawn child are added
		// directly; other nodes only recurse. So only nodes two levels below a BlockEntry are
		// collected: page, X, BlockEntry B, line L, then characters c1 and c2 gives [c1, c2].
		List nodes = parent.getChildrenToDraw();

		if (nodes != null) {
			if (parent instanceof BlockEntry) {
				LayoutableNode child = null;
				for (int i = 0, n = nodes.size(); i < n; ++ i) {
					child = (LayoutableNode)nodes.get(i);
					if (child != null) {
						List subnodes = child.getChildrenToDraw();
						if (subnodes != null) {
							list.addAll(subnodes);
						}
					}
				}
				return;
			}
			else {
				LayoutableNode child = null;
				for (int i = 0, n = nodes.size(); i < n; ++ i) {
					child = (LayoutableNode)nodes.get(i);
					pickUnitNode(child, list);
				}
			}
		}
	}

	public void removeExtraAntTextRegion(PageItem item){
		// Acts only while the item is still in mExtraAnnotions, and leaves the item in that list.
		// It removes the mapping, the region, and, for an AnnotationRegion type, that type's inner
		// region from mTextRegions.
		if(mExtraAnnotions != null && mExtraAnnotions.contains(item) && mExtraAntTextRegions != null){
			TouchRegion region = (TouchRegion) mExtraAntTextRegions.get(item);
			if(region != null){
				mExtraAntTextRegions.remove(item);
				if(mTextRegions != null){
					RegionType type = region.getType();
					if(type instanceof AnnotationRegion){
						AnnotationRegion ant = (AnnotationRegion) type;
						TouchRegion temp = ant.getRegion();
						if(temp != null)
							mTextRegions.remove(temp);
					}
					mTextRegions.remove(region);
				}
			}
		}
	}

	public void resetFontAttibutre(FontAttribute... attributes) {
	}

	public void resetFontColor(FontColor fontColor) {
		if(mPaintMap != null){
			for(Iterator iter = mPaintMap.entrySet().iterator(); iter.hasNext(); ){
				Map.Entry entry = (Map.Entry) iter.next();
				PaintAttributes paintAttribute = (PaintAttributes) entry.getValue();
				if(paintAttribute.getFontColor() == fontColor){
					paintAttribute.setFontColor(fontColor);
				}
			}
		}
	}

	public void setChapterId(String value) {
		this.mChapterId = value;
	}

	@Override
	public void setChildLayoutInformation(MebPageEntry child, LayoutInfo parentInfo, LayoutContext context, LayoutableNode node,
			LayoutInfo info, boolean isChildOfPageEntry) {
	}

	public void setCurParaId(int curParaId) {
		this.mCurParaId = curParaId;
	}

	public void setEndInData(int endInData) {
		this.mEndInData = endInData;
	}

	public void setExtraAntTextRegion(PageItem item, TouchRegion region){
		if(mExtraAntTextRegions == null){
			mExtraAntTextRegions = new HashMap();
		}

		if(mExtraAnnotions == null){
			mExtraAnnotions = new ArrayList();
		}

		// Registers the item as well, so removeExtraAntTextRegion can find it later. The region is
		// not added to mTextRegions here.
		if(!mExtraAnnotions.contains(item))
			mExtraAnnotions.add(item);

		mExtraAntTextRegions.put(item, region);
	}

	public void setFirstParaId(int firstPara) {
		this.mFirstParaId = firstPara;
	}

	public void setFirstParaLayouted(boolean value) {
		this.mIsFirstParaLayouted = value;
	}

	public void setFirstParaSkipCount(int value) {
		this.mFirstParaSkipCount = value;
	}

	public void setHasFillExtraAnt(boolean value){
		this.mHasFillExtraAnt = value;
	}

	public void setHasStartLayout(boolean value) {
		this.mHasStartLayout = value;
	}

	public void setIsPageLayoutOver(boolean value) {
		this.mIsPageLayoutOver = value;
	}

	public void setLayoutDirection(boolean value) {
		this.mIsLayoutForward = value;
	}

	public void setLayoutHeight(float height) {
		this.mLayoutedHeight = height;
	}

	@Override
	public void setLayoutInformation(MebPageEntry child, LayoutInfo parentInfo, LayoutContext context) {
	}

	/** 设置Bitmap */
	public void setPageBitmap(Bitmap value) {
		mPageBitmap = value;
	}

	public void setPageHeight(float value) {
		this.mPageHeight = value;
	}


	public void setPaint(LayoutContext context, PaintAttributes value) {
		if(mPaintMap != null)
			mPaintMap.put(context, value);
	}

	public void setPararaphCount(int value) {
		this.mParaCount = value;
	}

	public void setStartInData(int startInData) {
		this.mStartInData = startInData;
	}

	public void setStartInFirstPara(int startInFirstPara) {
		this.mStartInFirstPara = startInFirstPara;
	}

	public void setStartParagraphTag(Object tag) {
		this.mStartObjectTag = tag;
	}

	@Override
	public void updateFromLayoutedChild(MebPageEntry child, LayoutInfo parentInfo, LayoutContext context, LayoutableNode node,
			LayoutInfo childInfo) {
	}


}
