package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginCallback2;

/** Once the user has signed in, the book whose download asked for it is downloaded. */
class BookshelfLoginListener extends LoginCallback2 {

    final BookshelfDownloader downloader;

    BookshelfLoginListener(BookshelfDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void execute() {
        if (downloader.content != null) {
            downloader.startContentDownload(downloader.content, downloader.position, null);
        }
    }
}
