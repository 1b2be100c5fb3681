/*
 * Handles a tick or untick on a chapter checkbox. It builds a DownloadItem for that row's chapter
 * from the row and the block's book details, and adds or removes the row index in
 * checkedPositions. It then reports the item to the block's downloadCallback as checked or
 * unchecked.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.view.View;
import android.widget.CheckBox;

import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.DownloadItem;
import com.obletec.bplusc.reader.NotificationDispatcher;

//判断Checkbox被点击
class CheckBoxClickListener implements View.OnClickListener
{
    final ChapterListBlock owner;

    CheckBoxClickListener(final ChapterListBlock block)
    {
        owner = block;
    }

    @Override
    public void onClick(final View view)
    {
        final boolean checked = ((CheckBox)view).isChecked();
        // The CheckBox tag must be an Integer holding the row's index into items.
        final int position = (Integer)((CheckBox)view).getTag();
        final ChapterItem item = owner.items.get(position);
        final DownloadItem downloadItem = new DownloadItem();
        downloadItem.setChapterSize(item.getChapterSize());
        downloadItem.setDownloadType(1);
        downloadItem.setFinished(false);
        downloadItem.setAuthorName(owner.authorName);
        downloadItem.setBigLogo(owner.bigLogo);
        downloadItem.setChapterId(item.getChapterId());
        downloadItem.setChapterName(item.getChapterName());
        downloadItem.setContentType(owner.contentType);

        //保存Checkbox的被点击章节的位置
        if (checked)
        {
            owner.checkedPositions.put(position, checked);
        }
        else
        {
        	owner.checkedPositions.remove(position);
        }

        //判断是否收费图书，收费/免费
        if(owner.chargeMode != null && !"".equals(owner.chargeMode) && !"null".equalsIgnoreCase(owner.chargeMode))
        {
            downloadItem.setChargeMode(owner.chargeMode);
        }
        else
        {
            downloadItem.setChargeMode("0");
        }

        downloadItem.setContentId(owner.contentId);
        downloadItem.setContentName(owner.bookName);
        if (owner.contentType.equalsIgnoreCase("5"))
        {
            // description stays null until the block's onDownloadInfoLoaded has built it.
            downloadItem.setDescription(owner.description);
        }
        downloadItem.setFilePath("");
        downloadItem.setStatus(NotificationDispatcher.STATUS_NONE);

        //选中Checkbox添加下载，否则删除下载
        if (checked)
        {
        	// downloadCallback must already be set through setDownloadCallback before any checkbox
        	// is clicked.
        	owner.downloadCallback.onChecked(downloadItem);
        }
        else
        {
             owner.downloadCallback.onUnchecked(downloadItem);
        }
    }
}
