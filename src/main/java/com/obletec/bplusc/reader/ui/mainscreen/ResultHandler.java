/*
 * Handles the reply to the menu's update check, keyed by the result code in arg1. Codes -1 and
 * 7071 go to a session error dialog whose retry goes through ResultRetryCallback. Code -2 and
 * unknown codes show the matching error message, and 7016 reports that no update exists. Code 0
 * parses the reply and opens the upgrade dialog when it carries an update URL.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpStorageUtils;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.result.ResponseResult;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.beldetix.client.R;

class ResultHandler extends Handler
{
	final BookMainPage page;

	ResultHandler(BookMainPage bookMainPage)
	{
		super();
		this.page = bookMainPage;
	}
	
	@Override
	public void handleMessage(Message message)
	{
		super.handleMessage(message);
		// Every branch below closes the loading dialog that MenuClickListener opened.
		String resultCode = String.valueOf(message.arg1);
		if (resultCode != null)
		{
			if (!resultCode.equalsIgnoreCase("-1")
					&& !resultCode.equalsIgnoreCase("7071"))
			{
				if (resultCode.equals("-2"))
				{
					page.dismissLoadingDialog();
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(page.activity, ErrorMessages.getMessage(resultCode),
							0).show();
				}
				else if (resultCode.equalsIgnoreCase("7016"))
				{
					page.dismissLoadingDialog();
					Toast.makeText(
							page.activity,
							page.getResources()
									.getString(
											R.string.help_abort_not_have_update),
							0).show();
				}
				else if (resultCode.equalsIgnoreCase("0"))
				{
					ResponseData responseData = (ResponseData) message.obj;
					if (responseData == null)
						page.dismissLoadingDialog();
					else
					{
						ResponseResult  result = HttpStorageUtils.parseCheckUpdate(responseData);
						// updateUrl is stored on the page because openUpgradeDialog reads it from
						// there. A forced update opens type 1, any other update type 3.
						page.updateUrl = result.getUpdateUrl();
						if (page.updateUrl == null)
						{
							page.dismissLoadingDialog();
						}
						else
						{
							page.dismissLoadingDialog();
							if (result.isForceUpdate())
								page.openUpgradeDialog(1);
							else
								page.openUpgradeDialog(3);
						}
					}
				}
				else
				{
					page.dismissLoadingDialog();
					Toast.makeText(page.activity, ErrorMessages.getMessage(resultCode),
							0).show();
				}
			}
			else
			{
				page.dismissLoadingDialog();
				if (!SessionErrorDialog.dismissStaleDialogs(page.activity))
				{
					SessionErrorDialog errorDialog = new SessionErrorDialog(page.activity);
					errorDialog.handleSessionError(true, resultCode,
							new ResultRetryCallback(this));
				}
			}
		}
	}
}
