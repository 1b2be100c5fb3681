/*
 * Shows the user's notes as a plain list, with each note's book name above its text, and opens
 * that book in the reader when a row is tapped. onCreate builds the page and sends one request for
 * up to 200 notes, starting at 1. The reply reaches the handler, which refills the note maps and
 * the adapter's strings in the same order. The click listener depends on that shared order: it
 * uses the tapped position to pick the matching map.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.UserNotesPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's notebook: the notes written in all books (getUserNotes, message 96); tapping one
 * opens its book at the note's chapter.
 */
public class NoteBookActivity extends CMActivity {

    /**
     * Runs parallel to the adapter: entry i is the note whose text appears in row i.
     */
    private final List<HashMap<String, String>> notes = new ArrayList<HashMap<String, String>>();

    private ArrayAdapter<String> adapter;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 96) {
                return;
            }
            // Any nonzero result code counts as a failure, and the list keeps the rows it already
            // shows.
            if (msg.arg1 != 0) {
                Toast.makeText(NoteBookActivity.this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<HashMap<String, String>> found = ReplyMaps.entries((ResponseData) msg.obj, "Note");
            // Both lists are cleared together so their indexes stay aligned. A reply with no Note
            // entries leaves the list empty.
            notes.clear();
            adapter.clear();
            if (found != null) {
                for (HashMap<String, String> note : found) {
                    notes.add(note);
                    String book = note.get("contentName");
                    String text = note.get("noteContent");
                    // A note with no book name shows only its text. String.valueOf turns a missing
                    // text into the string "null" instead of throwing.
                    adapter.add(book == null ? String.valueOf(text) : book + "\n" + text);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonSecondaryPageLayout page = new CommonSecondaryPageLayout(this);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> note = notes.get(position);
                Intent intent = new Intent(NoteBookActivity.this, BookReader.class);
                intent.putExtra("CONTENT_ID_TAG", note.get("contentId"));
                // The chapter extra is added only when the note names a chapter.
                if (note.get("chapterID") != null) {
                    intent.putExtra("CHAPTER_ID_TAG", note.get("chapterID"));
                }
                intent.putExtra("BOOKNAME_TAG", note.get("contentName"));
                startActivity(intent);
            }
        });
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(page);

        Bundle args = new Bundle();
        // Paging starts at 1, and this single request is the only one sent, so the list holds at
        // most 200 notes.
        args.putInt("start", 1);
        args.putInt("count", 200);
        new UserNotesPresenter(this, handler).sendWithArgs(args);
    }
}
