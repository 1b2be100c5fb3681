/*
 * Builds and maintains a plugin settings screen that stacks one fixed-height row per plugin into a
 * vertical layout: skin, font, PDF, TTS, office and, on Android 4.0 or later, video. initViews
 * creates the rows once in onCreate, after the content view is set. Rows built from PluginInfoData
 * carry that data as their view tag and share one click listener, while the skin, font and TTS
 * rows have their own listeners and are bound from preferences. onResume re-reads preferences and
 * install state so rows reflect changes made elsewhere, and a receiver registered in onCreate and
 * removed in onDestroy reacts to skin switch and plugin unzip broadcasts.
 */
package com.obletec.bplusc.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.book.TtfNameReader;
import com.obletec.bplusc.reader.ui.ResourceUtils;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.beldetix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PluginManagement extends CMActivity
{
    private LinearLayout pluginListLayout;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams itemLayoutParams;

    private RelativeLayout skinItem;
    private RelativeLayout ttsItem;
    private RelativeLayout fontItem;
    /**
     * Stays null below Android 4.0, which is why onResume and updateUIResource check it before
     * use.
     */
    RelativeLayout videoItem;
    RelativeLayout pdfItem;
    private RelativeLayout officeItem;

    String pendingPath;

    /**
     * One listener instance is shared by every row built in createItemView; those rows expose
     * their PluginInfoData through the view tag.
     */
    private android.view.View.OnClickListener itemClickListener = new PluginItemClickListener(this);

    /**
     * Registered in onCreate for two actions and unregistered in onDestroy, so it only receives
     * broadcasts while the activity exists.
     */
    private BroadcastReceiver skinSwitchReceiver = new PluginUnzipReceiver(this);

    /**
     * Inflates a row from plugin_item without a parent, so its layout params come from the addView
     * call in initViews. The installed flag picks both the status text and the icon:
     * data.installedIcon when installed, otherwise the drawable passed by the caller.
     */
    private RelativeLayout createItemView(PluginInfoData data, int uninstalledDrawable)
    {
        RelativeLayout item = (RelativeLayout)inflater.inflate(R.layout.plugin_item, null);
        ImageView image = (ImageView) item.findViewById(R.id.plugin_item_icon);
        TextView name = ((TextView) item.findViewById(R.id.plugin_item_name));
        name.setTextColor(ResourceUtils.getColor(R.color.Unite_Gray_High));
        name.setText(data.name);
        TextView status = (TextView) item.findViewById(R.id.plugin_item_status);
        if (data.installed)
        {
            status.setText(R.string.plug_in_manage_status_installed);
            image.setBackgroundDrawable(ResourceUtils.getDrawable(data.installedIcon));
        }
        else
        {
            status.setText(R.string.plug_in_manage_status_uninstalled);
            image.setBackgroundDrawable(ResourceUtils.getDrawable(uninstalledDrawable));
        }
        // The tag lets refreshItemStatus and the shared click listener recover which plugin this
        // row shows.
        item.setTag(data);
        item.setOnClickListener(itemClickListener);
        return item;
    }

    /**
     * Walks root depth-first and collects every file whose last extension is .ttf in any letter
     * case, e.g. a/B.TTF matches while font.ttf.bak does not. A missing path or a non-directory
     * yields an empty list.
     */
    private List findFontFiles(File root)
    {
        List ret = new ArrayList();
        if (root.exists() && root.isDirectory())
        {
            File []files = root.listFiles();
            // listFiles returns null when the directory cannot be read, so what was found so far
            // is returned instead of failing.
            if (files == null)
                return ret;
            for (File file : files)
            {
                if (file.isDirectory())
                    ret.addAll(findFontFiles(file));
                else
                {
                    String abs = file.getAbsolutePath();
                    int ind = abs.lastIndexOf('.');
                    if (ind > -1 && abs.substring(ind).equalsIgnoreCase(".ttf"))
                        ret.add(file);
                }
            }
        }
        return ret;
    }

    /**
     * Asks PluginUtils for a fresh PluginInfoData by the row's plugin id and copies only the
     * installed flag back into the tagged object, then updates status text and icon. Unlike
     * createItemView, the uninstalled icon comes from data.uninstalledIcon rather than a
     * caller-supplied drawable.
     */
    private void refreshItemStatus(RelativeLayout item)
    {
        PluginInfoData data = (PluginInfoData)item.getTag();
        TextView status = (TextView) item.findViewById(R.id.plugin_item_status);
        ImageView image = (ImageView) item.findViewById(R.id.plugin_item_icon);

        PluginInfoData update = PluginUtils.createPluginInfo(this, data.pluginId);
        if (update.installed)
        {
            data.installed = true;
            status.setText(R.string.plug_in_manage_status_installed);
            image.setBackgroundDrawable(ResourceUtils.getDrawable(data.installedIcon));
        }
        else
        {
            data.installed = false;
            status.setText(R.string.plug_in_manage_status_uninstalled);
            image.setBackgroundDrawable(ResourceUtils.getDrawable(data.uninstalledIcon));
        }
    }

    /**
     * Fills a row that was not built from PluginInfoData; icon, name and status are resource ids,
     * and both text views get the same gray color.
     */
    private void bindItem(RelativeLayout item, int icon, int name, int status)
    {
        ImageView image = (ImageView) item.findViewById(R.id.plugin_item_icon);
        image.setBackgroundDrawable(ResourceUtils.getDrawable(icon));
        TextView nameTV = (TextView)item.findViewById(R.id.plugin_item_name);
        nameTV.setTextColor(ResourceUtils.getColor(R.color.Unite_Gray_High));
        nameTV.setText(name);
    	TextView statusTV = (TextView)item.findViewById(R.id.plugin_item_status);
    	statusTV.setTextColor(ResourceUtils.getColor(R.color.Unite_Gray_High));
        statusTV.setText(status);
    }

    /**
     * Must run after setContentView, since it looks up plugin_manage_layout and the title views;
     * the order of addView calls sets the on-screen order of rows.
     */
    private void initViews()
    {
        // When hasFontsInstalled reports true, the font preference is reset to normal before
        // updateFontItem reads it below.
        if (hasFontsInstalled())
        {
            ReaderPreferences.setFontName("normal");
        }
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(R.string.plug_in_manage_title);
        pluginListLayout = (LinearLayout)findViewById(R.id.plugin_manage_layout);
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // getDimension returns pixels as a float; the cast truncates, e.g. 72.5 becomes 72.
        int itemHeight = (int) getResources().getDimension(R.dimen.plugin_manage_item_height);
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight);

        // The null check keeps an existing row and its listener instead of inflating a second one.
        if (skinItem == null)
        {
            skinItem = (RelativeLayout)inflater.inflate(R.layout.plugin_item, null);
            skinItem.setOnClickListener(new SkinManagementOpenListener(this));
        }
        updateSkinItem();
        pluginListLayout.addView(skinItem, itemLayoutParams);

        if (fontItem == null)
        {
            fontItem = (RelativeLayout)inflater.inflate(R.layout.plugin_item, null);
            fontItem.setOnClickListener(new FontManagementOpenListener(this));
        }
        updateFontItem();
        pluginListLayout.addView(fontItem, itemLayoutParams);

        // The id string passed to createPluginInfo selects the plugin; the second argument is the
        // icon shown when it is not installed.
        pdfItem = createItemView(PluginUtils.createPluginInfo(this, "0203"), R.drawable.setting_plugin_icon_pdf_d);
        pluginListLayout.addView(pdfItem, itemLayoutParams);

        if (ttsItem == null)
        {
            ttsItem = (RelativeLayout)inflater.inflate(R.layout.plugin_item, null);
            ttsItem.setOnClickListener(new TtsEntryClickListener(this));
        }
        updateTtsItem();
        pluginListLayout.addView(ttsItem, itemLayoutParams);

        officeItem = createItemView(PluginUtils.createPluginInfo(this, "0204"), R.drawable.setting_plugin_icon_office_d);
        pluginListLayout.addView(officeItem, itemLayoutParams);

        // The video row exists only on API level 14 or higher; on older devices videoItem remains
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            videoItem = createItemView(PluginUtils.createPluginInfo(this, "0202"), R.drawable.setting_plugin_icon_video_d);
            pluginListLayout.addView(videoItem, itemLayoutParams);
        }
        
        // Applies skin resources after all rows exist, since it styles only rows that are
        // non-null.
        updateUIResource();
    }

    /**
     * Binds the skin row from the saved skin name; any name other than default or the night
     * package leaves the row as previously bound, or unbound on the first call.
     */
    private void updateSkinItem()
    {
        String skin = ReaderPreferences.getSkinName();
        if (skin.equals("default"))
            bindItem(skinItem, R.drawable.setting_skin_icon_default, R.string.skin_manage_title, R.string.skin_manage_name_default);
        else if (skin.equals("com.ophone.reader.skin.night"))
        {
            bindItem(skinItem, R.drawable.setting_skin_icon_night, R.string.skin_manage_title, R.string.skin_manage_name_night);
        }
    }

    /**
     * Package-visible, so other code in this package can refresh the TTS row; icon and status
     * default to the uninstalled pair and switch only when PluginUtils reports TTS installed.
     */
    final void updateTtsItem()
    {
        int icon = R.drawable.setting_tts_icon_default_d;
        int status = R.string.plug_in_manage_status_uninstalled;
        if (PluginUtils.isTtsInstalled())
        {
            icon = R.drawable.setting_tts_icon_default;
            status = R.string.plug_in_manage_status_installed;
        }
        bindItem(ttsItem, icon, R.string.tts_manage_title, status);
    }

    /**
     * Starts from the default font icon and name, then swaps both when the saved name equals one
     * of three fixed font names; normal, or any unmatched name, keeps the defaults.
     */
    private void updateFontItem()
    {
        int icon = R.drawable.setting_plugin_icon_fonts;
        int name = R.string.font_manage_name_default;

        String font = ReaderPreferences.getFontName();
        if (!font.equals("normal"))
        {
            if (font.equals("\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular"))
            {
                icon = R.drawable.font_fangsong_icon;
                name = R.string.plug_in_name_0301_song;
            }
            else if (font.equals("\u6c49\u4eea\u6977\u4f53K Regular"))
            {
                icon = R.drawable.font_kaiti_icon;
                name = R.string.plug_in_name_0302_kaiti;
            }
            else if (font.equals("\u7fbf\u521b\u4f18\u5706K Regular"))
            {
                icon = R.drawable.font_yuanti_icon;
                name = R.string.plug_in_name_0303_yuanti;
            }
        }
        bindItem(fontItem, icon, R.string.fonts_manage_title, name);
    }

    /**
     * Returns false when the saved font is normal, or when some .ttf file under the fonts folder
     * reports a name equal to the saved one; otherwise returns true, including when the folder
     * holds no .ttf files. For example, a saved name X with no font files yields true, and
     * initViews then resets the preference to normal.
     */
    public boolean hasFontsInstalled()
    {
        String font = ReaderPreferences.getFontName();
        if (font != null && font.equals("normal"))
        {
            return false;
        }

        TtfNameReader reader = new TtfNameReader();
        File fontRoot = new File("/sdcard/Reader_beldetix/Fonts/");
        List fontFiles = findFontFiles(fontRoot);
        if (0 == fontFiles.size())
        {
            return true;
        }

        Iterator iterator = fontFiles.iterator();
        while (iterator.hasNext())
        {
            File file = (File)iterator.next();

            // A file that fails to load is logged and the loop still goes on to the name
            // comparison rather than stopping.
            try
            {
                reader.load(file.getAbsolutePath());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            String name = reader.getFontName();
            if (font != null && name != null && font.equals(name))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature has to be called before the content view is set, so it comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_management);

        initViews();

        // Senders must use these exact action strings; PluginUNInstallReceiver sends the skin
        // switch action in the same form.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SKIN_SWITCH_BROADCASTcom.beldetix.client");
        // add action PLUGIN_UNZIP_COMPLETED
        filter.addAction("PLUGIN_UNZIP_COMPLETEDcom.beldetix.client");

        registerReceiver(skinSwitchReceiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving the receiver registered after the
        // activity is destroyed would leak it.
        unregisterReceiver(skinSwitchReceiver);
    }

    @Override
    protected void onResume()
    {
        // Refreshes every row that exists, so a skin, font or plugin change made on another screen
        // shows when the user returns; the null checks matter because videoItem is never created
        // on older devices.
        super.onResume();

        if (skinItem != null)
        {
            updateSkinItem();
        }

        if (fontItem != null)
        {
            updateFontItem();
        }

        if (videoItem != null)
        {
            refreshItemStatus(videoItem);
        }

        if (pdfItem != null)
        {
            refreshItemStatus(pdfItem);
        }

        if (ttsItem != null)
        {
            updateTtsItem();
        }
        
        if (officeItem != null)
        {
            refreshItemStatus(officeItem);
        }
    }

	/**
	 * 更新皮肤UI改变
	 */
	@Override
	public void updateUIResource()
	{
		// Re-fetches each drawable and color through ResourceUtils so the title bar, background
		// and rows follow the current skin.
		mTitleLayout.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.title_bar_bg));
		mTitleTextView.setTextColor(ResourceUtils.getColor(R.color.Title_MainTitle_Text));
		mTitleButton.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.back_button_background));

		ScrollView scrollview = (ScrollView) findViewById(R.id.plugin_manage_scrollview);
		scrollview.setBackgroundColor(ResourceUtils.getColor(R.color.background_color_oct));

		// Each row gets the same background, divider line and arrow; rows that are still null are
		// skipped.
		if (skinItem != null)
		{
			skinItem.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.plugin_item_bg));
			((ImageView) skinItem.findViewById(R.id.plugin_item_line)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.plugin_setting_line));
			((ImageView) skinItem.findViewById(R.id.plugin_item_arrow)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.setting_plugin_arrow));
		}

		if (videoItem != null)
		{
			videoItem.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.plugin_item_bg));
			((ImageView) videoItem.findViewById(R.id.plugin_item_line)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.plugin_setting_line));
			((ImageView) videoItem.findViewById(R.id.plugin_item_arrow)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.setting_plugin_arrow));

		}

		if (pdfItem != null)
		{
			pdfItem.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.plugin_item_bg));
			((ImageView) pdfItem.findViewById(R.id.plugin_item_line)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.plugin_setting_line));
			((ImageView) pdfItem.findViewById(R.id.plugin_item_arrow)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.setting_plugin_arrow));
		}

		if (fontItem != null)
		{
			fontItem.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.plugin_item_bg));
			((ImageView) fontItem.findViewById(R.id.plugin_item_line)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.plugin_setting_line));
			((ImageView) fontItem.findViewById(R.id.plugin_item_arrow)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.setting_plugin_arrow));
		}

		if (ttsItem != null)
		{
			ttsItem.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.plugin_item_bg));
			((ImageView) ttsItem.findViewById(R.id.plugin_item_line)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.plugin_setting_line));
			((ImageView) ttsItem.findViewById(R.id.plugin_item_arrow)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.setting_plugin_arrow));
		}

		if (officeItem != null)
		{
			officeItem.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.plugin_item_bg));
			((ImageView) officeItem.findViewById(R.id.plugin_item_line)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.plugin_setting_line));
			((ImageView) officeItem.findViewById(R.id.plugin_item_arrow)).setImageDrawable(ResourceUtils.getDrawable(R.drawable.setting_plugin_arrow));
		}
	}
}
