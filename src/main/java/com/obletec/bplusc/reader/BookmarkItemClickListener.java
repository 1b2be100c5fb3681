/*
 * Turns a tap on a bookmark row into a reader jump. It reads the bookmark map at the tapped
 * position and packs its content id, chapter id and chapter number into an Intent. That Intent
 * goes to the host context through ReaderActionCallback.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.book.BookReader;

import java.util.Map;

/**
 * 书签列表的点击事件监听器
 * 继承自OnItemClickListener
 */
class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterListView chapterListView;

    BookmarkItemClickListener(ChapterListView chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
            View view, int position, long id) {
        // The tap is dropped only when the context is a BookReader whose chapter list is not open;
        // in every other case the jump goes ahead.
        if ((chapterListView.context == null)
                || (!(chapterListView.context instanceof BookReader))
                || (((BookReader) chapterListView.context).isChapterListOpen())) {            
            int chapterNum = 0;
            // Bookmark entries are maps keyed contentId, chapterID and location; location becomes
            // the chapter number through toInt.
            Map map = (Map) chapterListView.bookmarks.get(position);
            String contentId = (String) map.get("contentId");
            String chapterId = (String) map.get("chapterID");
            String location = (String) map.get("location");
            chapterNum = chapterListView.toInt(location);
            Intent intent = new Intent();
            intent.putExtra("CONTENT_ID_TAG", contentId);
            intent.putExtra("CHAPTER_ID_TAG", chapterId);
            intent.putExtra("BLOCK_ID_TAG", "-1");
            intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
            // Marks the jump as coming from the bookmark list. The host then gets onReaderAction
            // first and onReaderActionWithIntent with this Intent second.
            intent.putExtra("isFromBookMarkList", true);
            ((ReaderActionCallback) chapterListView.context).onReaderAction();

            ((ReaderActionCallback) chapterListView.context)
                    .onReaderActionWithIntent(intent);            
        }
    }
}
