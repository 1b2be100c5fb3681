/*
 * Connects page-flip gestures to LocalBookReader through its shared fields. pendingOffset holds
 * the last flip offset, pageDirty marks a dropped flip, and chapterLoader answers the chapter-edge
 * checks. getFlipBitmap or onFlipReachEdge moves the reader one page and records the offset, and
 * dropFlip may set pageDirty. commitFlip then reverses the move or applies offsets 3 and 4, ends
 * flipping on pageLayout, and asks chapterLoader for the page after the current one. All callbacks
 * except dropFlip return at once when the reader is destroyed.
 */
package com.obletec.bplusc.reader.localbook;

import android.graphics.Bitmap;

import com.obletec.bplusc.logging.AppLogger;
import com.neusoft.reader.ui.pageflip.PageFlipListener;
import com.neusoft.reader.ui.pageflip.PageSide;
import com.beldetix.client.R;

/**
 * 翻页监听
 */
class PageFlipCallback implements PageFlipListener
{

    /**
     * 本地阅读器
     */
    final LocalBookReader reader;

    /**
     * pageflip构造
     * 
     * @param reader 本地阅读器
     */
    PageFlipCallback(LocalBookReader reader)
    {
        this.reader = reader;
    }

    /**
     * 滑屏时回调函数
     */
    @Override
    public void onFlipReachEdge(int offset)
    {
        if (reader.destroyed)
            return;
        // The offset is stored before the edge check, so commitFlip sees it even when only a toast
        // was shown.
        reader.pendingOffset = offset;
        // 1：翻向章首，2：翻向章尾
        switch (offset)
        {
        case 1:
            // A null chapterLoader counts as an edge, so only the toast appears.
            if (reader.chapterLoader == null || reader.chapterLoader.isAtChapterStart())
                reader.showToast(reader.getString(R.string.bookreader_reach_head));
            else
                reader.nextPage();
            break;

        case 2:
            if (reader.chapterLoader == null || reader.chapterLoader.isAtChapterEnd())
                reader.showToast(reader.getString(R.string.bookreader_reach_end));
            else
                reader.prevPage();
            break;
        }
    }

    @Override
    public Bitmap getFlipBitmap(int offset)
    {
        if (reader.destroyed)
            return null;
        // Offsets other than 1 and 2 keep CUR_PAGE and make no move; offset 0, for example,
        // captures the current page.
        PageSide side = PageSide.CUR_PAGE;
        Bitmap bitmap = null;
        reader.pendingOffset = offset;
        switch (offset)
        {
        case 1:
            if (reader.chapterLoader == null || reader.chapterLoader.isAtChapterStart())
            {
                reader.showToast(reader.getString(R.string.bookreader_reach_head));
                return null;
            }
            side = PageSide.NEXT_PAGE;
            reader.nextPage();
            break;

        case 2:
            if (reader.chapterLoader == null || reader.chapterLoader.isAtChapterEnd())
            {
                reader.showToast(reader.getString(R.string.bookreader_reach_end));
                return null;
            }
            side = PageSide.NEXT_PAGE;
            reader.prevPage();
            break;
        }
        // A bitmap is captured only when flipMode is nonzero or offset is 0. With flipMode 0 and
        // offset 1 the reader still moves, but null is returned.
        if (reader.flipMode != 0 || offset == 0)
            bitmap = reader.getViewBitmap(reader.contentView, side);
        return bitmap;
    }

    /**
     * 翻页结束时提交页面
     */
    @Override
    public void commitFlip()
    {
        if (reader.destroyed)
            return;

        // After a dropped flip, the move made for offset 1 or 2 is reversed. Offsets 3 and 4 made
        // no move, so nothing is reversed. The flag is then cleared so the reversal happens only once.
        if (reader.pageDirty)
        {
            switch (reader.pendingOffset)
            {
            case 1:
                reader.prevPage();
                break;
            case 3:
                break;

            case 2:
                reader.nextPage();
                break;
            case 4:
                break;
            }
            reader.pageDirty = false;
        }
        else
        {
            // Without a drop, offsets 3 and 4 make their move here, but not while startupFlag is
            // set.
            switch (reader.pendingOffset)
            {
            case 3:
                if (!reader.startupFlag)
                    reader.prevPage();
                break;

            case 4:
                if (!reader.startupFlag)
                    reader.nextPage();
                break;
            }
        }
        reader.pageLayout.setFlipping(false);
        // The return value is unused. The call only prepares the page after the shown one, which
        // is laid out and cached when the shown page is last in the cache.
        if (reader.chapterLoader != null && reader.currentChapter != null)
            reader.chapterLoader.nextPageAfter(reader.currentChapter.source, reader.currentChapter);
    }

    /**
     * 取消翻页
     */
    @Override
    public void dropFlip()
    {
        // With flipMode 0, a drop leaves pageDirty as it was, so commitFlip does not reverse the
        // move.
        if (reader.flipMode != 0)
            reader.pageDirty = true;
        AppLogger.info("LocalBookReader", "dropFlip()");

    }

}
