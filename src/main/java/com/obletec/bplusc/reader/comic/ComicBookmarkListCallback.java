/*
 * Stores the loaded bookmark list on the reader, then sets the toolbar's favorite state, but only
 * when the toolbar and comic view exist. The state is false only when the content is not on the
 * shelf and the list is null, contentId is null or the list lacks contentId. Otherwise it is true.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.database.ShelfBookmarkDb;

import java.util.List;

class ComicBookmarkListCallback implements com.obletec.bplusc.reader.BookmarkListCallback
{
	ComicBookmarkListCallback(ComicReader r)
	{
		reader = r;
	}
	@Override
	public void onBookmarksLoaded(List bookmarks)
	{
		reader.bookmarkList = bookmarks;
        if(reader.toolsBar!=null&&reader.comicView!=null){
        if (!ShelfBookmarkDb.getInstance(reader.context).isOnShelf(reader.contentId) &&
                ((reader.bookmarkList == null) || (reader.contentId == null) || (!reader.bookmarkList.contains(reader.contentId)))) 
        {
            reader.toolsBar.setFavoriteState(false);
        }
        else
        {
            reader.toolsBar.setFavoriteState(true);
        }}
	}
	private final ComicReader reader;
}
