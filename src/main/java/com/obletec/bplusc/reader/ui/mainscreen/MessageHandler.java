/*
 * Runs page updates on the handler's thread, chosen by message code. Code 1 passes a downloaded
 * image to the matching image blocks and redraws them. Code 21 turns a catalog reply into blocks
 * or shows an error, and codes 0 and -99 restore and release blocks around pause and resume. All
 * state it touches belongs to the page.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.nativerequest.getCatalogInfo;
import com.obletec.bplusc.reader.paper.PaperImageLoader;
import com.obletec.bplusc.reader.ui.block.ImageAdapter;
import com.obletec.bplusc.reader.ui.block.ImageBlockView;
import com.obletec.bplusc.reader.ui.block.ImageListBlockView;
import com.obletec.bplusc.view.BaseView;
import com.beldetix.client.R;

class MessageHandler extends Handler
{
	final BookMainPage page;

	MessageHandler(BookMainPage bookMainPage)
	{
		super();
		this.page = bookMainPage;
	}
	
	@Override
	public void handleMessage(Message message)
	{
		int what;
		ResponseData responseData;
		String resultCode;
		super.handleMessage(message);
		if (message.what == 1)
		{
			if (page.blockViews != null)
			{
				for (int i = 0; i < page.blockViews.size(); i++)
				{
					if (page.blockViews.get(i) != null)
					{
						// An image message carries image_uri and image_path. A message without
						// data ends handling at once, and showBlocks is skipped.
						Bundle bundle = message.getData();
						if (bundle == null)
							return;
						if (page.blockViews.get(i) instanceof ImageBlockView)
						{
							// These update methods are static, so each runs once for every block
							// of the matching type.
							ImageBlockView.updateImage(bundle
									.getString("image_uri"), Uri.parse(bundle
									.getString("image_path")));
						}
						if (page.blockViews.get(i) instanceof ImageAdapter)
						{
							ImageAdapter.updateImage(bundle
									.getString("image_uri"), Uri.parse(bundle
									.getString("image_path")));
						}
						if (page.blockViews.get(i) instanceof ImageListBlockView)
						{
							ImageListBlockView.updateImage(
									bundle.getString("image_uri"), Uri
											.parse(bundle.getString("image_path")));
						}
						if (page.blockViews.get(i) instanceof PaperImageLoader)
						{
							PaperImageLoader.updateImage(
									bundle.getString("image_uri"), Uri
											.parse(bundle.getString("image_path")));
						}
						((BaseView) page.blockViews.get(i)).refreshView();
					}
				}
			}
			page.showBlocks();
		}
		if (message.what == 21)
		{
			what = message.what;
			responseData = (ResponseData) message.obj;
			// The result code arrives in arg1 and the reply in obj.
			resultCode = String.valueOf(message.arg1);
			// -1 and 7071 are answered through the session error dialog
			if (resultCode != null
					&& (resultCode.equalsIgnoreCase("-1") || resultCode
							.equalsIgnoreCase("7071")))
			{
				page.hideLoadingHint();
				page.setHeaderVisible(false);
				page.hideLogionLoadingHintView();
				if (page.loadState != 0)
					page.showCancelView();
				else if (page.contentLayout.getChildCount() == 0)
					page.showCancelView();
				// A new session error dialog is shown only when dismissStaleDialogs returns false.
				// Its retry resends the catalog request through RetryRequestCallback.
				if (!SessionErrorDialog.dismissStaleDialogs(page.activity))
				{
					SessionErrorDialog errorDialog = new SessionErrorDialog(
							page.activity);
					errorDialog.handleSessionError(true, resultCode,
							new RetryRequestCallback(this, what));
				}
			}
			else
			{
				if (what == 21)
				{
					// A reply that arrives after the load was cancelled, when needsLoad has been
					// set back, is ignored.
					if (page.needsLoad)
						return;
					if (responseData == null)
					{
						if (page.loadState != 0)
							page.showCancelView();
						else if (page.contentLayout.getChildCount() == 0)
							page.showCancelView();
						Toast
								.makeText(
										page.activity,
										page.activity
												.getText(R.string.network_error_hint),
										Toast.LENGTH_LONG).show();
					}
					else
					{
						// Old blocks are destroyed before the new ones are built. loadState
						// becomes 0 only after the new blocks are on screen and the view has
						// scrolled back to the top.
						page.clearBlocks();
						page.loadBlocks(responseData, Boolean.valueOf(page.forceRefresh));
						page.addBlockViews();
						page.hideLoadingHint();
						page.setHeaderVisible(true);
						page.hideLogionLoadingHintView();
						if (page.rootScrollView != null)
							page.rootScrollView.scrollTo(0, 0);
						page.loadState = 0;
					}
				}
			}
		}
		// 0 rebuilds the blocks from stored data, -99 releases them
		if (message.what == 0)
		{
			// Uses the stored catalog for topNavigationId. If nothing is stored, blockViews keeps
			// its current contents, which -99 had emptied.
			ResponseData res = HttpStorageUtils.loadDocument(getCatalogInfo.class,
					page.topNavigationId);
			if (res != null)
				page.loadBlocks(res, true);
			if (page.blockViews != null)
			{
				for (int i = 0; i < page.blockViews.size(); i++)
				{
					if (page.blockViews.get(i) != null)
					{
						page.addResourceUpdater((MainScreenCallback) page.blockViews.get(i));
						page.contentLayout.addView(((BaseView) page.blockViews
								.get(i)).getView());
					}
				}
			}
			// Message -99 removed every child of the page, so the header is added back.
			page.addView(page.headerView);
			page.hideLoadingHint();
			page.setHeaderVisible(false);
			page.hideLogionLoadingHintView();
		}
		else if (message.what == -99)
		{
			// Destroys the blocks, then empties both the content layout and the page itself,
			// including the header.
			page.clearBlocks();
			page.contentLayout.removeAllViews();
			page.removeAllViews();
		}
	}
}
