/*
 * Switches the chapter list panel to its notes tab when the notes tab is clicked. If the host is a
 * BookReader whose chapter list is closed, the click is ignored. Otherwise it logs the click
 * (reader hosts only) and sets tabFlag to the notes tab. Offline, it hides the loading indicator
 * and may show an error toast. Online, it resets paging, starts the login-gated note request
 * through book.login(), recolors the three tabs and hides the other layouts so only the notes list
 * and its bottom bar show.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.reader.book.BookReader;
import com.beldetix.client.R;

class ChapterListClickListener implements android.view.View.OnClickListener {
    final ChapterListViewBook book;

    ChapterListClickListener(ChapterListViewBook book) {
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        // Only a BookReader host can block the click; a null or other context always goes on to
        // switch tabs.
        if (book.context != null && (book.context instanceof BookReader)
                && !((BookReader) book.context).isChapterListOpen()) {
            return;
        }
        // 在阅读器中进入笔记才记录日志
        if (book.context != null && book.context instanceof BookReader) {
            book.logEvent("book_list_clickNote", "");
        }

        // Set before the network check, so tabFlag names the notes tab even when offline;
        // ChapterListResendCallback compares against it to decide whether a failed request should
        // roll back.
        book.tabFlag = ChapterListView.TAB_FLAG_BOOK_NOTES;

        if (!NetworkManager.getInstance(book.context).isConnected()) {
            book.hideLoading();
            if (book.showErrors) {
                Toast.makeText(book.context, ErrorMessages.getMessage("-2"),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            book.setMultiDownloadVisibility(book.tabFlag);

            // Reset before login() so the next note request computes its start index from page 1.
            book.notePage = 1;

            book.login();

            book.noteTab.setTextColor(book.getResources().getColor(
                    R.color.booklist_title_click_color));
            book.noteTab.setBackgroundDrawable(null);

            book.bookmarkTab.setTextColor(book.contentColor);
            book.bookmarkTab.setBackgroundDrawable(null);

            book.chapterListTab.setTextColor(book.contentColor);
            book.chapterListTab.setBackgroundDrawable(null);

            book.chapterListLayout.setVisibility(View.GONE);
            book.scrollView.setVisibility(View.GONE);
            book.pageSwitcher.setVisibility(View.GONE);
            book.chapterListBottom.setVisibility(View.GONE);
            book.noteBottom.setVisibility(View.VISIBLE);

            book.hideBookmarkEmpty();
            book.bookmarkLayout.setVisibility(View.GONE);
            book.noteLayout.setVisibility(View.VISIBLE);
        }
    }
}
