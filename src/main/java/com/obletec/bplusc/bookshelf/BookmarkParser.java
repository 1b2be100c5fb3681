/*
 * Turns a bookmark response into a BookmarkList at construction time. The fetch type picks the
 * node path, and each ContentInfo node becomes a BookmarkItem built from its own fields and its
 * first Bookmark child. Only items whose bookmarkType is "3" are kept. For each one that has a
 * small logo, an image download is started when a handler was given. Any exception stops parsing
 * and keeps the items gathered so far, so getBookmarks never returns null.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.database.model.BookmarkItem;
import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;

import java.util.ArrayList;

public class BookmarkParser
{
    /**
     * Filled once by parseResponse in the constructor; afterwards it is only read.
     */
    private BookmarkList bookmarks;

    private BookmarkFetchType fetchType;

    private Context context;

    private Handler handler;

    public BookmarkParser(ResponseData response, Context context, Handler handler,
            BookmarkFetchType type)
    {
        this.context = context;
        this.handler = handler;

        this.fetchType = type;
        this.bookmarks = new BookmarkList();
        // Parsing runs inside the constructor, so context, handler and fetchType must already be
        // set at this point.
        parseResponse(response);
    }

    @SuppressWarnings("deprecation")
	private void parseResponse(ResponseData response)
    {
        try
        {
            ArrayList<ResponseItem> aContentInfoNodes = null;
            // A null fetchType makes the switch throw NullPointerException, which the catch below
            // absorbs, leaving the list empty.
            switch (fetchType)
            {
            	case GetUserBookmark:
            		aContentInfoNodes = response
                        .getNodes("Response.GetUserBookmarkRsp.ContentInfoList.ContentInfo");
            		break;
            	case GetNewBookmark:
            		aContentInfoNodes = response
                        .getNodes("Response.GetNewBookmarkRsp.GetUserBookmarkRsp.ContentInfoList.ContentInfo");
            		break;
            	default:
            		break;
            }
            
            // With no matching nodes, the method returns and the list stays empty.
            if (null == aContentInfoNodes || aContentInfoNodes.size() <= 0) return;
            
            int nContentInfoNodeSize = aContentInfoNodes.size();
            for(int i = 0; i < nContentInfoNodeSize; i++){
            	ResponseItem contentInfoNode = aContentInfoNodes.get(i);
            	BookmarkItem bookmarkItem = new BookmarkItem();
            	
                // contentID, contentName, contentType, position, smallLogo, bigLogo and
                // bookmarkType are read through get(0) without checks, so a missing one throws and
                // ends parsing for this node and every later one.
                bookmarkItem.contentId = contentInfoNode.getChildren("contentID").get(0).getValue();
                bookmarkItem.contentName = contentInfoNode.getChildren("contentName").get(0).getValue();
                bookmarkItem.contentType = Integer.valueOf(contentInfoNode.getChildren("contentType").get(0)
                        .getValue());
                ArrayList<ResponseItem> aBookmarkNodes = contentInfoNode.getChildren("BookmarkList.Bookmark");
                // Only the first Bookmark under BookmarkList is used; further bookmarks for the
                // same content are ignored.
                bookmarkItem.bookmark.bookmarkId = aBookmarkNodes.get(0)
                        .getChildren("bookmarkID").get(0).getValue();
                bookmarkItem.bookmark.position = Integer.parseInt(aBookmarkNodes
                        .get(0).getChildren("position").get(0).getValue());
                // time, chapterName and chapterID are optional: a null child list leaves that
                // field unset.
                if (aBookmarkNodes.get(0).getChildren("time") != null
                        && aBookmarkNodes.get(0).getChildren("time").get(0) != null)
                {
                    bookmarkItem.bookmark.updateOrder = aBookmarkNodes
                            .get(0).getChildren("time").get(0).getValue();
                }
                if (aBookmarkNodes.get(0).getChildren("chapterName") != null)
                {
                    bookmarkItem.bookmark.chapterName = aBookmarkNodes
                            .get(0).getChildren("chapterName").get(0).getValue();
                }
                if (aBookmarkNodes.get(0).getChildren("chapterID") != null)
                {
                    bookmarkItem.bookmark.chapterId = aBookmarkNodes
                            .get(0).getChildren("chapterID").get(0).getValue();
                }
                String smalllogo = contentInfoNode.getChildren("smallLogo").get(0).getValue();
                String biglogo = contentInfoNode.getChildren("bigLogo").get(0).getValue();
                if (biglogo != null)
                {
                	bookmarkItem.bigLogo = biglogo;
                }
                // The logo download is requested only when a handler exists, but the URL is stored
                // either way.
                if (smalllogo != null)
                {
                    if (handler != null)
                    {
                        DownloadContentPresenter downloadContentPresenter = new DownloadContentPresenter(
                                context, handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", smalllogo);
                        downloadContentPresenter.sendRequest(bundle);
                    }
                    bookmarkItem.smallLogo = smalllogo;
                }
                if (contentInfoNode.getChildren("isUpdate") != null)
                {
                	bookmarkItem.isUpdate = Integer.parseInt(contentInfoNode.getChildren("isUpdate").get(0).getValue());
                }
                String bookmarkType = aBookmarkNodes.get(0).getChildren("bookmarkType").get(0).getValue();
                // Items of any other bookmarkType are built, and may already have started a logo
                // download, but are then dropped.
                if("3".equals(bookmarkType)){
                	this.bookmarks.add(bookmarkItem);
                }
            }
            aContentInfoNodes.clear();
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    public BookmarkList getBookmarks()
    {
        return bookmarks;
    }
}
