/*
 * Adds and removes a book's cloud bookmark on the server through presenters, with toasts for
 * outcomes and session-error handling. Removal looks up the bookmark ID in ShelfBookmarkDb, then
 * in DownloadDao. It sends the delete only when the network is up and the session is valid;
 * otherwise it just shows the local-delete toast. Adding stores the content ID and the toast flag
 * in fields, so with the default handler the later handleAddResult refers to the most recent add
 * and saves the returned bookmark ID to whichever store holds the book. suppressToast is shared
 * with ShelfBookmarkHandler: false silences the next outcome and is then reset to true.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.ShelfBookmarkDb;
import com.obletec.bplusc.database.entity.BookmarkDetail;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AddUserBookmarkPresenter;
import com.obletec.bplusc.presenter.BatchDeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.parser.BookmarkResponseParser;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.logging.StringUtils;
import com.beldetix.client.R;

import java.util.ArrayList;

public class ShelfBookmarkManager
{
    Context context;
    /**
     * Set per call by addBookmark, then read and reset by handleAddResult and
     * ShelfBookmarkHandler.
     */
    boolean suppressToast = true;
    /**
     * Content of the latest addBookmark call; handleAddResult uses it to look up and store the
     * returned bookmark ID.
     */
    private String contentId;
    /**
     * Used whenever a caller passes a null handler; its replies reach handleAddResult and the
     * toast switch in ShelfBookmarkHandler.
     */
    Handler defaultHandler = new ShelfBookmarkHandler(this);

    public ShelfBookmarkManager(Context context)
    {
        this.context = context;
    }

    /** 删除单本书的云书签 */
    @SuppressWarnings("deprecation")
	public void removeBookmark(Context context, Handler inhandler, String inContentId)
    {
        // A null content ID means nothing is looked up or sent.
        if (inContentId == null)
        {
            return;
        }
     
        // 先获取bookmarkId，如果为null 则不删除
        BookmarkDetail outBookmardDetail = ShelfBookmarkDb.getInstance(this.context).getBookmarkByContent(inContentId);
        String bookmarkId = null;
        // 获取bookmarkId
        if (null != outBookmardDetail && null != outBookmardDetail.bookmarkId
                && !"".equals(outBookmardDetail.bookmarkId))
        {
        	bookmarkId = outBookmardDetail.bookmarkId;
        }
        else
        {
            DownloadDao dm = new DownloadDao(this.context);
            String outBookMarkIdFromDb = dm.getBookMarkId(inContentId);
        	bookmarkId = outBookMarkIdFromDb;
        }
        if (bookmarkId != null)
        {
            // The network check uses the context argument, while the lookups and toasts use the
            // manager's own context.
            if (NetworkManager.getInstance(context).isNetworkAvailable())
            {
                // Without a valid session, and likewise offline, only the local-delete toast is
                // shown and no request is sent.
                if (!LoginModel.isSessionValid())
                {
                    Toast.makeText(this.context,
                            this.context.getString(R.string.abstract_delete_local_shelfbookmark_success),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The caller's handler gets the reply if one is given; otherwise the default
                    // handler shows the delete toasts.
                    DeleteBookmarkPresenter deleteBookmarkPresenter = inhandler != null ? new DeleteBookmarkPresenter(context,
                            inhandler) : new DeleteBookmarkPresenter(context, this.defaultHandler);
                    Bundle bundle = new Bundle();
                    bundle.putString("bookmarkId", bookmarkId);
                    deleteBookmarkPresenter.sendRequest(bundle);
                }
            }
            else
            {
                Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** The readers' name for adding the cloud bookmark of where a book is read: see addBookmark. */
    public void syncBookmark(Context context, Handler inhandler, String inContentId, int position,
            String inChapterId, boolean inSuppress)
    {
        addBookmark(context, inhandler, inContentId, position, inChapterId, inSuppress);
    }

    /** 添加书签 */
    public void addBookmark(Context context, Handler inhandler, String inContentId, int position,
            String inChapterId, boolean inSuppress)
    {
        // When offline it returns silently, leaving suppressToast and contentId as the previous
        // call set them.
        if (!NetworkManager.getInstance(context).isNetworkAvailable())
        {
            return;
        }

        // When not logged in, nothing is sent and no toast appears.
        if (LoginModel.isLoggedIn())
        {
            this.suppressToast = inSuppress;
            this.contentId = inContentId;
            AddUserBookmarkPresenter addUserBookmarkPresenter = inhandler != null ? new AddUserBookmarkPresenter(context,
                    inhandler) : new AddUserBookmarkPresenter(context, this.defaultHandler);
            Bundle bundle = new Bundle();
            bundle.putString("contentID", inContentId);
            bundle.putString("chapterID", inChapterId);
            bundle.putInt("position", position);
            bundle.putInt("markType", 3);
            addUserBookmarkPresenter.sendRequest(bundle);
        }
    }

    /** 删除多本书的云书签 */
    @SuppressWarnings("deprecation")
	public void removeBookmarks(Context context, Handler client, ArrayList contentIds)
    {
        int nSize = 0;
        ShelfBookmarkDb newDbInstance = ShelfBookmarkDb.getInstance(this.context);
        BookmarkDetail outBookmardDetail = null;
        ArrayList<String> bookmarkIds = new ArrayList<String>();      
        // contentIds must not be null, and each non-null element is cast to String, so an element
        // of another type throws ClassCastException.
        nSize = contentIds.size();
        for (int n = 0; n < nSize; n++)
        {   
            if (contentIds.get(n) != null)
            {
            	// 首先从数据库中捞取
            	outBookmardDetail = newDbInstance.getBookmarkByContent((String) contentIds.get(n));
            	// Each content ID yields at most one bookmark ID, taken from DownloadDao only when
            	// ShelfBookmarkDb has none; IDs empty in both stores are left out, so three books
            	// with one unknown send two IDs.
            	if(null == outBookmardDetail || null == outBookmardDetail.bookmarkId || "".equals(outBookmardDetail.bookmarkId))
            	{
            		// 如果从新数据库中捞不到，从旧的数据库中捞取
            		DownloadDao dd = new DownloadDao(this.context);
            		String outBookMarkIdFromDb = dd.getBookMarkId((String) contentIds.get(n));
            		if (null != outBookMarkIdFromDb && !"".equals(outBookMarkIdFromDb))
            		{
            			bookmarkIds.add(outBookMarkIdFromDb);
            		}
            	}
            	else
            	{
            		bookmarkIds.add(outBookmardDetail.bookmarkId);
            	}
            }
        }

        // When no bookmark ID was found, nothing is sent and no toast is shown.
        if (bookmarkIds != null && bookmarkIds.size() > 0)
        {
            if (NetworkManager.getInstance(context).isNetworkAvailable())
            {
                if (!LoginModel.isSessionValid())
                {
                    Toast.makeText(this.context,
                            this.context.getString(R.string.abstract_delete_local_shelfbookmark_success),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
            		BatchDeleteBookmarkPresenter batchDeleteBookmarkPresenter = client != null ? new BatchDeleteBookmarkPresenter(
                            context, client) : new BatchDeleteBookmarkPresenter(context, this.defaultHandler);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("bookmarkIds", bookmarkIds);
                    batchDeleteBookmarkPresenter.sendRequest(bundle);

                }
            }
            else
            {
                Toast.makeText(this.context, this.context.getString(R.string.abstract_delete_local_shelfbookmark_success),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
	/**
	 * Called by ShelfBookmarkHandler for what 4 replies, with arg1 as errorCode.
	 */
	void handleAddResult(String errorCode, int type, ResponseData response) {
		if (StringUtils.toInt(errorCode) == 0) {
			// This lookup runs before the new ID is stored below, so it shows the added toast for
			// a book without a bookmark ID yet and already-exists otherwise.
			BookmarkDetail outBookmardDetail = ShelfBookmarkDb
					.getInstance(this.context).getBookmarkByContent(contentId);
            if (!this.suppressToast)
            {
                this.suppressToast = true;
            }
            else
            {
    			if( null == outBookmardDetail || null == outBookmardDetail.bookmarkId || "".equals(outBookmardDetail.bookmarkId))
    			{
	                Toast
	                .makeText(
	                        this.context,
	                        this.context
	                                .getString(R.string.abstract_addshelfbookmark_from_bs_successed),
	                        Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
                    Toast.makeText(this.context,
                            this.context.getString(R.string.abstract_addshelfbookmark_has_exist),
                            Toast.LENGTH_SHORT).show();
    			}
            }
		}
		
		// Failure codes other than 3124 only give feedback; 0 and 3124 both fall to the else
		// branch, which stores the returned bookmark ID.
		if (StringUtils.toInt(errorCode) != 0 && StringUtils.toInt(errorCode) != 3124)
		{
	        if (!this.suppressToast)
	        {
	            this.suppressToast = true;
	        }
	        else
	        {	
				switch (StringUtils.toInt(errorCode))
				{
					case -1:
					case 7071:
						// For -1 and 7071, a new dialog opens only when dismissStaleDialogs
						// returns false, and it gets a ShelfResendCallback for this manager.
						if (!SessionErrorDialog.dismissStaleDialogs(this.context))
                        {
                            SessionErrorDialog errorDialog = new SessionErrorDialog(this.context);
							errorDialog.handleSessionError(true, errorCode, new ShelfResendCallback(this));
                        }
						break;
					case 3124:
						Toast.makeText(this.context,
		                        this.context
		                                .getString(R.string.abstract_addshelfbookmark_has_exist),
		                        Toast.LENGTH_SHORT).show();
						break;
					case 3125:
						Toast.makeText(this.context,
		                        this.context
		                                .getString(R.string.server_response_3125),
		                        Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}	        		
	        }
		}
		else
		{
            // 在更新bookmarkId时重新获取bookmarkId
            if (null != response)
            {
            	// The returned ID goes to ShelfBookmarkDb when the book is on the shelf and to
            	// DownloadDao otherwise, the same two stores the removals read; the response is
            	// released after parsing.
            	String strMarkId = BookmarkResponseParser.getInstance().parse(response).getBookmarkId();
            	if (ShelfBookmarkDb.getInstance(context).isOnShelf(contentId))
            	{
            		ShelfBookmarkDb.getInstance(context).updateBookmarkId(contentId, strMarkId);
            	}
            	else
            	{
        			DownloadDao dm = new DownloadDao(this.context);
        			dm.setBookMarkId(contentId, strMarkId);
            	} 
            	response.release();
            }
            
            // For 3124 the already-exists toast shows unless suppressToast is false, and the flag
            // is not reset in this branch but by ShelfBookmarkHandler afterwards.
            if (StringUtils.toInt(errorCode) == 3124)
            {
            	if (this.suppressToast)
            	{
                    Toast.makeText(this.context,
	                        this.context
	                                .getString(R.string.abstract_addshelfbookmark_has_exist),
                                  Toast.LENGTH_SHORT).show();
            	}
            }
		}

	}
}
