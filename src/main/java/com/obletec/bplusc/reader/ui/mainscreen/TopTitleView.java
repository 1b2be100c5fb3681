/*
 * Top title bar of the main screen: it inflates a layout with channel-switch, search and bookshelf
 * buttons, a plain title text and a weather area, and switches between a normal and a weather
 * mode. The constructors register a receiver for title update, city change and refresh actions,
 * then find all views, and the attribute-set constructor also starts a weather download;
 * unregisterReceivers must balance the registration. setTitle hides the bar when no bottom name is
 * given and otherwise calls updateTitle, which picks mode and text from the channel and bottom
 * names. refreshWeather's download reports to imageHandler; parseWeatherXml feeds a saved file's
 * div text to loadWeatherJson, which fills the weather views and starts the image download.
 */
package com.obletec.bplusc.reader.ui.mainscreen;



import com.obletec.bplusc.httpservice.constant.DownloadAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetix.client.R;

import com.obletec.bplusc.httpservice.constant.DownloadAction;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.logging.FileUtils;
import com.obletec.bplusc.logging.StringUtils;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.ui.ThemeResources;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopTitleView extends FrameLayout implements TitleDataProvider, MainScreenCallback
{
    private Button channelSwitchButton;

    private IntentFilter intentFilter;
    
    private Button searchButton, bookshelfButton;
    
    private LayoutInflater inflater;
    
    private View rootView;
    
    private LinearLayout bottomLayout;
    
    private TextView normalModeName, weatherModeName, weatherInfo, weatherArea;
    
    private View leftBlankPlace, weatherLayout;
    
    Context context;
    
    String channelName, bottomName;
    
    /** Told of the title's channel after a title update. */
    ChannelSwitchListener switchListener;
    final String searchUrl = "http://wap.bookapp.example/rbc/p/t_search.jsp?vt=3"; 
    
    private final String weatherUrlTemplate = "http://wap.bookapp.example/bbc/p/CGetWeatherJson.jsp?vt=3";
    
    private final String siteBaseUrl = "http://wap.bookapp.example";

    String weatherUrl, weatherDetailUrl;
    
    ImageView weatherImage;
    
    /**
     * Titles keyed by a HashMap of the channel and bottom navigation names; HashMap equality
     * compares entries, so the fresh map built in updateTitle finds a stored map holding the same
     * two values.
     */
    HashMap titleCache = new HashMap();
    
    /**
     * Receives the results of the weather downloads started in this class.
     */
    private Handler imageHandler = new WeatherHandler(this);
    
    String pendingChannel, pendingBottom;
    
    private OnClickListener channelSwitchListener = new ChannelSwitchClickListener(this);
    
    private OnClickListener searchListener = new SearchClickListener(this);
    
    private OnClickListener bookshelfListener = new BookshelfClickListener(this);
    
    private OnClickListener weatherImageListener = new WeatherImageClickListener(this);
    
    private BroadcastReceiver topTitleReceiver = new TopTitleReceiver(this);
    
    public TopTitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        registerReceivers();
        initViews();
        // Only this constructor starts the weather download, and only after initViews, since
        // refreshWeather writes into the weather views.
        refreshWeather();
    }
    
    public TopTitleView(Context context)
    {
        super(context);
        this.context = context;
        registerReceivers();
        initViews();
    }
    
    private String appendTokenId(String url)
    {
        // Appends tokenid only when a non-empty token exists; e.g. token T turns a.jsp into
        // a.jsp?tokenid=T, a.jsp?vt=3 into a.jsp?vt=3&tokenid=T, and a.jsp? into a.jsp?tokenid=T.
        if (ErrorMessages.getTokenId() != null
                && !ErrorMessages.getTokenId().equalsIgnoreCase(""))
        {
            if (!url.contains("?"))
            {
                url = url + "?";
            }
            else if (!url.endsWith("?"))
            {
                url = url + "&";
            }
            url = url + "tokenid=" + ErrorMessages.getTokenId();
        }
        return url;
    }
    
    public void setListener(ChannelSwitchListener listener)
    {
        this.switchListener = listener;
    }

    /**
     * Same as setListener.
     */
    public void setSwitchListener(ChannelSwitchListener listener)
    {
        setListener(listener);
    }
    
    public void setTitle(String channelName, String bottomName)
    {
        this.channelName = channelName;
        this.bottomName = bottomName;
        // A null bottom name removes the bar from layout with GONE and skips the text update.
        if (this.bottomName == null)
        {
            setVisibility(View.GONE);
        }
        else
        {
            setVisibility(View.VISIBLE);
            updateTitle(channelName, bottomName);
        }
    }

    @Override
    public String getTitleText()
    {
        return null;
    }
    
    @Override
    public void updateUIResource()
    {
        // Reapplies themed drawables and colors to the views found in initViews, so it must not
        // run before them.
        bottomLayout.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.title_bar_bg));
        normalModeName.setTextColor(ThemeResources
                .getColor(R.color.gallery_title_color));
        weatherModeName.setTextColor(ThemeResources
                .getColor(R.color.gallery_title_color));
        channelSwitchButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.top_title_channel_switch_background));
        searchButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.top_title_search_background));
        bookshelfButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.top_title_bookshelf_background));
        weatherInfo.setTextColor(ThemeResources
                .getColor(R.color.white));
        weatherArea.setTextColor(ThemeResources
                .getColor(R.color.white));
    }
    
    private void registerReceivers()
    {
        // 添加action
        intentFilter = new IntentFilter();
        // 主界面中标题部分更新的动作
        intentFilter.addAction("MAIN_SCREEN_TOP_TITLE_UPDATEcom.beldetix.client");
        // 更改天气城市后刷新的动作
        intentFilter.addAction("CHANGE_CITY_REFRESH_ACTIONcom.beldetix.client");
        // 重新加载数据的动作
        intentFilter.addAction("WEB_VIEW_REFRESH_ACTIONcom.beldetix.client");
        // 注册广播接收器
        context.registerReceiver(topTitleReceiver, intentFilter);
    }

    private void applyTitleMode(TitleMode titleMode)
    {
        // Normal mode shows the plain name and search button and hides the weather block with
        // INVISIBLE, keeping its space; weather mode hides the name the same way but removes the
        // blank placeholder and search button with GONE, freeing their space.
        switch(titleMode)
        {
            case TOP_TITLE_MODE_NORMAL:
                normalModeName.setVisibility(View.VISIBLE);
                weatherLayout.setVisibility(View.INVISIBLE);
                leftBlankPlace.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                break;
            case TOP_TITLE_MODE_WEATHER:
                normalModeName.setVisibility(View.INVISIBLE);
                weatherLayout.setVisibility(View.VISIBLE);
                leftBlankPlace.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    
    final void refreshWeather()
    {
        // 清空现有数据
        weatherDetailUrl = null;
        // Clears old area, info and image first so stale weather is not shown while the new
        // download runs; weatherDetailUrl stays null until new JSON arrives.
        weatherArea.setText(null);
        weatherInfo.setText(null);
        weatherImage.setImageURI(null);
        // 获取weather的url
        weatherUrl = appendTokenId(weatherUrlTemplate);
        // 下载天气json数据
        DownloadContentPresenter presenter = new DownloadContentPresenter(context, imageHandler,
                DownloadAction.DOWNLOAD_IMAGE_HTTP);
        Bundle bundle = new Bundle();
        bundle.putString("url", weatherUrl);
        // The sync manager is created before CookieManager is read; a Cookie header is added only
        // for a non-empty cookie string, and the header map is sent even when empty.
        CookieSyncManager.createInstance(context);
        String cookie = CookieManager.getInstance().getCookie("http://wap.bookapp.example/bbc/");
        HashMap headers = new HashMap();
        if (cookie != null && !cookie.equals("")) {
            headers.put("Cookie", cookie);
        }
        bundle.putSerializable("headers", headers);
        presenter.sendWithArgs(bundle);
    }
    
    private void loadWeatherJson(String json)
    {
        try
        {
            // Reads area, info, image and URL in that order, joining image and URL to siteBaseUrl.
            // A JSONException stops at the failing key: e.g. without image, area and info are
            // shown but no image download starts and weatherDetailUrl keeps its earlier value.
            JSONObject object = new JSONObject(json);
            weatherArea.setText(object.getString("area"));
            weatherInfo.setText(object.getString("info"));
            DownloadContentPresenter presenter = new DownloadContentPresenter(context, imageHandler,
                    DownloadAction.DOWNLOAD_IMAGE_HTTP);
            Bundle bundle = new Bundle();
            bundle.putString("url", siteBaseUrl + object.getString("image"));
            presenter.sendWithArgs(bundle);
            weatherDetailUrl = siteBaseUrl + object.getString("URL");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    final void parseWeatherXml(String path)
    {
        XmlPullParser parser = Xml.newPullParser();
        FileInputStream stream = null;
        try
        {
            stream = new FileInputStream(path);
            parser.setInput(new InputStreamReader(stream));
            // Walks every parse event and hands the text of each div element to loadWeatherJson;
            // nextText throws if a div holds child elements, which ends the parse through the
            // catch blocks.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
            {
                switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("div"))
                        {
                            loadWeatherJson(parser.nextText());
                        }
                        break;
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every outcome, so an opened stream is closed even after a parse error.
            FileUtils.closeQuietly(stream);
        }
    }
    
    final void updateTitle(String channelName, String bottomName)
    {
        // Each call starts from normal mode, so only the case 6 branch switches to the weather
        // layout.
        applyTitleMode(TitleMode.TOP_TITLE_MODE_NORMAL);
        HashMap map = new HashMap();
        map.put("CHANNEL_NAVIGATION_VIEW", channelName);
        map.put("BOTTOM_NAVIGATION_VIEW", bottomName);
        // -1 is the fallback given to StringUtils.toInt; channel values with no case here keep
        // normal mode and leave the title text unchanged.
        switch (StringUtils.toInt(channelName, -1))
        {
        case 6:
            applyTitleMode(TitleMode.TOP_TITLE_MODE_WEATHER);
            weatherModeName.setText((CharSequence) titleCache.get(map));
            break;
        case 47:
            // Here the text is built from string resources chosen by the bottom tab tag; other
            // tags leave the text as it was.
            if ("TAB_TAG_RECOMMEND".equals(bottomName))
            {
                normalModeName.setText(getResources().getString(
                        R.string.title_name_physical)
                        + getResources().getString(
                                R.string.title_name_recommend));
            }
            else if ("TAB_TAG_CLASSIFICATION".equals(bottomName))
            {
                normalModeName.setText(getResources().getString(
                        R.string.title_name_physical)
                        + getResources().getString(
                                R.string.title_name_classification));
            }
            else if ("TAB_TAG_RANK".equals(bottomName))
            {
                normalModeName.setText(getResources().getString(
                        R.string.title_name_physical)
                        + getResources().getString(R.string.title_name_rank));
            }
            else if ("TAB_TAG_SHOPPINGCART".equals(bottomName))
            {
                normalModeName.setText(getResources().getString(
                        R.string.title_name_shoppingcart));
            }
            break;
        case -1:
        case 1:
        case 2:
        case 3:
        case 5:
        case 7:
            // With no cached entry the lookup yields null, which clears the text.
            normalModeName.setText((CharSequence) titleCache.get(map));
            break;
        }
    }
    
    final void logEvent(String key, String value)
    {
        TrackManager.getInstance().onEvent(context, key, value);
    }
    
    private void initViews()
    {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout parameters are set explicitly to fill
        // this frame before it is added.
        rootView = inflater.inflate(R.layout.top_title_view, null);
        rootView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
        addView(rootView);
        // Views are looked up after addView, since findViewById on this frame searches only
        // attached children.
        normalModeName = (TextView) findViewById(R.id.top_title_normal_mode_name_textview);
        weatherModeName = (TextView) findViewById(R.id.top_title_weather_mode_name_textview);
        weatherInfo = (TextView) findViewById(R.id.top_title_weather_mode_description_info);
        weatherArea = (TextView) findViewById(R.id.top_title_weather_mode_description_area);
        weatherImage = (ImageView) findViewById(R.id.top_title_weather_mode_image);
        weatherImage.setOnClickListener(weatherImageListener);
        leftBlankPlace = findViewById(R.id.top_title_left_blank_place_layout);
        weatherLayout = findViewById(R.id.top_title_weather_mode_layout);
        channelSwitchButton = (Button) findViewById(R.id.top_title_channel_switch_button);
        channelSwitchButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.top_title_channel_switch_background));
        channelSwitchButton.setOnClickListener(channelSwitchListener);
        searchButton = (Button) findViewById(R.id.top_title_search_button);
        searchButton.setOnClickListener(searchListener);
        searchButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.top_title_search_background));
        bookshelfButton = (Button) findViewById(R.id.top_title_bookshelf_button);
        bookshelfButton.setOnClickListener(bookshelfListener);
        bookshelfButton.setBackgroundDrawable(ThemeResources
                .getDrawable(R.drawable.top_title_bookshelf_background));
        // Applies the theme to every styled view once all are found, repeating the button
        // backgrounds set just above.
        updateUIResource();
    }
    
    public void unregisterReceivers()
    {
        // Balances registerReceivers from the constructor; Context throws if the receiver is
        // unregistered a second time.
        context.unregisterReceiver(topTitleReceiver);
    }

}
