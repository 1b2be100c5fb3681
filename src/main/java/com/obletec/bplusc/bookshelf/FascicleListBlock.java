/*
 * Builds a single-list block of a content item's volumes and places an order for one volume. The
 * constructor stores the content, volume and product ids, then inflates the list layout, binds a
 * FascicleListAdapter and takes both presenters from the hosting LocalBookShelfFascicleList. A
 * click through clickListener asks for login with loginCallback. That callback's execute() shows
 * the stored dialog and calls submitOrder(), which packs the ids into a Bundle and hands it to the
 * volume presenter.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.SubscribeFasciclePresenter;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenCallback;
import com.beldetix.client.R;

import java.util.HashMap;
import java.util.List;

/**
 * 栏目列表中的分册列表块
 * 
 */
public class FascicleListBlock implements MainScreenCallback{
	
	/** 分册列表 **/
	private ListView listView; 
	
	/** 外容器 **/
	Context context = null;
	
	/** 适配器 **/
	public FascicleListAdapter adapter = null;
	
	private String contentId = null;
    
	private String fascicleName = null;
    
	private String fascicleId = null;
    
	String contentName = null;
    
	private String productId = null;
	
	private LayoutInflater inflater = null;
	
	private String stoken = null;
	
	private String simsi = null;
	
    /**
     * Nothing in this class changes it, so each order sends a counter of 0.
     */
    private int counter=0;
    
    LoginDialogHandler loginHandler = null;
    
    /**
     * The listener and callback hold this block, so they read its context, dialog and ids at click
     * time, not at construction.
     */
    View.OnClickListener clickListener = new LoginClickListener(this);
    
    LoginCallback2 loginCallback = new FascicleLoginAction(this);
    
    /** 是否被勾选 **/
    boolean checked = false;
    
    /** 分册列表数据 **/
    List fascicles = null;
    
    Dialog dialog;
    
	/** 内容presenter **/
	private SubscribeContentPresenter contentPresenter = null;
	 
	/** 分册presenter **/
	private SubscribeFasciclePresenter fasciclePresenter = null;
    
	/**
	 * 构造函数
	 */
	public FascicleListBlock(Context context,Dialog dialog,
			String title,
			String content_id, 
			String fascicle_name, 
			String fascicle_Id,
			String contentName,
	        String product_id, 
	        boolean showBuyButton,
	        boolean checked,
	        String simsi,
	        String simToken,
	        List fascicles,
	        String channel_id) { 
		this.context = context;
		this.contentId = content_id;
		this.fascicleName = fascicle_name;
		this.fascicleId = fascicle_Id;
		this.contentName = contentName;
		this.productId = product_id;
		this.dialog = dialog;
		
		inflater = (LayoutInflater)context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.checked = checked;
		this.fascicles = fascicles;
		// Must run last in the constructor: initView() needs the inflater and context assigned
		// just above.
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		View view = inflater.inflate(R.layout.single_list_block, null);
        LinearLayout topLayout = (LinearLayout) view;
        listView = (ListView) topLayout.findViewById(R.id.block_inner_list);
    	listView.setFocusable(false);
		adapter = new FascicleListAdapter(this,context);
		listView.setAdapter(adapter);
		// The context must be a LocalBookShelfFascicleList, or this cast throws
		// ClassCastException. The block reuses that screen's presenters rather than creating its
		// own.
		contentPresenter = ((LocalBookShelfFascicleList)context).contentPresenter;
		fasciclePresenter = ((LocalBookShelfFascicleList)context).fasciclePresenter;
	}
	
	/**
	 * 分册立即购买
	 */
	public void submitOrder() {
		// Every id is read from the fields at call time, so an order always uses the values given
		// to the constructor.
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		bundle.putString("contentId", contentId);
		bundle.putString("fascicleId", fascicleId);
		bundle.putInt("counter", counter);
		bundle.putString("simsi", simsi);
		bundle.putString("stoken", stoken);
		bundle.putString("verifyCode", null);
		
		// Goes into the Bundle as a Serializable, which HashMap satisfies. The only header it
		// carries is the encoded user id, under the key the presenter reads as "hesders".
		HashMap<String, String> hesders = new HashMap<String, String>();
		hesders.put("x-obletec-msisdn", LoginModel.getEncodedUserId());
		bundle.putSerializable("hesders", hesders);
		fasciclePresenter.sendWithArgs(bundle);
	}

	@Override
	public void updateUIResource() {
	}
	
}
