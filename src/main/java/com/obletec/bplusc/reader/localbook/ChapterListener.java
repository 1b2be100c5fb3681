package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.database.model.BookmarkItem;

/**
 * Told which chapter the user picked in the local book's chapter list.
 */
interface ChapterListener {
    void onChapterSelected(BookmarkItem chapter);
}
