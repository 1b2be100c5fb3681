/*
 * Value object for one paper entry, holding a title, IDs, author, page and share URLs, picture
 * URL, comment IDs and share source, plus a creation timestamp. equals and hashCode cover all ten
 * fields, including createdAt, so two items built with identical strings but in different
 * milliseconds are unequal and hash apart. Only getUrl is exposed here; the protected fields are
 * reachable from subclasses and same-package code.
 */
package com.obletec.bplusc.reader.paper;

import java.util.Date;

public class PaperItem {
    protected String title;
    protected String chapterId;
    protected String bookId;
    protected String author;
    protected String url;
    protected String shareUrl;
    protected String picUrl;
    protected String commentIds;
    protected String shareSr;
    /**
     * Set once from the wall clock when the instance is created, in milliseconds since the epoch;
     * nothing in this class changes it afterwards.
     */
    private long createdAt = new Date().getTime();

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference short-circuits to true, while null or a different runtime class gives
        // false, so a subclass instance never equals a plain PaperItem.
        if(this == obj) {
            return true;
        }else if(obj == null) {
            return false;
        }else if(getClass() != obj.getClass()) {
            return false;
        }else {
            PaperItem other = (PaperItem)obj;
            // Each field follows the same pattern: two nulls match, a null against a non-null
            // fails, and otherwise String.equals decides.
            if(url == null) {
                if(other.url != null) {
                    return false;
                }
            }else if(!url.equals(other.url)) {
                return false;
            }

            if(commentIds == null) {
                if(other.commentIds != null) {
                    return false;
                }
            }else if(!commentIds.equals(other.commentIds)) {
                return false;
            }

            if(chapterId == null) {
                if(other.chapterId != null) {
                    return false;
                }
            }else if(!chapterId.equals(other.chapterId)) {
                return false;
            }

            if(shareSr == null) {
                if(other.shareSr != null) {
                    return false;
                }
            }else if(!shareSr.equals(other.shareSr)) {
                return false;
            }

            if(bookId == null) {
                if(other.bookId != null) {
                    return false;
                }
            }else if(!bookId.equals(other.bookId)) {
                return false;
            }

            if(author == null) {
                if(other.author != null) {
                    return false;
                }
            }else if(!author.equals(other.author)) {
                return false;
            }

            if(shareUrl == null) {
                if(other.shareUrl != null) {
                    return false;
                }
            }else if(!shareUrl.equals(other.shareUrl)) {
                return false;
            }

            if(title == null) {
                if(other.title != null) {
                    return false;
                }
            }else if(!title.equals(other.title)) {
                return false;
            }

            if(createdAt != other.createdAt) {
                return false;
            }else {
                if(picUrl == null) {
                    if(other.picUrl != null) {
                        return false;
                    }
                }else if(!picUrl.equals(other.picUrl)) {
                    return false;
                }
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the same fields as equals, so equal items always hash
        // alike; null fields contribute 0, and the field order affects the result.
        final int textLen = 31;
        int result = 1;
        result = textLen * result + ((url == null) ? 0 : url.hashCode());
        result = textLen * result + ((commentIds == null) ? 0 : commentIds.hashCode());
        result = textLen * result + ((chapterId == null) ? 0 : chapterId.hashCode());
        result = textLen * result + ((shareSr == null) ? 0 : shareSr.hashCode());
        result = textLen * result + ((bookId == null) ? 0 : bookId.hashCode());
        result = textLen * result + ((author == null) ? 0 : author.hashCode());
        result = textLen * result + ((shareUrl == null) ? 0 : shareUrl.hashCode());
        result = textLen * result + ((title == null) ? 0 : title.hashCode());
        // The long timestamp folds its high half into its low half: createdAt 0x100000002 gives
        // 0x100000002 ^ 0x1 = 0x100000003, which casts to int 3.
        result = textLen * result + (int)(createdAt ^ (createdAt >>> 32));
        result = textLen * result + ((picUrl == null) ? 0 : picUrl.hashCode());
        return result;
    }
}
