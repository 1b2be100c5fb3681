/*
 * Extends the paged chapter model with what only comics, magazines and listening books carry: the
 * file's path, URL and extension, author and product ids, prices and recommendations for the
 * neighbouring chapters, and a list of audio qualities. Every added member is a string field with
 * a plain getter and setter, except the quality list, which is created empty and handed out live.
 * Paging, content and merge behaviour all come from ChapterInfo unchanged. Its update and merge
 * copy only ChapterInfo's own fields, so none of the fields declared here carry over when a newer
 * reply is folded into an older instance.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a comic, magazine or listening book: besides what every chapter has, the file to
 * fetch or play, the recommendations shown beside it and its product.
 */
public class ChapterInfo2 extends ChapterInfo {

    /**
     * Kept fixed so that instances serialized earlier still read back after fields are added here;
     * fields absent from an older stream come back as null.
     */
    private static final long serialVersionUID = 1L;

    private String abstractText;
    private String authorId;
    private String authorName;
    private String chapterDescription;
    private String chapterFullName;
    private String chapterTag;
    private String contentIntro;
    private String contentPath;
    private String description;
    private String detail;
    private String fileExtension;
    private String fileUrl;
    /**
     * These flags and recommendations sit beside ChapterInfo's own prevFree, nextFree and
     * charge-mode fields rather than replacing them; both sets are strings and are filled
     * separately.
     */
    private String nextChapterFlag;
    private String prevChapterFlag;
    private String nextFreeFlag;
    private String prevFreeFlag;
    private String nextRecommend;
    private String prevRecommend;
    /**
     * Held privately behind a getter, unlike the public price field of ChapterGroup; ChapterInfo
     * itself declares no price besides prevPrice and nextPrice.
     */
    private String price;
    private String priceDescription;
    private String productId;
    private String productTitle;
    private String productType;
    private String publishTime;
    private String remark;
    private String resourceType;
    /**
     * Kept as a string, so callers parse it before comparing or adding counts.
     */
    private String wordCount;
    /**
     * Created with the object and never replaced, since there is no setter; callers fill it
     * through the list that getQualityList returns.
     */
    private List<AudioQuality> qualityList = new ArrayList<AudioQuality>();

    public String getAbstractText() { return abstractText; }
    public void setAbstractText(String v) { abstractText = v; }
    public String getAuthorId() { return authorId; }
    public void setAuthorId(String v) { authorId = v; }
    public String getAuthorName() { return authorName; }
    public void setAuthorName(String v) { authorName = v; }
    public String getChapterDescription() { return chapterDescription; }
    public void setChapterDescription(String v) { chapterDescription = v; }
    public String getChapterFullName() { return chapterFullName; }
    public void setChapterFullName(String v) { chapterFullName = v; }
    public String getChapterTag() { return chapterTag; }
    public void setChapterTag(String v) { chapterTag = v; }
    public String getContentIntro() { return contentIntro; }
    public void setContentIntro(String v) { contentIntro = v; }
    public String getContentPath() { return contentPath; }
    public void setContentPath(String v) { contentPath = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { description = v; }
    public String getDetail() { return detail; }
    public void setDetail(String v) { detail = v; }
    public String getFileExtension() { return fileExtension; }
    public void setFileExtension(String v) { fileExtension = v; }
    public String getFileUrl() { return fileUrl; }
    public void setFileUrl(String v) { fileUrl = v; }
    public String getNextChapterFlag() { return nextChapterFlag; }
    public void setNextChapterFlag(String v) { nextChapterFlag = v; }
    public String getPrevChapterFlag() { return prevChapterFlag; }
    public void setPrevChapterFlag(String v) { prevChapterFlag = v; }
    public String getNextFreeFlag() { return nextFreeFlag; }
    public void setNextFreeFlag(String v) { nextFreeFlag = v; }
    public String getPrevFreeFlag() { return prevFreeFlag; }
    public void setPrevFreeFlag(String v) { prevFreeFlag = v; }
    public String getNextRecommend() { return nextRecommend; }
    public void setNextRecommend(String v) { nextRecommend = v; }
    public String getPrevRecommend() { return prevRecommend; }
    public void setPrevRecommend(String v) { prevRecommend = v; }
    public String getPrice() { return price; }
    public void setPrice(String v) { price = v; }
    public String getPriceDescription() { return priceDescription; }
    public void setPriceDescription(String v) { priceDescription = v; }
    public String getProductId() { return productId; }
    public void setProductId(String v) { productId = v; }
    public String getProductTitle() { return productTitle; }
    public void setProductTitle(String v) { productTitle = v; }
    public String getProductType() { return productType; }
    public void setProductType(String v) { productType = v; }
    public String getPublishTime() { return publishTime; }
    public void setPublishTime(String v) { publishTime = v; }
    public String getRemark() { return remark; }
    public void setRemark(String v) { remark = v; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String v) { resourceType = v; }
    public String getWordCount() { return wordCount; }
    public void setWordCount(String v) { wordCount = v; }
    /**
     * Returns the live list, not a copy, so adding to it or clearing it changes this chapter
     * directly.
     */
    public List<AudioQuality> getQualityList() { return qualityList; }
}
