/*
 * Shows a themed share dialog for a piece of reading content and routes each option to its own
 * listener class. The constructors store the content fields; onCreate inflates share_list_dialog,
 * styles it, and wires the cancel button and seven option layouts, hiding all seven when the
 * network is down. The listeners read the dialog's package-private fields and record a tracking
 * event through recordClick. They then either build a WXEntryActivity intent with buildWxIntent or
 * pass one of the two login callbacks to LoginHelper, and those callbacks read the same fields
 * when they run. The weibo-style listeners write weiboListType just before login, so
 * shareLoginCallback sees the chosen value.
 */
package com.obletec.bplusc.reader.book;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.logging.TrackManager;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.beldetix.client.R;
import com.beldetix.client.wxapi.ShareType;
import com.beldetix.client.wxapi.WXEntryActivity;

public class ShareDialog extends AlertDialog {
	/**
	 * The host context. Listeners start activities from it and check whether it is a BookReader to
	 * turn off select mode.
	 */
	Context context;
	private LinearLayout wxShareLayout;
	private LinearLayout crowdShareLayout;
	private LinearLayout recommLayout;
	private LinearLayout sinaShareLayout;
	private LinearLayout tencentShareLayout;
	private LinearLayout renrenShareLayout;
	private LinearLayout shuokeShareLayout;
	private String wxTag;
	String contentId;
	String bookName;
	String chapterId;
	String content;
	/**
	 * Starts as "2". Each weibo-style listener overwrites it before login, and
	 * ShareWeiboLoginCallback reads it.
	 */
	String weiboListType = "2";
	/**
	 * Chooses SMS versus RecommendBook in RecommendLoginCallback, swaps the recommend label in
	 * onCreate, and drops BOOKNAME_TAG in ShareWeiboLoginCallback when true.
	 */
	Boolean recommendByMessage = false;
	/**
	 * "1" keeps the WX and crowd options visible; any other value, null included, gets the reduced
	 * layout from applyShareLayout. Listeners log an event only for "1", "2" or "3".
	 */
	String shareType;
	
	/**
	 * One instance is shared by every option layout; it only changes the pressed background and
	 * never consumes the touch.
	 */
	View.OnTouchListener touchListener = new ShareTouchListener(this);

	/**
	 * Created with the dialog and handed to LoginHelper by RecommendClickListener.
	 */
	LoginCallback2 recommLoginCallback = new RecommendLoginCallback(this);

	/**
	 * Shared by the sina, tencent, renren and shuoke listeners. It reads weiboListType at the
	 * moment it executes, not when it is created.
	 */
	LoginCallback2 shareLoginCallback = new ShareWeiboLoginCallback(this);

	/**
	 * This constructor leaves wxTag null, so the BIG_LOGO extra put by buildWxIntent is null for
	 * dialogs built this way.
	 */
	public ShareDialog(Context context,
                       Boolean recommendByMessage, String contentId,
                       String content, String bookName, String chapterId, String shareType) {
		super(context);
		this.context = context;
		this.recommendByMessage = recommendByMessage;
		this.contentId = contentId;
		this.content = content;
		this.bookName = bookName;
		this.chapterId = chapterId;
		this.shareType = shareType;
	}

	/**
	 * Same as the other constructor, but it also stores wxTag, which buildWxIntent sends as
	 * BIG_LOGO.
	 */
	public ShareDialog(Context context,
                       Boolean recommendByMessage, String contentId,
                       String content, String bookName, String chapterId,
                       String wxTag, String shareType) {
		super(context);
		this.context = context;
		this.recommendByMessage = recommendByMessage;
		this.contentId = contentId;
		this.content = content;
		this.bookName = bookName;
		this.chapterId = chapterId;
		this.wxTag = wxTag;
		this.shareType = shareType;
	}

	/**
	 * Copies the dialog's current field values into an explicit intent for WXEntryActivity, with
	 * SHARE_TO_WX always true. The two callers pass SHARE_TO_FRIEND and SHARE_TO_CROWD as
	 * shareType2.
	 */
	Intent buildWxIntent(ShareType shareType2) {
		Intent shareIntent = new Intent(context, WXEntryActivity.class);
		shareIntent.putExtra(WXEntryActivity.BOOK_NAME, bookName);
		shareIntent.putExtra(WXEntryActivity.CONTENT_ID, contentId);
		shareIntent.putExtra(WXEntryActivity.BIG_LOGO, wxTag);
		shareIntent.putExtra(WXEntryActivity.SHARE_TYPE, shareType2);
		shareIntent.putExtra(WXEntryActivity.SHARE_TO_WX, true);
		shareIntent.putExtra(WXEntryActivity.SHARE_KEY_WORD, content);
		return shareIntent;
	}

	/**
	 * For any shareType other than "1", hides the WX and crowd options and appends tencent, shuoke
	 * and renren to the first row in that order. It must run after onCreate has assigned the
	 * layout fields.
	 */
	private void applyShareLayout(View v) {
		if (!"1".equals(shareType)){
			wxShareLayout.setVisibility(View.GONE);
			crowdShareLayout.setVisibility(View.GONE);
			LinearLayout secondLayout = (LinearLayout) v.findViewById(R.id.share_list_second_raw);
			// Detaching the second row's children first matters, because addView throws
			// IllegalStateException for a view that still has a parent.
			secondLayout.removeAllViews();
			LinearLayout firstLayout = (LinearLayout) v.findViewById(R.id.share_list_first_raw);
			firstLayout.addView(tencentShareLayout);
			firstLayout.addView(shuokeShareLayout);
			firstLayout.addView(renrenShareLayout);
		}
	}
	
	/**
	 * Forwards to TrackManager with the dialog's context; every listener passes an empty string
	 * for num.
	 */
	final void recordClick(String eventID, String num) {
		TrackManager.getInstance().onEvent(context, eventID, num);
	}

	/**
	 * Styles the inflated view through view.findViewById only, which is why it can run before
	 * super.onCreate attaches the view to the window.
	 */
	private void applyThemeStyles(View view) {
		((ImageView) view.findViewById(R.id.tencent_icon))
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.share_weibo_tencent));
		((ImageView) view.findViewById(R.id.recomm_icon))
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.share_sms_click));
		((ImageView) view.findViewById(R.id.share_to_wx_image))
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.share_wx_friend));
		((ImageView) view.findViewById(R.id.share_to_crowd_image))
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.share_wx_crowd));
		((ImageView) view.findViewById(R.id.sina_icon))
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.share_weibo_sina));
		((ImageView) view.findViewById(R.id.shuoke_icon))
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.share_shuoke));
		((ImageView) view.findViewById(R.id.renren_icon))
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.share_weibo_renren));
		((ImageView) view.findViewById(R.id.line_1))
				.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.line));
		((ImageView) view.findViewById(R.id.line_2))
				.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.line));
		((TextView) view.findViewById(R.id.title_text))
				.setTextColor(ThemeResources
						.getColor(R.color.Title_MainTitle_Text));
		((TextView) view.findViewById(R.id.recomm_text))
				.setTextColor(ThemeResources
						.getColor(R.color.Title_MainTitle_Text));
		((TextView) view.findViewById(R.id.share_wx_text))
				.setTextColor(ThemeResources
						.getColor(R.color.Title_MainTitle_Text));
		((TextView) view.findViewById(R.id.share_crowd_text))
				.setTextColor(ThemeResources
						.getColor(R.color.Title_MainTitle_Text));
		((TextView) view.findViewById(R.id.sina_text))
				.setTextColor(ThemeResources
						.getColor(R.color.Title_MainTitle_Text));
		((TextView) view.findViewById(R.id.tencent_text))
				.setTextColor(ThemeResources
						.getColor(R.color.Title_MainTitle_Text));
		((TextView) view.findViewById(R.id.shuoke_text))
				.setTextColor(ThemeResources
						.getColor(R.color.Title_MainTitle_Text));
		((TextView) view.findViewById(R.id.renren_text))
				.setTextColor(ThemeResources
						.getColor(R.color.Title_MainTitle_Text));
		((TextView) view.findViewById(R.id.shuoke_text))
				.setTextColor(ThemeResources
						.getColor(R.color.Title_MainTitle_Text));
		((LinearLayout) view.findViewById(R.id.bottom_layout))
				.setBackgroundDrawable(ThemeResources
						.getDrawable(R.drawable.share_list_dialog_button_background));
		// The cancel button gets black text and a themed background; its click listener is set
		// later in onCreate.
		Button btn = (Button) view.findViewById(R.id.button_cancel);
		btn.setTextColor(ThemeResources
				.getColor(R.color.black));
		btn.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.share_list_dialog, null);
		// setView must come before super.onCreate, because AlertDialog installs its content, this
		// view included, during onCreate. The dialog's own findViewById calls below only find
		// views after that.
		setView(view, 0, 0, 0, 0);

		applyThemeStyles(view);
		super.onCreate(savedInstanceState);

		Button btnCancel = (Button) view.findViewById(R.id.button_cancel);

		btnCancel.setOnClickListener(new DismissClickListener2(this));

		// Each option layout follows the same pattern: a click listener when online, GONE
		// otherwise, and the shared touch listener attached either way.
		wxShareLayout = (LinearLayout) findViewById(R.id.share_to_wx);

		if (NetworkManager.getInstance(context)
				.isNetworkAvailable()) {
			wxShareLayout.setVisibility(View.VISIBLE);
			wxShareLayout.setOnClickListener(new WeixinShareClickListener(this));
		} else {
			wxShareLayout.setVisibility(View.GONE);
		}
		wxShareLayout.setOnTouchListener(touchListener);

		crowdShareLayout = (LinearLayout) findViewById(R.id.share_to_crowd);

		if (NetworkManager.getInstance(context)
				.isNetworkAvailable()) {
			crowdShareLayout.setVisibility(View.VISIBLE);
			crowdShareLayout.setOnClickListener(new CrowdShareClickListener(this));
		} else {
			crowdShareLayout.setVisibility(View.GONE);
		}
		crowdShareLayout.setOnTouchListener(touchListener);

		recommLayout = (LinearLayout) findViewById(R.id.recomm_to_friend);

		TextView textRecomm = (TextView) findViewById(R.id.recomm_text);
		// Only the label changes here; the click still goes through RecommendClickListener, and
		// the flag decides the branch later.
		if (recommendByMessage) {
			textRecomm.setText(R.string.recom_by_message);
		}
		if (NetworkManager.getInstance(context)
				.isNetworkAvailable()) {
			recommLayout.setVisibility(View.VISIBLE);
			recommLayout.setOnClickListener(new RecommendClickListener(this));
		} else {
			recommLayout.setVisibility(View.GONE);
		}
		recommLayout.setOnTouchListener(touchListener);

		// Unlike the wx, crowd and recommend layouts, the four weibo-style layouts are not forced
		// VISIBLE when online and keep the visibility set in the layout file.
		sinaShareLayout = (LinearLayout) findViewById(R.id.share_sina_layout);
		if (NetworkManager.getInstance(context)
				.isNetworkAvailable()) {
			sinaShareLayout
					.setOnClickListener(new SinaShareClickListener2(this));
		} else {
			sinaShareLayout.setVisibility(View.GONE);
		}
		sinaShareLayout.setOnTouchListener(touchListener);

		tencentShareLayout = (LinearLayout) findViewById(R.id.share_tencent_layout);
		if (NetworkManager.getInstance(context)
				.isNetworkAvailable()) {
			tencentShareLayout
					.setOnClickListener(new TencentShareClickListener2(this));
		} else {
			tencentShareLayout.setVisibility(View.GONE);
		}
		tencentShareLayout.setOnTouchListener(touchListener);

		renrenShareLayout = (LinearLayout) findViewById(R.id.share_renren_layout);
		if (NetworkManager.getInstance(context)
				.isNetworkAvailable()) {
			renrenShareLayout
					.setOnClickListener(new RenrenShareClickListener2(this));
		} else {
			renrenShareLayout.setVisibility(View.GONE);
		}
		renrenShareLayout.setOnTouchListener(touchListener);

		shuokeShareLayout = (LinearLayout) findViewById(R.id.share_shuoke_layout);
		if (NetworkManager.getInstance(context)
				.isNetworkAvailable()) {
			shuokeShareLayout
					.setOnClickListener(new MomentsShareClickListener(this));
		} else {
			shuokeShareLayout.setVisibility(View.GONE);
		}
		shuokeShareLayout.setOnTouchListener(touchListener);
		// Runs last, so for a shareType other than "1" it moves tencent, shuoke and renren into
		// the first row even when the network checks above set them GONE.
		applyShareLayout(view);
	}
}
