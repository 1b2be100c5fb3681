/*
 * Dispatches clicks on the center menu by the clicked item's numeric tag: refresh, recommend,
 * switch user, day/night theme toggle and update check. Most actions log a tracking event, dismiss
 * the panel and then act on the page's shared fields.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.presenter.CheckUpdatePresenter;
import com.obletec.bplusc.reader.PluginDownloadDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;

class MenuClickListener implements View.OnClickListener
{
	final BookMainPage page;

	MenuClickListener(BookMainPage bookMainPage)
	{
		super();
		this.page = bookMainPage;
	}
	
	@Override
	public void onClick(View clickedView)
	{
		// The tag must parse as an integer, otherwise parseInt throws. A tag with no case does
		// nothing, and the panel stays open.
		switch (Integer.parseInt(clickedView.getTag().toString()))
		{
            case 0:
                page.lastActionTag = "booktown_phyM_refre";
                page.logClick(page.lastActionTag, "");
                //隐藏输入法
                if(page.focusEditText != null)
                {
                    InputMethodManager inputMethodManager = (InputMethodManager)page.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(page.focusEditText.getWindowToken(), 0);
                }
            	page.menuView.dismiss();
            	// Selects the small loading hint in fetchData.
            	page.pullRefreshing = true;
            	page.refresh();
                break;
            case 2:
                page.lastActionTag = "booktown_phyM_recom";
                page.logClick(page.lastActionTag, "");
            	page.menuView.dismiss();
            	// Passes OpenRecommendAction to the login check, which starts the recommend screen
            	// when it runs that task.
            	LoginHelper.checkLogin(page.activity, page.recommendAction);
                break;
            case 32:
            case 33:
                page.lastActionTag = "booktown_phyM_sUser";
                page.logClick(page.lastActionTag, "");
            	page.menuView.dismiss();
            	// Only the recommend tab of channel 1 refreshes after a user switch; other pages
            	// just show the switch dialog.
            	if ("1".equals(page.channelNavigationId)
        				&& "TAB_TAG_RECOMMEND".equals(page.bottomNavigationId))
            	{
            		LoginHelper.switchUser(page.activity, LoginHelper.getLoginOption(),
        					new RefreshAfterLoginTask(this));
        		}
        		else
        		{
        			LoginHelper.showUserSwitch(page.activity, LoginHelper.getLoginOption());
        		}
                break;
            case 46:
                // The logged event names the theme being switched to: night when the current theme
                // is day.
                if(!ReaderPreferences.isNightTheme())
                {
                    page.lastActionTag = "booktown_phyM_night";
                    page.logClick(page.lastActionTag, "");
                }
                else
                {
                    page.lastActionTag = "booktown_phyM_day";
                    page.logClick(page.lastActionTag, "");
                }
            	page.menuView.dismiss();
            	// When the night skin cannot be loaded, a plugin download dialog is offered
            	// instead of switching.
            	if (!ThemeResources.loadSkin("com.ophone.reader.skin.night"))
                {
            		PluginDownloadDialog dialog = new PluginDownloadDialog("0101");
            		dialog.showDialog(page.activity.getSupportFragmentManager(), "dialog");
                }
            	else
            	{
            		// Switches default to night, or night back to default. Each direction saves
            		// the mode and night flag and broadcasts the skin change. Any other skin mode
            		// is left unchanged, but the preferences are still committed.
            		if (ReaderPreferences.getSkinMode().equals("default"))
                    {
                    	if (!ThemeResources.loadSkin("com.ophone.reader.skin.night"))
                    		break;
                		ReaderPreferences.setSkinMode("com.ophone.reader.skin.night");
                		page.activity.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                		ReaderPreferences.setNightTheme(true);
                    }
                    else if(ReaderPreferences.getSkinMode().equalsIgnoreCase("com.ophone.reader.skin.night"))
                    {
                		ThemeResources.loadSkin("");
                		ReaderPreferences.setSkinMode("default");
                		page.activity.sendBroadcast(new Intent("SKIN_SWITCH_BROADCASTcom.beldetix.client"));
                		ReaderPreferences.setNightTheme(false);
                    }
                    ReaderPreferences.commit();
                    
                    // When the host is a MainScreen, the whole screen re-themes at once.
                    if (page.activity instanceof MainScreen)
                    {
                    	(((MainScreen)page.activity)).updateUIResource();
                    }
                }
                break;
            case 85:
            	page.menuView.dismiss();
            	// With a network, a loading dialog opens until ResultHandler handles the reply.
            	// The presenter is kept in page.loader so ResultRetryCallback can resend it.
            	if (!NetworkManager.getInstance(page.activity).isNetworkAvailable())
            		Toast.makeText(page.activity,
        				  page.activity.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
            	else
            	{
            		page.showLoadingDialog();
            		page.loader = new CheckUpdatePresenter(page.activity, page.resultHandler);
            		page.loader.sendWithArgs((Bundle) null);
            	}
                break;
		}
	}
}
