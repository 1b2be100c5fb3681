/*
 * Activity for sharing text to one social platform, chosen by the weiboList code. onCreate copies
 * the intent extras into fields and replaces any earlier live instance through the static
 * instance. For code "3" it finishes immediately; otherwise it builds the screen in initView. The
 * send button goes through ShareSendClickListener, and submitShare posts contentId, content and
 * weiboList through ShareContentWiboPresenter. Replies arrive on the ShareResponseHandler, and
 * hideProgress closes the loading dialog. The back key asks for confirmation only when the edit
 * box holds text.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.AppLogger;
import com.obletec.bplusc.presenter.ShareContentWiboPresenter;
import com.obletec.bplusc.presenter.model.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseItem;
import com.obletec.bplusc.app.LoadingDialog;
import com.beldetix.client.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 应用内微博分享
 */
public class ShareWeiboActivity extends CMActivity
{
	/** 输入控件内容限制长度 */
	final int limit = 100;
	
	/** 分享微博 */
	static ShareWeiboActivity instance;
	
	/**
	 * bookName, contentId and content are filled from the intent extras in onCreate. Each is null
	 * when its extra is absent.
	 */
	String bookName;
	String contentId;
	String content;
	/**
	 * A value of 1 makes initView show content as the edit box hint. Any other value inserts
	 * content as editable text.
	 */
	int style;
	/** 分享列表：新浪微博，腾讯微博，人人网，开心网 */
	String weiboList = "2";
	
	private Button sendButton;
    private TextView titleView;
    private ImageButton backButton;
    
	/** 分享内容编辑框 */
	EditText contentEdit;
	private RelativeLayout titleLayout;
	/** 微博图标 */
	private ImageView logoImage;
	/** 微博描述 */
	private TextView descView;
	/** 分享 */
	TextView wordShareView;
	/** 整个布局 */
	private LinearLayout contentLayout;
	private LinearLayout logoLayout;
	
	int flag = 0;
	/**
	 * Set to 1 in onCreate and back to 0 in onDestroy.
	 */
	private int created = 0;

	/**
	 * Returns the live share screen, or null when none is live. Each new instance replaces
	 * the old one in onCreate.
	 */
	public static ShareWeiboActivity getInstance()
    {
		return instance;
	}
	
	/** 发送按钮监听器 */
	private View.OnClickListener sendClickListener = new ShareSendClickListener(this);
	/** 分享 */
	private Handler responseHandler = new ShareResponseHandler(this);
	
	/**
	 * 得到微博名称
	 * @param wiboType 微博类型
	 */
    public static String getPlatformName(Context context, String wiboType)
	{
		// The code is matched as a plain string, so wiboType must not be null. Codes "3" and any
		// unknown code give an empty name. For example "2" gives the Sina name and "5" the Renren
		// name.
		String result = "";
		if (wiboType.equalsIgnoreCase("1"))
		{
			result = context.getString(R.string.platform_china_mobile_web);
		}
		else if (wiboType.equalsIgnoreCase("2"))
		{
			result = context.getString(R.string.platform_sina_wibo);
		}
		else if (wiboType.equalsIgnoreCase("3"))
		{
			result = "";
		}
		else if (wiboType.equalsIgnoreCase("4"))
		{
			result = context.getString(R.string.platform_kaixin_web);
		}
		else if (wiboType.equalsIgnoreCase("5"))
		{
			result = context.getString(R.string.platform_renren_web);
		}

		return result;
	}
    /**
     * 得到一个或多个微博的名称，类型以逗号分隔
     */
    public static String getShareTargetNames(Context context, String wiboTypes)
    {
        // Splits a comma-separated code list and joins the non-empty names with ", ". For example
        // " 2, 3,5" splits to "2", " 3" and "5", which are trimmed. "3" has an empty name and is
        // skipped, so the result is the Sina name, ", " and the Renren name. A null list gives "".
        StringBuilder names = new StringBuilder();
        if (wiboTypes != null)
        {
            String[] types = wiboTypes.split(",");
            for (int i = 0; i < types.length; i++)
            {
                String name = getPlatformName(context, types[i].trim());
                if (name.length() > 0)
                {
                    if (names.length() > 0)
                    {
                        names.append(", ");
                    }
                    names.append(name);
                }
            }
        }
        return names.toString();
    }

    /**
     * 初始化分享界面
     */
    private void initView()
    {
    	// Reads weiboList, bookName, content and style, so it must run after onCreate has copied
    	// the extras.
    	AppLogger.verbose("sn" , "ShareWeiboActivity initView() here !");
		setContentView(R.layout.share_sina_wibo);

		contentLayout = (LinearLayout) findViewById(R.id.layout);
		contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		
        // 标题对象
		titleLayout = (RelativeLayout)findViewById(R.id.share_wibo_title_layout);
		titleLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
		
	    // 标题Layout对象
	    logoLayout = (LinearLayout)findViewById(R.id.share_wibo_logo_layout);
	    logoLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
	    
	    //标题颜色
	    titleView = (TextView)findViewById(R.id.share_wibo_title);
	    titleView.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
	    
		// 微博图标
		logoImage = (ImageView) findViewById(R.id.share_wibo_logo);
		// 微博描述
		descView = (TextView) findViewById(R.id.share_wibo_desc);
		descView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		
		// Picks the logo and description for weiboList. The first matching branch wins. A null or
		// unmatched code leaves both as the layout defines them.
		if ("1".equals(weiboList))
		{
			// 微博名称
			logoImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_shuoke));
			// 微博描述
			descView.setText(getString(R.string.share_shuoke_desc));
		}
		else if ("2".equals(weiboList))
		{
			// 微博名称
			logoImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_sina));
			// 微博描述
			descView.setText(getString(R.string.share_wibo_sina_desc));
		}
		else if ("3".equals(weiboList))
		{
			// 微博名称
			logoImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_tencent));
			// 微博描述
			descView.setText(getString(R.string.share_wibo_tencent_desc));
		}
		else if ("5".equals(weiboList))
		{
			// 微博名称
			logoImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_renren));
			// 微博描述
			descView.setText(getString(R.string.share_wibo_renren_desc));
		}
		else if ("1".equals(weiboList))
		{
			// 微博名称
			logoImage.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.share_weibo_kaixin));
			// 微博描述
			descView.setText(getString(R.string.share_wibo_kaixin_desc));
		}
		
		// 分享
		wordShareView = (TextView) findViewById(R.id.word_share);
		wordShareView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		
		// 编辑框
		contentEdit = (EditText) findViewById(R.id.share_wibo_content);
		contentEdit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.search_block_editview_style));
		contentEdit.addTextChangedListener(new ShareTextWatcher(this));
		
		// A non-empty book name takes precedence. The hint is the share hint plus the book name
		// between left and right wrapper strings, and content is ignored. Only without a book name
		// is content used, as hint or text depending on style.
		if (bookName != null && !"".equals(bookName)) {
			AppLogger.verbose("sn", "ShareWeiboActivity initView() mBookName: " + bookName);
			contentEdit.setHint(getResources().getString(R.string.share_wibo_hint) + getResources().getString(R.string.share_wibo_hint_left)
					+ bookName + getResources().getString(R.string.share_wibo_hint_right));
			contentEdit.setHintTextColor(getResources().getColor(R.color.Unite_Black_Text));
		}
		else {
			if (content != null && !"".equals(content)) {
				AppLogger.verbose("sn", "ShareWeiboActivity initView() mContent: " + content);
				if (style == 1) {
					contentEdit.setHint(content);
				} else {
					contentEdit.setText(content);
				}
			}
		}
		// Places the cursor after any prefilled text. When only a hint was set, the text length is
		// 0.
		contentEdit.setSelection( contentEdit.getText().length());
		
		// 发布按钮
		sendButton = (Button) findViewById(R.id.share_wibo_send);
		sendButton.setTextColor(ThemeResources.getColor(R.color.Title_MainTitle_Text));
		sendButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.issue_button_background));
		sendButton.setOnClickListener(sendClickListener);
		
		//返回按钮
		backButton = (ImageButton) findViewById(R.id.title_button);
		backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
		backButton.setOnClickListener(new ShareBackClickListener(this));
    }
    
    /** 等待进度框 */
	private LoadingDialog progressDialog;

	/**
	 * 显示等待进度框
	 */
	private void showProgress()
	{
		// The loading dialog is created lazily and only shown if it is not already up, so repeated
		// calls do not stack dialogs.
		if (progressDialog == null)
		{
			progressDialog = new LoadingDialog(this, false, false);
		}
		if (!progressDialog.isLoadingShown())
		{
			progressDialog.showLoading();
		}
	}
	
	/**
	 * 隐藏等待进度框
	 */
	final void hideProgress()
	{
		if (progressDialog != null)
		{
			if (progressDialog.isLoadingShown())
			{
				progressDialog.dismissLoading();
			}
			// The reference is dropped after dismissal, so the next showProgress builds a fresh
			// dialog.
			progressDialog = null;
		}
	}

	/**
	 * 退出确认
	 */
	private void showQuitConfirm()
	{
		// Both buttons get this activity and the dialog, so their listeners can close the dialog
		// and act on the screen.
		final ReaderDialog exitDialog = new ReaderDialog(this, 0, 2);
		
		// 对话框内容文本
		exitDialog.setMessageRes(R.string.alert_quit_sharewibo).setPositiveButton(R.string.button_confirm, new QuitConfirmClickListener(this, exitDialog)) // 确定按钮
		.setNegativeButton(R.string.button_cancel, new QuitCancelClickListener(this, exitDialog)); 	
		
		exitDialog.show();
	}
	
    /** 
     * 提交发微博
     */
    final void submitShare()
    {
    	// 等待进度框
		showProgress();
    	
    	Bundle requestParams = new Bundle();
    	// The static instance is passed rather than this. onCreate sets instance to this, so they
    	// are the same while this screen is live. Replies go to responseHandler.
    	ShareContentWiboPresenter shareContentPresenter = new ShareContentWiboPresenter(instance, responseHandler);
    	
    	requestParams.putString("contentID", contentId);
    	// The request carries the content field as it stands, so content must hold the text to
    	// share when this runs.
    	requestParams.putString("content", content);
    	requestParams.putString("weiboList", weiboList);

    	shareContentPresenter.sendWithArgs(requestParams);
    }    
	
	/**
	 * 解析用户信息
	 * @param response  
	 */
	protected Hashtable parseUserInfo(ResponseData response)
	{
		// Collects each Parameter node's first "name" and "value" children into a table. Pairs
		// with a null name or value are skipped, and a repeated name keeps the last value. If
		// anything throws, for example a parameter with no "name" child, a network-error toast is
		// shown. The table filled so far is then returned.
		Hashtable userInfoTable = null;
		try
		{
			userInfoTable = new Hashtable();
			ArrayList parameterList = response.getNodeList("Response.GetUserInfoRsp.UserInfo.ParameterList.Parameter");
			if (parameterList != null && parameterList.size() > 0)
			{
				for (int i = 0; i < parameterList.size(); i++)
				{
					ResponseItem parameterItem = (ResponseItem) parameterList.get(i);
					if (parameterItem != null)
					{
						String parameterName = parameterItem.getChildNodes("name").get(0)
								.getText();
						String parameterVaule = parameterItem.getChildNodes("value")
								.get(0).getText();
						if (parameterName != null && parameterVaule != null)
						{
							userInfoTable.put(parameterName, parameterVaule);
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
		}

		return userInfoTable;
	}
	
	public Handler getHandler()
	{
		return responseHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature request must come before the content view is set in initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Only one share screen is kept. An older live instance is finished before this one
		// becomes the static instance.
		if (instance != null && instance != this)
		{
			instance.finish();
			instance = null;
		}
		instance = this;
		created = 1;
		
		// 获取传递过来的数据
		Intent intent = getIntent();
		// 书名
		bookName = intent.getStringExtra("BOOKNAME_TAG");
		// 内容id
		contentId = intent.getStringExtra("CONTENT_ID_TAG");
		// 内容
		content = intent.getStringExtra("CONTENT_TAG");
		// The extra overwrites the default "2". A missing extra leaves weiboList null, which
		// matches none of initView's branches.
		weiboList = intent.getStringExtra("WEIBO_LIST_TAG");
		style = intent.getIntExtra("style", 0);
		
		AppLogger.verbose("sn" , "ShareWeiboActivity mWeiboList = " + weiboList);
		
		// With code "3" the screen closes without building its views, so contentEdit is never
		// assigned.
		if ("3".equals(weiboList))
		{
			finish();
		}
		else
		{
			// 初始化界面
			initView();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		created = 0;
		// The static field is cleared only if it still points here. A newer instance registered in
		// its own onCreate is then not wiped by this one's later destroy.
		if (instance == this)
		{
			instance = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
       boolean flag = false;
       switch ( keyCode )
       {
           case KeyEvent.KEYCODE_BACK:
        	   // The trimmed text decides the path. Text made only of spaces counts as empty and
        	   // finishes without asking. The back key is always reported as handled.
        	   String content = contentEdit.getText().toString().trim();
        	   if (content != null && content.length() > 0)
        	   {
        		   showQuitConfirm();
        	   }
        	   else
        	   {
        		   finish();
        	   }
        	   flag = true;
               break;
           default:
               flag = super.onKeyDown(keyCode, event);
       }

       return flag;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Hides the soft keyboard tied to the edit box's window whenever the screen pauses.
		InputMethodManager im = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		im.hideSoftInputFromInputMethod(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
