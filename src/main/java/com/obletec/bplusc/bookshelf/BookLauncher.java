package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.beldetix.client.R;

import java.io.File;

/**
 * Opens a shelf book in the reader for its kind: a file from the card by its type, store content
 * by its content type (3 magazine, 2 comic, 5 listening book, else book).
 */
class BookLauncher {

    private final Context context;

    BookLauncher(Context context) {
        this.context = context;
    }

    /** Opens a file imported from the card; a file gone from the card is only reported. */
    void openLocalFile(DownloadData book) {
        if (book.filePath == null || !new File(book.filePath).exists()) {
            Toast.makeText(context, context.getString(R.string.toast_file_exception), Toast.LENGTH_SHORT).show();
            return;
        }
        String type = LocalFileUtil.getExtension(book.filePath);
        type = type == null ? "" : type.toLowerCase();
        if ("pdf".equals(type)) {
            LocalFileUtil.openPdf(context, book.filePath, 0);
            return;
        }
        for (String office : LocalFileUtil.OFFICE_TYPES) {
            if (office.equals(type)) {
                LocalFileUtil.openOffice(context, book.filePath, 0);
                return;
            }
        }
        Intent intent = new Intent(context, LocalBookReader.class);
        intent.putExtra(LocalBookReader.EXTRA_SOURCE, LocalBookReader.SOURCE_LOCAL_FILE);
        intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, book.filePath);
        start(intent, book);
    }

    /**
     * Opens store content at the chapter it was left at. Returns -1, opening nothing, when the
     * book was downloaded but its file is gone; 0 otherwise.
     */
    int openBook(DownloadData book) {
        if (book.filePath != null && book.filePath.length() > 0 && !new File(book.filePath).exists()) {
            return -1;
        }
        Intent intent;
        if ("3".equals(book.contentType)) {
            intent = new Intent(context, MagazineReader.class);
        } else if ("2".equals(book.contentType)) {
            intent = new Intent(context, ComicReader.class);
        } else if ("5".equals(book.contentType)) {
            intent = new Intent(context, ListeningBookActivity.class);
        } else {
            intent = new Intent(context, BookReader.class);
        }
        intent.putExtra("CONTENT_ID_TAG", book.contentId);
        if (book.chapterId != null) {
            intent.putExtra("CHAPTER_ID_TAG", book.chapterId);
        }
        intent.putExtra("BOOKNAME_TAG", book.contentName != null ? book.contentName : book.name);
        if (book.bigCoverUrl != null) {
            intent.putExtra("BIG_LOGO_TAG", book.bigCoverUrl);
        }
        start(intent, book);
        return 0;
    }

    private void start(Intent intent, DownloadData book) {
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        LocalBookShelf2.lastBookPath = book.filePath;
        context.startActivity(intent);
    }
}
