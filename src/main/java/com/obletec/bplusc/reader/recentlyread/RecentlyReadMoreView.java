/*
 * Lists the books the user read last, built from their cloud bookmarks. The constructor lays out a
 * list and an empty-state text, wires taps and long presses, and sends the first request. Replies
 * go to a RecentlyReadHandler built around this view. The static handleResult copies a reply's
 * bookmarks into items, and refreshContent redraws from items, showing the empty text when there
 * are none. The adapter, tap handler and long-press handler all read items by position, so items
 * is the state they share.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.bookshelf.BookmarkFetchType;
import com.obletec.bplusc.bookshelf.BookmarkParser;
import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.presenter.NewBookmarkPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenBaseView;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The books the user read last, newest first, from their cloud bookmarks (getNewBookmark, message
 * 37): tapping one opens it where it was left, holding one offers to delete its bookmark.
 */
public class RecentlyReadMoreView extends MainScreenBaseView {

    /** The options panel while it shows. */
    LoadingDialog loadingDialog;

    /** The user cancelled the load; its reply is dropped. */
    boolean cancelled;

    /** A list has been shown. */
    boolean loaded;

    /** A refresh asked for by the user is on its way. */
    boolean refreshing;

    /**
     * Draws directly from items, so items should change only on the UI thread and be followed by
     * notifyDataSetChanged.
     */
    BaseAdapter adapter;

    ListView listView;

    TextView emptyView;

    View listContainer;

    /**
     * Created before sendRequest runs in the constructor, because sendRequest hands it to the
     * presenter.
     */
    final Handler requestHandler;

    final LoginCallback2 loginListener = new RefreshRequestTask(this);

    /**
     * Holds the rows in display order; a list position indexes straight into it.
     */
    final List<BookmarkItem> items = new ArrayList<BookmarkItem>();

    public RecentlyReadMoreView(Context context, SuperAbstractActivity parent) {
        super(context, parent);
        requestHandler = new RecentlyReadHandler(this);

        FrameLayout container = new FrameLayout(context);
        listView = new ListView(context);
        container.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listContainer = container;
        // Starts hidden, like the empty text, until content is known.
        listContainer.setVisibility(View.GONE);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        addView(listContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adapter = new ItemsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(items.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(items.get(position));
                return true;
            }
        });
        // Colours are applied before the first request, so the empty text is already themed if the
        // reply is empty.
        updateUIResource();
        sendRequest();
    }

    /** Asks for the latest bookmarks. */
    public void sendRequest() {
        // Resets the cancel flag so that this request's reply is not dropped.
        cancelled = false;
        showLoadingHint(new RecentlyReadErrorCallback(this));
        new NewBookmarkPresenter(mParent, requestHandler).sendWithArgs(new android.os.Bundle());
    }

    @Override
    public void refresh() {
        sendRequest();
    }

    /** Reads the reply's bookmarks into the list. */
    static void handleResult(RecentlyReadMoreView view, ResponseData data) {
        // GetNewBookmark tells the parser which kind of reply it is reading.
        BookmarkParser parser = new BookmarkParser(data, view.mParent, null, BookmarkFetchType.GetNewBookmark);
        List<BookmarkItem> found = parser.getBookmarks();
        // items is cleared even when the parser finds nothing, so an empty reply empties the list
        // instead of keeping the old rows.
        view.items.clear();
        if (found != null) {
            view.items.addAll(found);
        }
    }

    @Override
    public boolean handleResult(int resultCode) {
        // Only result code 0 counts as success.
        return resultCode == 0;
    }

    /** Shows the list, or the "no history" text when it is empty. */
    void refreshContent() {
        // A new adapter is created only when the old one is gone; otherwise the existing adapter
        // is just told the data changed.
        if (adapter == null) {
            adapter = new ItemsAdapter();
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        boolean empty = items.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            emptyView.setText(R.string.data_null_no_history);
        }
        // Marks a user-requested refresh as finished once the content has been redrawn.
        refreshing = false;
    }

    void dismissLoading() {
        hideLoadingHint();
        hideCancelView();
    }

    /** Whether the list may be pulled for another load. */
    void setLoading(boolean enabled) {
        // Enables or disables the whole list, which also blocks taps and long presses on rows.
        listView.setEnabled(enabled);
    }

    /** Editing means taking bookmarks off: holding an entry offers it. */
    void enterEditMode() {
        listView.setLongClickable(true);
    }

    private void confirmDelete(BookmarkItem item) {
        ReaderDialog dialog = new ReaderDialog(mParent, 0, 2);
        dialog.setMessage(R.string.button_delete);
        dialog.setPositiveButton(R.string.button_confirm,
                new RecentlyReadDeleteListener(this, dialog, item.contentId + "|" + item.location.bookmarkId));
        dialog.show();
    }

    private void open(BookmarkItem item) {
        Class<?> reader;
        // contentType selects the reader: 3 magazine, 2 comic, 5 listening book. Any other value
        // opens the book reader.
        switch (item.contentType) {
            case 3:
                reader = MagazineReader.class;
                break;
            case 2:
                reader = ComicReader.class;
                break;
            case 5:
                reader = ListeningBookActivity.class;
                break;
            default:
                reader = BookReader.class;
                break;
        }
        Intent intent = new Intent(mParent, reader);
        intent.putExtra("CONTENT_ID_TAG", item.contentId);
        // The chapter and big-logo extras are added only when present, so neither is ever put as
        // null.
        if (item.location.chapterId != null) {
            intent.putExtra("CHAPTER_ID_TAG", item.location.chapterId);
        }
        intent.putExtra("BOOKNAME_TAG", item.contentName);
        if (item.bigLogo != null) {
            intent.putExtra("BIG_LOGO_TAG", item.bigLogo);
        }
        mParent.startActivity(intent);
    }

    @Override
    public void updateUIResource() {
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        emptyView.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
    }

    /** One row per book: its name and the chapter it was left at. */
    private final class ItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids change whenever items is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is a TextView, and every row here is created as
            // one.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            BookmarkItem item = items.get(position);
            String chapter = item.location.chapterName;
            // With no chapter name the row shows just the book name; otherwise the chapter name
            // goes on a second line.
            row.setText(chapter == null ? item.contentName : item.contentName + "\n" + chapter);
            // Padding is given in pixels rather than dp, so it looks smaller on denser screens.
            row.setPadding(16, 16, 16, 16);
            row.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            return row;
        }
    }
}
