/*
 * Handles a row's download button by storing that row's chapter on the block, then starting a
 * login check that continues in the block's login action.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.view.View;
import android.widget.Button;

import com.obletec.bplusc.login.LoginHelper;

//下载按钮事件
class DownloadClickListener implements View.OnClickListener
{
    final ChapterListBlock owner;

    DownloadClickListener(final ChapterListBlock block)
    {
        owner = block;
    }

    @Override
    public void onClick(final View view)
    {
    	//获取章节信息
    	final int position = (Integer)((Button)view).getTag();
        owner.chapterId = owner.items.get(position).getChapterId();
        owner.chapterName = owner.items.get(position).getChapterName();
        LoginHelper.checkLogin(owner.context, owner.loginAction);
    }
}
