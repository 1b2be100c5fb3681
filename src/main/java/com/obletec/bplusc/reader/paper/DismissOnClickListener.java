package com.obletec.bplusc.reader.paper;

/**
 * What a requested newspaper page is shared and commented with: the page url, the share url and
 * picture, the share text and the comment ids.
 */
public class DismissOnClickListener {
    private final String pageUrl;
    private final String url;
    private final String picUrl;
    private final String shareSr;
    private final String commentIds;

    public DismissOnClickListener(String pageUrl, String url, String picUrl, String shareSr,
            String commentIds) {
        this.pageUrl = pageUrl;
        this.url = url;
        this.picUrl = picUrl;
        this.shareSr = shareSr;
        this.commentIds = commentIds;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getShareSr() {
        return shareSr;
    }

    public String getCommentIds() {
        return commentIds;
    }
}
