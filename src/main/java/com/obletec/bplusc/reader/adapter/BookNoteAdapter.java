/*
 * Binds a list of Map items to two-line rows: the chapterName field on top and the field named by
 * textKey below, both in one colour that can be changed. Rows are built once and reused through
 * convertView, and a null list counts as empty. BookmarkAdapter reuses all of this with "content"
 * as its textKey.
 */
package com.obletec.bplusc.reader.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The note tab of a chapter list: one row a note, its chapter name over the note's text. Each item is a Map of the note's fields (chapterName, noteContent, noteId...).
 */
public class BookNoteAdapter extends BaseAdapter {
    private final Context context;
    private List items;
    private final String contentType;
    /**
     * Opaque dark grey, used for both lines until setContentColor changes it.
     */
    private int contentColor = 0xff333333;
    private final String textKey;

    public BookNoteAdapter(Context context, List items, String contentType) {
        this(context, items, contentType, "noteContent");
    }

    /** textKey: the item's field shown under the chapter name. */
    protected BookNoteAdapter(Context context, List items, String contentType, String textKey) {
        this.textKey = textKey;
        this.context = context;
        this.items = items;
        this.contentType = contentType;
    }

    public void setData(List items) {
        // The list is not redrawn here; the caller calls notifyDataSetChanged when it wants the
        // change shown.
        this.items = items;
    }

    /**
     * Drops the rows; the list given by the owner is left as it is.
     */
    public void clear() {
        // With no list, getCount returns 0; as in setData, the view is not told to redraw.
        items = null;
    }

    public void setContentColor(int color) {
        this.contentColor = color;
        notifyDataSetChanged();
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row already has its two text views, so only their text and colour are set
        // below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // Turns 10dp into pixels for this screen, for example 20 px at density 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setMaxLines(2);
            row.addView(title);
            row.addView(text);
        }
        Map item = (Map) items.get(position);
        TextView title = (TextView) row.getChildAt(0);
        TextView text = (TextView) row.getChildAt(1);
        title.setText(valueOf(item, "chapterName"));
        text.setText(valueOf(item, textKey));
        title.setTextColor(contentColor);
        text.setTextColor(contentColor);
        return row;
    }

    private static String valueOf(Map item, String key) {
        // A null item or a missing key shows as an empty line rather than "null".
        Object value = item == null ? null : item.get(key);
        return value == null ? "" : value.toString();
    }
}
