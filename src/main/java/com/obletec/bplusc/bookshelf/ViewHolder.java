/*
 * Holds a file row's child views so FileListAdapter looks them up once per inflated row and reuses
 * them through the view's tag.
 */
package com.obletec.bplusc.bookshelf;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
        RelativeLayout layout;
        ImageView icon;
        TextView name;
        TextView type;
        TextView size;
        ImageView arrow;
        TextView importButton;
        TextView removeButton;
        ImageView divider;
}
