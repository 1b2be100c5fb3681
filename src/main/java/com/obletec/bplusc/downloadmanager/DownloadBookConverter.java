package com.obletec.bplusc.downloadmanager;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.database.model.D2Bookshelf;
import com.obletec.bplusc.database.model.FascicleData;
import com.obletec.bplusc.database.model.FascicleInfo;
import com.obletec.bplusc.database.model.LocalBook;
import com.obletec.bplusc.httpservice.constant.DownloadState;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Turns a book of the cloud shelf into the download records the bookshelf sync stores.
 */
public final class DownloadBookConverter {

    private static final DownloadBookConverter INSTANCE = new DownloadBookConverter();

    private DownloadBookConverter() {
    }

    public static DownloadBookConverter getInstance() {
        return INSTANCE;
    }

    /** Milliseconds of a "yyyy/MM/dd HH:mm:ss" time or of a number; 0 when it is neither. */
    private static long toMillis(String time) {
        if (time == null || time.length() == 0) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            try {
                return Long.parseLong(time.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** The download row of the book: what it is, its name and cover, where the reader stands, its folder. */
    public D2Bookshelf toDownloadEntry(LocalBook book) {
        D2Bookshelf entry = new D2Bookshelf();
        entry.contentId = book.contentId;
        entry.contentName = book.contentName;
        entry.bigLogo = book.bigLogo;
        entry.contentType = book.contentType;
        entry.chapterId = book.chapterId;
        entry.position = book.position;
        entry.readSchedule = book.readSchedule;
        entry.folderId = book.folderId;
        // the cloud's download list holds downloaded books: restored, one stands finished, its file to fetch again
        entry.downloadState = DownloadState.DOWNLOAD_FINISH.ordinal();
        entry.timeStamp = toMillis(book.timeStamp);
        if (book.bookmark != null) {
            entry.bookmark = book.bookmark;
        } else {
            BookmarkItem.Location location = new BookmarkItem.Location();
            location.bookmarkId = book.bookmarkId;
            location.chapterId = book.chapterId;
            location.chapterName = book.chapterName;
            location.position = book.position;
            location.timeStamp = book.timeStamp;
            entry.bookmark = location;
        }
        if (book.fascicleId != null && book.fascicleId.length() > 0) {
            FascicleInfo info = new FascicleInfo();
            info.fascicleId = book.fascicleId;
            entry.fascicleList.add(info);
        }
        return entry;
    }

    /** The fascicle row of a fascicle book. */
    public FascicleData toFascicleEntry(LocalBook book) {
        FascicleData fascicle = new FascicleData();
        fascicle.contentId = book.contentId;
        fascicle.fascicleId = book.fascicleId;
        fascicle.fascicleName = book.contentName;
        fascicle.state = book.downloadState;
        return fascicle;
    }
}
