/*
 * Opens the tapped local search result, and only selected entries react. Supported file types open
 * through the launcher's local-file path and other books through openBook, whose result of -1
 * shows a toast that the downloaded file is missing.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obletec.bplusc.database.model.DownloadData;
import com.beldetix.client.R;

/**
 * 搜索结果列表列表Item响应事件监听器
 */
class SearchResultClickListener implements AdapterView.OnItemClickListener {
    final LocalSearchActivity activity;

    SearchResultClickListener(final LocalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DownloadData data = (DownloadData) activity.adapter.getItem(position);
        if (data.selected) {
            // The opened flag is set before opening, even if openBook then fails.
            activity.isBookOpened = true;
            // 是否为开放类型
            if (LocalFileUtil.isSupportedType(data.contentType)) {
                activity.bookLauncher.openLocalFile(data);
            }
            else {
                if (activity.bookLauncher.openBook(data) == -1) {
                    Toast.makeText(activity.context,
                            activity.context.getString(R.string.download_complete_file_lost_alert_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
