/*
 * Handles a row's import button by looking up the FileItem at the captured position. If external
 * storage is mounted and the file still exists, it passes the file to the adapter's
 * FileActionListener and switches the row to its remove button. Otherwise it shows a long error
 * toast and leaves the row unchanged.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.beldetix.client.R;

import java.io.File;

/**
 * 添加监听
 */
class ImportClickListener implements View.OnClickListener{
    ImportClickListener(FileListAdapter adapter, int position, ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }
    final FileListAdapter adapter;
    final int position;
    final ViewHolder holder;

    @Override
    public void onClick(View arg0) {
        FileItem fileItem= (FileItem) adapter.files.get(position);
        String filePath = fileItem.getPath();
        File file = new File(filePath);
        if (LocalFileUtil.isSdCardMounted() && file.exists()) {
            adapter.listener.addFile(file);
            holder.importButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
        }else{
            Toast.makeText(adapter.context, adapter.context.getString(R.string.toast_file_exception), Toast.LENGTH_LONG).show();
        }
    }
}
