package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.layout.SessionErrorDialog;
import com.obletec.bplusc.presenter.FeedbackPresenter;
import com.obletec.bplusc.presenter.SubmitCommentPresenter;
import com.beldetix.client.R;

/**
 * Writes a comment on a book (the intent's "CONTENTID") or, without one, feedback on the app.
 * A comment may also be shared to one weibo platform, picked with the platform icons. Replies
 * arrive on {@link CommentHandler}.
 */
public class CommentIssue extends CMActivity {

	/** The screen shown last, for dialogs raised from its handler. */
	static Context context;

	/** The book commented on; null for feedback. */
	String contentId;

	/** The platform to share to ("2" Sina, "3" Tencent, "5" Renren, "1" Shuoke), "" for none. */
	String weiboList = "";

	/** The text as written. */
	String commentText;

	/** The text that is sent and shared. */
	String content;

	EditText commentEdit;

	/** The same box as {@link #commentEdit}. */
	EditText commentInput;

	ImageView sinaIcon;
	ImageView tencentIcon;
	ImageView renrenIcon;
	ImageView shuokeIcon;

	/** The same icons as above, under their other names. */
	ImageView sinaButton;
	ImageView tencentButton;
	ImageView renrenButton;
	ImageView shuokeButton;

	boolean sinaSelected;
	boolean tencentSelected;
	boolean renrenSelected;
	boolean shuokeSelected;

	/** Touch positions and scroll of the text box, kept by CommentScrollTouchListener. */
	float touchDownY;
	float touchY;
	int scrollY;

	final Handler handler = new CommentHandler(this);

	SessionErrorDialog sessionErrorDialog;

	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		contentId = getIntent().getStringExtra("CONTENTID");
		setContentView(R.layout.comment_issue);

		TextView title = (TextView) findViewById(R.id.comment_issue_title);
		title.setText(contentId == null ? R.string.menu_user_feedback : R.string.comment_issue_hint);

		commentEdit = (EditText) findViewById(R.id.comment_issue_content);
		commentInput = commentEdit;
		commentEdit.setHint(R.string.comment_issue_hint);
		commentEdit.setOnTouchListener(new CommentScrollTouchListener(this));

		sinaIcon = sinaButton = (ImageView) findViewById(R.id.comment_issue_sina);
		tencentIcon = tencentButton = (ImageView) findViewById(R.id.comment_issue_tencent);
		renrenIcon = renrenButton = (ImageView) findViewById(R.id.comment_issue_renren);
		shuokeIcon = shuokeButton = (ImageView) findViewById(R.id.comment_issue_shuoke);
		sinaIcon.setOnClickListener(new ShareTogglePlatformListener(this));
		tencentIcon.setOnClickListener(new CommentIssueTencentClickListener(this));
		renrenIcon.setOnClickListener(new CommentIssueRenrenClickListener(this));
		shuokeIcon.setOnClickListener(new CommentIssueShuokeClickListener(this));
		// feedback is not shared
		findViewById(R.id.comment_issue_share_layout).setVisibility(contentId == null ? View.GONE : View.VISIBLE);

		Button submit = (Button) findViewById(R.id.comment_issue_submit);
		submit.setOnClickListener(new CommentIssueSubmitClickListener(this));
		ImageButton back = (ImageButton) findViewById(R.id.comment_issue_back);
		back.setOnClickListener(new CloseIssueListener(this));
		updateUIResource();
	}

	@Override
	public void updateUIResource() {
		super.updateUIResource();
		View root = findViewById(R.id.comment_issue_layout);
		if (root != null) {
			root.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		}
	}

	/** Takes the written text as the text to send and shows the wait. */
	void prepareSubmit() {
		content = commentText;
		showProgress();
	}

	void submitComment() {
		sendRequest();
	}

	/** Sends the comment (or the feedback); the reply goes to {@link #handler}. */
	void sendRequest() {
		Bundle params = new Bundle();
		params.putString("content", content);
		if (contentId == null) {
			new FeedbackPresenter(this, handler).sendWithArgs(params);
		} else {
			params.putString("contentId", contentId);
			new SubmitCommentPresenter(this, handler).sendWithArgs(params);
		}
	}

	void showProgress() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, false, false);
		}
		if (!progressDialog.isLoadingShown()) {
			progressDialog.showLoading();
		}
	}

	void dismissProgress() {
		if (progressDialog != null && progressDialog.isLoadingShown()) {
			progressDialog.dismissLoading();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}
}
