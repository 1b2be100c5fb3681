/*
 * Reads the book's id, chapter, name and recommend style from the launching intent, then waits for
 * the send button. A press gathers the typed numbers into one comma-separated list. It uses the
 * content presenter for a book and the service presenter otherwise, then sends the request. The
 * presenter's answer comes back through the handler, whose status leads either to a success toast
 * and closing or to an error toast.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.logging.ErrorMessages;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.RecommendedContentPresenter;
import com.obletec.bplusc.presenter.RecommendedServicePresenter;
import com.beldetix.client.R;

/**
 * Recommends a book (CONTENT_ID_TAG, with BOOKNAME_TAG and CHAPTER_ID_TAG) or, with
 * recommend_style 1, the reading service itself to friends by their phone numbers, with a short
 * message. The server sends the recommendation; the screen closes once it reports success.
 */
public class RecommendBook extends CMActivity implements View.OnClickListener {
    /** Request types of the two presenters' answers. */
    static final int REQUEST_CONTENT = 62;
    static final int REQUEST_SERVICE = 63;

    private String contentId;
    private String chapterId;
    private String bookName;
    private int recommendStyle;
    private EditText numbersText;
    private EditText messageText;
    /**
     * arg1 carries the status; it is turned into text so it can be compared with "0" and looked up
     * in ErrorMessages.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleResult(String.valueOf(msg.arg1), msg.what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_book);
        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        bookName = intent.getStringExtra("BOOKNAME_TAG");
        recommendStyle = intent.getIntExtra("recommend_style", 0);
        TextView title = (TextView) findViewById(R.id.recommend_title);
        // Without a book name, as for a service recommendation, the title falls back to the
        // generic recommend title.
        title.setText(bookName != null ? bookName : getString(R.string.title_name_recommend));
        numbersText = (EditText) findViewById(R.id.recommend_numbers);
        messageText = (EditText) findViewById(R.id.recommend_message);
        findViewById(R.id.recommend_send).setOnClickListener(this);
    }

    /**
     * Sends the recommendation to the numbers typed, separated by commas, semicolons or spaces.
     */
    @Override
    public void onClick(View v) {
        // Each run of commas, semicolons and whitespace becomes one comma, so "111; 222  333"
        // becomes "111,222,333".
        String numbers = numbersText.getText().toString().trim().replaceAll("[,;\\s]+", ",");
        if (numbers.length() == 0) {
            numbersText.requestFocus();
            return;
        }
        Bundle args = new Bundle();
        args.putString("msisdnList", numbers);
        args.putString("message", messageText.getText().toString());
        AbsPresenter presenter;
        // A book is recommended only when an id came with the intent and the style is not 1;
        // otherwise the service is, and no content or chapter id is sent.
        if (contentId != null && recommendStyle != 1) {
            args.putString("contentId", contentId);
            args.putString("chapterId", chapterId);
            presenter = new RecommendedContentPresenter(this, handler);
        } else {
            presenter = new RecommendedServicePresenter(this, handler);
        }
        presenter.sendWithArgs(args);
    }

    final void handleResult(String status, int requestCode) {
        // On failure the screen stays open, and the same numbers can be sent again.
        if ("0".equals(status)) {
            Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
        }
    }
}
