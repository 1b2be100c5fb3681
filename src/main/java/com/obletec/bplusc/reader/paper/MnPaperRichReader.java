package com.obletec.bplusc.reader.paper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.beldetix.client.R;

/**
 * A newspaper's cover and catalogue page (opened from a page with startPaperCoverAndCatalogue and
 * the page's "URL"). It shows the web page with a title bar; links are followed in place, and the
 * back button, shown once a link was followed, goes back a page.
 */
public class MnPaperRichReader extends CMActivity {
    RichReaderWebView webView;
    LoadingDialog loadingDialog;
    TextView mTitleTextView;
    Button backButton;
    /** The title the caller gave; without one the page's own title is shown. */
    String title;
    /** True until the first page has finished loading; cancelling it closes the screen. */
    boolean firstLoad = true;
    /** True once a link on the page was followed. */
    boolean hasNavigated = false;
    private boolean pageLoaded = false;
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mn_paper_rich_reader);
        mTitleTextView = (TextView) findViewById(R.id.secondary_title_text);
        backButton = (Button) findViewById(R.id.secondary_title_back_button);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = new RichReaderWebView(this, this);
        webView.setWebViewClient(new RichReaderWebViewClient(this));
        ((FrameLayout) findViewById(R.id.simple_page_content_frameLayout)).addView(webView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        loadingDialog = new LoadingDialog(this, true);
        loadingDialog.setCancelListener(new RichReaderCancelListener(this));
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        firstLoad = true;
        hasNavigated = false;
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        title = intent.getStringExtra("TITLE");
        if (title != null) {
            mTitleTextView.setText(title);
        }
        openUrl(intent.getStringExtra("URL"));
    }

    /** Loads the page, when there is a network to load it with. */
    void openUrl(String url) {
        if (url == null || url.length() == 0) {
            if (firstLoad) {
                finish();
            }
            return;
        }
        if (!NetworkManager.getInstance(this).isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            if (firstLoad) {
                finish();
            }
            return;
        }
        currentUrl = url;
        webView.loadUrl(url);
    }

    /** Loads the shown page again. */
    void reload() {
        openUrl(currentUrl);
    }

    void setPageLoaded(boolean loaded) {
        pageLoaded = loaded;
    }

    @Override
    public void onBackPressed() {
        if (hasNavigated && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
        webView.destroy();
        super.onDestroy();
    }
}
