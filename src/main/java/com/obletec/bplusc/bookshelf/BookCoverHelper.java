package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadHelper;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

/**
 * What a book's cell shows for its cover: the cover image kept on the phone, or the shelf's plain
 * cover with the title written over it, and the short texts under it.
 */
public class BookCoverHelper {

    /** The longest text shown under a cover before it is cut with "...". */
    private static final int MAX_TEXT = 8;

    /**
     * The saved cover's path: the book's own, else the cover fetched from its address (as
     * CoverImageLoader stores it), else the cached store cover; null when none is.
     */
    public String getCoverPath(DownloadData book) {
        if (book == null) {
            return null;
        }
        DownloadHelper helper = DownloadHelper.getInstance();
        String path = helper.resolveLocalPath(book.coverPath);
        if (path == null) {
            path = helper.resolveLocalPath(book.coverUrl);
        }
        if (path == null) {
            path = helper.resolveLocalPath(book.bigCoverUrl);
        }
        if (path == null) {
            path = helper.resolveLocalPath(book.smallCoverUrl);
        }
        return path;
    }

    /** The plain cover shown when a book has no image of its own. */
    public Drawable getDefaultCover(String type) {
        return ThemeResources.getDrawable(R.drawable.local_bookshelf_cover);
    }

    public Drawable getDefaultDrawable(String type) {
        return getDefaultCover(type);
    }

    /** The colour of a title written over the plain cover. */
    public int getTitleColor(Context context, String type) {
        return ThemeResources.isNightMode() ? Color.LTGRAY : Color.WHITE;
    }

    public int getTextColor(Context context, String type) {
        return getTitleColor(context, type);
    }

    /** A name as shown under a cover: at most MAX_TEXT characters; empty for none. */
    public String getDisplayText(String text) {
        if (text == null) {
            return "";
        }
        String t = text.trim();
        return t.length() > MAX_TEXT ? t.substring(0, MAX_TEXT) + "..." : t;
    }

    public String getChapterText(String chapter) {
        return getDisplayText(chapter);
    }
}
