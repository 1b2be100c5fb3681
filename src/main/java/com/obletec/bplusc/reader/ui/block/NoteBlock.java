package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.BaseView;
import com.beldetix.client.R;

/**
 * The note closing a chapter list: this is the last page of the volume.
 */
public class NoteBlock extends BaseView {

    private final ChapterListView owner;

    private TextView noteView;

    /** The text colour of the chapter list's theme, shared by every note; 0 until a theme sets it. */
    private static int contentColor;

    public NoteBlock(Context context, ChapterListView owner) {
        super(context, null, false);
        this.owner = owner;
    }

    @Override
    protected void createContentView() {
        noteView = new TextView(context);
        noteView.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        noteView.setPadding(pad, pad, pad, pad);
        noteView.setText(R.string.bookreader_fascile_reach_end);
        contentView = noteView;
    }

    /** The colour of the notes' text; a note shows it from its next updateUIResource. */
    public static void setContentColor(int color) {
        contentColor = color;
    }

    public ChapterListView getOwner() {
        return owner;
    }

    @Override
    public void updateUIResource() {
        super.updateUIResource();
        if (noteView != null) {
            noteView.setTextColor(contentColor != 0 ? contentColor
                    : ThemeResources.getColor(R.color.chapterlist_item_text_bg));
        }
    }
}
