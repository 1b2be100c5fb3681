/*
 * Feeds a ListView with FileItem rows from a list given through setFiles, recycling row views
 * through a ViewHolder kept in each view's tag. Folders show their child count and an arrow. Files
 * show type and size, plus either an import or a remove button, chosen by asking the
 * FileActionListener whether the path is already added. The button listeners receive the adapter,
 * row position and holder, so a tap can swap the two buttons in place without rebuilding the row.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

import java.util.List;

/**
 * 文件ADAPTER
 */
public class FileListAdapter extends BaseAdapter {

    public FileListAdapter(Context context, FileActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Used both to inflate rows and to read the folder and item strings.
     */
    Context context;
    /** 文件列表 */
    List files;
    /** 添加删除文件监听 */
    FileActionListener listener;

    /**
     * The list is kept by reference, so later changes the caller makes to it show on the next
     * redraw.
     */
    public void setFiles(List files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        // setFiles must have been called before the ListView first asks for the count.
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay meaningful while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        ViewHolder holder = null;
        FileItem fileItem = (FileItem) files.get(position);
        // A null entry skips all binding and returns the incoming view as is, which is null when
        // there was no view to recycle.
        if (fileItem != null) {
            // Only a freshly inflated row looks up its children; a recycled row takes the holder
            // stored in its tag.
            if (view == null) {
                LayoutInflater inflate = LayoutInflater.from(context);
                view = inflate.inflate(R.layout.local_file_list_item, null);
                holder = new ViewHolder();
                holder.layout = (RelativeLayout) view.findViewById(R.id.local_file_list_item_layout);
                holder.icon = (ImageView) view.findViewById(R.id.item_file_icon);
                holder.name = (TextView) view.findViewById(R.id.item_file_name);
                holder.type = (TextView) view.findViewById(R.id.item_file_type);
                holder.size = (TextView) view.findViewById(R.id.item_file_size);
                holder.arrow = (ImageView) view.findViewById(R.id.item_file_dir);
                holder.arrow.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_file_arrow_default));
                holder.importButton = (TextView) view.findViewById(R.id.item_file_import);
                holder.removeButton = (TextView) view.findViewById(R.id.item_file_remove);
                holder.divider = (ImageView) view.findViewById(R.id.divider);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Theme drawables and colors are reapplied on every bind, so a recycled row picks up
            // the current theme.
            holder.icon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.file_icon));
            holder.layout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
            holder.icon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.file_icon));
            holder.divider.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_file_item_btn_divider));

            /**
             * 添加
             */
            holder.importButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));
            // Fresh listeners are attached on every bind because a recycled holder has to act on
            // its current position, not the one it was first built for.
            holder.importButton.setOnClickListener(new ImportClickListener(this,position,holder));

            /**
             * 删除
             */
            holder.removeButton.setTextColor(ThemeResources.getColor(R.color.local_file_button_import));
            holder.removeButton.setOnClickListener(new RemoveClickListener(this,position, holder));
            // Unfocusable buttons leave the row itself able to receive the list's item clicks.
            holder.importButton.setFocusable(false);
            holder.removeButton.setFocusable(false);

            /**
             * 文件列表样式设置
             */
            holder.name.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            holder.name.setText(fileItem.getName());
            holder.type.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
            holder.size.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));

            // Each branch sets every visibility explicitly, so a recycled row never keeps buttons,
            // arrow or divider from its previous item.
            if (fileItem.isDirectory()) {
                int count = fileItem.getFileCount();
                String itemText = context.getString(R.string.item_text);
                holder.type.setText(context.getString(R.string.btn_folder_text));
                // A folder with 12 entries shows 12 directly followed by the item_text string.
                holder.size.setText(count + itemText);
                holder.icon.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.file_icon));
                holder.icon.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.arrow.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_file_arrow_default));
                holder.importButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            } else {
                String size = fileItem.getSizeText();
                holder.type.setText(fileItem.getType());
                holder.size.setText("   " + size);
                holder.icon.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                // This check picks which of the two buttons shows; the import and remove listeners
                // later flip the same pair.
                if (listener.isAdded(fileItem.getPath())) {
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.importButton.setVisibility(View.GONE);
                } else {
                    holder.importButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
}
