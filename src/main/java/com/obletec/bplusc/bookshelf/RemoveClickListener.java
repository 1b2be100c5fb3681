/*
 * Mirrors the import handler for a row's remove button. It resolves the FileItem at the captured
 * position and, only when external storage is mounted and the file exists, calls removeFile on the
 * adapter's listener. It then switches the row back to the import button. An unmounted card or
 * missing file shows a long error toast instead.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.Toast;

import com.beldetix.client.R;

import java.io.File;

/**
 * 删除监听
 */
class RemoveClickListener implements View.OnClickListener{
    RemoveClickListener(FileListAdapter adapter, int position, ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }
    final FileListAdapter adapter;
    final int position;
    final ViewHolder holder;

    @Override
    public void onClick(View view) {
        FileItem fileItem = (FileItem) adapter.files.get(position);
        String filePath = fileItem.getPath();
        File file = new File(filePath);
        if (LocalFileUtil.isSdCardMounted() && file.exists()) {
            adapter.listener.removeFile(file);
            holder.removeButton.setVisibility(View.GONE);
            holder.importButton.setVisibility(View.VISIBLE);
        }else{
            Toast.makeText(adapter.context, adapter.context.getString(R.string.toast_file_exception), Toast.LENGTH_LONG).show();
        }
    }
}
