/*
 * Callback that receives the gathered bookmark list once loading stops.
 */
package com.obletec.bplusc.reader;

import java.util.List;

/**
 * 用户书签加载结果回调
 */
public interface BookmarkListCallback {
    void onBookmarksLoaded(List bookmarks);
}
