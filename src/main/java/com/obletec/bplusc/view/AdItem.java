package com.obletec.bplusc.view;

/**
 * One entry of a list the server sends: an advertisement or welcome picture, a channel, or a
 * catalog. Each list fills the fields it has; the others stay null.
 */
public class AdItem {

    // picture and advertisement
    public String imageUrl;
    public String linkUrl;
    public String url;
    public String detailUrl;
    public String onlineUrl;
    public String showType;
    public String displayType;
    public String shareTitle;
    public String shareContent;
    public String shareText;

    // channel
    public String channelId;
    public String channelIndex;

    // catalog
    public String catalogId;
    public String contentId;
    public String name;
    public String newestNewsletter;
}
