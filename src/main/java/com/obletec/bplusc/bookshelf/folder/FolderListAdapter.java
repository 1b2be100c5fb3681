/*
 * List adapter over the folder list dialog's folders; it reads the dialog's list directly, so
 * counts and rows always match that list. Each row shows a folder name; outside batch mode the
 * book's current folder is drawn with a colored name and a visible selection icon, and that row's
 * holder is stored on the dialog so a later tap can un-highlight it.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.database.model.FolderInfo;
import com.beldetix.client.R;

class FolderListAdapter extends BaseAdapter {
    final FolderListDialog dialog;

    FolderListAdapter(FolderListDialog dialog) {
        this.dialog = dialog;
    }

    public FolderInfo getFolder(int position) {
        return (FolderInfo) this.dialog.folders.get(position);
    }

    @Override
    public int getCount() {
        return this.dialog.folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderInfo folder = (FolderInfo) this.dialog.folders.get(position);
        View view = convertView;
        // For a null entry convertView is returned as is, with nothing bound.
        if (folder != null) {
            ItemViewHolder holder;
            // New rows are inflated and tagged with their holder once; recycled rows get the
            // holder back from their tag.
            if (convertView == null) {
                view = LayoutInflater.from(dialog.context)
                        .inflate(R.layout.folder_list_item, null);
                holder = new ItemViewHolder(this);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.coverView = (ImageView) view.findViewById(R.id.icon);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            holder.nameView.setText(folder.name);
            // Both branches set every property, because a recycled row may still carry another
            // folder's highlight.
            if (this.dialog.batchMode || !folder.id.equals(this.dialog.currentFolderId)) {
                holder.nameView.setTextColor(this.dialog.context.getResources().getColor(R.color.white));
                holder.coverView.setBackgroundDrawable(null);
                holder.coverView.setVisibility(View.GONE);
            } else {
                holder.nameView.setTextColor(this.dialog.context.getResources().getColor(R.color.folder_list_item_color));
                Drawable drawable = this.dialog.context.getResources().getDrawable(R.drawable.local_bookshelf_sort_selected);
                holder.coverView.setBackgroundDrawable(drawable);
                holder.coverView.setVisibility(View.VISIBLE);
                // Lets highlightSelected reset this row when another folder is tapped.
                this.dialog.selectedHolder = holder;
            }
        }
        return view;
    }
}
